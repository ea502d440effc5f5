/*
 * One onComplete method receives a TPExerciseControllerErrors value together with the
 * TPAbstractExercise concerned.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.utility.TPEnums;

public interface IFetchImageTPExerciseController {
    void onComplete(TPEnums.TPExerciseControllerErrors tpError, TPAbstractExercise abstractExercise);
}
