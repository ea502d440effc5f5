/*
 * Login callback that fetchNewExercises uses when no token is stored. On success it stores the
 * token on the shared TrainerPlus object. On failure it logs a generic error naming the
 * controller's dummy login. Both paths release the controller's fetch semaphore, which the waiting
 * background thread needs before it can go on.
 */
package us.jalrinor.library.core;

import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

class DummyLoginCallback implements ITPLogin {

    final TPExerciseController controller;

    DummyLoginCallback(TPExerciseController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(TPLoginInfo loginInfo) {
        TrainerPlus.shared().set(loginInfo.getToken());
        controller.fetchNewExercisesSemaphore.release();
    }

    @Override
    public void onFail(TPEnums.TPErrors error) {
        TPEnums.TPErrors errorForCrashla = TPEnums.TPErrors.genericError;
        errorForCrashla.setErrorMessage("UserName:" + controller.DUMMY_LOGIN);

        TPUtility.logErrorInCrashlytics("Bad app", errorForCrashla.toString());

        controller.fetchNewExercisesSemaphore.release();
    }
}
