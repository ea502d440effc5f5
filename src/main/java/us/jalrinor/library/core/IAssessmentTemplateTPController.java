/*
 * Two-outcome callback: failure delivers a TPErrors value, success delivers an ArrayList of
 * TPAssessmentTemplate objects.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.utility.TPEnums;

/**
 * Callback when fetching assessment template.
 */
public interface IAssessmentTemplateTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPAssessmentTemplate> returnData);
}
