/*
 * Another empty IDefaultTPController subtype whose success carries no data.
 */
package us.jalrinor.library.core;

public interface ITPLogout extends IDefaultTPController {
}
