/*
 * Adds nothing to IDefaultTPController beyond its own type name.
 */
package us.jalrinor.library.core;

public interface ITPUpdatePassword extends IDefaultTPController {
}
