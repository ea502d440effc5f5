package us.jalrinor.library.core;

import us.jalrinor.library.model.TPAppTraining;
import us.jalrinor.library.utility.TPEnums;

/**
 * Callback when fetching the app training.
 */
interface IAppTrainingTPController {
    /**
     * Called with the app training once it has been fetched.
     */
    void onSuccess(TPAppTraining returnData);

    /**
     * Called with the error when the app training cannot be fetched.
     */
    void onFail(TPEnums.TPErrors tpError);
}
