/*
 * Adds nothing to ICheckTPController, so success still delivers a plain Object.
 */
package us.jalrinor.library.core;

public interface ITPCheckClientProfile extends ICheckTPController {
}
