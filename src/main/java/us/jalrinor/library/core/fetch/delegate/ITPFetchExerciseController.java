/*
 * Listener for exercise controller work. JPEG fetch results name the TPAbstractExercise involved,
 * and a workout post reports either the workout id or an error message.
 */
package us.jalrinor.library.core.fetch.delegate;

import us.jalrinor.library.model.TPAbstractExercise;

public interface ITPFetchExerciseController {
    void fetchJpegImageSuccess(TPAbstractExercise exercise);
    void fetchJpegImageFailure(Exception e, TPAbstractExercise exercise);
    void postRequestWorkoutSuccess(String workoutId);
    void postRequestWorkoutFailure(String errorMessage);
}
