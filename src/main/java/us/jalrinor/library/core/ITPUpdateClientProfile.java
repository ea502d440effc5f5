package us.jalrinor.library.core;

/**
 * Method-less IDefaultTPController subtype with a no-argument onSuccess.
 */
public interface ITPUpdateClientProfile extends IDefaultTPController {
}
