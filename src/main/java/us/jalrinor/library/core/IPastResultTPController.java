/*
 * Package-private; success delivers an ArrayList of TPCompletedWorkout, failure a TPErrors value,
 * and ITPPastResult is its public extension.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.utility.TPEnums;

/**
 * Call back when fetching past results.
 */
interface IPastResultTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPCompletedWorkout> returnData);
}
