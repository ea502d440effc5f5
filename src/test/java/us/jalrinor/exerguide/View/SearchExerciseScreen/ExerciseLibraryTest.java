/*
 * Drives the main screen's exercise tab through Robolectric the way a user would. Each test
 * launches the app and waits for the list to reach sixteen exercises, then taps, types, swipes or
 * scrolls. It then checks the list order, the counter text, the saved image files and which dialog
 * or activity opened. start fills both fields, so every test that touches main or screen must call
 * it first; the only test that skips it works on ExerGuideController directly. Filter and sign-in
 * screens are separate activities, so the helpers pause main before following into them and resume
 * it after they finish, matching Android's lifecycle.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseScreen;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.FilterDetailActivity;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.PremiumDialog;
import us.jalrinor.exerguide.View.SignInScreen;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;

/** The exercise tab of the main screen, used as a user does from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ExerciseLibraryTest {

    /**
     * Controller for MainActivity, set by start, so tests can pause, resume, stop and destroy the
     * main screen themselves instead of leaving the lifecycle at resumed.
     */
    private ActivityController<MainActivity> main;
    /**
     * The exercise list fragment taken from the main activity; it stays null until start runs, and
     * row, openFilterGroup and every assertion on the list dereference it.
     */
    private SearchExerciseListScreen screen;

    /**
     * Starts the app from its launcher and keeps the main screen's controller, so the main screen
     * can be paused and resumed around the screens it opens; waits until the server's exercises
     * are in the list.
     */
    private void start() {
        main = AppRun.launchController();
        // If several SearchExerciseListScreen fragments were attached, the last one wins; if none
        // is, screen stays null and the wait below fails with a NullPointerException inside its
        // lambda.
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof SearchExerciseListScreen) {
                screen = (SearchExerciseListScreen) page;
            }
        }
        // The counter reads "16 exercises" only once the bundled exercises and the server's new
        // ones are merged. Waiting for that text means the sync has finished before any test
        // asserts.
        AppRun.idleUntil(() -> screen.textViewExerciseCounter.getText().toString().equals("16 exercises"));
    }

    /** Runs the main looper over a frame, so layout passes asked for run too. */
    private void idle() {
        // idleFor also runs tasks posted with delays of up to 50 ms, not only those already due,
        // so delayed layout and click work completes before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private ExercisesViewHolder row(String name) {
        // Only attached rows are searched, so a row scrolled off screen is reported as missing;
        // tests scroll first, as the image test does before looking up the last row.
        View row = AppRun.rowWith(screen.exerciseListRecyclerView, name);
        assertNotNull(name + " is not on the screen", row);
        return (ExercisesViewHolder) screen.exerciseListRecyclerView.getChildViewHolder(row);
    }

    /** The exercises the list shows, in order. */
    private static List<String> names() {
        // Reads the shared cache rather than the adapter; the assertions rely on that cache
        // holding the filtered and sorted list the screen shows.
        return AppRun.names(TrainerPlus.shared().cacheExercises());
    }



    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A match whose
     * performClick returns false does not stop the search, so later siblings are still tried;
     * tests ignore the result.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a group header of the open filter panel and returns the filter screen it opens. */
    private FilterDetailActivity openFilterGroup(int group) {
        ExpandableListView groups = screen.includedFilterLayout.findViewById(R.id.filter_exercisemap);
        // Converts the group index to a flat position, which counts any expanded children above
        // it, then subtracts the first visible position to get the attached child's index. A
        // header scrolled out of view gives getChildAt null.
        int position = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        groups.performItemClick(groups.getChildAt(position - groups.getFirstVisiblePosition()), position, group);
        // Android pauses the calling activity when another starts; pausing main here keeps its
        // state consistent with that before the filter activity is followed.
        main.pause();
        return (FilterDetailActivity) AppRun.follow();
    }

    /**
     * Taps Apply, checks the filter activity is finishing, then resumes main and idles so the list
     * is read only after the main screen is back in front.
     */
    private void apply(FilterDetailActivity filters) {
        filters.findViewById(R.id.filterApplyButton).performClick();
        idle();
        assertTrue(filters.isFinishing());
        main.resume();
        idle();
    }

    @Test
    public void listShowsTheBundledAndTheServersExercisesAndLoadsImagesInBatches() {
        start();
        // Sixteen rows: the twelve bundled exercises followed by the four the server adds, which
        // is why the progress bar's maximum below is 4.
        assertEquals(16, screen.exerciseListRecyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Bodyweight Squat", "Push-Up", "Dumbbell Bench Press"), names().subList(0, 3));
        assertEquals(Arrays.asList("Medicine Ball Slam", "Pull-Up", "Dumbbell Farmer Carry", "Standing Side Bend Stretch"),
                names().subList(12, 16));
        // The bar followed the four new exercises being saved and is gone at the end.
        assertEquals(4, screen.fetchNewExerciseProgressBar.getMax());
        assertEquals(3, screen.fetchNewExerciseProgressBar.getProgress());
        assertEquals(View.GONE, screen.fetchNewExerciseProgressBarLayout.getVisibility());

        // The first batch of images is fetched for the exercises listed at the start.
        AppRun.idleUntil(() -> AppRun.jpeg("1").exists() && AppRun.jpeg("12").exists());
        AppRun.idleUntil(() -> row("Bodyweight Squat").progressBar.getVisibility() == View.GONE);
        // Scrolling to the end fetches the images of the exercises the sync added, in the same run.
        screen.exerciseListRecyclerView.scrollToPosition(15);
        idle();
        AppRun.idleUntil(() -> AppRun.jpeg("13").exists() && AppRun.jpeg("16").exists());
        AppRun.idleUntil(() -> row("Standing Side Bend Stretch").progressBar.getVisibility() == View.GONE);
        assertEquals(16, ExerGuideController.shared().getJpegImageIndex());
    }

    @Test
    public void rowsSortedNewestFirstAskForTheirOwnImageUnlessItFailedBefore() {
        // Runs without start, so the list is loaded straight through the controller and the test
        // waits for all sixteen cached exercises.
        ExerGuideController images = ExerGuideController.shared();
        images.setExerciseList();
        AppRun.idleUntil(() -> TrainerPlus.shared().cacheExercises().size() == 16);

        // After sorting newest first, positions 0 to 3 are exercises 16, 15, 14 and 13, and the
        // batch index is back at 0.
        images.sortExerciseList();
        assertEquals(0, images.getJpegImageIndex());
        // Exercise 16 is marked as failed, so the request for position 0 is skipped, while
        // position 3, exercise 13, fetches its own image.
        images.addFailedImageDownload(AppRun.exercise("Standing Side Bend Stretch"));
        images.fetchJpegImageIfNecessary(0, AppRun.exercise("Standing Side Bend Stretch"));
        images.fetchJpegImageIfNecessary(3, AppRun.exercise("Medicine Ball Slam"));
        AppRun.idleUntil(() -> AppRun.jpeg("13").exists());
        // The extra 500 ms gives a stray fetch for image 16 time to appear before its absence is
        // asserted. The index stays 0 because per-row fetches do not advance the batch.
        AppRun.idle(500);
        assertFalse(AppRun.jpeg("16").exists());
        assertEquals(0, images.getJpegImageIndex());
    }

    @Test
    public void searchSuggestsFiltersAndAPickedSuggestionNarrowsTheList() {
        start();
        shadowOf(main.get()).clickMenuItem(R.id.filterButton);
        idle();
        // The full suggestion count is kept so clearing the search can be checked to restore every
        // suggestion.
        int allSuggestions = screen.filterSearch.getAdapter().getCount();
        screen.filterSearch.requestFocus();
        screen.filterSearch.setText("ches");
        // Suggestions are filtered asynchronously, so the looper runs 300 ms before counting;
        // "ches" leaves only Chest.
        AppRun.idle(300);
        assertEquals(1, screen.filterSearch.getAdapter().getCount());
        assertEquals("Chest", ((Pair<TPExerciseMap, ?>) screen.filterSearch.getAdapter().getItem(0)).first.getName());
        assertEquals(View.VISIBLE, screen.clearSearchButton.getVisibility());

        screen.clearSearchButton.performClick();
        AppRun.idle(300);
        assertEquals("", screen.filterSearch.getText().toString());
        assertEquals(View.INVISIBLE, screen.clearSearchButton.getVisibility());
        assertEquals(allSuggestions, screen.filterSearch.getAdapter().getCount());

        screen.filterSearch.setText("ches");
        AppRun.idle(300);
        // Robolectric's windows never count as visible, so the drop-down is shown here as Android
        // shows it for a focused field; picking its row is the user's tap.
        screen.filterSearch.showDropDown();
        idle();
        screen.filterSearch.setListSelection(0);
        idle();
        // Completing with row 0 applies Chest as a filter, leaving the two chest exercises, and
        // empties the search field for the next query.
        screen.filterSearch.performCompletion();
        idle();
        assertEquals(Arrays.asList("Push-Up", "Dumbbell Bench Press"), names());
        assertEquals("2 exercises with Chest", screen.textViewExerciseCounter.getText().toString());
        assertEquals("", screen.filterSearch.getText().toString());

        // Clearing the filter restores all sixteen exercises and the plain counter text.
        screen.clearFilterButton.performClick();
        idle();
        assertEquals(16, names().size());
        assertEquals("16 exercises", screen.textViewExerciseCounter.getText().toString());
    }

    @Test
    public void suggestionsMatchAnyPartOfANameAndKeepSelectedFilters() {
        start();
        shadowOf(main.get()).clickMenuItem(R.id.filterButton);
        idle();
        // Free is selected before typing so the suggestions can be checked to keep it, labelled
        // Selected, even though "EX" does not match it.
        screen.filterFreeButton.performClick();
        idle();
        screen.filterSearch.requestFocus();
        // Upper-case "EX" matches "ex" inside names such as Flexibility, so matching ignores case
        // and position.
        screen.filterSearch.setText("EX");
        AppRun.idle(300);
        List<String> shown = new ArrayList<>();
        String freeLabel = null;
        for (int i = 0; i < screen.filterSearch.getAdapter().getCount(); i++) {
            // Passing null as the recycled view builds a fresh row for each suggestion, so its
            // name and category labels can be read without a drop-down on screen.
            View suggestion = screen.filterSearch.getAdapter().getView(i, null, (ViewGroup) screen.filterSearch.getParent());
            String name = ((TextView) suggestion.findViewById(R.id.exerciseMapName)).getText().toString();
            shown.add(name);
            if (name.equals("Free")) {
                freeLabel = ((TextView) suggestion.findViewById(R.id.exerciseMapCategory)).getText().toString();
            }
        }
        // Upper-case "EX" inside the names, and the selected free filter although it does not match.
        assertEquals(4, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("Flexibility", "Hip Flexors", "Exercise Mat", "Free")));
        assertEquals("Selected", freeLabel);
    }

    @Test
    public void freeButtonKeepsFreeExercisesAndNewButtonPutsTheNewestFirst() {
        start();
        // New reorders the list newest first, so exercise 16 leads and the counter names the sort.
        screen.filterNewButton.performClick();
        idle();
        assertEquals("Standing Side Bend Stretch", names().get(0));
        assertEquals("16 exercises sorted by New", screen.textViewExerciseCounter.getText().toString());
        // The row's only visible text is the exercise name.
        assertEquals(Arrays.asList("Standing Side Bend Stretch"), AppRun.visibleTexts(row("Standing Side Bend Stretch").itemView));

        // Free narrows the list to five exercises while the newest-first order is kept.
        screen.filterFreeButton.performClick();
        idle();
        // Exercises 1, 4 and 9 are free in the bundled database, 13 and 16 on the server; the
        // newest-first order stays.
        assertEquals(Arrays.asList("Standing Side Bend Stretch", "Medicine Ball Slam", "Jumping Jacks", "Front Plank", "Bodyweight Squat"),
                names());
        assertEquals("5 exercises with Free sorted by New", screen.textViewExerciseCounter.getText().toString());

        // Tapping each button a second time turns it off, so the bundled order and the plain
        // counter come back.
        screen.filterFreeButton.performClick();
        idle();
        screen.filterNewButton.performClick();
        idle();
        assertEquals("Bodyweight Squat", names().get(0));
        assertEquals("16 exercises", screen.textViewExerciseCounter.getText().toString());
    }

    @Test
    public void filterPanelCombinesFiltersChosenOnTheFilterScreens() {
        start();
        shadowOf(main.get()).clickMenuItem(R.id.filterButton);
        idle();
        assertTrue(screen.isFilterOpened());

        // Group 2 of the panel is Equipment and group 1 is Muscle, as the toolbar text and the
        // counter text confirm.
        FilterDetailActivity equipment = openFilterGroup(2);
        assertEquals("Equipment", AppRun.text(equipment, R.id.toolbar_text));
        // The server's new equipment is offered with the bundled ones.
        assertTrue(AppRun.visibleTexts(equipment.findViewById(R.id.filterLinearLayout))
                .containsAll(Arrays.asList("Bodyweight", "Medicine Ball")));
        clickText(equipment.findViewById(R.id.filterLinearLayout), "Bodyweight");
        apply(equipment);
        // Bodyweight keeps five exercises, including the server's Standing Side Bend Stretch.
        assertEquals(Arrays.asList("Bodyweight Squat", "Push-Up", "Reverse Lunge", "Jumping Jacks", "Standing Side Bend Stretch"), names());
        assertEquals("5 exercises with Bodyweight", screen.textViewExerciseCounter.getText().toString());
        assertTrue(AppRun.visibleTexts(screen.includedFilterLayout).contains("Equipment [1]"));

        // Muscles within one group are either-or; groups must all match.
        FilterDetailActivity muscles = openFilterGroup(1);
        clickText(muscles.findViewById(R.id.filterLinearLayout), "Chest");
        clickText(muscles.findViewById(R.id.filterLinearLayout), "Glutes");
        apply(muscles);
        // Chest or Glutes, and also Bodyweight, leaves three; the count of 3 selected filters is
        // one equipment plus two muscles.
        assertEquals(Arrays.asList("Bodyweight Squat", "Push-Up", "Reverse Lunge"), names());
        assertEquals("3 exercises with Glutes or Chest and Bodyweight", screen.textViewExerciseCounter.getText().toString());
        assertTrue(AppRun.visibleTexts(screen.includedFilterLayout).containsAll(Arrays.asList("Muscle [2]", "Glutes", "Chest")));
        assertEquals(3, ExerGuideController.shared().getTotalFiltersSelected());

        // Clearing also closes the panel and hides the clear button, not just the filters.
        screen.clearFilterButton.performClick();
        idle();
        assertEquals(16, names().size());
        assertEquals("16 exercises", screen.textViewExerciseCounter.getText().toString());
        assertFalse(screen.isFilterOpened());
        assertEquals(View.GONE, screen.clearFilterButton.getVisibility());
    }

    @Test
    public void swipedRowRevealsFavouriteAndRequest() {
        start();
        // The holder is taken before the swipe and reused afterwards, so its container's open
        // state can be read directly.
        ExercisesViewHolder squat = row("Bodyweight Squat");
        AppRun.swipeLeft(screen.exerciseListRecyclerView, "Bodyweight Squat");
        assertTrue(squat.container.isOpened());
        // Tapping favourite saves the exercise and closes the swiped row again.
        squat.viewBackgroundFavourite.performClick();
        idle();
        assertEquals(Arrays.asList("Bodyweight Squat"), AppRun.names(ExerGuideController.shared().getFavouriteExerciseList()));
        assertFalse(squat.container.isOpened());

        ExercisesViewHolder plank = row("Front Plank");
        AppRun.swipeLeft(screen.exerciseListRecyclerView, "Front Plank");
        // Requesting a workout adds the exercise to both the request list and the favourites,
        // which now hold two.
        plank.viewBackgroundRequest.performClick();
        idle();
        // A requested exercise becomes a favourite too.
        assertEquals(Arrays.asList("Front Plank"), AppRun.names(ExerGuideController.shared().getRequestWorkoutExerciseList()));
        assertEquals(Arrays.asList("Bodyweight Squat", "Front Plank"), AppRun.names(ExerGuideController.shared().getFavouriteExerciseList()));
    }

    @Test
    public void drawerClearsSavedImagesOnRequestAndOnLeavingWithOfflineContentOff() {
        start();
        // Waits until all sixteen images are in the image folder, so the later counts start from a
        // full folder.
        AppRun.idleUntil(() -> AppRun.jpeg("1").getParentFile().list().length == 16);
        MainActivity activity = main.get();

        AppRun.openDrawerItem(activity, R.id.navigation_item_clear_cache);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.visibleTexts(ask.getWindow().getDecorView()).containsAll(
                Arrays.asList("Clear saved images", "Delete the exercise images saved on this device?")));
        // The negative button dismisses the dialog and keeps the files.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AppRun.jpeg("1").exists());

        // Offline, so the list does not fetch the images again at once.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored; setting it to null makes the device
        // look offline while the cache is cleared.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRun.openDrawerItem(activity, R.id.navigation_item_clear_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Offline, nothing is fetched back, so the folder is left empty.
        assertEquals(0, AppRun.jpeg("1").getParentFile().list().length);

        // Back online, the list fetches its images again from the first batch.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once back online, scrolling to the end makes the list fetch again; image 1 reappearing
        // shows it starts from the first batch.
        screen.exerciseListRecyclerView.scrollToPosition(15);
        idle();
        AppRun.idleUntil(() -> AppRun.jpeg("1").exists());

        // The offline switch is on at first; turned off, leaving the main screen clears the images.
        SwitchCompat offline = activity.findViewById(R.id.offlineImageSwitch);
        assertTrue(offline.isChecked());
        // The switch starts checked; one click turns offline images off, confirmed by the toast
        // and the controller.
        offline.performClick();
        idle();
        assertEquals("Images will not be saved for offline use", ShadowToast.getTextOfLatestToast());
        assertFalse(ExerGuideController.shared().isOfflineContent(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back marks the activity finishing, and the controller then drives it through destroy;
        // 500 ms gives the deletion time to finish.
        main.pause().stop().destroy();
        AppRun.idle(500);
        assertFalse(AppRun.jpeg("1").exists());
    }

    @Test
    public void premiumExercisesShowThePremiumDialogInsteadOfTheirContent() {
        start();
        // A guest: Push-Up is premium, so neither its detail screen nor its picture opens.
        row("Push-Up").viewForeground.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Go Premium"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        // A long press on the image is gated the same way as a tap on the row.
        row("Push-Up").exerciseImageView.performLongClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);

        // The free Front Plank opens.
        row("Front Plank").viewForeground.performClick();
        idle();
        assertEquals(DetailExerciseScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trainerOnTheBasicPlanGetsThePlanMessageForPremiumExercises() {
        start();
        row("Push-Up").viewForeground.performClick();
        idle();
        // Signed in through the premium dialog's own button, as a trainer whose plan is basic.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSignIn).performClick();
        idle();
        main.pause();
        SignInScreen signIn = (SignInScreen) AppRun.follow();
        ((TextView) signIn.findViewById(R.id.emailEditText)).setText("trent.trainer@mail.example");
        ((TextView) signIn.findViewById(R.id.passwordEditText)).setText("trent-pass-201");
        signIn.findViewById(R.id.signInButton).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleTextDialog);
        // The basic-plan trainer is shown a SimpleTextDialog; OK finishes sign-in and main is
        // resumed.
        ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextDialogOkButton).performClick();
        idle();
        assertTrue(signIn.isFinishing());
        main.resume();
        idle();

        // Now signed in, a premium exercise shows the Basic Plan message instead of PremiumDialog,
        // and still opens nothing.
        row("Push-Up").viewForeground.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SimpleTextDialog);
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Basic Plan"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Bodyweight Squat is free, so it still opens its detail screen for this trainer.
        row("Bodyweight Squat").viewForeground.performClick();
        idle();
        assertEquals(DetailExerciseScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
