/*
 * Callback that hands over a single TPCompletedWorkout on success or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.utility.TPEnums;

public interface ICompletedWorkoutDetailsTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(TPCompletedWorkout completedWorkout);
}
