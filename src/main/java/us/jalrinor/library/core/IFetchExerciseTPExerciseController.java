/*
 * Callback whose success carries no data and whose failure carries a TPErrors value.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.utility.TPEnums;

public interface IFetchExerciseTPExerciseController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess();
}
