/*
 * Reuses IDefaultTPController unchanged under a distinct interface name.
 */
package us.jalrinor.library.core;

public interface ITPSubmitAssessment extends IDefaultTPController {
}
