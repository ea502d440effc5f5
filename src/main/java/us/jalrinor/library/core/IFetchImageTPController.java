package us.jalrinor.library.core;

import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.utility.TPEnums;

/**
 * This is the callback for methods that need to fetch image or profile image.
 */
public interface IFetchImageTPController {
    /**
     * A single method serves both outcomes, so the caller must check the error before using the
     * client.
     */
    void onComplete(TPEnums.TPExerciseControllerErrors tpError, TPClient client);
}
