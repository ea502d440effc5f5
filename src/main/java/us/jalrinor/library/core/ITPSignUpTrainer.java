/*
 * Empty IDefaultTPController subtype: no-data success, TPErrors failure.
 */
package us.jalrinor.library.core;

public interface ITPSignUpTrainer extends IDefaultTPController {
}
