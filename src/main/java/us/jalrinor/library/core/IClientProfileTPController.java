/*
 * Callback that delivers one TPClient on success or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.utility.TPEnums;

public interface IClientProfileTPController {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(TPClient inResult);
}
