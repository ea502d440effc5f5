/*
 * Robolectric tests of the workouts tab and the workout detail screen against the test backend:
 * the listed workouts and premium marks, narrowing by a tag from the filter panel's detail screen
 * or from the tag search, a free workout's exercises, notes and rows, failures once the server is
 * stopped, and the premium offer for a workout without the free tag. openWorkoutsTab launches the
 * main screen, opens tab 2 and waits for rows; openWorkout keeps a controller for the detail
 * screen so tests can rotate or destroy it. pick drives the search field's drop-down, reached by
 * reflection, and mainThreadHoldsTaskOf walks the main looper's queue.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.cachapa.expandablelayout.ExpandableLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.TestExerGuideApplication;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseScreen;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.PremiumDialog;
import us.jalrinor.exerguide.View.WorkoutFilterDetailActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WorkoutsTest {

    @Test
    public void theWorkoutsTabListsTheServerWorkoutsAndATagChosenOnTheFilterScreenNarrowsThem() {
        ActivityController<MainActivity> controller = openWorkoutsTab();
        Activity main = controller.get();
        // The backend gives six workouts, and the fetch layout is hidden once they are listed.
        assertEquals("6 workouts", AppRun.text(main, R.id.workoutCount));
        assertEquals(View.GONE, main.findViewById(R.id.workoutFetchLayout).getVisibility());
        RecyclerView list = main.findViewById(R.id.workoutRecyclerView);
        // The first row shows exactly these four texts, in this order.
        assertEquals(Arrays.asList("Full Body Starter", "Beginner", "No Equipment", "15"), AppRun.visibleTexts(list.getChildAt(0)));
        assertEquals("Dumbbell Strength Builder", AppRun.visibleTexts(list.getChildAt(1)).get(0));
        // Only workouts tagged free (48) go without the premium mark.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.premiumImageView).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.premiumImageView).getVisibility());

        shadowOf(main).clickMenuItem(R.id.filterButton);
        // Idles 400 ms so the panel's expansion has run before isExpanded is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(((ExpandableLayout) main.findViewById(R.id.expandableFilterLayout)).isExpanded());
        // The clear button shows while the panel is open, even with no tag chosen yet.
        assertEquals(View.VISIBLE, main.findViewById(R.id.clearWorkoutFilterButton).getVisibility());
        ExpandableListView groups = main.findViewById(R.id.workoutFilterSection).findViewById(R.id.filter_exercisemap);
        // Paused before the group click starts the filter screen, as Android does, so the later
        // resume refreshes the list with the chosen tag.
        controller.pause();
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        Activity filter = AppRun.follow();
        assertTrue(filter instanceof WorkoutFilterDetailActivity);
        RecyclerView tags = filter.findViewById(R.id.workoutFilterDetailRecyclerView);
        AppRun.clickInRow(tags, "Beginner", R.id.filterDetailButton);
        filter.findViewById(R.id.filterApplyButton).performClick();
        // Apply closes the filter screen, handing control back to the paused main screen.
        assertTrue(filter.isFinishing());
        controller.resume();
        AppRun.idle(0);

        // The count label names the chosen tag, and both remaining rows carry Beginner.
        assertEquals("2 workouts with Beginner", AppRun.text(main, R.id.workoutCount));
        assertEquals(Arrays.asList("Full Body Starter", "Beginner", "No Equipment", "15", "Mobility Reset", "Beginner", "No Equipment", "15"), AppRun.visibleTexts(list));
        main.findViewById(R.id.clearWorkoutFilterButton).performClick();
        AppRun.idle(0);
        assertEquals("6 workouts", AppRun.text(main, R.id.workoutCount));
        // Clearing collapses the panel as well as dropping the tag.
        assertFalse(((ExpandableLayout) main.findViewById(R.id.expandableFilterLayout)).isExpanded());
    }

    @Test
    public void aRotatedWorkoutsTabStillOffersTheFilter() {
        ActivityController<MainActivity> controller = openWorkoutsTab();
        controller.recreate();
        AppRun.idle(0);
        // The rebuilt activity's options menu is made afresh and must still show the filter item.
        assertTrue(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.filterButton).isVisible());
    }

    @Test
    public void searchedTagsWidenTheirSectionAndNarrowAcrossSectionsAndASecondPickDropsThem() {
        Activity main = openWorkoutsTab().get();
        // The Free button narrows the list to the three free workouts.
        main.findViewById(R.id.workoutFilterFreeButton).performClick();
        AppRun.idle(0);
        assertEquals("3 workouts with Free", AppRun.text(main, R.id.workoutCount));
        // A tag from another section than Free narrows further: Free with Intermediate matches
        // none.
        pick(main, "intermed", "Intermediate");
        assertTrue(AppRun.text(main, R.id.workoutCount).startsWith("0 workouts"));
        // Novice shares Intermediate's section, so it widens that section: Free with either level
        // gives Core Stability alone.
        pick(main, "novi", "Novice");
        assertTrue(AppRun.text(main, R.id.workoutCount).startsWith("1 workouts"));
        assertEquals("Core Stability", AppRun.visibleTexts(main.findViewById(R.id.workoutRecyclerView)).get(0));
        // Picking the same tag again drops it, back to Free with Intermediate and no match.
        pick(main, "novi", "Novice");
        assertTrue(AppRun.text(main, R.id.workoutCount).startsWith("0 workouts"));
    }

    @Test
    public void aFreeWorkoutOpensWithItsExercisesAndNotesAndItsRowsOpenTheExercise() {
        ActivityController<MainActivity> controller = openWorkoutsTab();
        RecyclerView list = controller.get().findViewById(R.id.workoutRecyclerView);
        // Pausing first lets the row tap start the detail screen as it would on a device.
        controller.pause();
        AppRun.clickInRow(list, "Full Body Starter", R.id.workoutForegroundLayout);
        Activity detail = AppRun.follow();
        assertTrue(detail instanceof WorkoutDetailActivity);
        // The workout loads from the backend after the screen opens, so the test waits for its
        // layout to show.
        AppRun.idleUntil(() -> detail.findViewById(R.id.workoutLayout).getVisibility() == View.VISIBLE);

        assertEquals("Full Body Starter", AppRun.text(detail, R.id.toolbar_text));
        assertEquals("A short full-body circuit you can do anywhere.", AppRun.text(detail, R.id.workoutTrainerNotesHeader));
        RecyclerView rows = detail.findViewById(R.id.workoutExerciseRecyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());
        // A reps exercise lists each set's number with its reps; a timed one, two rows further,
        // lists minutes and seconds.
        assertEquals(Arrays.asList("Squat", "Reps", "1", "12", "2", "12", "3", "12"), AppRun.visibleTexts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Plank", "Time", "1", "0:30", "2", "0:30", "3", "0:30"), AppRun.visibleTexts(rows.getChildAt(2)));
        // Tapping the notes header shows the full note in a dialog with its own title and an OK
        // button.
        detail.findViewById(R.id.workoutTrainerNotesHeader).performClick();
        assertEquals(Arrays.asList("Workout Trainer Note", "A short full-body circuit you can do anywhere.", "OK"),
                AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        // A row tap selects that exercise in the controller and starts the exercise detail screen.
        rows.getChildAt(1).performClick();
        AppRun.idle(0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailExerciseScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Push-Up", ExerGuideController.shared().getSelectedExercise().getName());
    }

    @Test
    public void aTurnedWorkoutThatCannotReloadIgnoresImageNews() {
        ActivityController<WorkoutDetailActivity> detail = openWorkout(openWorkoutsTab(), "Full Body Starter");
        AppRun.idleUntil(() -> detail.get().findViewById(R.id.workoutLayout).getVisibility() == View.VISIBLE);
        // The connection is lost, and the turned screen loads the workout again.
        TestExerGuideApplication.server.stop();
        detail.recreate();
        // The failed reload ends in a dialog, which the test waits for.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // A new-image broadcast for the workout's first exercise arrives while the error dialog
        // shows.
        Intent imageNews = new Intent("newFetchedImage").putExtra("exercise", ExerGuideController.shared().getSelectedWorkout().getExercises().get(0));
        LocalBroadcastManager.getInstance(detail.get()).sendBroadcast(imageNews);
        AppRun.idle(0);
        // The broadcast leaves the error dialog as the latest one and still showing.
        assertEquals("Error", AppRun.text(ShadowDialog.getLatestDialog(), R.id.simpleTextDialogTitle));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWorkoutThatCannotLoadStopsWaitingForItsRowsOnceClosed() {
        ActivityController<MainActivity> main = openWorkoutsTab();
        // The server stops before the workout is opened, so its first load fails.
        TestExerGuideApplication.server.stop();
        ActivityController<WorkoutDetailActivity> detail = openWorkout(main, "Full Body Starter");
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to load workout at the moment, please try again later", AppRun.text(ShadowDialog.getLatestDialog(), R.id.simpleTextDialogMessage));
        // While the error shows, the screen still has a task of its own waiting in the main queue.
        assertTrue(mainThreadHoldsTaskOf(WorkoutDetailActivity.class));

        // OK finishes the screen; once it is destroyed and 2 seconds are idled, none of its tasks
        // is left waiting.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextDialogOkButton));
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(mainThreadHoldsTaskOf(WorkoutDetailActivity.class));
    }

    @Test
    public void aWorkoutWithoutTheFreeTagOnlyOffersPremiumToAFreeUser() {
        Activity main = openWorkoutsTab().get();
        AppRun.clickInRow(main.findViewById(R.id.workoutRecyclerView), "Dumbbell Strength Builder", R.id.workoutForegroundLayout);
        // Tapping a premium workout as a free user shows the premium dialog and starts no
        // activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Types into the tag search and taps the suggestion with the given name. */
    private static void pick(Activity main, String typed, String tag) {
        AutoCompleteTextView search = main.findViewById(R.id.workoutFilterSearch);
        search.setText(typed);
        WorkoutTagsSearchAdapter adapter = (WorkoutTagsSearchAdapter) search.getAdapter();
        // Suggestions are filled after the text is set, so the test waits until the first one
        // contains the typed text; names are lowercased for that check, so typed text with
        // capitals would never match.
        AppRun.idleUntil(() -> adapter.getCount() > 0 && adapter.getItem(0).first.getName().toLowerCase().contains(typed));
        // The drop-down is shown so its list view exists for the click.
        search.showDropDown();
        ListView suggestions = suggestions(search);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).first.getName().equals(tag)) {
                // Clicks through the drop-down's list with the adapter's view for that position,
                // as a tap on the suggestion would.
                suggestions.performItemClick(adapter.getView(i, null, suggestions), i, i);
                AppRun.idle(0);
                return;
            }
        }
        // A tag absent from the suggestions fails the test.
        throw new AssertionError("no suggestion " + tag);
    }

    /** The list of the search field's drop-down, which the user taps. */
    private static ListView suggestions(AutoCompleteTextView search) {
        try {
            // AutoCompleteTextView keeps its popup in the private mPopup field, read by reflection
            // to reach the list.
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            return ((ListPopupWindow) popup.get(search)).getListView();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the workout on the open workouts tab and starts its detail screen, keeping the screen's controller. */
    private static ActivityController<WorkoutDetailActivity> openWorkout(ActivityController<MainActivity> main, String name) {
        // Pausing first matches the lifecycle of a screen starting another; under Robolectric the
        // row tap only records the started intent.
        main.pause();
        AppRun.clickInRow(main.get().findViewById(R.id.workoutRecyclerView), name, R.id.workoutForegroundLayout);
        // The detail screen is built from the recorded intent and taken through setup, and its
        // controller is returned for recreate or destroy calls.
        return Robolectric.buildActivity(WorkoutDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Whether a task that the screen posted still waits on the main thread. */
    private static boolean mainThreadHoldsTaskOf(Class<?> screen) {
        // Reads the head of the main queue's private linked list of messages, then follows each
        // next link.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            // Runnables declared inside the screen have class names that start with the screen's
            // name and a dollar sign.
            if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith(screen.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    /** Starts the app as Android does, keeping the main screen's controller, and opens the workouts tab. */
    private static ActivityController<MainActivity> openWorkoutsTab() {
        ActivityController<MainActivity> main = AppRun.launchController();
        ((TabLayout) main.get().findViewById(R.id.ExerciseTab)).getTabAt(2).select();
        // The workouts load from the backend, so the tab is ready once its list has a child.
        AppRun.idleUntil(() -> ((RecyclerView) main.get().findViewById(R.id.workoutRecyclerView)).getChildCount() > 0);
        return main;
    }
}
