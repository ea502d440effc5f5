/*
 * IDefaultTPController under another name: success without data, failure with TPErrors.
 */
package us.jalrinor.library.core;

public interface ITPSaveWorkout extends IDefaultTPController {
}
