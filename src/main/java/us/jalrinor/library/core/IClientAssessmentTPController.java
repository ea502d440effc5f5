/*
 * Same shape as IAssessmentTemplateTPController: a TPErrors value on failure, an ArrayList of
 * TPAssessmentTemplate on success.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.utility.TPEnums;

/**
 * Get all the client assessments.
 */
public interface IClientAssessmentTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPAssessmentTemplate> returnData);
}
