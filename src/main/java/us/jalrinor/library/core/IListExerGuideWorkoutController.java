/*
 * Success passes an ArrayList of TPWorkout together with an int numItemsTotal; failure passes a
 * TPErrors value.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPEnums;

public interface IListExerGuideWorkoutController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPWorkout> returnData, int numItemsTotal);
}
