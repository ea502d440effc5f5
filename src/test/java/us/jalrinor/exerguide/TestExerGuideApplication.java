package us.jalrinor.exerguide;

import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.stripe.android.Stripe;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;
import keystore.AndroidKeyStoreStandIn;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseViewController;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.library.core.TrainerPlus;

/**
 * The app as Robolectric hosts it for tests and the start command: a fresh backend replacement
 * server, the device keystore stand-in, a device id, and a fresh app process for every run, with
 * no analytics sent.
 */
public class TestExerGuideApplication extends ExerGuideApplication {

    public static BackendServer server;

    private ExecutorService backgroundQueue;

    @Override
    public void onCreate() {
        // Each test gets a new application, so the previous test's server is stopped before a
        // fresh one starts.
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start();
        // Set before startProcess runs the app's own onCreate.
        System.setProperty("exerguide.server", server.url());
        // Installed before the app's set-up in startProcess, so that set-up finds it.
        AndroidKeyStoreStandIn.install();
        // A fixed device id, so every run sees the same device.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c0e7d1b3a56");
        Stripe.setApproveCards(false);
        AppUpdaterUtils.setStoreVersion(null);
        // A background task of an earlier test that finds this test's state reports here, as a
        // device would log it, instead of taking the whole test JVM down with it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Log.e("TestExerGuideApplication", thread.getName(), e));
        // startProcess runs the app's own onCreate, so everything above must be in place before
        // it.
        startProcess();
        // Opting out after set-up keeps tracking off for the rest of the run.
        MixpanelAPI.getInstance(this, getString(R.string.analytics_token)).optOutTracking();
    }

    /**
     * What a new process of the app starts from: fresh static state, then the app's own set-up.
     * Tests call it for a next start that keeps the preferences, the database and the server.
     */
    public void startProcess() {
        // A fresh background queue: a task of an earlier test still waiting for its answer would
        // otherwise hold the shared serial queue for good.
        backgroundQueue = Executors.newSingleThreadExecutor(task -> {
            // Daemon, so a task still blocked on an answer never keeps the JVM from exiting.
            Thread thread = new Thread(task, "AsyncTask queue");
            thread.setDaemon(true);
            return thread;
        });
        // AsyncTask.execute runs on this default executor.
        AsyncTask.setDefaultExecutor(backgroundQueue);
        try {
            // The earlier process's answers still on their way are dropped, as they die with it.
            dropPendingAnswers();
            Class<?> fetch = Class.forName("us.jalrinor.library.core.TPFetchController");
            // Each singleton's static instance is cleared, so nothing of the earlier process stays
            // in memory.
            for (Class<?> singleton : new Class<?>[]{TrainerPlus.class, ExerGuideController.class, OnboardingController.class,
                    DetailExerciseViewController.class, fetch}) {
                setStatic(singleton, "instance", null);
            }
            // Clearing this singleton drops the receivers the earlier process registered.
            setStatic(LocalBroadcastManager.class, "mInstance", null);
            // ButterKnife turns clicks off after a tap until the main looper runs again. A tap
            // left pending by an earlier test would otherwise block the first tap here.
            setStatic(DebouncingOnClickListener.class, "enabled", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs last, on the cleared state.
        super.onCreate();
    }

    /**
     * When a test ends, its process's answers and queued background tasks still on their way are
     * dropped, so none of them reaches the main thread while the next test is being set up.
     */
    @Override
    public void onTerminate() {
        // shutdownNow interrupts the running task and drops the queued ones.
        backgroundQueue.shutdownNow();
        try {
            dropPendingAnswers();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    /**
     * Cancels every request in the fetch controller's Volley queue; cancelled requests never
     * deliver to their listeners.
     */
    private static void dropPendingAnswers() throws ReflectiveOperationException {
        Class<?> fetch = Class.forName("us.jalrinor.library.core.TPFetchController");
        Field instance = fetch.getDeclaredField("instance");
        Field queue = fetch.getDeclaredField("requestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        // Does nothing when there is no controller or no queue yet.
        if (instance.get(null) != null && queue.get(instance.get(null)) != null) {
            ((RequestQueue) queue.get(instance.get(null))).cancelAll(request -> true);
        }
    }

    /**
     * Only for static fields: with a null receiver, an instance field throws.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
