/*
 * Delivers a single TPWorkout on success or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPEnums;

public interface IExerGuideWorkoutDetailsTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(TPWorkout returnData);
}
