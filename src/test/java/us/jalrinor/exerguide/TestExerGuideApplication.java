package us.jalrinor.exerguide;

import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.stripe.android.Stripe;

import java.util.concurrent.Executors;

import backend.BackendServer;
import keystore.AndroidKeyStoreStandIn;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseViewController;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.library.core.TrainerPlus;

/**
 * The app as Robolectric hosts it for tests and the start command: a fresh backend replacement
 * server, the device keystore stand-in and fresh controllers for every run, and no analytics sent.
 */
public class TestExerGuideApplication extends ExerGuideApplication {

    public static BackendServer server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start();
        System.setProperty("exerguide.server", server.url());
        AndroidKeyStoreStandIn.install();
        // A fresh background queue: a task of an earlier test still waiting for its answer would
        // otherwise hold the shared serial queue for good.
        AsyncTask.setDefaultExecutor(Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "AsyncTask queue");
            thread.setDaemon(true);
            return thread;
        }));
        Stripe.setApproveCards(false);
        BillingClient.setPurchasedSku(null);
        AppUpdaterUtils.setStoreVersion(null);
        try {
            for (Class<?> singleton : new Class<?>[]{TrainerPlus.class, ExerGuideController.class, OnboardingController.class,
                    DetailExerciseViewController.class, Class.forName("us.jalrinor.library.core.TPFetchController")}) {
                java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        MixpanelAPI.getInstance(this, getString(R.string.analytics_token)).optOutTracking();
    }
}
