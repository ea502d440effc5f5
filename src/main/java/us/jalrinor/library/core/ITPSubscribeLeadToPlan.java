/*
 * Standalone callback delivering a TPUserProfile on success or a TPErrors value on failure.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.utility.TPEnums;

public interface ITPSubscribeLeadToPlan {
    void onFail(TPEnums.TPErrors tpError);

    void onSuccess(TPUserProfile returnData);
}
