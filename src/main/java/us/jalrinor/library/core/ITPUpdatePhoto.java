/*
 * Empty subtype of IDefaultTPController, inheriting onFail and onSuccess.
 */
package us.jalrinor.library.core;

public interface ITPUpdatePhoto extends IDefaultTPController {
}
