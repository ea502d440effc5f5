/*
 * Same shape as ICompletedWorkoutDetailsTPController: a TPCompletedWorkout on success, a TPErrors
 * value on failure.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.utility.TPEnums;

public interface ILatestCompletedWorkoutTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(TPCompletedWorkout completedWorkout);
}
