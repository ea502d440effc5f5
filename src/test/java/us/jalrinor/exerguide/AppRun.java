package us.jalrinor.exerguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;

/**
 * Runs the app as Android does under Robolectric: launches, follows started activities, waits for
 * answers; taps and types as a user does, and reads what reached the backend replacement server.
 */
public final class AppRun {

    private AppRun() {}

    /** Runs the main looper until the condition holds (Volley and the stand-ins answer on it). */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 20 seconds of wall time. A condition that is already true returns after a
        // single looper run.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The 20 ms sleep lets network threads and the background queue post their answers to
            // the main looper.
            idle(20);
        }
        // One last run delivers whatever the final answer posted, so callers see the state that
        // follows it.
        idle(0);
    }

    /** Runs the main looper, then lets background answers arrive for the given milliseconds and runs it again. */
    public static void idle(long millis) {
        // Runs everything already posted to the main looper, including work that those tasks post
        // in turn.
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the manifest's launcher activity and follows it to the screen it opens. */
    public static Activity launch() {
        start(launcherIntent());
        return follow();
    }

    /** Like launch(), but keeps the main screen's controller, so it can be paused and resumed around the screens it opens. */
    public static ActivityController<MainActivity> launchController() {
        start(launcherIntent());
        // Built as MainActivity from the intent the launcher started; the controller is kept so
        // the test can drive its lifecycle.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStartedIntent()).setup();
        idle(0);
        return main;
    }

    /** The next start of the app in a new process, with the preferences, the database and the server kept. */
    public static Activity restart() {
        ((TestExerGuideApplication) RuntimeEnvironment.getApplication()).startProcess();
        return launch();
    }

    /** Starts the next activity the app has asked for, once it has asked. */
    public static Activity follow() {
        return start(nextStartedIntent());
    }

    private static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, and start would then fail on it.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent nextStartedIntent() {
        // A one-element array lets the lambda hand back the intent. getNextStartedActivity removes
        // each intent it returns, so it is read only once.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static Activity start(Intent intent) {
        try {
            // The class is loaded by name from the intent's component, so only explicit intents
            // can be started here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through to resumed and visible before it is returned.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees in the view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. Texts are collected in depth-first order of the tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the view, which must take the tap, and runs the main looper (ButterKnife takes the next tap only then). */
    public static void click(View view) {
        // performClick returns false when no click listener ran, and that fails the test.
        assertTrue(view.performClick());
        idle(0);
    }

    /** The row of the list that shows the text, or null while none does. */
    public static View rowWith(RecyclerView list, String text) {
        // Only the rows currently laid out are searched, so a row scrolled off screen counts as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the view with the id in the row of the list that shows the text. */
    public static void clickInRow(RecyclerView list, String text, int id) {
        View row = rowWith(list, text);
        assertNotNull("no row " + text, row);
        click(row.findViewById(id));
    }

    /** Types into the field with the id as a user does: focus, text, then the main looper runs. */
    public static void type(Activity screen, int id, String text) {
        type((EditText) screen.findViewById(id), text);
    }

    public static void type(Dialog dialog, int id, String text) {
        type((EditText) dialog.findViewById(id), text);
    }

    private static void type(EditText field, String text) {
        // Focus comes first, as a user's tap would give it, and then the text is set.
        field.requestFocus();
        field.setText(text);
        idle(0);
    }

    /** The text of the view with the id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the drawer's menu item (Robolectric does not draw the drawer sliding open, so it is tapped through its menu). */
    public static void openDrawerItem(MainActivity main, int itemId) {
        main.navigationViewDrawer.getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    /** Closes the drawer if it is open, opens it and returns its header. */
    public static View openDrawerHeader(MainActivity main) {
        // Both calls skip the animation, so the drawer is fully open after one looper run.
        main.drawerLayout.closeDrawer(GravityCompat.START, false);
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(0);
        return main.navigationViewDrawer.getHeaderView(0);
    }

    /** Signs in through ExerGuideController.login, as the sign-in screen does, and waits for the success. */
    public static void signInThroughController(String email, String password) {
        // The array lets the anonymous listener set the flag that the wait reads.
        boolean[] done = new boolean[1];
        ExerGuideController.shared().login(email, password, new IExerGuideController() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(ExerGuideController.ExerGuideErrors error) {
                // Thrown on the main looper, so it comes out of the idleUntil below.
                throw new AssertionError(error.getMessage());
            }
        });
        idleUntil(() -> done[0]);
    }

    /** Signs in on the server over plain HTTP; its reply, with the HTTP status under "status". */
    public static JSONObject serverLogin(String email, String password) throws Exception {
        // Bypasses the app, so the reply shows what the server stored.
        HttpURLConnection http = (HttpURLConnection) new URL(TestExerGuideApplication.server.url() + "/api/v2/user_login/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("username", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        // For a status of 400 and above the body is on the error stream; getInputStream throws
        // there.
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            // The status is added to the parsed reply, so a refused sign-in still returns an
            // object to assert on. A reply that is not JSON fails here.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
        }
    }

    /** A plain GET to the server, signed in with the token unless it is null; the body of its 200 answer. */
    public static byte[] serverGet(String path, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TestExerGuideApplication.server.url() + path).openConnection();
        if (token != null) {
            http.setRequestProperty("Authorization", "token " + token);
        }
        // Any other status fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The names of the exercises, in order. */
    public static List<String> names(List<? extends TPExercise> exercises) {
        List<String> names = new ArrayList<>();
        for (TPExercise exercise : exercises) {
            names.add(exercise.getName());
        }
        return names;
    }

    /** The exercise of the list with the name. */
    public static TPExercise exercise(String name) {
        // Searches the app's cached list, so the list must already be loaded. The first exercise
        // with the name is returned.
        for (TPExercise exercise : TrainerPlus.shared().cacheExercises()) {
            if (name.equals(exercise.getName())) {
                return exercise;
            }
        }
        throw new AssertionError(name + " not in the exercise list");
    }

    /** Where the app saves the exercise list's image of that name. */
    public static File jpeg(String imageName) {
        // For example, the name squat gives files/mobile_jpgs/squat.jpg.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "mobile_jpgs/" + imageName + ".jpg");
    }

    /** Taps the tab at the index of the tab bar with the id. */
    public static void selectTab(Activity screen, int tabs, int index) {
        ((TabLayout) screen.findViewById(tabs)).getTabAt(index).select();
        idle(0);
    }

    /** A finger drawing the list's row that shows the text leftwards, as a swipe is read. */
    public static void swipeLeft(RecyclerView list, String text) {
        View row = rowWith(list, text);
        // Starts at the row's vertical middle, 90% of the way across the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 8% of the width each, 10 ms apart. On a 360 px list, x goes from 324 px
        // down to 36 px.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        // Lifts at the last move's position, 110 ms after touching down.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        // One second of looper time lets the row's animations run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
