package us.jalrinor.exerguide;

import android.app.Application;

import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.utility.TPUtility;

/**
 * Sets up the client library and the app controller before any screen runs. A fresh install
 * records this build's version code, so only a later update shows what's new.
 */
public class ExerGuideApplication extends Application {

    /**
     * Runs before any activity starts, so every screen can rely on the library and the controller
     * being set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here is only logged, so the app controller below is still set up and the
            // app still starts.
            TrainerPlus.shared().setUpController(this, getString(R.string.analytics_token));
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
        ExerGuideController.shared().setUpExerGuideController(this);
        // -1 means no version code is stored yet; an existing value is kept so the next update can
        // be detected.
        if (ExerGuideController.shared().getCurrentVersionCode() == -1) {
            ExerGuideController.shared().setCurrentVersionCode(BuildConfig.VERSION_CODE);
        }
    }
}
