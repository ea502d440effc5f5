/*
 * Holds the in-memory exercise and workout lists the screens show and keeps them in step with the
 * shared TPFetchController store. Backup fields keep the full lists, and the shown lists hold
 * either a copy or the result of the search and favourite filters, whose maps setupController must
 * build first. Changes to favourite and request lists are saved through the fetch controller and
 * announced as local broadcasts. fetchExercises loads all the lists and may start
 * fetchNewExercises, a background task that runs login, tag and exercise downloads in turn by
 * waiting on a zero-permit semaphore that each callback releases. Image downloads share escalating
 * retry delays and a six-hour freshness rule.
 */
package us.jalrinor.library.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPClientExercise;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPCrashlytics;
import us.jalrinor.library.utility.TPConstants;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

class TPExerciseController {

    private final static String ERROR_TAG = "TPExerciseController Class";
    private TPExercise selectedExercise = null;
    private TPExerciseMap selectedTPExerciseMap;
    /**
     * Selected search tags for the main exercise list, kept per category. setupController creates
     * each category's list, and addFilter and removeFilter call get on it with no null check, so
     * those calls need that setup first.
     */
    private HashMap<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> searchFilters = new HashMap<>();
    /**
     * Favourite-screen counterpart of searchFilters. setupController gives it a list for each
     * searchFilters key.
     */
    private HashMap<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> favouriteFilters = new HashMap<>();
    /**
     * Full exercise list loaded from the store. cacheExercise is rebuilt from it whenever the
     * search filters change, and findExerciseOnBackupList resolves stored ids against it. It stays
     * null until fetchExercises runs.
     */
    private ArrayList<TPExercise> backupExercise;
    private ArrayList<ArrayList<TPExerciseMap>> listOfCategories;
    /**
     * Retry delays in seconds. getAttemptDelay uses them in order and then stays on the last one.
     */
    private int[] retryAttempts = {15, 30, 60, 120, 300, 600};
    private int retryAttemptsPosition = 0;
    private int FETCH_NEW_EXERCISES_WAIT_TIME = 86400; // 24h in seconds
    String DUMMY_LOGIN = "dummy.user@mail.example";
    private String DUMMY_PASSWORD = "DUMMY_PASSWORD_PLACEHOLDER";
    /**
     * Prefs key for the date string that fetchNewExercises writes after saving new exercises.
     * fetchExercises reads it to decide whether a day has passed.
     */
    private String LAST_NEW_EXERCISE_FETCH_DATE = "lastNewExerciseDate";
    private String LAST_EXERCISE_ID_KEY = "lastExerciseIdNumber";
    /**
     * Set by the checkLatestExerciseAddition callback inside fetchNewExercises to the server's
     * latest addition date and highest exercise id. A failed check leaves the earlier values in
     * place. The starting null and 0 make the new-exercise download step skip.
     */
    private Date lastAdditionDate = null;
    private int lastServerId = 0;
    private Pair latestExerciseAddition = new Pair(lastAdditionDate, lastServerId);
    /**
     * Carries the downloaded exercise list from the fetch callback to the background thread that
     * is waiting on the semaphore.
     */
    private ArrayList<TPExercise> fetchNewExerciseObj;

    /**
     * Starts with no permits, so each acquireSemaphore blocks the fetchNewExercises thread until a
     * callback, DummyLoginCallback included, calls release. Every callback path must release
     * exactly once. A missing release blocks the thread for good, and an extra one lets a later
     * wait pass before its own call has returned.
     */
    Semaphore fetchNewExercisesSemaphore = new Semaphore(0);
    /**
     * Starts with one permit. fetchJpegImage tasks take it at their end, and notifyJpegScenario or
     * a skipped download gives it back, so JPEG downloads are started one after another.
     */
    private Semaphore downloadImagesSemaphore = new Semaphore(1);

    /**
     * Callback given to every fetchImageJpeg call. It routes results to notifyJpegScenario, which
     * also returns the download permit.
     */
    protected IFetchImageTPExerciseController onFetchJpegImage = (errors, object) ->
            TPExerciseController.this.notifyJpegScenario(errors, object);

    /**
     * The list the exercise screen shows: either a copy of all of backupExercise or its filtered
     * subset, depending on the search filters.
     */
    private ArrayList<TPExercise> cacheExercise = new ArrayList<>();
    /**
     * Favourite exercises. filteredCacheFavouriteExerciseList holds the subset matching
     * favouriteFilters, and backupFavoriteExerciseList holds the full favourites that the filters
     * start from.
     */
    private ArrayList<TPExercise> cacheFavouriteExerciseList = new ArrayList<>();
    private ArrayList<TPExercise> filteredCacheFavouriteExerciseList = new ArrayList<>();
    private ArrayList<TPExercise> backupFavoriteExerciseList = new ArrayList<>();
    private ArrayList<TPExercise> requestWorkoutExerciseList = new ArrayList<>();

    /**
     * Object ids that were added as favourites, or loaded as not yet synced. The favourite timer
     * posts them to the server when it fires.
     */
    private ArrayList<Integer> toBeSyncedFavoriteExerciseList = new ArrayList<>();
    /**
     * The pending favourite sync timer. countDownFavTimer cancels it before starting a new one, so
     * at most one is pending.
     */
    private CountDownTimer favoriteExerciseTimer;

    private ArrayList<TPWorkout> favouriteWorkoutList = new ArrayList<>();
    private ArrayList<TPWorkout> requestWorkoutList = new ArrayList<>();

    private static final String TAG_DEBUG = "TEST CONTROLLER DEBUG";
    private static final String TAG_INFO = "TEST CONTROLLER INFO";

    protected TPExerciseController() {}

    /**
     * Names the five lists the guide screens show, each with a fixed int code so a list can be
     * passed as a number and turned back with fromInt.
     */
    protected enum ExerGuideLists {
        favoriteExerciseList(0),
        exerciseList(1),
        requestExerciseList(2),
        favoriteWorkoutList(3),
        requestWorkoutList(4);

        private final int value;

        ExerGuideLists(int value) {
            this.value = value;
        }

        protected int getValue() {
            return value;
        }

        /**
         * Linear search over the five constants. Any other number, such as 7, returns null, so
         * callers must check the result.
         */
        protected static ExerGuideLists fromInt(int n) {
            for (ExerGuideLists list : ExerGuideLists.values()) {
                if (list.getValue() == n) {
                    return list;
                }
            }
            return null;
        }

