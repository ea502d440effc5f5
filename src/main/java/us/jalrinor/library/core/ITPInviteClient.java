/*
 * Adds no methods; success carries no data, failure a TPErrors value.
 */
package us.jalrinor.library.core;

public interface ITPInviteClient extends IDefaultTPController {
}
