/*
 * Empty public subtype of IClientAssessmentTPController under a distinct name.
 */
package us.jalrinor.library.core;

public interface ITPClientAssessment extends IClientAssessmentTPController {
}
