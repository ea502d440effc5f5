/*
 * Empty subtype of IDefaultTPController: success without data, failure with TPErrors.
 */
package us.jalrinor.library.core;

public interface ITPEndWorkout extends IDefaultTPController {
}
