/*
 * Package-private callback: success carries no data, failure carries a TPErrors value.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.utility.TPEnums;

interface IAssessmentTemplateDetailTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess();
}
