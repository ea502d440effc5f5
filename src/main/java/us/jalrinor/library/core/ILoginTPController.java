package us.jalrinor.library.core;

import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.utility.TPEnums;

/**
 * This call back is used in the login and returns the login info.
 */
public interface ILoginTPController {
    /**
     * Called with the error when the login fails.
     */
    void onFail(TPEnums.TPErrors tpError);

    /**
     * Called with the login info returned by a successful login.
     */
    void onSuccess(TPLoginInfo inResult);
}
