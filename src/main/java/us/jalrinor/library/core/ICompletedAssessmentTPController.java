/*
 * Package-private callback returning an ArrayList of TPCompletedAssessment on success, or a
 * TPErrors value on failure.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.utility.TPEnums;

interface ICompletedAssessmentTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPCompletedAssessment> returnData);
}
