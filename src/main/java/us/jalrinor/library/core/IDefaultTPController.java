package us.jalrinor.library.core;

import us.jalrinor.library.utility.TPEnums;

/**
 * This is the default callback for most of the activities.
 */
public interface IDefaultTPController {
    /**
     * Called with the error when the operation fails.
     */
    void onFail(TPEnums.TPErrors tpError);

    /**
     * Carries no data and only signals that the operation finished.
     */
    void onSuccess();
}
