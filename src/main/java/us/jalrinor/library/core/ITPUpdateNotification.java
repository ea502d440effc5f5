package us.jalrinor.library.core;

/**
 * IDefaultTPController alias; failure still reports a TPErrors value.
 */
public interface ITPUpdateNotification extends IDefaultTPController {
}
