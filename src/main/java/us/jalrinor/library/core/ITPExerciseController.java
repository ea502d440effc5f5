/*
 * Groups five callbacks: image results name the TPAbstractExercise involved, a failed exercise
 * fetch gives a String, and filter clearing reports success only.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPAbstractExercise;

public interface ITPExerciseController {
    void fetchImageSuccess(TPAbstractExercise tpAbstractExercise);

    void fetchImageFail(Exception inImageException, TPAbstractExercise abstractExercise);

    void fetchExerciseSuccess();

    void fetchExerciseFail(String inError);

    void clearFilterSuccess();
}
