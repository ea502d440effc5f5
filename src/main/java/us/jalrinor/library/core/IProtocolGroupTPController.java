/*
 * Delivers an ArrayList of TPProtocolGroup on success or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import java.util.ArrayList;

import us.jalrinor.library.model.TPProtocolGroup;
import us.jalrinor.library.utility.TPEnums;

public interface IProtocolGroupTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(ArrayList<TPProtocolGroup> returnData);
}
