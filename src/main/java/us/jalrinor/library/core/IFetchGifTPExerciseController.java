/*
 * Success hands over a File; failure uses TPExerciseControllerErrors rather than TPErrors.
 */
package us.jalrinor.library.core;

import java.io.File;

import us.jalrinor.library.utility.TPEnums;

public interface IFetchGifTPExerciseController {
    void onFail(TPEnums.TPExerciseControllerErrors tpError);

    void onSuccess(File image);
}
