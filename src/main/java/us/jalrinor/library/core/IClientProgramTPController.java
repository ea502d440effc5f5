package us.jalrinor.library.core;

import us.jalrinor.library.model.TPClientProgram;

/**
 * Call back when fetching program
 */
public interface IClientProgramTPController {
    /**
     * Failure arrives as a message string rather than an error value.
     */
    void onFail(String inResult);

    /**
     * Called with the fetched client program.
     */
    void onSuccess(TPClientProgram inResult);
}
