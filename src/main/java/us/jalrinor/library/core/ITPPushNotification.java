/*
 * Plain IDefaultTPController subtype that declares nothing further.
 */
package us.jalrinor.library.core;

public interface ITPPushNotification extends IDefaultTPController {
}
