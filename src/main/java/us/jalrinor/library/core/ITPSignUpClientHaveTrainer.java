/*
 * Inherits both IDefaultTPController methods and adds none of its own.
 */
package us.jalrinor.library.core;

public interface ITPSignUpClientHaveTrainer extends IDefaultTPController {
}
