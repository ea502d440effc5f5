/*
 * Named IDefaultTPController variant that declares no extra methods.
 */
package us.jalrinor.library.core;

public interface ITPForgotPassword extends IDefaultTPController {
}