        /**
         * Sends a local broadcast whose action names the list that changed. Each case sends
         * exactly one intent, and the switch covers every constant.
         */
        protected void alert(Context context){
            switch (this){
                case exerciseList:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("exercise"));
                    break;
                case favoriteExerciseList:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("favorite"));
                    break;
                case requestExerciseList:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request"));
                    break;
                case favoriteWorkoutList:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notifyFavoriteWorkout"));
                    break;
                case requestWorkoutList:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notifyRequestWorkout"));
                    break;
            }
        }
    }

    // Sets the selected exercise and tracks it
    protected void setSelectedExercise(TPExercise selectedExercise) {
        // A null argument only logs and leaves the previous selection in place. A non-null one is
        // tracked for analytics before it is stored.
        if (selectedExercise != null) {
            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Exercise Detail", exerciseDetailForMixPanel(selectedExercise));
            this.selectedExercise = selectedExercise;
        } else {
            TPUtility.logErrorInCrashlytics("TPExerciseController", "Tried to set selected exercise null.");
        }
    }

    protected void setSelectedExerciseMap(TPExerciseMap selectedTPExerciseMap) {
        this.selectedTPExerciseMap = selectedTPExerciseMap;
    }

    protected TPExercise getSelectedExercise() {
        return selectedExercise;
    }

    /**
     * Reports the outcome of sendWorkoutRequest. On success the msg extra carries the requester's
     * first name; on failure errorMsg carries the error text. Only one of the two extras is ever
     * set.
     */
    private void postUserRequestWorkoutDetailsAlert(boolean requestWorkoutStatus, String successData, String errorMsg) {
        Intent intent = new Intent("userRequestWorkoutResponse");
        if (requestWorkoutStatus)
            intent.putExtra("msg", successData);
        else
            intent.putExtra("errorMsg", errorMsg);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intent);
    }

    /**
     * Must run before addFilter, removeFilter or the filtered-list builders, which read each
     * category's list by key. Calling it again gives searchFilters fresh empty lists, while the
     * containsKey check keeps any favouriteFilters lists that already exist, so both maps end up
     * with the same eight keys.
     */
    protected void setupController() {

        // Collects the filter categories and creates an empty filter list for each filter option
        listOfCategories = createListOfCategories();
        searchFilters.put(TPEnums.FilterOptions.focus, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.force, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.muscle, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.equipment, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.environment, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.coreMovement, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.fms, new ArrayList<>());
        searchFilters.put(TPEnums.FilterOptions.miscellaneous, new ArrayList<>());

        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : searchFilters.entrySet()) {
            if (!favouriteFilters.containsKey(entry.getKey())) {
                favouriteFilters.put(entry.getKey(), new ArrayList<>());
            }
        }
    }

    /**
     * Restarts the favourite sync countdown, so several favourites added close together are posted
     * in one batch after the last addition. Online, the wait is TPConstants.FAVORITE_TIMER
     * seconds. Offline, it comes from the escalating retry delay: the first 15000 ms from
     * getAttemptDelay becomes 15 seconds here.
     */
    protected void countDownFavTimer() {
        if (null != favoriteExerciseTimer)
            favoriteExerciseTimer.cancel();

        long delayCountDown = TPConstants.FAVORITE_TIMER;
        if (!TrainerPlus.shared().hasInternetConnection()) {
            delayCountDown = getAttemptDelay() / 1000;
        }
        // The catch logs any exception from building or starting the timer instead of passing it
        // to the caller.
        try {
            // The CountDownTimer constructor takes milliseconds, hence the * 1000 here. The tick
            // interval does nothing, because onTick is empty.
            favoriteExerciseTimer = new CountDownTimer(delayCountDown * 1000, TPConstants.FAVORITE_TIMER_INTERVAL * 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // sync the pending favourite exercises with the server
                    if (TrainerPlus.shared().hasInternetConnection()) {
                        // Posting to the Svr; Response not used
                        TPFetchController.shared().postFavourite(toBeSyncedFavoriteExerciseList, (responseFavouritePost, errorFavouritePost) -> {
                        });
                    } else {
                        // Still offline when the time runs out, so the timer is scheduled again,
                        // which takes the next, longer retry delay.
                        countDownFavTimer();
                    }
                }
            }.start();
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    /**
     * The callback gets onSuccess only when there is no error and the response is a non-null
     * TPExercise. In both other cases the failure is only logged and the callback is never called,
     * so callers must not wait on it for completion.
     */
    protected void fetchExerciseDetail(int exerciseId, IFetchExerciseDetailTPExerciseController onSuccessTPExerciseControllerCallBack) {

        // network call to fetch exercise detail
        TPFetchController.shared().fetchExerciseDetail(exerciseId, (response, error) -> {
            if (error == null) {
                TPExercise exer = (TPExercise) response;
                if (exer != null)
                    onSuccessTPExerciseControllerCallBack.onSuccess(exer);
                else
                    TPUtility.logErrorInCrashlytics("Bad app", "Fetch exercise detail returned null object. ExerciseId: " + exerciseId);
            }
            else
                TPUtility.logErrorInCrashlytics("Bad app", error.toString());
        });
    }

    /**
     * Looks the id up among regular exercises first. When that returns null, it returns whatever
     * the custom-exercise lookup gives.
     */
    protected TPExercise getExercise(int exerciseId) {

        TPExercise exercise = TPFetchController.shared().getExercise(exerciseId);

        if (exercise != null) {
            return exercise;
        } else {
            return TPFetchController.shared().getCustomExercise(exerciseId);
        }
    }

    /**
     * A duplicate, as judged by contains on the favourite list, is logged with its id and name and
     * changes nothing. Otherwise the order matters: the shown list and the filtered subset are
     * updated, and backupFavoriteExerciseList is reset to a copy so later filter removals see the
     * new entry. Only then is the id saved locally and queued for sync, and listeners are told.
     */
    protected void addExerciseToFavoriteList(TPExercise exercise) {
        if (!cacheFavouriteExerciseList.contains(exercise)) {
            cacheFavouriteExerciseList.add(exercise);
            // With no favourite filter active the subset is left empty, which is also what
            // getFilteredList would return for a map with no tags.
            if (!allFiltersEmpty(favouriteFilters)) {
                filteredCacheFavouriteExerciseList = getFilteredList(cacheFavouriteExerciseList, favouriteFilters);
            } else {
                filteredCacheFavouriteExerciseList = new ArrayList<>();
            }

            backupFavoriteExerciseList = new ArrayList<>(cacheFavouriteExerciseList);

            TPFetchController.shared().saveFavouriteExercise(exercise.getObjectId());

            toBeSyncedFavoriteExerciseList.add(exercise.getObjectId());
            ExerGuideLists.favoriteExerciseList.alert(TPFetchController.shared().getContext());

            // Online only, the GIF is fetched in the background. Failures are logged, and success
            // needs no further action.
            if (TPFetchController.shared().hasInternetConnection()) {
                fetchGifImageFor(exercise, new IFetchGifTPExerciseController() {
                    @Override
                    public void onFail(TPEnums.TPExerciseControllerErrors error) {
                        TPUtility.logErrorInCrashlytics(ERROR_TAG, error.toString());
                    }

                    @Override
                    public void onSuccess(File file) {

                    }
                });
            }

            // The timer is restarted after the id is queued, so the new id is part of the next
            // post.
            countDownFavTimer();

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Add Favourite", exerciseDetailForMixPanel(exercise));
        } else {
            HashMap<TPCrashlytics.CrashLyticsParameters, Object> params = new HashMap<>();
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseName, exercise.getName());

            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Error: Trying to add already favourite exercise", params);
        }
    }

    /**
     * With favourite filters active, the exercise also leaves the backup and the subset is
     * recomputed. If nothing is left to show, every favourite filter is cleared and the subset
     * becomes a copy of all remaining favourites. For example, with focus filter A and favourites
     * x (tagged A) and y, removing x empties the subset, so the filters are cleared and the subset
     * becomes y.
     */
    protected void removeExerciseFromFavoriteList(TPExercise exercise) {
        if (cacheFavouriteExerciseList.contains(exercise)) {
            cacheFavouriteExerciseList.remove(exercise);

            if (!allFiltersEmpty(favouriteFilters)) {
                backupFavoriteExerciseList.remove(exercise);
                filteredCacheFavouriteExerciseList = getFilteredList(cacheFavouriteExerciseList, favouriteFilters);
                if (filteredCacheFavouriteExerciseList.size() == 0) {
                    for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : favouriteFilters.entrySet()) {
                        entry.getValue().clear();
                    }
                    filteredCacheFavouriteExerciseList = new ArrayList<>(cacheFavouriteExerciseList);
                }
            } else {
                // With no filter active, the backup is simply copied again from the shown list,
                // which no longer holds the exercise.
                backupFavoriteExerciseList = new ArrayList<>(cacheFavouriteExerciseList);
            }

            TPFetchController.shared().deleteFavouriteExercise(exercise.getObjectId());
            ExerGuideLists.favoriteExerciseList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Remove Favourite", exerciseDetailForMixPanel(exercise));
        } else {
            HashMap<TPCrashlytics.CrashLyticsParameters, Object> params = new HashMap<>();
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseName, exercise.getName());

            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Error: Trying to remove already removed favourite exercise", params);
        }
    }

    /**
     * Keeps the in-memory request list and the stored ids in step, and a second add of the same
     * exercise is logged and ignored. This list is what sendWorkoutRequest later sends.
     */
    protected void addExerciseToRequestWorkoutList(TPExercise exercise) {
        if (!requestWorkoutExerciseList.contains(exercise)) {
            requestWorkoutExerciseList.add(exercise);
            TPFetchController.shared().saveRequestExercise(exercise.getObjectId());

            ExerGuideLists.requestExerciseList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Add Request", exerciseDetailForMixPanel(exercise));
        } else {
            HashMap<TPCrashlytics.CrashLyticsParameters, Object> params = new HashMap<>();
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseName, exercise.getName());

            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Error: Trying to add already requested exercise", params);
        }
    }

    /**
     * Mirror of the add: it removes the exercise in memory and in the store and broadcasts the
     * request-list change. If the exercise is not in the list, it only logs.
     */
    protected void removeExerciseFromRequestWorkoutList(TPExercise exercise) {
        if (requestWorkoutExerciseList.contains(exercise)) {
            requestWorkoutExerciseList.remove(exercise);
            TPFetchController.shared().deleteRequestExercise(exercise.getObjectId());
            ExerGuideLists.requestExerciseList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Remove Request", exerciseDetailForMixPanel(exercise));
        } else {
            HashMap<TPCrashlytics.CrashLyticsParameters, Object> params = new HashMap<>();
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());
            params.put(TPCrashlytics.CrashLyticsParameters.exerciseName, exercise.getName());

            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Error: Trying to remove already removed requested exercise", params);
        }
    }

    /**
     * These getters return the live lists, not copies, so a caller's changes alter the
     * controller's state. Filter changes may also swap cacheExercise for a new list object,
     * leaving an older reference stale.
     */
    protected ArrayList<TPExercise> getExerciseList() {

        return cacheExercise;
    }

    protected ArrayList<TPExercise> getFavoriteExerciseList() {

        return cacheFavouriteExerciseList;
    }

    protected ArrayList<TPExercise> getFilteredCacheFavouriteExercises() {
        return filteredCacheFavouriteExerciseList;
    }

    protected ArrayList<TPExercise> getRequestWorkoutExerciseList() {

        return requestWorkoutExerciseList;
    }

    /**
     * Builds every list from the local store. backupExercise must be copied before the favourite
     * and request loaders run, because they resolve ids through findExerciseOnBackupList.
     * backupFavoriteExerciseList is copied only after the favourites are loaded. Any exception is
     * logged and stops the remaining steps.
     */
    protected void fetchExercises(Boolean shouldLoadJpeg) {

        try {
            cacheExercise = TPFetchController.shared().getExercises();

            backupExercise = new ArrayList<>(cacheExercise);

            loadFavouriteExerciseList();
            loadRequestWorkoutExerciseList();

            loadFavouriteWorkoutList();
            loadRequestWorkoutList();

            backupFavoriteExerciseList = new ArrayList<>(cacheFavouriteExerciseList);

            if (shouldLoadJpeg) {
                fetchExercisesJpegImages();
            }

            // The partner company named in this check never looks for new exercises. For the
            // others, a fetch starts when no date is stored or when more than 86400 seconds have
            // passed. A date 30 hours old gives 108000 seconds and starts a fetch; one 20 hours
            // old gives 72000 and does not.
            if (TrainerPlus.shared().company() != TPEnums.PartnerCompany.nationalHealthFitnessDay) {

                String jsonLastNewExerciseFetchDate = Prefs.getString(LAST_NEW_EXERCISE_FETCH_DATE, "");

                if (!jsonLastNewExerciseFetchDate.isEmpty()) {
                    Date lastNewExerciseFetchDate = TPUtility.readDate(jsonLastNewExerciseFetchDate);

                    // An unreadable stored date is logged and no fetch starts, and this repeats on
                    // each call until the key is written again.
                    if (lastNewExerciseFetchDate != null) {
                        Date currentDate = new Date();
                        long differenceInSeconds = (currentDate.getTime() - lastNewExerciseFetchDate.getTime()) / 1000;

                        if (differenceInSeconds > FETCH_NEW_EXERCISES_WAIT_TIME) {
                            fetchNewExercises();
                        }
                    } else {
                        TPUtility.logErrorInCrashlytics(ERROR_TAG, "Not able to convert the user default last new exercise fetch date data.");
                    }
                } else {

                    fetchNewExercises();
                }
            }
        } catch (Exception ex) {
            TPUtility.logErrorInCrashlytics(ex);
        }
    }

    /**
     * Each stored pair is an exercise id plus whether it was already synced, and unsynced ids are
     * queued again for the favourite post. Ids not found in backupExercise are logged and skipped.
     * Each exercise that is found gets a background GIF fetch when the device is online.
     */
    private void loadFavouriteExerciseList() {

        cacheFavouriteExerciseList.clear();
        boolean syncStatus;

        for (Pair<Integer, Boolean> favExerciseId : TPFetchController.shared().getFavouriteExerciseIdList()) {

            int id = favExerciseId.first;
            syncStatus = favExerciseId.second;

            if(!syncStatus){
                toBeSyncedFavoriteExerciseList.add(id);
            }

            TPExercise exer = findExerciseOnBackupList(id);
            if (exer != null) {
                cacheFavouriteExerciseList.add(exer);
                if (TPFetchController.shared().hasInternetConnection()) {
                    fetchGifImageFor(exer, new IFetchGifTPExerciseController() {
                        @Override
                        public void onFail(TPEnums.TPExerciseControllerErrors error) {
                            TPUtility.logErrorInCrashlytics(ERROR_TAG, error.toString());
                        }

                        @Override
                        public void onSuccess(File file) {

                        }
                    });
                }
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFound.toString(), id));
            }
        }
    }

    /**
     * Unlike the favourites loader, the first id missing from backupExercise stops the loop, so
     * request ids stored after it are not loaded into memory.
     */
    private void loadRequestWorkoutExerciseList() {

        requestWorkoutExerciseList.clear();

        for (Integer requestExerciseId : TPFetchController.shared().getRequestWorkoutExerciseIdList()) {
            TPExercise exer = findExerciseOnBackupList(requestExerciseId);
            if (exer != null) {
                requestWorkoutExerciseList.add(exer);
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFoundInExerciseList.toString(), requestExerciseId));
                break;
            }
        }
    }

    /**
     * Removes the tag and rebuilds the chosen screen's list from its backup. Once every filter is
     * cleared, normal mode copies the whole backup into cacheExercise, while favourite mode copies
     * it into cacheFavouriteExerciseList and leaves the old filtered subset as it was. Otherwise
     * the subset is recomputed. A tag that was not selected is logged, but the list is still
     * rebuilt.
     */
    protected void removeFilter(TPExerciseMap tag, TPEnums.FilterOptions filter, TPEnums.FilterType filterType) {
        HashMap<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters = null;
        ArrayList<TPExercise> backupList = null;
        switch (filterType) {
            case NORMAL:
                backupList = backupExercise;
                filters = searchFilters;
                break;
            case FAVOURITE:
                backupList = backupFavoriteExerciseList;
                filters = favouriteFilters;
                break;
        }
        removeFilterFromExerciseList(filters, tag, filter);
        switch (filterType) {
            case NORMAL:
                if (allFiltersEmpty(filters)) {
                    cacheExercise = new ArrayList<>(backupList);
                } else {
                    cacheExercise = getFilteredList(backupList, filters);
                }
                TPUtility.mpTrack(TPFetchController.shared().getContext(),"Search", preparePropertiesForMixPanel(filters));
                break;
            case FAVOURITE:
                if (allFiltersEmpty(filters)) {
                    cacheFavouriteExerciseList = new ArrayList<>(backupList);
                } else {
                    filteredCacheFavouriteExerciseList = getFilteredList(backupList, filters);
                }
                TPUtility.mpTrack(TPFetchController.shared().getContext(),"Search", preparePropertiesForMixPanel(filters));
                break;
        }
    }

    /**
     * Adding a tag always leaves at least one filter active, so unlike removeFilter no empty check
     * is needed before filtering. Normal mode replaces cacheExercise. Favourite mode writes only
     * the filtered subset and keeps cacheFavouriteExerciseList. The two modes log different
     * analytics events.
     */
    protected void addFilter(TPExerciseMap tag, TPEnums.FilterOptions filterOption, TPEnums.FilterType filterType) {
        HashMap<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters = null;
        ArrayList<TPExercise> backupList = null;
        switch (filterType) {
            case NORMAL:
                backupList = backupExercise;
                filters = searchFilters;
                break;
            case FAVOURITE:
                backupList = backupFavoriteExerciseList;
                filters = favouriteFilters;
                break;
        }
        addFilterToExerciseList(filters, tag, filterOption);
        switch (filterType) {
            case NORMAL:
                cacheExercise = getFilteredList(backupList, filters);
                TPUtility.mpTrack(TPFetchController.shared().getContext(),"Search", preparePropertiesForMixPanel(filters));
                break;
            case FAVOURITE:
                filteredCacheFavouriteExerciseList = getFilteredList(backupList, filters);
                TPUtility.mpTrack(TPFetchController.shared().getContext(),"Favourite Filter", preparePropertiesForMixPanel(filters));
                break;
        }
    }

    protected int getTotalFiltersSelected() {
        return getTotalFilterSelectedForExerciseList(searchFilters);
    }

    protected int getTotalFavouriteFiltersSelected() {
        return getTotalFilterSelectedForExerciseList(favouriteFilters);
    }

    /**
     * Clears the GIF and image fetch dates on every backup exercise; a null GIF date makes
     * checkIfFetchIsNecessaryBasedOnTime return true. It then rebuilds the shown lists under the
     * current filters. It needs backupExercise to be set already.
     */
    protected void cleanFetchedDates() {
        for (TPExercise exercise : backupExercise) {
            exercise.setLastGifImageFetch(null);
            exercise.setLastImageFetch(null);
        }
        if (getTotalFiltersSelected() > 0) {
            cacheExercise = getFilteredList(backupExercise, searchFilters);
        } else {
            cacheExercise = new ArrayList<>(backupExercise);
        }
        // As in removeFilter, with no favourite filter the shown favourites are reset from the
        // backup and the filtered subset is left as it is.
        if (getTotalFavouriteFiltersSelected() > 0) {
            filteredCacheFavouriteExerciseList = getFilteredList(backupFavoriteExerciseList, favouriteFilters);
        } else {
            cacheFavouriteExerciseList = new ArrayList<>(backupFavoriteExerciseList);
        }
    }

    /**
     * Searches every category of the chosen map, so a tag counts as used whichever category it was
     * added under.
     */
    protected boolean isFilterBeingUsed(TPExerciseMap tag, TPEnums.FilterType filterType) {
        boolean isContainedInFilterList = false;
        switch (filterType) {
            case NORMAL:
                isContainedInFilterList = isFilterBeingUsedForExerciseList(searchFilters, tag);
                break;
            case FAVOURITE:
                isContainedInFilterList = isFilterBeingUsedForExerciseList(favouriteFilters, tag);
                break;
        }
        return isContainedInFilterList;
    }

    /**
     * Clears and refills the existing cacheExercise object instead of assigning a new one, so
     * anyone holding the list from getExerciseList sees the full list again.
     */
    protected void clearFilters() {
        cacheExercise.clear();
        clearExerciseListFilters(searchFilters, "Clean Filters");
        cacheExercise.addAll(backupExercise);
    }

    /**
     * Same in-place refill for favourites. The filtered subset keeps its old content.
     */
    protected void clearFavouriteFilters() {
        cacheFavouriteExerciseList.clear();
        clearExerciseListFilters(favouriteFilters, "Clean Favourite Filter");
        cacheFavouriteExerciseList.addAll(backupFavoriteExerciseList);
    }

    /**
     * Checks run in a fixed order, and each failure goes to callBack.onFail. First a non-empty but
     * invalid niceWareEmail, then a missing name or owner email, then an invalid owner email, then
     * no connection. The name is split on single spaces: the first word is the first name, the
     * second is the last name, and any further words are not sent.
     */
    protected void sendWorkoutRequest(String fullName, String workoutOwnerEmail, String niceWareEmail, IDefaultTPExerciseController callBack) {

        // split always returns at least one element, so requesterName[0] exists even for an empty
        // name.
        fullName = TPUtility.capitalizeName(fullName.trim());
        final String[] requesterName = fullName.split(" ");
        String firstName = requesterName[0];
        String lastName = "";
        if (requesterName.length > 1)
            lastName = requesterName[1];

        workoutOwnerEmail = workoutOwnerEmail.trim();
        niceWareEmail = niceWareEmail.trim();

        if (!niceWareEmail.isEmpty() && !TPUtility.isValidEmail(niceWareEmail)) {
            callBack.onFail(TPEnums.TPErrors.emailNotValid.toString());
        } else {

            if (!fullName.isEmpty() && !workoutOwnerEmail.isEmpty()) {

                if (TPUtility.isValidEmail(workoutOwnerEmail)) {

                    if (!TrainerPlus.shared().hasInternetConnection()) {
                        callBack.onFail("No Internet Connection");
                    } else {

                        ArrayList<Integer> requestedExerciseIdList = new ArrayList<>();
                        // Each exercise's image name must parse as an int. Otherwise a
                        // NumberFormatException leaves the method before either the callback or
                        // the broadcast is reached.
                        for (TPExercise exer : requestWorkoutExerciseList) {

                            // The image name holds the numeric id sent with the request
                            int exerImageName = Integer.parseInt(exer.getImageName());
                            requestedExerciseIdList.add(exerImageName);
                        }

                        TPUserInfo requestExerciseUserInfo = new TPUserInfo(firstName, lastName, workoutOwnerEmail, niceWareEmail);
                        // In both outcomes the broadcast is sent before the callback runs. The
                        // in-memory request list is cleared only after a successful post.
                        TPFetchController.shared().postRequestWorkout(requestExerciseUserInfo, requestedExerciseIdList, (response, error) -> {
                            if (error == null) {
                                // Once the request is sent, the requested exercises are removed from the requestWorkoutExerciseList
                                requestWorkoutExerciseList.clear();

                                postUserRequestWorkoutDetailsAlert(true, firstName, "");

                                callBack.onSuccess();
                            } else {
                                // On Failure: On app or server Error
                                postUserRequestWorkoutDetailsAlert(false, "", error.toString());

                                callBack.onFail(error.toString());
                            }
                        });
                    }
                } else {
                    callBack.onFail(TPEnums.TPErrors.emailNotValid.toString());
                }
            } else {
                callBack.onFail(TPEnums.TPErrors.nullData.toString());
            }
        }
    }

    /**
     * Runs on AsyncTask's serial executor and makes each asynchronous step blocking: it starts the
     * call, then waits in acquireSemaphore until that call's callback releases. While it waits,
     * other work queued through AsyncTask.execute, such as this class's image fetch tasks, waits
     * behind it. The steps run in this order: a dummy login if there is no token, four tag types,
     * the server's latest addition, then the new exercises themselves.
     */
    protected void fetchNewExercises() {
        AsyncTask.execute(() -> {

            // A failed login still releases the semaphore, and the token check below then skips
            // every download.
            if (TPFetchController.shared().isTokenEmpty()) {
                TrainerPlus.shared().login(DUMMY_LOGIN, DUMMY_PASSWORD, new DummyLoginCallback(TPExerciseController.this));
                acquireSemaphore();
            }

            if (!TPFetchController.shared().isTokenEmpty()) {

                // Keywords
                ArrayList<TPExerciseMap> keywordsFilterOptionsList = TPFetchController.shared().getKeywords();
                // get(size - 1) needs a non-empty list; an empty one throws
                // IndexOutOfBoundsException on this background thread. The id of the last stored
                // keyword map is what the server call receives.
                TPExerciseMap latestKeywordMap = keywordsFilterOptionsList.get(keywordsFilterOptionsList.size() - 1);
                if (latestKeywordMap != null) {
                    // The callback releases the semaphore on every path (success, null result or
                    // error), so the thread always goes on to the next tag type. Failures are only
                    // logged.
                    TPFetchController.shared().fetchNewTags(TPExerciseMap.MapType.keywords, latestKeywordMap.getMapId(), (response, error) -> {
                        if (error == null) {
                            ArrayList<TPExerciseMap> result = (ArrayList<TPExerciseMap>) response;
                            if (result != null) {
                                // The new maps are saved before three option lists are cleared:
                                // keywords, focus and root names. The newTagFetched broadcast
                                // comes last.
                                TPFetchController.shared().saveLocalNewMaps(result);

                                TPFetchController.shared().clearKeywordsFilterOptions();
                                TPFetchController.shared().clearFocusFilterOptions();
                                TPFetchController.shared().clearRootNameFilterOptions();

                                notifyNewTagFetched(TPExerciseMap.MapType.keywords);

                                fetchNewExercisesSemaphore.release();
                            } else {
                                TPUtility.logErrorInCrashlytics(ERROR_TAG, "Fetch new keywords tags returned invalid object.");
                                fetchNewExercisesSemaphore.release();
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                            fetchNewExercisesSemaphore.release();
                        }
                    });
                    acquireSemaphore();
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", "Not able to fetch the latest keyword map from local database");
                }

                // Environment Options
                ArrayList<TPExerciseMap> environmentFilterList = TPFetchController.shared().getEnvironmentFilterOptions();
                TPExerciseMap latestEnvMap = environmentFilterList.get(environmentFilterList.size() - 1);
                if (latestEnvMap != null) {
                    TPFetchController.shared().fetchNewTags(TPExerciseMap.MapType.environment, latestEnvMap.getMapId(), (response, error) -> {
                        if (error == null) {
                            ArrayList<TPExerciseMap> result = (ArrayList<TPExerciseMap>) response;
                            if (result != null) {
                                TPFetchController.shared().saveLocalNewMaps(result);

                                TPFetchController.shared().clearEnvironmentFilterOptions();

                                notifyNewTagFetched(TPExerciseMap.MapType.environment);

                                fetchNewExercisesSemaphore.release();
                            } else {
                                TPUtility.logErrorInCrashlytics(ERROR_TAG, "Fetch new environment tags returned invalid object.");
                                fetchNewExercisesSemaphore.release();
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                            fetchNewExercisesSemaphore.release();
                        }
                    });
                    acquireSemaphore();
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", "Not able to fetch the latest environment map from local database");
                }

                // Equipment Options
                ArrayList<TPExerciseMap> equipmentFilterList = TPFetchController.shared().getEquipmentFilterOptions();
                TPExerciseMap latestEquipMap = equipmentFilterList.get(equipmentFilterList.size() - 1);
                if (latestEquipMap != null) {
                    // Same wait-and-release pattern as the keyword step. Equipment maps are
                    // requested under MapType.medium, and only the equipment option list is
                    // cleared afterwards.
                    TPFetchController.shared().fetchNewTags(TPExerciseMap.MapType.medium, latestEquipMap.getMapId(), (response, error) -> {
                        if (error == null) {
                            ArrayList<TPExerciseMap> result = (ArrayList<TPExerciseMap>) response;
                            if (result != null) {
                                TPFetchController.shared().saveLocalNewMaps(result);

                                TPFetchController.shared().clearEquipmentFilterOptions();

                                notifyNewTagFetched(TPExerciseMap.MapType.medium);

                                fetchNewExercisesSemaphore.release();
                            } else {
                                TPUtility.logErrorInCrashlytics(ERROR_TAG, "Fetch new equipment tags returned invalid object.");
                                fetchNewExercisesSemaphore.release();
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                            fetchNewExercisesSemaphore.release();
                        }
                    });
                    acquireSemaphore();
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", "Not able to fetch the latest equipment map from local database");
                }

                // Muscle Options
                ArrayList<TPExerciseMap> musclesFilterOptionsList = TPFetchController.shared().getMusclesFilterOptions();
                TPExerciseMap latestMuscleMap = musclesFilterOptionsList.get(musclesFilterOptionsList.size() - 1);
                if (latestMuscleMap != null) {
                    TPFetchController.shared().fetchNewTags(TPExerciseMap.MapType.primaryMuscle, latestMuscleMap.getMapId(), (response, error) -> {
                        if (error == null) {
                            ArrayList<TPExerciseMap> result = (ArrayList<TPExerciseMap>) response;
                            if (result != null) {
                                TPFetchController.shared().saveLocalNewMaps(result);

                                TPFetchController.shared().clearMusclesFilterOptions();

                                notifyNewTagFetched(TPExerciseMap.MapType.primaryMuscle);

                                fetchNewExercisesSemaphore.release();
                            } else {
                                TPUtility.logErrorInCrashlytics(ERROR_TAG, "Fetch new Muscle tags returned invalid object.");
                                fetchNewExercisesSemaphore.release();
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                            fetchNewExercisesSemaphore.release();
                        }
                    });
                    acquireSemaphore();
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", "Not able to fetch the latest Muscle map from local database");
                }

                {
                    // The callback stores the server's latest addition date and highest id in
                    // fields that the code after the wait reads. On error those fields keep their
                    // earlier values, which are null and 0 on the first run, so the download below
                    // is skipped.
                    TPFetchController.shared().checkLatestExerciseAddition(
                            (response, error) -> {
                                if (error == null) {
                                    latestExerciseAddition = (Pair<Date, Integer>) response;

                                    lastAdditionDate = (Date) latestExerciseAddition.first;
                                    lastServerId = (int) latestExerciseAddition.second;

                                    fetchNewExercisesSemaphore.release();

                                } else {
                                    fetchNewExercisesSemaphore.release();
                                    TPUtility.logErrorInCrashlytics("Bad app", "last Addition date or last exercise id is /are null or with incorrect type.\n" + error.toString());
                                }
                            });
                    acquireSemaphore();
                }
                // Compares the server's highest id with the highest one stored locally. With a
                // server id of 512 and a local id of 500, 500 is passed to the download. Equal ids
                // fetch nothing and leave the stored date as it was. A local result below 0 is
                // logged and stops the task here.
                int latestExerciseServerId = TPFetchController.shared().getLatestExerciseServerId();
                if (lastServerId > 0 && lastAdditionDate != null) {
                    if (latestExerciseServerId > -1) {
                        if (lastServerId > latestExerciseServerId) {
                            // fetch the exercises added after the latest local one
                            TPFetchController.shared().fetchNewExercises(latestExerciseServerId, (response, error) -> {
                                if (error == null) {
                                    ArrayList<TPExercise> exercisesMapResult = (ArrayList<TPExercise>) response;
                                    if (exercisesMapResult != null) {
                                        fetchNewExerciseObj = exercisesMapResult;

                                        fetchNewExercisesSemaphore.release();
                                    } else {
                                        TPUtility.logErrorInCrashlytics(ERROR_TAG, "Fetch new exercises returned invalid object.");
                                        fetchNewExercisesSemaphore.release();
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                                    fetchNewExercisesSemaphore.release();
                                }

                            });
                            acquireSemaphore();

                            // fetchNewExerciseObj is read only after the wait, once the callback
                            // has either set it or reported a failure.
                            ArrayList<TPExercise> fetchNewExercise = fetchNewExerciseObj;
                            if (fetchNewExercise != null && fetchNewExercise.size() > 0) {
                                notifyStartFetchingNewExercises();
                                // Each exercise is saved in turn, with a progress broadcast
                                // carrying its index and the total. Three new exercises give the
                                // updates (0, 3), (1, 3) and (2, 3), between the start and end
                                // broadcasts.
                                for (int i = 0; i < fetchNewExercise.size(); i++) {

                                    TPExercise newExercise = fetchNewExercise.get(i);

                                    TPFetchController.shared().saveExercise(newExercise);

                                    notifyUpdateFetchingNewExercises(i, fetchNewExercise.size());
                                }
                                try {
                                    // The full list is reloaded from the store so it includes the
                                    // saved exercises, and the shown list is rebuilt under the
                                    // current search filters. The stored fetch date is the
                                    // server's latest addition date, not the current time, and
                                    // this is the only place in this class that writes it.
                                    backupExercise = TPFetchController.shared().getExercises();

                                    if (getTotalFiltersSelected() > 0) {
                                        cacheExercise = getFilteredList(backupExercise, searchFilters);
                                    } else {
                                        cacheExercise = new ArrayList<>(backupExercise);
                                    }
                                    String writeDate = TPUtility.convertDateToString(lastAdditionDate);
                                    Prefs.putString(LAST_NEW_EXERCISE_FETCH_DATE, writeDate);

                                } catch (Exception ex) {
                                    TPUtility.logErrorInCrashlytics(ex);
                                }
                                notifyEndFetchingNewExercises();
                            }

                        }
                    } else {
                        TPUtility.logErrorInCrashlytics("Bad app", "Not able to fetch the max exercise id on backup exercise list.");
                    }
                }
            }
        });

    }

    /**
     * Analytics properties for one exercise. A JSON error is logged, and the object is returned
     * with whatever keys were put before the error.
     */
    private JSONObject exerciseDetailForMixPanel(TPExercise exercise) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("Exercise ID", exercise.getObjectId());
            properties.put("Exercise Name", exercise.getName());
        } catch (Exception ex) {
            TPUtility.logErrorInCrashlytics(ex);
        }

        return properties;
    }

    /**
     * Workout counterpart of exerciseDetailForMixPanel, with the same error handling.
     */
    private JSONObject workoutDetailForMixPanel(TPWorkout workout) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("Workout ID", workout.getObjectId());
            properties.put("Workout Name", workout.getName());
        } catch (Exception ex) {
            TPUtility.logErrorInCrashlytics(ex);
        }

        return properties;
    }

    /**
     * Numbers the selected tags Filter1, Filter2 and so on across all categories, each holding the
     * tag's map id, so two focus tags and one muscle tag give three keys. The map's iteration
     * order decides which tag gets which number.
     */
    private JSONObject preparePropertiesForMixPanel(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filterOptionsArrayListMap) {
        JSONObject properties = new JSONObject();
        int counter = 1;
        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : filterOptionsArrayListMap.entrySet()) {
            for (TPExerciseMap tag : entry.getValue()) {
                try {
                    properties.put("Filter" + (counter++), tag.getMapId());
                } catch (Exception ex) {
                    TPUtility.logErrorInCrashlytics(ex);
                }
            }
        }
        return properties;
    }

    /**
     * Linear scan of backupExercise by object id that returns the first match, or null.
     * backupExercise must already be set, as fetchExercises does before it calls the loaders.
     */
    private TPExercise findExerciseOnBackupList(Integer id) {
        for (int i = 0; i < backupExercise.size(); i++) {
            if (backupExercise.get(i).getObjectId() == id) {
                return backupExercise.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the exercises that carry any of the given tags, and an empty tag list gives an empty
     * result. An exercise matching two tags is added twice. getFilteredList only tests membership,
     * so the duplicates do not change its result.
     */
    private ArrayList<TPExercise> filter(ArrayList<TPExercise> exerciseList, ArrayList<TPExerciseMap> includeList) {

        ArrayList<TPExercise> filteredList = new ArrayList<>();
        for (TPExerciseMap tag : includeList) {
            for (TPExercise exercise : exerciseList) {
                if (exercise.getExerciseMaps().contains(tag)) {
                    filteredList.add(exercise);
                }
            }
        }
        return filteredList;
    }

    /**
     * Collects six option lists in a fixed order: force, focus, equipment, environment, muscles,
     * root names. If the force options are null, the result stays empty and the failure is logged.
     */
    private ArrayList<ArrayList<TPExerciseMap>> createListOfCategories() {
        ArrayList<ArrayList<TPExerciseMap>> filterList = new ArrayList<>();

        ArrayList<TPExerciseMap> forceFilterOptions = TPFetchController.shared().getForceFilterOptions();
        if (forceFilterOptions != null) {
            filterList.add(forceFilterOptions);
            filterList.add(TPFetchController.shared().getFocusFilterOptions());
            filterList.add(TPFetchController.shared().getEquipmentFilterOptions());
            filterList.add(TPFetchController.shared().getEnvironmentFilterOptions());
            filterList.add(TPFetchController.shared().getMusclesFilterOptions());
            filterList.add(TPFetchController.shared().getRootNameFilterOptions());
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Unable to fill listOfCategories, due to Force Filter Options missing");
        }

        return filterList;
    }

    /**
     * Returns the current retry delay in milliseconds and moves to the next one, stopping at the
     * last. Successive calls give 15000, 30000, 60000, 120000, 300000 and 600000, then 600000
     * every time after. The favourite timer and both image retries share this position, and
     * nothing in this class resets it.
     */
    private int getAttemptDelay() {
        int delay = retryAttempts[retryAttemptsPosition];
        if (retryAttemptsPosition < retryAttempts.length - 1) {
            retryAttemptsPosition++;
        }
        return delay * 1000;
    }

    /**
     * Removes the tag from the given category, or logs the map's id and name if it is not there.
     * The category's list must exist; otherwise get returns null and contains throws.
     */
    private void removeFilterFromExerciseList(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters, TPExerciseMap tag, TPEnums.FilterOptions filter) {

        HashMap<TPCrashlytics.CrashLyticsParameters, Object> extraParameters = new HashMap<>();
        extraParameters.put(TPCrashlytics.CrashLyticsParameters.exerciseMapId, tag.getMapId());
        extraParameters.put(TPCrashlytics.CrashLyticsParameters.exerciseName, tag.getName());
        if (filters.get(filter).contains(tag)) {
            filters.get(filter).remove(tag);
        } else {
            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Error: Trying to remove filter not contained in the filter list.\n" + filter.getName(), extraParameters);
        }
    }

    /**
     * Adds the tag to its category only once. A repeat is logged and the list stays unchanged.
     */
    private void addFilterToExerciseList(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters, TPExerciseMap tag, TPEnums.FilterOptions filterOption) {

        HashMap<TPCrashlytics.CrashLyticsParameters, Object> extraParameters = new HashMap<>();
        extraParameters.put(TPCrashlytics.CrashLyticsParameters.exerciseId, tag.getMapId());
        extraParameters.put(TPCrashlytics.CrashLyticsParameters.exerciseName, tag.getName());

        if (!filters.get(filterOption).contains(tag)) {
            filters.get(filterOption).add(tag);
        } else {
            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Filter list already contain the exercise map.", extraParameters);
        }
    }

    /**
     * Sums the tag counts over every category, so two focus tags and one muscle tag give 3.
     */
    private int getTotalFilterSelectedForExerciseList(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters) {

        int sum = 0;
        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : filters.entrySet()) {
            sum += entry.getValue().size();
        }
        return sum;
    }

    /**
     * Empties each category's list in place, so the map keeps the same list objects, then logs the
     * given analytics event name.
     */
    private void clearExerciseListFilters(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filterOptionsArrayListMap, String item) {
        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : filterOptionsArrayListMap.entrySet()) {
            entry.getValue().clear();
        }
        TPUtility.mpTrack(TPFetchController.shared().getContext(),item);
    }

    /**
     * Uses OR within a category and AND across categories. An exercise passes when, for every
     * category that has at least one tag, it carries one of that category's tags. With focus {A,
     * B} and muscle {M}, an exercise tagged A and M is kept, while one tagged only B is dropped. A
     * used category that matches nothing drops every exercise. A map with no tags at all also
     * returns an empty list, which is why callers copy the backup when no filter is set.
     */
    private ArrayList<TPExercise> getFilteredList(ArrayList<TPExercise> exerciseList, Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entryArray) {

        ArrayList<TPExercise> dataList = new ArrayList<>();

        ArrayList<TPExercise> focusList = new ArrayList<>();
        ArrayList<TPExercise> forceList = new ArrayList<>();
        ArrayList<TPExercise> muscleList = new ArrayList<>();
        ArrayList<TPExercise> equipmentList = new ArrayList<>();
        ArrayList<TPExercise> envList = new ArrayList<>();

        ArrayList<TPExercise> coreMovementList = new ArrayList<>();
        ArrayList<TPExercise> fmsList = new ArrayList<>();
        ArrayList<TPExercise> miscellaneousList = new ArrayList<>();

        boolean useFocus = false;
        boolean useForce = false;
        boolean useMuscle = false;
        boolean useEquipment = false;
        boolean useEnvironment = false;

        boolean useCoreMovement = false;
        boolean useFMS = false;
        boolean useMiscellaneous = false;

        // Each category's matches are computed once here rather than per exercise, and the flags
        // record which categories take part.
        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : entryArray.entrySet()) {

            switch (entry.getKey()) {
                case focus:
                    useFocus = entry.getValue().size() > 0;
                    focusList = filter(exerciseList, entry.getValue());
                    break;
                case force:
                    useForce = entry.getValue().size() > 0;
                    forceList = filter(exerciseList, entry.getValue());
                    break;
                case muscle:
                    useMuscle = entry.getValue().size() > 0;
                    muscleList = filter(exerciseList, entry.getValue());
                    break;
                case equipment:
                    useEquipment = entry.getValue().size() > 0;
                    equipmentList = filter(exerciseList, entry.getValue());
                    break;
                case environment:
                    useEnvironment = entry.getValue().size() > 0;
                    envList = filter(exerciseList, entry.getValue());
                    break;
                case coreMovement:
                    useCoreMovement = entry.getValue().size() > 0;
                    coreMovementList = filter(exerciseList, entry.getValue());
                    break;
                case fms:
                    useFMS = entry.getValue().size() > 0;
                    fmsList = filter(exerciseList, entry.getValue());
                    break;
                case miscellaneous:
                    useMiscellaneous = entry.getValue().size() > 0;
                    miscellaneousList = filter(exerciseList, entry.getValue());
                    break;
            }
        }

        boolean isFocusListEmpty = focusList.size() == 0;
        boolean isForceListEmpty = forceList.size() == 0;
        boolean isMuscleListEmpty = muscleList.size() == 0;
        boolean isEquipmentListEmpty = equipmentList.size() == 0;
        boolean isEnvListEmpty = envList.size() == 0;

        boolean isCoreMovementListEmpty = coreMovementList.size() == 0;
        boolean isFMSListEmpty = fmsList.size() == 0;
        boolean isMiscellaneousListEmpty = miscellaneousList.size() == 0;

        ArrayList<Boolean> conditionList = new ArrayList<>();

        // conditionList is reused for each exercise and holds one entry per used category, always
        // in the same category order.
        for (TPExercise exercise : exerciseList) {

            conditionList.clear();

            fillAndConditionArrayBasedOn(useFocus, isFocusListEmpty, conditionList, focusList, exercise);
            fillAndConditionArrayBasedOn(useForce, isForceListEmpty, conditionList, forceList, exercise);
            fillAndConditionArrayBasedOn(useMuscle, isMuscleListEmpty, conditionList, muscleList, exercise);
            fillAndConditionArrayBasedOn(useEquipment, isEquipmentListEmpty, conditionList, equipmentList, exercise);
            fillAndConditionArrayBasedOn(useEnvironment, isEnvListEmpty, conditionList, envList, exercise);

            fillAndConditionArrayBasedOn(useCoreMovement, isCoreMovementListEmpty, conditionList, coreMovementList, exercise);
            fillAndConditionArrayBasedOn(useFMS, isFMSListEmpty, conditionList, fmsList, exercise);
            fillAndConditionArrayBasedOn(useMiscellaneous, isMiscellaneousListEmpty, conditionList, miscellaneousList, exercise);

            // pass ends true only when the list is non-empty and every entry is true. The first
            // false stops the loop.
            boolean pass = false;

            for (Boolean condition : conditionList) {
                if (condition) {
                    pass = true;
                } else {
                    pass = false;
                    break;
                }
            }

            if (pass) {
                dataList.add(exercise);
            }
        }
        return dataList;
    }

    /**
     * Adds one condition for a used category: whether the exercise is among its matches, or false
     * when the category matched nothing. Unused categories add nothing, so they do not limit the
     * result.
     */
    private void fillAndConditionArrayBasedOn(Boolean isTagCategoryUsed, Boolean isTagListOfCategoryEmpty, ArrayList<Boolean> conditionList, ArrayList<TPExercise> tagList, TPExercise exercise) {
        if (isTagCategoryUsed) {
            if (!isTagListOfCategoryEmpty) {
                conditionList.add(tagList.contains(exercise));
            } else {
                conditionList.add(false);
            }
        }
    }

    // Returns true when every filter list is empty
    private boolean allFiltersEmpty(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters) {
        // An empty map also counts as all empty.
        boolean allEmpty = true;
        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : filters.entrySet()) {
            if (entry.getValue().size() > 0) {
                allEmpty = false;
                break;
            }
        }
        return allEmpty;
    }

    /**
     * Stops at the first category whose list contains the tag.
     */
    private boolean isFilterBeingUsedForExerciseList(Map<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> filters, TPExerciseMap tag) {
        boolean isContainedInFilterList = false;
        for (Map.Entry<TPEnums.FilterOptions, ArrayList<TPExerciseMap>> entry : filters.entrySet()) {
            if (entry.getValue().contains(tag)) {
                isContainedInFilterList = true;
                break;
            }
        }
        return isContainedInFilterList;
    }

    /**
     * Highest server id in the list. An empty list returns Integer.MIN_VALUE.
     */
    private int getMaxExerciseObjectServerId(ArrayList<TPExercise> list) {
        int max = Integer.MIN_VALUE;

        for (TPExercise currentItem : list) {
            if (currentItem.getServerId() > max)
                max = currentItem.getServerId();
        }

        return max;
    }

    /**
     * Same maximum as getMaxExerciseObjectServerId, but returns the exercise itself.
     * Collections.max throws NoSuchElementException on an empty list.
     */
    private TPExercise getExerciseWithMaxServerId(ArrayList<TPExercise> list) {

        return Collections.max(list, (object1, object2) -> Integer.compare(object1.getServerId(), object2.getServerId()));
    }

    /**
     * Offline, it schedules itself again after the next retry delay. new Handler() binds to the
     * calling thread's Looper, so this must be called on a thread that has one, such as the main
     * thread. Online, it queues downloads for the shown list.
     */
    protected void fetchExercisesJpegImages() {

        if (!TPFetchController.shared().hasInternetConnection()) {
            Handler handler = new Handler();
            handler.postDelayed(TPExerciseController.this::fetchExercisesJpegImages, getAttemptDelay());
        } else {
            imageFetchQueueRunning();
        }
    }

    /**
     * Iterates cacheExercise as it is when the task runs and starts one fetchJpegImage task per
     * exercise. Those tasks run later on the same serial executor.
     */
    private void imageFetchQueueRunning() {
        AsyncTask.execute(() -> {
            for (TPExercise exercise : cacheExercise) {
                fetchJpegImage(exercise);
            }
        });
    }

    /**
     * Needs a non-null, non-empty image name; otherwise it logs the object id and downloads
     * nothing.
     */
    protected void fetchImageJpegFor(TPAbstractExercise exercise) {
        if (exercise.getImageName() != null && !exercise.getImageName().isEmpty())
            fetchJpegImage(exercise);
        else {
            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseWithNoImageName.toString(), exercise.getObjectId()));
        }
    }

    /**
     * Background GIF download under a six-hour freshness rule. The last fetch date comes from the
     * exercise itself or, for client and completed exercises, from the base exercise looked up by
     * id. Other types, or a base exercise that cannot be found, leave the date null, which counts
     * as stale. An empty image name ends the task without calling the callback.
     */
    protected void fetchGifImageFor(TPAbstractExercise exercise, IFetchGifTPExerciseController onSuccessTPExerciseControllerCallBack) {
        AsyncTask.execute(() -> {
            if (TrainerPlus.shared().hasInternetConnection()) {
                if (!exercise.getImageName().isEmpty()) {
                    Date lastGifImageFetch = null;
                    if (exercise instanceof TPExercise) {
                        lastGifImageFetch = ((TPExercise) exercise).getLastGifImageFetch();
                    } else if (exercise instanceof TPClientExercise) {
                        TPExercise ex = getExercise(((TPClientExercise) exercise).getExerciseId());
                        if (ex != null) {
                            lastGifImageFetch = ex.getLastGifImageFetch();
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFound.toString(), ((TPClientExercise) exercise).getExerciseId()));
                        }
                    } else if (exercise instanceof TPCompletedExercise) {
                        TPExercise ex = getExercise(((TPCompletedExercise) exercise).getExerciseId());
                        if (ex != null) {
                            lastGifImageFetch = ex.getLastGifImageFetch();
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFound.toString(), ((TPCompletedExercise) exercise).getExerciseId()));
                        }
                    } else {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.objectNotConverted.toString(), exercise.getObjectId()));
                    }
                    // If the file is missing, it downloads when stale and otherwise reports a
                    // failure, since there is neither a file nor a fetch due. If the file is
                    // present, it downloads when stale, passing the file's creation date, and
                    // otherwise hands back the existing file.
                    if (!TrainerPlus.shared().getFileGifForExercise(exercise).exists()) {

                        if (checkIfFetchIsNecessaryBasedOnTime(lastGifImageFetch)) {
                            // The callback stamps the fetch date on the base exercise whatever the
                            // outcome, so this check also holds off a failed download for six
                            // hours. Only a File result counts as success.
                            TPFetchController.shared().fetchImageGifFor(exercise, null, (error, object) -> {

                                TPExercise exc = null;
                                if (exercise instanceof TPExercise) {
                                    exc = (TPExercise) exercise;
                                } else if (exercise instanceof TPClientExercise) {
                                    exc = getExercise(((TPClientExercise) exercise).getExerciseId());
                                } else if (exercise instanceof TPCompletedExercise) {
                                    exc = getExercise(((TPCompletedExercise) exercise).getExerciseId());
                                }

                                if (exc != null) {
                                    exc.setLastGifImageFetch(new Date());
                                }

                                if (error == null) {
                                    if (object instanceof File) {
                                        onSuccessTPExerciseControllerCallBack.onSuccess((File) object);
                                    } else {
                                        onSuccessTPExerciseControllerCallBack.onFail(TPEnums.TPExerciseControllerErrors.exerciseImageGifDownloadFail);
                                    }
                                } else {
                                    onSuccessTPExerciseControllerCallBack.onFail(TPEnums.TPExerciseControllerErrors.exerciseImageGifDownloadFail);
                                }
                            }, false);

                        } else {
                            onSuccessTPExerciseControllerCallBack.onFail(TPEnums.TPExerciseControllerErrors.exerciseImageGifDownloadFail);
                        }
                    } else {
                        if (checkIfFetchIsNecessaryBasedOnTime(lastGifImageFetch)) {
                            TPFetchController.shared().fetchImageGifFor(exercise, TPUtility.getFileCreationDate(TrainerPlus.shared().getFileGifForExercise(exercise)), (error, object) -> {
                                TPExercise exc = null;
                                if (exercise instanceof TPExercise) {
                                    exc = (TPExercise) exercise;
                                } else if (exercise instanceof TPClientExercise) {
                                    exc = getExercise(((TPClientExercise) exercise).getExerciseId());
                                } else if (exercise instanceof TPCompletedExercise) {
                                    exc = getExercise(((TPCompletedExercise) exercise).getExerciseId());
                                }

                                if (exc != null) {
                                    exc.setLastGifImageFetch(new Date());
                                }

                                if (error == null) {
                                    if (object instanceof File) {
                                        onSuccessTPExerciseControllerCallBack.onSuccess((File) object);
                                    } else {
                                        onSuccessTPExerciseControllerCallBack.onFail(TPEnums.TPExerciseControllerErrors.exerciseImageGifDownloadFail);
                                    }
                                } else {
                                    onSuccessTPExerciseControllerCallBack.onFail(TPEnums.TPExerciseControllerErrors.exerciseImageGifDownloadFail);
                                }
                            }, false);
                        } else {
                            onSuccessTPExerciseControllerCallBack.onSuccess(TrainerPlus.shared().getFileGifForExercise(exercise));
                        }
                    }
                }
            } else {
                // Offline, the caller gets onFail(noNetworkConnection) at once, and the whole
                // fetch is retried on the main looper after the next retry delay. The same
                // callback may therefore see several failures before a later success.
                onSuccessTPExerciseControllerCallBack.onFail(TPEnums.TPExerciseControllerErrors.noNetworkConnection);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    fetchGifImageFor(exercise, onSuccessTPExerciseControllerCallBack);
                }, getAttemptDelay());
            }
        });
    }

    /**
     * Background JPEG download under the same six-hour rule as fetchGifImageFor, with template
     * exercises also resolved by id. Paths that start a download rely on notifyJpegScenario to
     * return the permit. Branches that find no base exercise, or that skip an existing fresh file,
     * release it directly.
     */
    protected void fetchJpegImage(TPAbstractExercise obj) {
        AsyncTask.execute(() -> {

            Date lastJpegImageFetch = null;

            if (obj instanceof TPExercise) {
                lastJpegImageFetch = ((TPExercise) obj).getLastJpegImageFetch();
            } else if (obj instanceof TPClientExercise) {
                TPExercise exer = getExercise(((TPClientExercise) obj).getExerciseId());
                if (exer != null) {
                    lastJpegImageFetch = exer.getLastJpegImageFetch();
                } else {
                    downloadImagesSemaphore.release();
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFound.toString(), ((TPClientExercise) obj).getExerciseId()));
                }
            } else if (obj instanceof TPCompletedExercise) {
                TPExercise exer = getExercise(((TPCompletedExercise) obj).getExerciseId());
                if (exer != null) {
                    lastJpegImageFetch = exer.getLastJpegImageFetch();
                } else {
                    downloadImagesSemaphore.release();
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFound.toString(), ((TPCompletedExercise) obj).getExerciseId()));
                }
            } else if (obj instanceof TPTemplateExercise) {
                TPExercise exer = getExercise(((TPTemplateExercise) obj).getExerciseId());
                if (exer != null) {
                    lastJpegImageFetch = exer.getLastJpegImageFetch();
                } else {
                    downloadImagesSemaphore.release();
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.exerciseNotFound.toString(), ((TPTemplateExercise) obj).getExerciseId()));
                }
            } else {
                downloadImagesSemaphore.release();
                TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.objectNotConverted.toString(), obj.getObjectId()));
            }

            // A missing file with a fresh date reports a failure through notifyJpegScenario, which
            // returns the permit and broadcasts exerciseFetchedFailed.
            if (!TrainerPlus.shared().getFileJpegForExercise(obj).exists()) {
                if (checkIfFetchIsNecessaryBasedOnTime(lastJpegImageFetch)) {
                    // The time check uses the app's own last fetch time, not a date from the DB
                    TPFetchController.shared().fetchImageJpeg(obj, null, onFetchJpegImage, false);
                } else {
                    notifyJpegScenario(TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail, obj);
                }
            } else {
                // Date Compare
                if (checkIfFetchIsNecessaryBasedOnTime(lastJpegImageFetch)) {
                    TPFetchController.shared().fetchImageJpeg(obj, TPUtility.getFileCreationDate(TrainerPlus.shared().getFileJpegForExercise(obj)), onFetchJpegImage, false);
                } else {
                    downloadImagesSemaphore.release();
                }
            }
            // Taking the permit ends the task. The first task passes on the starting permit, and
            // later ones wait until an earlier download's callback or a skip path releases one.
            // Because these tasks share AsyncTask's serial executor, the queue moves one download
            // at a time. An interrupt is logged after a short sleep, and the task ends without a
            // permit.
            try {
                downloadImagesSemaphore.acquire();
            } catch (InterruptedException ex) {
                try {
                    Thread.sleep(1125);
                } catch (Exception sleepException) {
                } finally {
                    TPUtility.logErrorInCrashlytics(ex);
                }
            }
        });

    }

    /**
     * Null means never fetched and returns true. Otherwise it returns true only when more than
     * 21600 seconds have passed: five hours (18000) gives false, seven hours (25200) gives true,
     * and exactly six hours gives false.
     */
    private boolean checkIfFetchIsNecessaryBasedOnTime(Date lastFetchDate) {
        if (lastFetchDate == null) {
            return true;
        }
        long diffInSec = (new Date().getTime() - lastFetchDate.getTime()) / 1000;
        if (diffInSec > 6 * 3600) {
            return true;
        }
        return false;
    }

    /**
     * Releases the JPEG permit first, so the next queued download can go ahead even if what
     * follows throws. Only a TPExercise gets its image fetch date stamped. Each supported type is
     * cast so the matching overload sends newFetchedImage on success or exerciseFetchedFailed on
     * error, with the object as the exercise extra. Other types are only logged.
     */
    private void notifyJpegScenario(Object error, Object obj) {
        downloadImagesSemaphore.release();

        if (obj instanceof TPExercise) {

            TPExercise exercise = (TPExercise) obj;

            exercise.setLastImageFetch(new Date());

            if (error != null) {
                notifyJpegImageDownloadFailed(exercise);
            } else {
                notifyJpegImageDownloaded(exercise);
            }
        } else if (obj instanceof TPClientExercise) {

            TPClientExercise exercise = (TPClientExercise) obj;

            if (error != null) {
                notifyJpegImageDownloadFailed(exercise);
            } else {
                notifyJpegImageDownloaded(exercise);
            }
        } else if (obj instanceof TPCompletedExercise) {

            TPCompletedExercise exercise = (TPCompletedExercise) obj;

            if (error != null) {
                notifyJpegImageDownloadFailed(exercise);
            } else {
                notifyJpegImageDownloaded(exercise);
            }
        } else if (obj instanceof TPTemplateExercise) {

            TPTemplateExercise exercise = (TPTemplateExercise) obj;

            if (error != null) {
                notifyJpegImageDownloadFailed(exercise);
            } else {
                notifyJpegImageDownloaded(exercise);
            }
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.objectNotConverted.toString(), obj.toString()));
        }
    }

    /**
     * All four overloads send the same action and differ only in the static type given to
     * putExtra.
     */
    private void notifyJpegImageDownloaded(TPExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("newFetchedImage");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    private void notifyJpegImageDownloaded(TPClientExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("newFetchedImage");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    private void notifyJpegImageDownloaded(TPCompletedExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("newFetchedImage");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    private void notifyJpegImageDownloaded(TPTemplateExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("newFetchedImage");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    /**
     * Failure counterparts of notifyJpegImageDownloaded, with the same extra under a different
     * action.
     */
    private void notifyJpegImageDownloadFailed(TPExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("exerciseFetchedFailed");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    private void notifyJpegImageDownloadFailed(TPClientExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("exerciseFetchedFailed");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    private void notifyJpegImageDownloadFailed(TPCompletedExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("exerciseFetchedFailed");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    private void notifyJpegImageDownloadFailed(TPTemplateExercise exercise) {
        Intent intentNewExerciseImageAvailable = new Intent("exerciseFetchedFailed");
        intentNewExerciseImageAvailable.putExtra("exercise", exercise);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewExerciseImageAvailable);
    }

    /**
     * Blocks until one release. If interrupted, it sleeps 5 seconds, logs, and returns without a
     * permit, so the caller carries on as if its step had finished.
     */
    private void acquireSemaphore() {
        try {
            fetchNewExercisesSemaphore.acquire();
        } catch (InterruptedException e) {
            try {
                Thread.sleep(5000);
            } catch (Exception sleepException) {
            } finally {
                TPUtility.logErrorInCrashlytics(e);
            }
        }
    }

    /**
     * Tells listeners which map type received new tags, in the newTagFetchedMapType extra.
     */
    private void notifyNewTagFetched(TPExerciseMap.MapType mapType) {
        Intent intentNewTagFetched = new Intent("newTagFetched");
        intentNewTagFetched.putExtra("newTagFetchedMapType", mapType);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intentNewTagFetched);
    }

    /**
     * Sent once per saved exercise, with the zero-based index and the total.
     */
    private void notifyUpdateFetchingNewExercises(int fetchNewExerciseProgress, int fetchNewExerciseProgressMax) {
        Intent intent = new Intent("updateFetchNewExercisesNotification");
        intent.putExtra("fetchNewExerciseProgress", fetchNewExerciseProgress);
        intent.putExtra("fetchNewExerciseProgressMax", fetchNewExerciseProgressMax);
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intent);
    }

    private void notifyEndFetchingNewExercises() {
        Intent intent = new Intent("endFetchNewExercisesNotification");
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intent);
    }

    private void notifyStartFetchingNewExercises() {
        Intent intent = new Intent("startFetchNewExercisesNotification");
        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intent);

    }

    /**
     * Orders cacheExercise by object id, descending when reverse is true. For the two partner
     * companies in the first case, exercises carrying the company's organization map come first,
     * and each group is sorted on its own: tagged ids {5, 2} and untagged ids {4, 1} with reverse
     * false give 2, 5, 1, 4. For any other company the whole list is sorted in place.
     */
    public void reverseExerciseList(boolean reverse) {
        switch (TrainerPlus.shared().company()) {
            case totum:
            case fitStudios:
                TPExerciseMap filterExerciseMap = TrainerPlus.shared().company().organizationMap();
                ArrayList<TPExercise> exerciseListWithTag = new ArrayList<>();
                ArrayList<TPExercise> exerciseListWithoutTag = new ArrayList<>();
                for (TPExercise exerciseObject : cacheExercise) {
                    if (exerciseObject.getExerciseMaps().contains(filterExerciseMap)) {
                        exerciseListWithTag.add(exerciseObject);
                    } else {
                        exerciseListWithoutTag.add(exerciseObject);
                    }
                }
                // cacheExercise is cleared and refilled in place, so the list object returned by
                // getExerciseList stays the same.
                cacheExercise.clear();
                Collections.sort(exerciseListWithTag, (lhs, rhs) -> {
                    if (reverse) {
                        return (lhs.getObjectId() - rhs.getObjectId()) * -1;
                    } else {
                        return lhs.getObjectId() - rhs.getObjectId();
                    }
                });

                Collections.sort(exerciseListWithoutTag, (lhs, rhs) -> {
                    if (reverse) {
                        return (lhs.getObjectId() - rhs.getObjectId()) * -1;
                    } else {
                        return lhs.getObjectId() - rhs.getObjectId();
                    }
                });

                cacheExercise.addAll(exerciseListWithTag);
                cacheExercise.addAll(exerciseListWithoutTag);
                break;
            default:
                Collections.sort(cacheExercise, (lhs, rhs) -> {
                    if (reverse) {
                        return (lhs.getObjectId() - rhs.getObjectId()) * -1;
                    } else {
                        return lhs.getObjectId() - rhs.getObjectId();
                    }
                });
        }
    }

    /**
     * A duplicate is logged and ignored. Otherwise the id is saved and, when online, the workout's
     * details are requested by server id with only errors logged, before the favourite-workout
     * broadcast goes out.
     */
    protected void addWorkoutToFavoriteList(TPWorkout workout) {
        if (!favouriteWorkoutList.contains(workout)) {
            favouriteWorkoutList.add(workout);
            TPFetchController.shared().saveFavouriteWorkout(workout.getObjectId());

            if (TPFetchController.shared().hasInternetConnection()) {

                TPFetchController.shared().fetchExerGuideWorkoutDetails(workout.getServerId(), (response, error) -> {
                    if (error != null) {
                        TPUtility.logErrorInCrashlytics(ERROR_TAG, "Unable to fetch workout detail during adding workout to favourite.\nServer Id: " + workout.getServerId() + "\nError Info: " + error.toString());
                    }
                });
            }

            ExerGuideLists.favoriteWorkoutList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Add Favourite Workout", workoutDetailForMixPanel(workout));
        } else {
            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Trying to add existing workout to favourite list. Workout Id: " + workout.getObjectId());
        }
    }

    /**
     * Removes the workout in memory and from the store, then broadcasts. A workout not in the list
     * is only logged.
     */
    protected void removeWorkoutFromFavoriteList(TPWorkout workout) {
        if (favouriteWorkoutList.contains(workout)) {
            favouriteWorkoutList.remove(workout);
            TPFetchController.shared().deleteFavouriteWorkout(workout.getObjectId());
            ExerGuideLists.favoriteWorkoutList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Remove Favourite Workout", workoutDetailForMixPanel(workout));
        } else {
            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Trying to remove non-existing workout from favourite list. Workout Id: " + workout.getObjectId());
        }

    }

    /**
     * Same pattern for the request workout list, with no server call.
     */
    protected void addWorkoutToRequestList(TPWorkout workout) {
        if (!requestWorkoutList.contains(workout)) {
            requestWorkoutList.add(workout);
            TPFetchController.shared().saveRequestWorkout(workout.getObjectId());
            ExerGuideLists.requestWorkoutList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Add Request Workout", workoutDetailForMixPanel(workout));
        } else {
            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Trying to add existing workout to request list. Workout Id: " + workout.getObjectId());
        }
    }

    /**
     * Mirror of addWorkoutToRequestList, logging instead when the workout is not in the list.
     */
    protected void removeWorkoutFromRequestList(TPWorkout workout) {
        if (requestWorkoutList.contains(workout)) {
            requestWorkoutList.remove(workout);
            TPFetchController.shared().deleteRequestWorkout(workout.getObjectId());
            ExerGuideLists.requestWorkoutList.alert(TPFetchController.shared().getContext());

            TPUtility.mpTrack(TPFetchController.shared().getContext(),"Remove Request Workout", workoutDetailForMixPanel(workout));
        } else {
            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Trying to remove non-existing workout from request list. Workout Id: " + workout.getObjectId());
        }
    }

    /**
     * Only the id of each stored pair is used here, and the sync flag is ignored. Missing workouts
     * are logged and skipped, and each one found gets a detail request by server id when online.
     */
    private void loadFavouriteWorkoutList() {

        favouriteWorkoutList.clear();

        for (Pair<Integer, Boolean> favWorkoutId : TPFetchController.shared().getFavouriteWorkoutIdList()) {

            int id = favWorkoutId.first;

            TPWorkout work = TPFetchController.shared().getWorkout(id);

            if (work != null) {
                favouriteWorkoutList.add(work);

                if (TPFetchController.shared().hasInternetConnection()) {

                    TPFetchController.shared().fetchExerGuideWorkoutDetails(work.getServerId(), (response, error) -> {
                        if (error != null) {
                            TPUtility.logErrorInCrashlytics(ERROR_TAG, "Unable to fetch workout detail during loading favourite workout list from db.\nServer Id: " + work.getServerId() + "\nError Info: " + error.toString());
                        }
                    });
                }
            } else {
                TPUtility.logErrorInCrashlytics(ERROR_TAG, "Workout not found when loading from favourite workout table in db. Workout Id: " + id);
            }

        }
    }

    /**
     * Missing workouts are logged and skipped and loading goes on, unlike in
     * loadRequestWorkoutExerciseList.
     */
    private void loadRequestWorkoutList() {

        requestWorkoutList.clear();

        for (Integer reqWorkoutId : TPFetchController.shared().getRequestWorkoutIdList()) {

            TPWorkout work = TPFetchController.shared().getWorkout(reqWorkoutId);

            if (work != null) {
                requestWorkoutList.add(work);
            } else {
                TPUtility.logErrorInCrashlytics(ERROR_TAG, "Workout not found when loading from request workout table in db. Workout Id: " + reqWorkoutId);
            }
        }
    }

    protected ArrayList<TPWorkout> getFavoriteWorkoutList() {

        return favouriteWorkoutList;
    }

    protected ArrayList<TPWorkout> getRequestWorkoutList() {

        return requestWorkoutList;
    }

}
