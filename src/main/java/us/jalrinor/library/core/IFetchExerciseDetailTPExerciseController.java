package us.jalrinor.library.core;

import us.jalrinor.library.model.TPAbstractExercise;

/**
 * Call back when fetching exercise details
 */
public interface IFetchExerciseDetailTPExerciseController {
    /**
     * Failure arrives as a message string rather than an error value.
     */
    void onFail(String inResult);

    /**
     * Called with the fetched exercise details.
     */
    void onSuccess(TPAbstractExercise exerciseDetails);
}
