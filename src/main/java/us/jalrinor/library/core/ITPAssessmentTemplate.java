/*
 * Adds no methods to IAssessmentTemplateTPController; it gives that callback a separate public
 * name.
 */
package us.jalrinor.library.core;

public interface ITPAssessmentTemplate extends IAssessmentTemplateTPController {
}
