package us.jalrinor.library.core;

import us.jalrinor.library.utility.TPEnums;

/**
 * This is the callback for the TPFetchController.
 */
interface ITPFetchController {
    /**
     * A single method serves both outcomes, so exactly one of the result and the error is expected
     * to be meaningful.
     */
    void onComplete(Object inResult, TPEnums.TPErrors inError);
}
