/*
 * Robolectric tests that drive the app through AppRun helpers to check the favourites screen:
 * marking exercises and workouts, their counters and rows, posting to the test backend, keeping
 * them over a restart, opening a detail, removing by swipe, filtering, onboarding and rotation.
 * Each test launches the main screen, marks items on the library tabs, then switches to the
 * favourites tab and reads its fragments' views. The private helpers find a favourites tab
 * fragment by class inside the pages' child fragment managers, read counters, filter group names
 * and filter buttons, and read the backend's stored favourites by reflection.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.TestExerGuideApplication;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.FilterDetailActivity;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.OnboardingController;

/**
 * A fixed 360 by 640 dp medium-density screen keeps the laid-out rows, which the visible-text
 * checks read, the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FavouritesTest {

    @Test
    public void markedFavouritesAreListedSentToTheServerAndKeptAfterARestart() {
        Activity main = AppRun.launch();
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Bodyweight Squat", R.id.exerciseFavouriteButton);
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Front Plank", R.id.exerciseRequestButton);
        favouriteWorkout(main, "Core Stability");
        // Tab index 0 of the main tab layout shows the favourites; the marks are made before
        // switching, so its lists already hold them.
        AppRun.selectTab(main, R.id.ExerciseTab, 0);

        // Front Plank was only requested, not hearted, yet it is counted and listed among the
        // favourite exercises.
        assertFavourites(main, "2 exercises", "Bodyweight Squat", "Front Plank");
        assertFavouriteWorkouts(main, "1 workouts", "Core Stability");
        // The favourites are posted once a 10 s countdown after the last change has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Waits for the backend's map to gain an entry instead of assuming the post has arrived
        // once the looper is idle.
        AppRun.idleUntil(() -> !serverFavourites().isEmpty());
        // One device's list with two ids, as many as the favourite exercises; the favourite
        // workout is not in it.
        assertEquals("[[1,4]]", serverFavourites().toString());

        // The same counts and rows on the fresh activity show that the favourites outlive the
        // first one.
        Activity again = AppRun.restart();
        AppRun.selectTab(again, R.id.ExerciseTab, 0);
        assertFavourites(again, "2 exercises", "Bodyweight Squat", "Front Plank");
        assertFavouriteWorkouts(again, "1 workouts", "Core Stability");
    }

    @Test
    public void aTappedFavouriteOpensThatExercisesDetail() {
        Activity main = AppRun.launch();
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Bodyweight Squat", R.id.exerciseFavouriteButton);
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Front Plank", R.id.exerciseFavouriteButton);
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        // Taps the favourite row itself, not a button in it; follow gives the activity that tap
        // started.
        AppRun.click(AppRun.rowWith(main.findViewById(R.id.favouriteExerciseRecyclerView), "Bodyweight Squat"));
        Activity detail = AppRun.follow();
        assertEquals("Bodyweight Squat", AppRun.text(detail, R.id.exerciseNameTextView));
    }

    @Test
    public void leavingTheAppBeforeTheFavouritesHintsShowLeavesThemUnshown() {
        ActivityController<MainActivity> controller = AppRun.launchController();
        AppRun.clickInRow(controller.get().findViewById(R.id.rec_list_exercises), "Bodyweight Squat", R.id.exerciseFavouriteButton);
        AppRun.selectTab(controller.get(), R.id.ExerciseTab, 0);
        controller.pause().stop().destroy();
        // Three seconds passes the 2-second delay that triggerOnboarding posts with; with the
        // fragment no longer added, its isAdded check returns before any hint is registered, so
        // the favourite queue is still not done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ExerGuideController.shared().isOnboardingDoneFor(OnboardingController.ShowCaseQueueEnum.favourite.toString()));
    }

    @Test
    public void aRotatedMainScreenIsRebuiltWithItsTabs() {
        ActivityController<MainActivity> controller = AppRun.launchController();
        AppRun.clickInRow(controller.get().findViewById(R.id.rec_list_exercises), "Bodyweight Squat", R.id.exerciseFavouriteButton);
        // recreate rebuilds the main screen as a configuration change does; idle(0) then runs the
        // tasks the rebuild posted before its tabs are used.
        controller.recreate();
        AppRun.idle(0);
        AppRun.selectTab(controller.get(), R.id.ExerciseTab, 0);
        assertFavourites(controller.get(), "1 exercises", "Bodyweight Squat");
    }

    @Test
    public void swipingARowRemovesTheFavouriteWithItsRequest() {
        Activity main = AppRun.launch();
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Bodyweight Squat", R.id.exerciseFavouriteButton);
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Front Plank", R.id.exerciseRequestButton);
        favouriteWorkout(main, "Core Stability");
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        RecyclerView exercises = main.findViewById(R.id.favouriteExerciseRecyclerView);

        // The swipe handler removes the exercise's request together with its favourite, so the
        // request list ends empty.
        AppRun.swipeLeft(exercises, "Front Plank");
        assertFavourites(main, "1 exercises", "Bodyweight Squat");
        assertTrue(ExerGuideController.shared().getRequestWorkoutExerciseList().isEmpty());
        AppRun.swipeLeft(exercises, "Bodyweight Squat");
        // With no favourites left, the list shows a single message row and the counter reads zero.
        assertFavourites(main, "0 exercises", "You have no favourite exercises yet. Swipe an exercise and tap the heart to add one.");

        // Index 1 of the favourites' own tab layout is the workouts tab.
        AppRun.selectTab(main, R.id.favouriteTabLayout, 1);
        AppRun.swipeLeft(main.findViewById(R.id.favouriteWorkoutRecyclerView), "Core Stability");
        assertFavouriteWorkouts(main, "0 workouts", "You have no favourite workouts yet. Swipe a workout and tap the heart to add one.");
    }

    @Test
    public void aFilterNarrowsTheFavouritesToTheExercisesWithItsTagUntilCleared() {
        ActivityController<MainActivity> controller = AppRun.launchController();
        Activity main = controller.get();
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Bodyweight Squat", R.id.exerciseFavouriteButton);
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Dumbbell Bench Press", R.id.exerciseFavouriteButton);
        AppRun.selectTab(main, R.id.ExerciseTab, 0);
        View tab = favouriteTab(main, FavouriteExerciseFragment.class);

        // The menu click runs toggleFavouriteFilter, which sets the panel visible at once and only
        // fades its alpha, so no idling is needed before the check.
        shadowOf(main).clickMenuItem(R.id.filterButton);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.favouriteFilterSection).getVisibility());
        ExpandableListView groups = tab.findViewById(R.id.filter_exercisemap);
        // The group is found by its name, so the test does not depend on the groups' order.
        int equipment = Arrays.asList(groupNames(groups)).indexOf("Equipment");
        // Paused before the group click starts the filter screen, as Android pauses a screen that
        // opens another, so the later resume runs onResume, which refreshes the list and filters
        // with the chosen tag.
        controller.pause();
        // The group click listener opens the filter detail screen in favourite mode and returns
        // true, so the group itself neither expands nor collapses.
        groups.performItemClick(groups.getChildAt(equipment), equipment, groups.getItemIdAtPosition(equipment));
        Activity filters = AppRun.follow();
        assertTrue(filters instanceof FilterDetailActivity);
        // Only the tags of favourite exercises can be chosen.
        assertFalse(button(filters, "Barbell").isEnabled());
        button(filters, "Dumbbell").performClick();
        filters.findViewById(R.id.filterApplyButton).performClick();
        controller.resume();
        AppRun.idle(0);

        // The counter starts with the filtered count and goes on with the selected filters' text,
        // so only its start and a part of it are checked.
        assertTrue(counter(tab, R.id.favouriteExerciseCounter).startsWith("1 exercises"));
        assertTrue(counter(tab, R.id.favouriteExerciseCounter).contains("Dumbbell"));
        assertTrue(AppRun.visibleTexts(tab.findViewById(R.id.favouriteExerciseRecyclerView)).contains("Dumbbell Bench Press"));
        assertFalse(AppRun.visibleTexts(tab.findViewById(R.id.favouriteExerciseRecyclerView)).contains("Bodyweight Squat"));
        // Clear drops every favourite filter and refreshes the list, bringing both exercises back.
        tab.findViewById(R.id.clearFilterButton).performClick();
        AppRun.idle(0);
        assertFavourites(main, "2 exercises", "Bodyweight Squat", "Dumbbell Bench Press");
    }

    /**
     * Checks the counter text exactly, but the rows only as being among the tab's visible texts,
     * in any order.
     */
    private static void assertFavourites(Activity main, String count, String... rows) {
        View tab = favouriteTab(main, FavouriteExerciseFragment.class);
        assertEquals(count, counter(tab, R.id.favouriteExerciseCounter));
        assertTrue(AppRun.visibleTexts(tab).containsAll(Arrays.asList(rows)));
    }

    /**
     * Switches to the workouts tab to check it, then back to the exercises tab so the caller
     * continues where it was.
     */
    private static void assertFavouriteWorkouts(Activity main, String count, String... rows) {
        AppRun.selectTab(main, R.id.favouriteTabLayout, 1);
        View tab = favouriteTab(main, FavouriteWorkoutFragment.class);
        assertEquals(count, counter(tab, R.id.favouriteWorkoutCounter));
        assertTrue(AppRun.visibleTexts(tab).containsAll(Arrays.asList(rows)));
        AppRun.selectTab(main, R.id.favouriteTabLayout, 0);
    }

    /** Taps the heart of a workout on the workouts tab. */
    private static void favouriteWorkout(Activity main, String name) {
        AppRun.selectTab(main, R.id.ExerciseTab, 2);
        // The workouts tab fills its list after a load, so the test waits for the row before
        // tapping its heart.
        AppRun.idleUntil(() -> AppRun.rowWith(main.findViewById(R.id.workoutRecyclerView), name) != null);
        AppRun.clickInRow(main.findViewById(R.id.workoutRecyclerView), name, R.id.workoutFavouriteButton);
    }


    /**
     * Favourites tabs are child fragments of the activity's pages, so both levels are searched;
     * the first fragment of the given class gives its view, and finding none fails the test.
     */
    private static View favouriteTab(Activity main, Class<? extends Fragment> type) {
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                if (type.isInstance(tab)) {
                    return tab.getView();
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String counter(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static String[] groupNames(ExpandableListView groups) {
        String[] names = new String[groups.getExpandableListAdapter().getGroupCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.getExpandableListAdapter().getGroup(i).toString();
        }
        return names;
    }

    private static Button button(Activity screen, String text) {
        LinearLayout rows = screen.findViewById(R.id.filterLinearLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every row is cast to a LinearLayout and every child to a Button, so the layout
                // must hold only rows of buttons.
                if (((Button) row.getChildAt(j)).getText().toString().equals(text)) {
                    return (Button) row.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The exercise id lists the server holds, one per device. */
    @SuppressWarnings("unchecked")
    private static List<JSONArray> serverFavourites() {
        try {
            // Reads the backend's private favourites map by reflection.
            Field field = BackendServer.class.getDeclaredField("favourites");
            field.setAccessible(true);
            // The values are copied into a new list while holding the server object's monitor, so
            // callers work on a copy rather than the live map.
            synchronized (TestExerGuideApplication.server) {
                return new ArrayList<>(((Map<String, JSONArray>) field.get(TestExerGuideApplication.server)).values());
            }
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
