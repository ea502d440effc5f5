/*
 * Delivers an ArrayList of TPWorkout on success, or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPEnums;

public interface IListWorkoutTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPWorkout> returnData);
}
