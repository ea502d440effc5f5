/*
 * Collects the tutorial popups that screens register and plays them as an ordered tour for one
 * screen at a time. A single shared instance keeps a map from popup key to popup view, filled by
 * addView, and one pending FancyShowCaseQueue. showQueue takes the keys that belong to the
 * requested screen in a fixed order, skips any that were never registered, shows them, records
 * that screen as done under its string name and then starts a fresh queue. After each tour it
 * checks all five screen names and, once every one is done, asks the app controller to skip
 * onboarding.
 */
package us.jalrinor.exerguide.View;

import java.util.HashMap;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class OnboardingController {
    /**
     * One value per screen tour; toString gives the key passed to completeOnboardingFor, and those
     * strings must match the literals checked in checkAllOnboardingCompleted or the all-done check
     * never passes.
     */
    public enum ShowCaseQueueEnum {
        favourite,
        search,
        exerciseDetail,
        workout,
        workoutDetail;

        @Override
        public String toString() {
            switch (this) {
                case favourite:
                    return "FavoriteScreen";
                case search:
                    return "SearchScreen";
                case exerciseDetail:
                    return "ExerciseDetail";
                case workout:
                    return "WorkoutScreen";
                case workoutDetail:
                    return "WorkoutDetail";
                default:
                    // Every constant has a case above, so the empty string is returned only for a
                    // constant added without one.
                    return "";
            }
        }
    }

    /**
     * One key per popup; showQueue decides which screen each key belongs to, and showMessage
     * supplies its text.
     */
    public enum ShowCaseEnum {
        searchBarFilter,
        searchBarFilterButton,
        searchExerciseCard,
        searchNavigation,
        exerciseDetailFavoriteButton,
        exerciseDetailSetupCell,
        favoriteExerciseCard,
        favoriteSearchFilterButton,
        favoriteTabs,
        requestSelection,
        requestButton,
        workoutFilterButton,
        workoutCard,
        workoutCardSwipe,
        workoutExerciseCard;

        public String showMessage() {
            switch (this) {
                case searchExerciseCard:
                    return "Press on an exercise card to get more information, or swipe the exercise card to add it to a list.";
                case searchBarFilter:
                    return "Type in filters to search through the list. All the filters available can be searched here (Muscle, Equipment, Movement)";
                case searchBarFilterButton:
                    return "You can also select the filters from the top directly or view all of them.";
                case searchNavigation:
                    return "Move between your lists from the buttons at the bottom";
                case exerciseDetailFavoriteButton:
                    return "Add the exercise to your favorites and request list";
                case exerciseDetailSetupCell:
                    return "Select any section to get the written instructions and details";
                case favoriteExerciseCard:
                    return "Press on an exercise card to see the details, or you can remove the exercise from the list by swiping on it.";
                case favoriteSearchFilterButton:
                    return "You can also filter your favorite list";
                case favoriteTabs:
                    return "Toggle between your favorite exercises and workouts";
                case requestButton:
                    // Built on each call from the shared controller's current company, so the text
                    // follows whatever company is set at that moment.
                    return String.format("Hit the 'Request' button, then include your trainers email along with your information to send them a workout request. If you do not have a trainer, your workout request will come to %s to help connect you with one.", ExerGuideController.shared().getCompany().getName());
                case requestSelection:
                    return "Select the checkmark to include an exercise in your request list.";
                case workoutCard:
                    return "Press on a workout to see the details of that workout";
                case workoutCardSwipe:
                    return "Swipe/Press on the icons to add a workout to your favorite/request list";
                case workoutExerciseCard:
                    return "Press on an exercise card to get more information about the exercise.";
                case workoutFilterButton:
                    return "Press the filters to open them and apply them to the workout list";
                // All fifteen constants are matched above, so this empty result is reached only
                // for a newly added constant.
                default:
                    return "";
            }
        }
    }

    /**
     * Created lazily by shared() and kept for the life of the process, so registered views and the
     * queue persist across screens.
     */
    private static OnboardingController instance;
    FancyShowCaseQueue queue;
    /**
     * Entries are never removed, so a view stays registered after its tour and is queued again if
     * the same screen's tour is shown again.
     */
    private HashMap<ShowCaseEnum, FancyShowCaseView> map;

    private OnboardingController() {
        // The queue must exist before the first showQueue call, which adds to it directly.
        resetQueue();
        map = new HashMap<>();
    }

    public static OnboardingController shared() {
        if (instance == null) {
            instance = new OnboardingController();
        }
        return instance;
    }

    private void resetQueue() {
        queue = new FancyShowCaseQueue();
    }

    /**
     * Registering a key that is already present replaces the earlier view (HashMap put), so only
     * the latest view per key is shown.
     */
    public void addView(ShowCaseEnum showCaseEnum, FancyShowCaseView view) {
        map.put(showCaseEnum, view);
    }

    /**
     * The order of the adds is the order the popups appear; for example, if only favoriteTabs and
     * requestButton are registered, the favourite tour shows exactly those two, tabs first. The
     * request popups are part of the favourite tour only.
     */
    public void showQueue(ShowCaseQueueEnum showCaseQueueEnum) {
        switch (showCaseQueueEnum) {
            case favourite:
                if (map.containsKey(ShowCaseEnum.favoriteExerciseCard)) {
                    queue.add(map.get(ShowCaseEnum.favoriteExerciseCard));
                }

                if (map.containsKey(ShowCaseEnum.favoriteTabs)) {
                    queue.add(map.get(ShowCaseEnum.favoriteTabs));
                }

                if (map.containsKey(ShowCaseEnum.favoriteSearchFilterButton)) {
                    queue.add(map.get(ShowCaseEnum.favoriteSearchFilterButton));
                }

                if (map.containsKey(ShowCaseEnum.requestSelection)) {
                    queue.add(map.get(ShowCaseEnum.requestSelection));
                }

                if (map.containsKey(ShowCaseEnum.requestButton)) {
                    queue.add(map.get(ShowCaseEnum.requestButton));
                }
                break;
            case search:
                if (map.containsKey(ShowCaseEnum.searchBarFilter)) {
                    queue.add(map.get(ShowCaseEnum.searchBarFilter));
                }

                if (map.containsKey(ShowCaseEnum.searchBarFilterButton)) {
                    queue.add(map.get(ShowCaseEnum.searchBarFilterButton));
                }

                if (map.containsKey(ShowCaseEnum.searchExerciseCard)) {
                    queue.add(map.get(ShowCaseEnum.searchExerciseCard));
                }

                if (map.containsKey(ShowCaseEnum.searchNavigation)) {
                    queue.add(map.get(ShowCaseEnum.searchNavigation));
                }
                break;
            case exerciseDetail:
                if (map.containsKey(ShowCaseEnum.exerciseDetailFavoriteButton)) {
                    queue.add(map.get(ShowCaseEnum.exerciseDetailFavoriteButton));
                }

                if (map.containsKey(ShowCaseEnum.exerciseDetailSetupCell)) {
                    queue.add(map.get(ShowCaseEnum.exerciseDetailSetupCell));
                }
                break;
            case workout:
                if (map.containsKey(ShowCaseEnum.workoutFilterButton)) {
                    queue.add(map.get(ShowCaseEnum.workoutFilterButton));
                }

                if (map.containsKey(ShowCaseEnum.workoutCard)) {
                    queue.add(map.get(ShowCaseEnum.workoutCard));
                }

                if (map.containsKey(ShowCaseEnum.workoutCardSwipe)) {
                    queue.add(map.get(ShowCaseEnum.workoutCardSwipe));
                }
                break;
            case workoutDetail:
                if (map.containsKey(ShowCaseEnum.workoutExerciseCard)) {
                    queue.add(map.get(ShowCaseEnum.workoutExerciseCard));
                }
                break;
        }

        // Shown even when nothing was added for this screen, and the screen is marked done right
        // after show is called, not after the user finishes the tour.
        queue.show();
        // mark onboarding as done for this screen
        ExerGuideController.shared().completeOnboardingFor(showCaseQueueEnum.toString());
        // A new queue keeps this tour's views from being shown again by the next call.
        resetQueue();

        checkAllOnboardingCompleted();
    }

    /**
     * Any one of the five screen names still not done leaves skipAll false; only when all five
     * report done is onboarding skipped for the whole app.
     */
    private void checkAllOnboardingCompleted() {
        boolean skipAll = true;
        if (!ExerGuideController.shared().isOnboardingDoneFor("FavoriteScreen")) {
            skipAll = false;
        }

        if (!ExerGuideController.shared().isOnboardingDoneFor("SearchScreen")) {
            skipAll = false;
        }

        if (!ExerGuideController.shared().isOnboardingDoneFor("ExerciseDetail")) {
            skipAll = false;
        }

        if (!ExerGuideController.shared().isOnboardingDoneFor("WorkoutScreen")) {
            skipAll = false;
        }

        if (!ExerGuideController.shared().isOnboardingDoneFor("WorkoutDetail")) {
            skipAll = false;
        }

        if (skipAll) {
            ExerGuideController.shared().skipOnboarding();
        }
    }
}
