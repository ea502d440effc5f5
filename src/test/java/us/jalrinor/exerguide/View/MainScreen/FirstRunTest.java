/*
 * Launches the main screen with fresh first-run state and follows the start-up chain. A store
 * update prompt comes first when the store has a newer version, then the welcome pages, then the
 * Welcome prompt that offers the walkthrough, then hint overlays on the exercise list and, on
 * first opening, on the workout list. The helpers find each stage by what is on screen: the
 * onboarding fragment by its tag, the prompt by its title among shown dialogs, and the hints as
 * FancyShowCaseView children of the decor view. passTime moves the main looper's clock, since the
 * prompts and hints appear only after time has passed. Relaunches then check that none of it shows
 * twice.
 */
package us.jalrinor.exerguide.View.MainScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.javiersantos.appupdater.AppUpdaterUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.exerguide.View.Onboarding.OnboardingDialog;

/** What a first start shows: the store update check, the welcome pages, the walkthrough prompt and the hints on the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FirstRunTest {

    @Test
    public void welcomePagesAndHintsShowOnTheFirstRunOnly() {
        MainActivity main = (MainActivity) AppRun.launch();

        // No newer version in the store, so the welcome pages come next.
        OnboardingDialog welcome = welcomePages(main);
        assertTrue(welcome != null && welcome.getDialog().isShowing());
        Button next = welcome.getView().findViewById(R.id.onboardingNextButton);
        // Three taps go from the first page to the fourth, where the button reads Finish; the
        // fourth tap closes the pages.
        for (int page = 0; page < 3; page++) {
            AppRun.click(next);
        }
        assertEquals("Finish", next.getText().toString());
        assertTrue(AppRun.visibleTexts(welcome.getView()).contains(main.getString(R.string.onboardingLastPageTitle)));
        AppRun.click(next);
        // Once the dialog fragment is dismissed it is removed from the manager, so the lookup by
        // tag returns null.
        assertNull(welcomePages(main));

        // The user reads the list a moment, then asks for the walkthrough.
        passTime(1000);
        Dialog prompt = walkthroughPrompt();
        AppRun.click(prompt.findViewById(R.id.positiveButton));
        assertFalse(prompt.isShowing());
        // The exercise list hints must come one at a time in this order: the search bar filter,
        // the exercise card, then navigation.
        assertEquals(List.of(OnboardingController.ShowCaseEnum.searchBarFilter.showMessage(),
                        OnboardingController.ShowCaseEnum.searchExerciseCard.showMessage(),
                        OnboardingController.ShowCaseEnum.searchNavigation.showMessage()),
                tapThroughHints(main));

        // Opening the workout list for the first time shows its hints once it has loaded.
        main.exerciseTab.getTabAt(2).select();
        // Waits until the workouts are loaded and the fetch has finished, then lets 2.5 s of
        // looper time pass before reading the hints.
        AppRun.idleUntil(() -> ExerGuideController.shared().getCurrentWorkoutListSize() > 0 && ExerGuideController.shared().isWorkoutFetchProgressCompleted());
        passTime(2500);
        assertEquals(List.of(OnboardingController.ShowCaseEnum.workoutFilterButton.showMessage(),
                        OnboardingController.ShowCaseEnum.workoutCard.showMessage(),
                        OnboardingController.ShowCaseEnum.workoutCardSwipe.showMessage()),
                tapThroughHints(main));

        // The next start shows none of it again.
        MainActivity again = (MainActivity) AppRun.launch();
        // Three seconds is longer than both waits used above (1 s and 2.5 s), so anything still
        // due would have appeared by now.
        passTime(3000);
        assertNull(welcomePages(again));
        assertNull(walkthroughPrompt());
        again.exerciseTab.getTabAt(2).select();
        AppRun.idle(0);
        passTime(3000);
        // No overlay is attached on the second opening of the workout list.
        assertTrue(hints(again).isEmpty());
    }

    @Test
    public void skippingTheWelcomeAndWalkthroughShowsNoHints() {
        MainActivity main = (MainActivity) AppRun.launch();
        // Skip is tapped on the first page and still records the welcome screen as shown.
        AppRun.click(welcomePages(main).getView().findViewById(R.id.onboardingSkipButton));
        assertNull(welcomePages(main));
        assertTrue(ExerGuideController.shared().isWelcomeScreenShown());

        passTime(1000);
        // Declining the walkthrough must also mean no list hints appear afterwards.
        AppRun.click(walkthroughPrompt().findViewById(R.id.negativeButton));
        assertNull(walkthroughPrompt());
        passTime(3000);
        assertTrue(hints(main).isEmpty());

        MainActivity again = (MainActivity) AppRun.launch();
        passTime(3000);
        assertNull(welcomePages(again));
        assertNull(walkthroughPrompt());
    }

    @Test
    public void newerStoreVersionPromptsForTheUpdateBeforeTheWelcomePages() {
        // A store version of 9.9.9 makes the update check report a newer version than the app's.
        AppUpdaterUtils.setStoreVersion("9.9.9");
        MainActivity main = (MainActivity) AppRun.launch();

        Dialog update = ShadowDialog.getLatestDialog();
        TextView description = update.findViewById(R.id.newVersionDescription);
        assertTrue(update.isShowing());
        assertTrue(description.getText().toString().startsWith("Version 9.9.9 is available."));
        // While the update prompt is showing, the welcome pages have not been added.
        assertNull(welcomePages(main));

        AppRun.click(update.findViewById(R.id.updateButton));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + main.getPackageName()));
        // Going to the store leaves the prompt open; only the next-time button closes it, and then
        // the welcome pages follow.
        assertTrue(update.isShowing());

        AppRun.click(update.findViewById(R.id.nextTimeButton));
        assertFalse(update.isShowing());
        assertTrue(welcomePages(main).getDialog().isShowing());
    }

    // ---- helpers ----

    private static OnboardingDialog welcomePages(MainActivity main) {
        return (OnboardingDialog) main.getSupportFragmentManager().findFragmentByTag("OnboardingDialog");
    }

    /** The "Welcome" prompt that offers the walkthrough, while it is showing. */
    private static Dialog walkthroughPrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.alertDialogTitle);
            // contentEquals compares the CharSequence text directly; a dialog without that title
            // view is passed over.
            if (dialog.isShowing() && title != null && "Welcome".contentEquals(title.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** The hint overlays on the screen now. */
    private static List<FancyShowCaseView> hints(MainActivity main) {
        List<FancyShowCaseView> hints = new ArrayList<>();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only direct children of the decor view count; an overlay nested deeper would not be
            // found.
            if (decor.getChildAt(i) instanceof FancyShowCaseView) {
                hints.add((FancyShowCaseView) decor.getChildAt(i));
            }
        }
        return hints;
    }

    /** Taps each hint away as it shows, one at a time, and returns their texts in order. */
    private static List<String> tapThroughHints(MainActivity main) {
        List<String> texts = new ArrayList<>();
        List<FancyShowCaseView> shown;
        while (!(shown = hints(main)).isEmpty()) {
            // Two overlays at the same time fail the test, because hints must come one by one.
            assertEquals(1, shown.size());
            texts.addAll(AppRun.visibleTexts(shown.get(0)));
            long now = SystemClock.uptimeMillis();
            // A down and up pair at (10,10) makes a tap on the overlay; after the idle, the loop
            // reads the overlays again for the next hint.
            shown.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shown.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            AppRun.idle(0);
        }
        return texts;
    }

    /** Lets the given time pass on the main looper's clock, running what falls due. */
    private static void passTime(long millis) {
        // idleFor advances the clock and runs the delayed tasks that fall due; the idle after it
        // lets whatever those tasks queued run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppRun.idle(0);
    }
}
