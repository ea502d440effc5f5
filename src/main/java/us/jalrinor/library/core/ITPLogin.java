/*
 * Adds no methods to ILoginTPController; success still delivers a TPLoginInfo.
 */
package us.jalrinor.library.core;

public interface ITPLogin extends ILoginTPController {
}
