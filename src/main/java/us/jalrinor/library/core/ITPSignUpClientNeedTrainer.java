/*
 * Separate name for IDefaultTPController; no additional methods are declared.
 */
package us.jalrinor.library.core;

public interface ITPSignUpClientNeedTrainer extends IDefaultTPController {
}
