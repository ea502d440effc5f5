/*
 * Public, method-less extension of the package-private ICompletedAssessmentTPController.
 */
package us.jalrinor.library.core;

public interface ITPCompletedAssessment extends ICompletedAssessmentTPController {
}
