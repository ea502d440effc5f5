/*
 * Standalone callback like IClientProgramTPController, but failure carries a TPErrors value
 * instead of a String.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.utility.TPEnums;

public interface ITPLoadProgram {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(TPClientProgram inResult);
}
