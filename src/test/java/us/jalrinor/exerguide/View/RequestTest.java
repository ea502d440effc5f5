/*
 * Tests the request forms opened from the exercise tab. The exercise request posts the ticked
 * exercises to the test server, and the workout request opens a mail chooser instead. Exercises or
 * workouts are ticked with each row's request button, then openForm clicks the tab's button and
 * takes the newest dialog as the form. The submit button is enabled only when the fields pass
 * their checks, and the signed-in user decides which fields are filled in or hidden.
 * serverRequests reads what the server stored by reflection, so the tests check the body that
 * actually arrived.
 */
package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.TestExerGuideApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RequestTest {

    @Test
    public void tickedExercisesReachTheServerWithTheRequesterAndTheTrainer() throws Exception {
        Activity main = AppRun.launch();
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Front Plank", R.id.exerciseRequestButton);
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Push-Up", R.id.exerciseRequestButton);
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        // Switching back to tab 0 reaches the button that opens the exercise request form.
        Dialog form = openForm(main, R.id.requestExerciseButton);
        assertEquals("Request Exercises", AppRun.visibleTexts(form.getWindow().getDecorView()).get(0));

        // Typed in lower case; the server receives it split into first and last name, each
        // capitalised.
        AppRun.type(form, R.id.requestDialogNameField, "sam sender");
        AppRun.type(form, R.id.requestDialogEmailField, "sam@mail.example");
        AppRun.type(form, R.id.requestDialogTrainerEmailField, "trent.trainer@mail.example");
        AppRun.click(form.findViewById(R.id.requestDialogSubmit));
        // Waiting for the form to close comes before the server checks, since the assertions below
        // read what the send stored.
        AppRun.idleUntil(() -> !form.isShowing());

        assertEquals(1, serverRequests().size());
        JSONObject request = serverRequests().get(0);
        assertEquals("Sam", request.getString("first_name"));
        assertEquals("Sender", request.getString("last_name"));
        assertEquals("sam@mail.example", request.getString("email"));
        assertEquals("trent.trainer@mail.example", request.getString("trainer_email"));
        // Ids follow the tick order: Front Plank then Push-Up gives [4,2].
        assertEquals("[4,2]", request.getJSONArray("requests").toString());
        assertEquals("Request sent successfully", ShadowToast.getTextOfLatestToast());
        assertNoLoadingScreen();
        // A successful send empties the ticked list held by the shared controller.
        assertTrue(ExerGuideController.shared().getRequestWorkoutExerciseList().isEmpty());
    }

    @Test
    public void theFormRefusesAnEmptyOrWrongFieldAndAsksOnlyClientsForTheirTrainer() {
        Activity main = AppRun.launch();
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        Dialog form = openForm(main, R.id.requestExerciseButton);
        View submit = form.findViewById(R.id.requestDialogSubmit);
        // Submit starts disabled and needs both a name and an email; the trainer email may be left
        // empty, but once typed it must be a valid address.
        assertFalse(submit.isEnabled());
        AppRun.type(form, R.id.requestDialogEmailField, "sam@mail.example");
        assertFalse(submit.isEnabled());
        AppRun.type(form, R.id.requestDialogNameField, "Sam");
        assertTrue(submit.isEnabled());
        AppRun.type(form, R.id.requestDialogTrainerEmailField, "trent.trainer");
        assertFalse(submit.isEnabled());
        assertEquals("Invalid email address", ((EditText) form.findViewById(R.id.requestDialogTrainerEmailField)).getError());
        AppRun.click(form.findViewById(R.id.requestDialogCancel));

        // When a client is signed in, name and email come filled in and the trainer email is
        // required, so submit stays disabled until it is typed.
        AppRun.signInThroughController("clara.client@mail.example", "clara-pass-101");
        form = openForm(main, R.id.requestExerciseButton);
        EditText trainer = form.findViewById(R.id.requestDialogTrainerEmailField);
        assertEquals("Clara", AppRun.text(form, R.id.requestDialogNameField));
        assertEquals("clara.client@mail.example", AppRun.text(form, R.id.requestDialogEmailField));
        assertFalse(form.findViewById(R.id.requestDialogSubmit).isEnabled());
        assertEquals("Please put in your trainer's email to send them this request", trainer.getError());
        AppRun.type(form, R.id.requestDialogTrainerEmailField, "trent.trainer@mail.example");
        assertTrue(form.findViewById(R.id.requestDialogSubmit).isEnabled());
        AppRun.click(form.findViewById(R.id.requestDialogCancel));

        // When a trainer is signed in, the trainer field is hidden and holds the trainer's own
        // address, so submit is enabled at once.
        AppRun.signInThroughController("trent.trainer@mail.example", "trent-pass-201");
        form = openForm(main, R.id.requestExerciseButton);
        trainer = form.findViewById(R.id.requestDialogTrainerEmailField);
        assertEquals(View.GONE, trainer.getVisibility());
        assertEquals("trent.trainer@mail.example", trainer.getText().toString());
        assertTrue(form.findViewById(R.id.requestDialogSubmit).isEnabled());
    }

    @Test
    public void aRequestThatCannotBeSentKeepsTheFormOpenWithTheReason() {
        Activity main = AppRun.launch();
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Front Plank", R.id.exerciseRequestButton);
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        Dialog form = openForm(main, R.id.requestExerciseButton);
        AppRun.type(form, R.id.requestDialogNameField, "Sam");
        AppRun.type(form, R.id.requestDialogEmailField, "sam@mail.example");
        // Removing the active network makes the send fail before anything reaches the server.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.click(form.findViewById(R.id.requestDialogSubmit));

        assertEquals("Request not sent: No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals("Sam", AppRun.text(form, R.id.requestDialogNameField));
        // A failed send keeps the form, its typed text and the one ticked exercise, and leaves no
        // loading dialog showing.
        assertNoLoadingScreen();
        assertTrue(serverRequests().isEmpty());
        assertEquals(1, ExerGuideController.shared().getRequestWorkoutExerciseList().size());
    }

    @Test
    public void aWorkoutRequestOpensAMailToTheTrainerListingTheTickedWorkouts() {
        Activity main = AppRun.launch();
        AppRun.selectTab(main, R.id.ExerciseTab, 2);
        // The workout list loads asynchronously, so the test waits for rows before ticking one.
        AppRun.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.workoutRecyclerView)).getChildCount() > 0);
        AppRun.clickInRow(main.findViewById(R.id.workoutRecyclerView), "Core Stability", R.id.workoutRequestButton);
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        // The workout request button is on tab 1 of the favourites tab layout.
        AppRun.selectTab(main, R.id.favouriteTabLayout, 1);
        Dialog form = openForm(main, R.id.requestWorkoutButton);
        assertEquals("Request Workout Program", AppRun.visibleTexts(form.getWindow().getDecorView()).get(0));
        // The workout form hides the name and trainer fields; its only field is the recipient's
        // email.
        assertEquals(View.GONE, form.findViewById(R.id.requestDialogNameField).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.requestDialogTrainerEmailField).getVisibility());

        AppRun.type(form, R.id.requestDialogEmailField, "trent.trainer@mail.example");
        AppRun.click(form.findViewById(R.id.requestDialogSubmit));
        Intent mail = mailIntent();
        assertEquals("mailto:trent.trainer@mail.example", mail.getDataString());
        assertEquals("I would like a workout program", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists each ticked workout as a dash line after the heading.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("following workouts:\n\n- Core Stability\n"));
        assertFalse(form.isShowing());

        // With no address the mail goes to the app's support.
        AppRun.click(openForm(main, R.id.requestWorkoutButton).findViewById(R.id.requestDialogSubmit));
        assertEquals("mailto:support@fitness-app.example", mailIntent().getDataString());
    }


    private static Dialog openForm(Activity main, int button) {
        AppRun.click(main.findViewById(button));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent mailIntent() {
        // Each call takes the next started intent from the queue, so two calls read two different
        // starts.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        return mail;
    }

    private static void assertNoLoadingScreen() {
        // Checks every dialog shown during the test: a loading screen that was closed passes,
        // while one left showing fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingScreen && dialog.isShowing());
        }
    }

    /** The workout requests the server has stored. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> serverRequests() {
        try {
            // workoutRequests is a private field of the server, so it is read by reflection; if
            // the field is renamed, the lookup fails and is rethrown as an IllegalStateException.
            Field field = BackendServer.class.getDeclaredField("workoutRequests");
            field.setAccessible(true);
            // The list is copied while holding the server object's monitor, so the test works on a
            // snapshot and not on the live list.
            synchronized (TestExerGuideApplication.server) {
                return new ArrayList<>((List<JSONObject>) field.get(TestExerGuideApplication.server));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
