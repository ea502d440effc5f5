/*
 * Public subtype that makes the package-private IAssessmentTemplateDetailTPController usable
 * outside this package.
 */
package us.jalrinor.library.core;

public interface ITPAssessmentTemplateDetail extends IAssessmentTemplateDetailTPController {
}
