/*
 * Sits between the app's screens and the shared TrainerPlus library, wrapping login, session
 * restore, profile, password and plan calls and turning every library error into an
 * ExerGuideErrors value for an IExerGuideController callback. The signed-in user lives in memory
 * as currentUser plus a trainer or client object, is persisted through
 * ExerGuideSharePreferenceController, and its password goes to KeyStoreController for later
 * offline checks. Exercise browsing hands filters and caches to TrainerPlus while this class
 * tracks a batched JPEG prefetch index and failed downloads. Workout browsing keeps its own tag
 * selections, a fetched master list and a filtered view, and announces changes with local
 * broadcasts. setUpExerGuideController must run with a Context before any method that touches
 * preferences, the key store or broadcasts.
 */
package us.jalrinor.exerguide.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashMap;

import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.library.core.IExerGuideWorkoutDetailsTPController;
import us.jalrinor.library.core.IFetchGifTPExerciseController;
import us.jalrinor.library.core.IListExerGuideWorkoutController;
import us.jalrinor.library.core.ITPCheckClientProfile;
import us.jalrinor.library.core.ITPClientList;
import us.jalrinor.library.core.ITPForgotPassword;
import us.jalrinor.library.core.ITPLogin;
import us.jalrinor.library.core.ITPSignUpTrainer;
import us.jalrinor.library.core.ITPSubscribeLeadToPlan;
import us.jalrinor.library.core.ITPUpdateClientProfile;
import us.jalrinor.library.core.ITPUpdateNotification;
import us.jalrinor.library.core.ITPUpdatePassword;
import us.jalrinor.library.core.ITPUpdatePhoto;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.ETPUserStatus;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAbstractUser;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPCoupon;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPTrainer;
import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * Lazily created singleton reached through shared(). The preference controller and context stay
 * null until setUpExerGuideController is called, so anything that reads or writes preferences,
 * sends a broadcast or uses the key store must wait until after that setup.
 */
public class ExerGuideController {

    /**
     * Created on the first call to shared(); later calls return this same object for the life of
     * the process.
     */
    private static ExerGuideController instance;
    /**
     * Exercises whose JPEG download failed. In filtered or reversed-sort mode
     * fetchJpegImageIfNecessary skips anything listed here, and clearCache empties the list so
     * those images are tried again.
     */
    private ArrayList<TPExercise> imageFailedExerciseList = new ArrayList<>();
    private ArrayList<TPTemplateExercise> imageFailedTemplateExerciseList = new ArrayList<>();
    /**
     * Selected workout tags, one list per category. getWorkoutFilterSections seeds an empty list
     * for each of the five categories during construction, so addWorkout and removeWorkout only
     * find lists under those keys. A total of zero across all lists means no workout filter is
     * active.
     */
    private HashMap<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> workoutFilters = new HashMap<>();
    private ExerGuideSharePreferenceController exerGuideSharePreferenceController;
    private String DUMMY_LOGIN = "demo.user@mail.example";
    private String DUMMY_PASSWORD = "<DUMMY_PASSWORD>";
    private int jpegImagesIndex = 0;
    /**
     * Set true by a successful online login, offline login or session restore, and reset by logout
     * or a failed login. isTrainer, getCardLast4 and several other checks return false or log an
     * error while it is false.
     */
    private boolean logged = false;
    /**
     * Points at the same object as either trainer or client. For an independent trainer both
     * fields are set: trainer is the signed-in user and client is the client chosen from that
     * trainer's list.
     */
    private TPAbstractUser currentUser;
    private TPTrainer trainer;
    private TPClient client;
    private Context context;
    /**
     * Number of cached exercises queued per JPEG batch. It also sets how early the next batch
     * starts, because a batch is triggered once the visible position reaches half of the index
     * already queued.
     */
    private int jpegImagePerFetch = 30;
    /**
     * Set true when fetchWorkouts starts. Within this class it is cleared only by that call's
     * failure path or by setWorkoutLoading, so screens that wait on it need to reset it after a
     * successful load.
     */
    private boolean isWorkoutLoading = false;
    /**
     * Filled by callers through addNoJpegImage without a duplicate check. Nothing in this class
     * clears it, not even clearCache.
     */
    private ArrayList<TPAbstractExercise> noJpegImageExerciseList = new ArrayList<>();
    private ArrayList<TPExercise> noGifImageExerciseList = new ArrayList<>();
    private ArrayList<FilterSection> mapFilterOptions;
    /**
     * Every workout from the last successful fetch, left unfiltered. Each recomputation of
     * workoutsList starts from this list, so filters can be added and removed without fetching
     * again.
     */
    private ArrayList<TPWorkout> backupWorkoutList = new ArrayList<>();
    /**
     * The list screens show. It is either a copy of backupWorkoutList or the output of filterList,
     * and it is rebuilt on every workout filter change and on each fetch.
     */
    private ArrayList<TPWorkout> workoutsList = new ArrayList<>();
    private ArrayList<WorkoutFilterSection> workoutFilterSections;
    /**
     * Toggled by sortExerciseList and passed to reverseExerciseList after each exercise filter
     * change. While it is true, JPEGs are fetched one exercise at a time instead of in cache-order
     * batches.
     */
    private boolean sortExerciseNew;
    /**
     * Total workout count reported by the server on the last unfiltered fetch.
     * isWorkoutFetchProgressCompleted compares it with how many workouts have actually arrived.
     */
    private int workoutListSize;
    private ArrayList<TPCoupon> couponList;
    private BillingManagerController billingManagerController;
    private KeyStoreController keyStoreController;
    private TPWorkout selectedWorkout;

    /**
     * Builds both filter-section lists from what TrainerPlus holds at first use.
     * getWorkoutFilterSections also seeds the empty per-category lists in workoutFilters, which
     * must exist before addWorkout can store a selection.
     */
    private ExerGuideController() {
        mapFilterOptions = filterOptionsAndMaps();
        workoutFilterSections = getWorkoutFilterSections();
        this.keyStoreController = new KeyStoreController();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ExerGuideController shared() {
        if (instance == null) {
            instance = new ExerGuideController();
        }
        return instance;
    }

    public TPAbstractUser getCurrentUser() {
        return currentUser;
    }

    /**
     * For a trainer whose profile organisation equals the current company, any plan other than
     * "basic" (compared ignoring case) counts as premium. Every other trainer, and every client,
     * is judged by the profile's hasPremium for the current company. The method returns false when
     * nobody is logged in, when currentUser has the other type, when the profile is missing, or
     * when the trainer or client field is null; a null field is also logged.
     */
    public boolean isPremiumUser(){
        if(isTrainer()){
            if(currentUser instanceof TPTrainer){
                if(trainer != null){
                    TPUserProfile userProfile = trainer.getProfile();

                    if(userProfile != null){

                        if(userProfile.getOrg() == getCompany()){
                            if(!userProfile.getCurrentPlan().equalsIgnoreCase("basic")){
                                return true;
                            }
                        }

                        // Reached both when the organisation differs and when the plan is "basic",
                        // so hasPremium can still grant premium to a basic-plan trainer.
                        return userProfile.hasPremium(getCompany());

                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.trainerObjectIsNull.getMessage());
                }
            }
        }else{
            if(currentUser instanceof TPClient){
                if(client != null){
                    TPUserProfile userProfile = client.getProfile();
                    if(userProfile != null){
                        return  userProfile.hasPremium(getCompany());
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.clientObjectIsNull.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Trainers count as subscribed only with an active plan whose name is not "basic", ignoring
     * case. Clients need only an active plan. A missing profile or missing user object is logged
     * and yields false, and so does a trainer whose plan is inactive.
     */
    public boolean isSubscribedUser() {

        if(isTrainer()){
            if(currentUser instanceof TPTrainer){
                if(trainer != null){
                    TPUserProfile profile = trainer.getProfile();

                    if(profile != null){
                        if(profile.hasActivePlan()) {
                            return !profile.getCurrentPlan().equalsIgnoreCase("basic");
                        }
                    } else {
                        TPUtility.logErrorInCrashlytics("Bad app", "Trainer does not have user profile object");
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.trainerObjectIsNull.getMessage());
                }
            }
        }else{
            if(currentUser instanceof TPClient){
                if(client != null){
                    TPUserProfile profile = client.getProfile();
                    if(profile != null){
                        return profile.hasActivePlan();
                    } else {
                        TPUtility.logErrorInCrashlytics("Bad app", "Client does not have user profile object");
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.clientObjectIsNull.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Picks the branch from the runtime type of currentUser and does not check logged. It returns
     * the plan name only while the profile reports an active plan, and an empty string in every
     * other case. A null currentUser falls through to the last branch and is logged.
     */
    public String getCurrentPlan() {

        if(currentUser instanceof TPClient){
            if(client != null){
                TPUserProfile profile = client.getProfile();
                if(profile != null){
                    if(profile.hasActivePlan()){
                        return profile.getCurrentPlan();
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", "User Profile is null");
                }
            }else{
                TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.clientObjectIsNull.getMessage());
            }
        }else if(currentUser instanceof TPTrainer) {
            if(trainer != null){
                TPUserProfile profile = trainer.getProfile();
                if(profile != null){
                    if(profile.hasActivePlan()){
                        return profile.getCurrentPlan();
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", "User Profile is null");
                }
            }else{
                TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.trainerObjectIsNull.getMessage());
            }
        }else{
            TPUtility.logErrorInCrashlytics("Bad app", "User logged isn't a Trainer.");
        }

        return "";
    }

    /**
     * Same branch rules as getCurrentPlan, but it first requires logged. The last four card digits
     * come back only for an active plan; otherwise the result is an empty string, with a log entry
     * for a missing object or a logged-out state.
     */
    public String getCardLast4() {

        if(logged){
            if(currentUser instanceof TPClient){
                if(client != null){
                    TPUserProfile profile = client.getProfile();
                    if(profile != null){
                        if(profile.hasActivePlan()){
                            return profile.getCardLast4();
                        }
                    }else{
                        TPUtility.logErrorInCrashlytics("Bad app", "User Profile is null");
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.clientObjectIsNull.getMessage());
                }
            }else if(currentUser instanceof TPTrainer) {
                if(trainer != null){
                    TPUserProfile profile = trainer.getProfile();
                    if(profile != null){
                        if(profile.hasActivePlan()){
                            return profile.getCardLast4();
                        }
                    }else{
                        TPUtility.logErrorInCrashlytics("Bad app", "User Profile is null");
                    }
                }else{
                    TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.trainerObjectIsNull.getMessage());
                }
            }else{
                TPUtility.logErrorInCrashlytics("Bad app", "User logged isn't a Trainer.");
            }
        }else{
            TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.userNotLogged.getMessage());
        }

        return "";
    }


    /**
     * Reads the index stored in preferences, not the jpegImagesIndex field. The value marks how
     * far into cacheExercises JPEG requests have already been queued.
     */
    public int getJpegImageIndex() {
        return exerGuideSharePreferenceController.getJpegImageIndex();
    }

    public File getClientsAvatarFor(int clientId) {

        return TrainerPlus.shared()
                          .getAvatarForClient(clientId);
    }

    public void setJpegImageIndex(int jpegImagesIndex) {
        exerGuideSharePreferenceController.setJpegImageIndex(jpegImagesIndex);
    }

    public ArrayList<FilterSection> getMapFilterOptions() {
        return mapFilterOptions;
    }

    /**
     * Must run before any preference, broadcast or key-store use. Each call replaces the
     * preference controller, resets the stored JPEG index to 0 so prefetching starts again from
     * the top of the cache, and turns the sort flag off.
     */
    public void setUpExerGuideController(Context context) {

        this.context = context;
        this.exerGuideSharePreferenceController = new ExerGuideSharePreferenceController(context);
        setJpegImageIndex(0);
        sortExerciseNew = false;
        keyStoreController.setupController(this.context);
    }

    /**
     * Only starts the exercise fetch inside TrainerPlus. The resulting list is read back later
     * through cacheExercises and the favourites and selection calls.
     */
    public void setExerciseList() {
        TrainerPlus.shared()
                   .fetchExercises(false);
    }

    /**
     * With no exercise filter and the default sort, images load in batches of jpegImagePerFetch.
     * Example: with the index at 30, position 15 queues cache entries 30 to 59 and stores 60, and
     * the next batch then starts at position 30. At index 0 any position starts the first batch.
     * With filters or the reversed sort the visible order no longer follows the cache, so only the
     * shown exercise is fetched, unless its download already failed. Nothing happens offline.
     */
    public void fetchJpegImageIfNecessary(int position, TPExercise tpExercise) {

        if (hasInternetConnection()) {

            if (TrainerPlus.shared()
                           .getTotalFiltersSelected() == 0 && !sortExerciseNew) {

                if (position >= getJpegImageIndex() / 2) {
                    setJpegImageIndex(loadJpegImagesUpAhead(getJpegImageIndex(), jpegImagePerFetch));
                }
            } else {
                if (imageFailedExerciseList.contains(tpExercise)) {
                    return;
                }

                //fetch jpeg
                TrainerPlus.shared()
                           .fetchJpegImageFor(tpExercise);
            }
        }
    }

    /**
     * Queues only the first batch, when the stored index is 0 and the device is online. Every
     * later batch comes from fetchJpegImageIfNecessary as the user scrolls.
     */
    public void loadJpegImages() {

        if (getJpegImageIndex() == 0 && hasInternetConnection()) {
            setJpegImageIndex(loadJpegImagesUpAhead(getJpegImageIndex(), jpegImagePerFetch));
        }
    }

    /**
     * Empties the failed-download list and resets the index so every image may be fetched again,
     * then broadcasts "RefreshAdapter" so list screens redraw. Needs the context passed to
     * setUpExerGuideController.
     */
    public void clearCache() {

        TrainerPlus.shared()
                   .clearCache();
        imageFailedExerciseList.clear();
        setJpegImageIndex(0);

        Intent refreshAdapter = new Intent("RefreshAdapter");
        LocalBroadcastManager.getInstance(context)
                             .sendBroadcast(refreshAdapter);
    }

    /**
     * Appends without checking for duplicates, so the same exercise can appear more than once.
     */
    public void addNoJpegImage(TPAbstractExercise TPAbstractExercise) {
        noJpegImageExerciseList.add(TPAbstractExercise);
    }

    public void addNoGifImage(TPExercise TPExercise) {
        noGifImageExerciseList.add(TPExercise);
    }

    public ArrayList<TPAbstractExercise> getNoJpegImageExerciseList() {
        return noJpegImageExerciseList;
    }

    public ArrayList<TPExercise> getNoGifImageExerciseList() {
        return noGifImageExerciseList;
    }

    public Boolean isOfflineContent(Context context) {
        return exerGuideSharePreferenceController.isOfflineContent();
    }

    public void setOfflineContent(Boolean offlineContent) {
        exerGuideSharePreferenceController.setOfflineContent(offlineContent);
    }

    /**
     * Requests JPEGs for cached exercises from fromIndex up to fromIndex + numberOfImages,
     * stopping at the end of the cache, and returns the index it stopped at. For example, from 0
     * with 30 requested and 20 cached, 20 are fetched and 20 is returned, so exercises added later
     * are fetched by the next batch.
     */
    private int loadJpegImagesUpAhead(int fromIndex, int numberOfImages) {

        // Example: fromIndex 50 with 30 requested and only 40 cached. The loop stops at once, and
        // the return value is min(80, 40) = 40, so the stored index moves back to the cache size.
        int toIndex = fromIndex + numberOfImages;

        for (int i = fromIndex; i < toIndex; i++) {
            // The cache size is read again on every pass, so the stopping point follows the cache
            // if it grows while the loop runs.
            if (i < TrainerPlus.shared()
                               .cacheExercises()
                               .size()) {
                TPExercise TPExercise = TrainerPlus.shared()
                                                   .cacheExercises()
                                                   .get(i);
                TrainerPlus.shared()
                           .fetchJpegImageFor(TPExercise);

            } else {
                break;
            }
        }

        return Math.min(toIndex, TrainerPlus.shared()
                                            .cacheExercises()
                                            .size());
    }

    public boolean isOnboardingPrompted() {
        return exerGuideSharePreferenceController.isOnboardingPrompted();
    }

    public void promptOnboardingPopup(boolean promptAgain) {
        exerGuideSharePreferenceController.promptOnboardingPopup(promptAgain);
    }

    public void skipOnboarding() {
        exerGuideSharePreferenceController.skipOnboarding();
    }

    public boolean isOnboardingDoneFor(String onboarding) {
        return exerGuideSharePreferenceController.isOnboardingDoneFor(onboarding);
    }

    public void completeOnboardingFor(String onboarding) {
        exerGuideSharePreferenceController.completeOnboardingFor(onboarding);
    }

    public int getTotalFiltersSelected() {
        return TrainerPlus.shared()
                          .getTotalFiltersSelected();
    }

    public boolean isFilterSelected(TPExerciseMap filter, TPEnums.FilterType filterType) {
        return TrainerPlus.shared()
                          .isFilterSelected(filter, filterType);
    }

    /**
     * reverseExerciseList is called with the current sort flag after every filter change so the
     * rebuilt exercise list keeps the order chosen through sortExerciseList. removeFilter does the
     * same.
     */
    public void addFilter(TPExerciseMap filter, TPEnums.FilterOptions filterOptions, TPEnums.FilterType filterType) {
        TrainerPlus.shared()
                   .addFilter(filter, filterOptions, filterType);
        TrainerPlus.shared().reverseExerciseList(sortExerciseNew);
    }

    public int getTotalFavouriteFilterSelected() {
        return TrainerPlus.shared()
                          .getTotalFavouriteFiltersSelected();
    }

    public void removeFilter(TPExerciseMap filter, TPEnums.FilterOptions filterOptions, TPEnums.FilterType filterType) {
        TrainerPlus.shared()
                   .removeFilter(filter, filterOptions, filterType);
        TrainerPlus.shared().reverseExerciseList(sortExerciseNew);
    }

    /**
     * Flattens all filter sections in section order. A map offered in more than one section
     * appears once per section.
     */
    public ArrayList<TPExerciseMap> getAllExerciseFilters() {

        ArrayList<TPExerciseMap> exerciseMaps = new ArrayList<>();
        for (FilterSection section : mapFilterOptions) {
            exerciseMaps.addAll(section.getFilters());
        }
        return exerciseMaps;
    }

    /**
     * Returns an empty string when no filter of the requested type is selected, so callers can
     * append the result without checking. Otherwise it returns the newline-prefixed " with …"
     * clause. FAVOURITE counts and names favourite filters; every other type counts and names
     * normal ones.
     */
    public String generateSelectedFilters(TPEnums.FilterType filterType) {

        String strPrefix = "";

        if (filterType == TPEnums.FilterType.NORMAL) {
            if (TrainerPlus.shared().getTotalFiltersSelected() > 0) {
                strPrefix = this.generateSelectedFilterString(TPEnums.FilterType.NORMAL);
            }
        } else {
            if (TrainerPlus.shared().getTotalFavouriteFiltersSelected() > 0) {
                strPrefix = this.generateSelectedFilterString(TPEnums.FilterType.FAVOURITE);
            }
        }

        return strPrefix;
    }

    /**
     * Wraps each selected name in <b> tags for HTML display. Names inside a section are joined
     * with " or " and sections with " and ". Example: muscles Chest and Back plus equipment
     * Dumbbell give "\n with <b>Chest</b> or <b>Back</b> and <b>Dumbbell</b>". The company's free
     * map is always shown as "Free", whatever name it carries.
     */
    private String generateSelectedFilterString(TPEnums.FilterType filterType) {

        ArrayList<ArrayList<String>> listArrayOfNames = new ArrayList<>();

        for (FilterSection filterSection : mapFilterOptions) {
            ArrayList<String> listOfNames = new ArrayList<>();
            for (TPExerciseMap filter : filterSection.getFilters()) {
                if (TrainerPlus.shared()
                               .isFilterSelected(filter, filterType)) {
                    if (filter.equals(getCompany().freeMap())) { // -- if "Free" filter
                        listOfNames.add("<b>Free</b>");
                    } else {
                        listOfNames.add("<b>" + filter.getName() + "</b>");
                    }
                }
            }
            // Sections with nothing selected are dropped here, so they add no empty "or" group and
            // no extra " and " to the text.
            if (listOfNames.size() > 0) {
                listArrayOfNames.add(listOfNames);
            }
        }

        ArrayList<String> listText = new ArrayList<>();
        for (int i = 0; i < listArrayOfNames.size(); i++) {

            listText.add(TextUtils.join(" or ", listArrayOfNames.get(i)));
        }


        String strPrefix;

        // With one section the join just returns its text. With none it returns "", which leaves
        // only "\n with ".
        if(listText.size() > 1)
            strPrefix = "\n" + " with " + TextUtils.join(" and ", listText);
        else
            strPrefix = "\n" + " with " + TextUtils.join(" ", listText);

        return strPrefix;
    }

    public String generateSelectedWorkoutFilters() {

        String strPrefix = "";

        if (getTotalWorkoutFiltersSelected() > 0) {
            strPrefix = this.generateSelectedWorkoutFilterString();
        }

        return strPrefix;
    }

    /**
     * Builds text the same way as generateSelectedFilterString but checks tags against this
     * class's workoutFilters, in section order fitness level, equipment, workout time, workout
     * type, miscellaneous. The company's free workout tag is shown as "Free".
     */
    private String generateSelectedWorkoutFilterString() {

        ArrayList<ArrayList<String>> listArrayOfNames = new ArrayList<>();

        for (WorkoutFilterSection filterSection : workoutFilterSections) {
            ArrayList<String> listOfNames = new ArrayList<>();
            for (TPWorkoutTag filter : filterSection.getWorkoutTag()) {
                if (isWorkoutFilterSelected(filter)) {
                    if (filter.equals(getCompany().freeWorkoutTag())) { // -- if "Free" filter
                        listOfNames.add("<b>Free</b>");
                    } else {
                        listOfNames.add("<b>" + filter.getName() + "</b>");
                    }
                }
            }
            if (listOfNames.size() > 0) {
                listArrayOfNames.add(listOfNames);
            }
        }

        ArrayList<String> listText = new ArrayList<>();
        for (int i = 0; i < listArrayOfNames.size(); i++) {

            listText.add(TextUtils.join(" or ", listArrayOfNames.get(i)));
        }

        String strPrefix;

        if(listText.size() > 1)
            strPrefix = "\n" + " with " + TextUtils.join(" and ", listText);
        else
            strPrefix = "\n" + " with " + TextUtils.join(" ", listText);

        return strPrefix;
    }

    /**
     * Each map appears once, in the order it is first found across the favourite exercises.
     * Duplicates are detected with contains, so equality follows TPExerciseMap.equals.
     */
    public ArrayList<TPExerciseMap> getFavouriteExercisesListOfExerciseMaps() {

        //Filter instance
        ArrayList<TPExerciseMap> filterList = new ArrayList<>();

        for (TPExercise TPExercise : getFavouriteExerciseList()) {
            for (TPExerciseMap filter : TPExercise.getExerciseMaps()) {
                //if it does not contain exercise filter instance
                if (!filterList.contains(filter)) {
                    filterList.add(filter);
                }
            }

        }

        return filterList;
    }

    public void addFavouriteExercise(TPExercise TPExercise) {
        TrainerPlus.shared()
                   .addFavouriteExercise(TPExercise);
    }

    public void removeFavouriteExercise(TPExercise TPExercise) {
        TrainerPlus.shared()
                   .removeFavouriteExercise(TPExercise);
    }

    public void addRequestWorkoutExercise(TPExercise TPExercise) {
        TrainerPlus.shared()
                   .addRequestWorkoutExercise(TPExercise);
    }

    public void removeRequestWorkoutExercise(TPExercise TPExercise) {
        TrainerPlus.shared()
                   .removeRequestWorkoutExercise(TPExercise);
    }

    /**
     * Returns the list TrainerPlus hands back. Nothing here copies it, so what happens when a
     * caller changes it depends on TrainerPlus.
     */
    public ArrayList<TPExercise> getFavouriteExerciseList() {

        ArrayList<TPExercise> tpExerciseList = TrainerPlus.shared()
                .favouriteExercises();
        return tpExerciseList;
    }

    public ArrayList<TPExercise> getCacheFavouriteExerciseList() {
        return TrainerPlus.shared().filteredCacheFavouriteExercises();
    }

    public ArrayList<TPExercise> getRequestWorkoutExerciseList() {
        return TrainerPlus.shared()
                          .requestWorkoutExercises();
    }

    public void addFavouriteWorkout(TPWorkout TPWorkout) {
        TrainerPlus.shared()
                   .addFavouriteWorkout(TPWorkout);
    }

    public void removeFavouriteWorkout(TPWorkout TPWorkout) {
        TrainerPlus.shared()
                   .removeFavouriteWorkout(TPWorkout);
    }

    public void addRequestWorkout(TPWorkout TPWorkout) {
        TrainerPlus.shared()
                   .addRequestWorkout(TPWorkout);
    }

    public void removeRequestWorkout(TPWorkout TPWorkout) {
        TrainerPlus.shared()
                   .removeRequestWorkout(TPWorkout);
    }

    public ArrayList<TPWorkout> getFavouriteWorkoutList() {
        return TrainerPlus.shared()
                          .favouriteWorkouts();
    }

    public ArrayList<TPWorkout> getRequestWorkoutList() {
        return TrainerPlus.shared()
                          .requestWorkouts();
    }

    /**
     * Settings reach preferences only after the server confirms the update, so a failure leaves
     * the stored settings as they were.
     */
    public void updateUser(final TPUserSettings settings, final IExerGuideController callback) {

        TrainerPlus.shared()
                   .updateUser(settings, new ITPUpdateNotification() {
                       @Override
                       public void onSuccess() {
                           exerGuideSharePreferenceController.saveSettings(settings);
                           callback.onSuccess();
                       }

                       @Override
                       public void onFail(TPEnums.TPErrors error) {
                           // unknownError is a single enum constant, so setting unknownMessage
                           // changes the text every holder of that constant sees. Callbacks need
                           // to read getMessage before another failure overwrites it.
                           ExerGuideErrors errors = ExerGuideErrors.unknownError;
                           errors.unknownMessage = error.toString();
                           callback.onFail(errors);
                       }
                   });
    }

    /**
     * Encodes the bitmap as PNG, where the quality argument has no effect, and writes those bytes
     * to a fixed "file.jpg" in the cache directory, replacing the previous upload. It then uploads
     * the file for currentUser's numeric ID. Any exception while writing is reported as
     * unknownError carrying the exception message, and a logged-out state fails with
     * userNotLogged.
     */
    public void updateUserPhoto(Bitmap bitmap, final IExerGuideController callback) {

        if (logged) {
            try {
                File f = new File(context.getCacheDir(), "file.jpg");
                f.createNewFile();
//Convert bitmap to byte array
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

                // A trainer session fails with trainerObjectIsNull when the trainer field is
                // missing. Otherwise both branches upload with currentUser's ID and wrap library
                // errors the same way.
                if (isTrainer()) {
                    if (trainer == null) {
                        callback.onFail(ExerGuideErrors.trainerObjectIsNull);
                    } else {

                        TrainerPlus.shared()
                                   .updateClientPhoto(currentUser.getNumericID(), f, new ITPUpdatePhoto() {
                                       @Override
                                       public void onSuccess() {

                                           callback.onSuccess();
                                       }

                                       @Override
                                       public void onFail(TPEnums.TPErrors error) {
                                           ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                           errors.unknownMessage = error.toString();
                                           callback.onFail(errors);
                                       }
                                   });
                    }
                } else {

                    TrainerPlus.shared()
                               .updateClientPhoto(currentUser.getNumericID(), f, new ITPUpdatePhoto() {
                                   @Override
                                   public void onSuccess() {

                                       callback.onSuccess();
                                   }

                                   @Override
                                   public void onFail(TPEnums.TPErrors error) {
                                       ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                       errors.unknownMessage = error.toString();
                                       callback.onFail(errors);
                                   }
                               });
                }
            } catch (Exception e) {
                ExerGuideErrors errors = ExerGuideErrors.unknownError;
                errors.unknownMessage = e.getMessage();
                callback.onFail(errors);
            }
        } else {
            callback.onFail(ExerGuideErrors.userNotLogged);
        }
    }

    /**
     * Local names and preferences change only after the server accepts the update. Trainer names
     * are stored under "trainerFirstName"/"trainerLastName" and client names under
     * "firstName"/"lastName". A trainer session updates the trainer, even when a client is
     * selected.
     */
    public void updateProfile(final String firstName,
                              final String lastName,
                              final IExerGuideController callback) {

        if (logged) {

            if (isTrainer()) {
                if (trainer == null) {
                    callback.onFail(ExerGuideErrors.trainerObjectIsNull);
                } else {

                    TrainerPlus.shared()
                               .updateTrainerProfile(trainer.getNumericID(), firstName, lastName, new ITPUpdateClientProfile() {

                                   @Override
                                   public void onSuccess() {

                                       trainer.setFirstName(firstName);

                                       trainer.setLastName(lastName);

                                       exerGuideSharePreferenceController.putString("trainerFirstName", firstName);
                                       exerGuideSharePreferenceController.putString("trainerLastName", lastName);

                                       // Points currentUser back at the trainer object just
                                       // renamed, so getCurrentUser returns the updated names.
                                       currentUser = trainer;

                                       callback.onSuccess();
                                   }

                                   @Override
                                   public void onFail(TPEnums.TPErrors error) {
                                       ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                       errors.unknownMessage = error.toString();
                                       callback.onFail(errors);
                                   }
                               });
                }
            } else {
                if (client == null) {
                    callback.onFail(ExerGuideErrors.clientObjectIsNull);
                } else {

                    TrainerPlus.shared()
                               .updateClientProfile(client.getNumericID(), firstName, lastName, new ITPUpdateClientProfile() {

                                   @Override
                                   public void onSuccess() {
                                       client.setFirstName(firstName);
                                       client.setLastName(lastName);

                                       exerGuideSharePreferenceController.putString("firstName", firstName);
                                       exerGuideSharePreferenceController.putString("lastName", lastName);

                                       callback.onSuccess();
                                   }

                                   @Override
                                   public void onFail(TPEnums.TPErrors error) {
                                       ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                       errors.unknownMessage = error.toString();
                                       callback.onFail(errors);
                                   }
                               });
                }
            }
        } else {
            callback.onFail(ExerGuideErrors.userNotLogged);
        }
    }

    /**
     * Checks only connectivity, so currentUser must already be set. The new password replaces the
     * key-store copy only after the server accepts it, and from then on verifyPassword and offline
     * login check against it. An exception while storing it is logged and sent to onFail.
     */
    public void updatePassword(final String password, final IExerGuideController callback) {

        if (hasInternetConnection()) {

            TrainerPlus.shared()
                       .updateUserPassword(currentUser.getNumericID(), password, new ITPUpdatePassword() {
                           @Override
                           public void onSuccess() {

                               try {
                                   keyStoreController.encryptPassword(password);
                                   callback.onSuccess();
                               } catch (Exception e) {

                                   TPUtility.logErrorInCrashlytics(e);

                                   ExerGuideErrors unknownError = ExerGuideErrors.unknownError;
                                   unknownError.unknownMessage = e.getMessage();
                                   callback.onFail(unknownError);
                               }
                           }

                           @Override
                           public void onFail(TPEnums.TPErrors error) {
                               ExerGuideErrors errors = ExerGuideErrors.unknownError;
                               errors.unknownMessage = error.toString();
                               callback.onFail(errors);
                           }
                       });

        } else {
            callback.onFail(ExerGuideErrors.noInternetConnection);
        }
    }

    /**
     * Checks against the copy KeyStoreController holds from the last successful login, password
     * change or first sign-in.
     */
    public boolean verifyPassword(String enteredPassword) {
        return keyStoreController.verifyPassword(enteredPassword);
    }

    /**
     * Both switch branches build the same six sections in the same order: focus, muscle,
     * equipment, environment, core movement, and miscellaneous holding the free tag under the
     * title "Free". The company is read once, when the singleton is created.
     * refreshExerciseFilterMap finds sections by category, not by position.
     */
    private ArrayList<FilterSection> filterOptionsAndMaps() {

        ArrayList<FilterSection> filterOptionsAndMaps = new ArrayList<>();

        switch (getCompany()) {
            case totum:
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.focus, TrainerPlus.shared()
                                                                                                  .getFocusFilterOptions(),
                        ExerGuideConstants.kFILTERS_TYPE));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.muscle, TrainerPlus.shared()
                                                                                                    .getMusclesFilterOptions(),
                        ExerGuideConstants.kFILTERS_MUSCLE));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.equipment, TrainerPlus.shared()
                                                                                                       .getEquipmentFilterOptions(),
                        ExerGuideConstants.kFILTERS_EQUIPMENT));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.environment, TrainerPlus.shared()
                                                                                                         .getEnvironmentFilterOptions(),
                        ExerGuideConstants.kFILTERS_ENVIRONMENT));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.coreMovement, TrainerPlus.shared()
                                                                                                          .getRootNameFilterOptions(),
                        ExerGuideConstants.kFILTERS_MOVEMENT));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.miscellaneous, TrainerPlus.shared()
                                                                                                           .getFreeTagFilterOption(), "Free"));
                break;
            default:
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.focus, TrainerPlus.shared()
                                                                                                  .getFocusFilterOptions(),
                        ExerGuideConstants.kFILTERS_TYPE));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.muscle, TrainerPlus.shared()
                                                                                                    .getMusclesFilterOptions(),
                        ExerGuideConstants.kFILTERS_MUSCLE));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.equipment, TrainerPlus.shared()
                                                                                                       .getEquipmentFilterOptions(),
                        ExerGuideConstants.kFILTERS_EQUIPMENT));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.environment, TrainerPlus.shared()
                                                                                                         .getEnvironmentFilterOptions(),
                        ExerGuideConstants.kFILTERS_ENVIRONMENT));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.coreMovement, TrainerPlus.shared()
                                                                                                          .getRootNameFilterOptions(),
                        ExerGuideConstants.kFILTERS_MOVEMENT));
                filterOptionsAndMaps.add(new FilterSection(TPEnums.FilterOptions.miscellaneous, TrainerPlus.shared()
                                                                                                           .getFreeTagFilterOption(), "Free"));
                break;
        }

        return filterOptionsAndMaps;
    }

    /**
     * Swaps in fresh option lists after a map type is reloaded. keywords feeds two sections, core
     * movement and focus, so that case scans every section. medium, environment and primaryMuscle
     * each stop at their first matching section. Any other map type is logged and leaves the
     * sections unchanged.
     */
    public void refreshExerciseFilterMap(TPExerciseMap.MapType mapType) {

        switch (mapType) {
            case keywords:
                for (FilterSection filterSection : mapFilterOptions) {
                    if (filterSection.getCategory() == TPEnums.FilterOptions.coreMovement) {
                        filterSection.setFilters(TrainerPlus.shared()
                                                            .getRootNameFilterOptions());
                    }
                    if (filterSection.getCategory() == TPEnums.FilterOptions.focus) {
                        filterSection.setFilters(TrainerPlus.shared()
                                                            .getFocusFilterOptions());
                    }
                }
                break;
            case medium:
                for (FilterSection filterSection : mapFilterOptions) {
                    if (filterSection.getCategory() == TPEnums.FilterOptions.equipment) {
                        filterSection.setFilters(TrainerPlus.shared()
                                                            .getEquipmentFilterOptions());
                        break;
                    }
                }
                break;
            case environment:
                for (FilterSection filterSection : mapFilterOptions) {
                    if (filterSection.getCategory() == TPEnums.FilterOptions.environment) {
                        filterSection.setFilters(TrainerPlus.shared()
                                                            .getEnvironmentFilterOptions());
                        break;
                    }
                }
                break;
            case primaryMuscle:
                for (FilterSection filterSection : mapFilterOptions) {
                    if (filterSection.getCategory() == TPEnums.FilterOptions.muscle) {
                        filterSection.setFilters(TrainerPlus.shared()
                                                            .getMusclesFilterOptions());
                        break;
                    }
                }
                break;
            default:
                TPUtility.logErrorInCrashlytics("Bad app", "Unable to refresh exercise filter for MapType: " + mapType.getValue());
                break;
        }
    }

    /**
     * Adds without a duplicate check. Entries stay until clearCache; the template overload below
     * has no clearing call in this class.
     */
    public void addFailedImageDownload(TPExercise TPExercise) {
        imageFailedExerciseList.add(TPExercise);
    }

    public void addFailedImageDownload(TPTemplateExercise TPTemplateExercise) {
        imageFailedTemplateExerciseList.add(TPTemplateExercise);
    }

    public ArrayList<TPExercise> getImageFailedExerciseList() {
        return imageFailedExerciseList;
    }

    public ArrayList<TPTemplateExercise> getimageFailedTemplateExerciseList() {
        return imageFailedTemplateExerciseList;
    }

    public void fetchGifImageFor(TPExercise TPExercise, IFetchGifTPExerciseController callback) {
        TrainerPlus.shared()
                   .fetchGifImageFor(TPExercise, callback);
    }

    /**
     * Puts an empty list into workoutFilters for each of the five categories that lacks one,
     * keeping existing selections. It then builds new sections from the current TrainerPlus tag
     * catalogues. The constructor stores the result in workoutFilterSections; later calls return a
     * new list and leave that field unchanged.
     */
    public ArrayList<WorkoutFilterSection> getWorkoutFilterSections() {

        ArrayList<WorkoutFilterSection> workoutFilterSections = new ArrayList<>();

        if (!workoutFilters.containsKey(TPEnums.WorkoutFilterOptions.workoutType)) {
            workoutFilters.put(TPEnums.WorkoutFilterOptions.workoutType, new ArrayList<TPWorkoutTag>());
        }
        if (!workoutFilters.containsKey(TPEnums.WorkoutFilterOptions.equipment)) {
            workoutFilters.put(TPEnums.WorkoutFilterOptions.equipment, new ArrayList<TPWorkoutTag>());
        }
        if (!workoutFilters.containsKey(TPEnums.WorkoutFilterOptions.fitnessLevel)) {
            workoutFilters.put(TPEnums.WorkoutFilterOptions.fitnessLevel, new ArrayList<TPWorkoutTag>());
        }
        if (!workoutFilters.containsKey(TPEnums.WorkoutFilterOptions.workoutTime)) {
            workoutFilters.put(TPEnums.WorkoutFilterOptions.workoutTime, new ArrayList<TPWorkoutTag>());
        }
        if (!workoutFilters.containsKey(TPEnums.WorkoutFilterOptions.miscellaneous)) {
            workoutFilters.put(TPEnums.WorkoutFilterOptions.miscellaneous, new ArrayList<TPWorkoutTag>());
        }

        workoutFilterSections.add(new WorkoutFilterSection(TPEnums.WorkoutFilterOptions.fitnessLevel, TrainerPlus.shared()
                                                                                                                 .getFitnessLevelFilters()));
        workoutFilterSections.add(new WorkoutFilterSection(TPEnums.WorkoutFilterOptions.equipment, TrainerPlus.shared()
                                                                                                              .getWorkoutEquipmentFilters()));
        workoutFilterSections.add(new WorkoutFilterSection(TPEnums.WorkoutFilterOptions.workoutTime, TrainerPlus.shared()
                                                                                                               .getWorkoutTimeFilters()));
        workoutFilterSections.add(new WorkoutFilterSection(TPEnums.WorkoutFilterOptions.workoutType, TrainerPlus.shared()
                                                                                                               .getWorkoutTypeFilters()));
        workoutFilterSections.add(new WorkoutFilterSection(TPEnums.WorkoutFilterOptions.miscellaneous, TrainerPlus.shared()
                                                                                                               .getFreeWorkoutFilters()));

        return workoutFilterSections;
    }

    /**
     * Adds up the selected tags across all categories. Zero means workoutsList should show every
     * fetched workout. totalWorkoutFilterSelected below computes the same value.
     */
    public int getTotalWorkoutFiltersSelected() {

        int totalFilter = 0;
        for (HashMap.Entry<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> mEntry : workoutFilters.entrySet()) {
            totalFilter += mEntry.getValue()
                                 .size();
        }
        return totalFilter;
    }

    /**
     * Looks through every category, so a tag selected under any category counts. Matching uses
     * TPWorkoutTag.equals.
     */
    public boolean isWorkoutFilterSelected(TPWorkoutTag TPWorkoutTag) {
        for (HashMap.Entry<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> mEntry : workoutFilters.entrySet()) {
            if (mEntry.getValue()
                      .contains(TPWorkoutTag)) {
                return true;
            }
        }

        return false;
    }

    public boolean isWorkoutLoading() {
        return isWorkoutLoading;
    }

    public void setWorkoutLoading(boolean workoutLoading) {
        isWorkoutLoading = workoutLoading;
    }

    /**
     * On success it replaces backupWorkoutList, fills in blank tag names, and rebuilds
     * workoutsList with the current selections. workoutListSize takes the server total only when
     * no filter is active. On failure it clears isWorkoutLoading and reports unknownError with the
     * library's error text.
     */
    public void fetchWorkouts(final IExerGuideController callBack) {

        isWorkoutLoading = true;

        TrainerPlus.shared()
                   .listExerGuideWorkouts(new IListExerGuideWorkoutController() {

                       @Override
                       public void onSuccess(ArrayList<TPWorkout> TPWorkoutList, int size) {

                           backupWorkoutList = TPWorkoutList;
                           // Runs before workoutsList is built, and names are set on the tag
                           // objects themselves, so both lists share tags whose blank names have
                           // been filled.
                           getTagsNames(backupWorkoutList);
                           if (getTotalWorkoutFiltersSelected() > 0) {

                               workoutsList = filterList(backupWorkoutList);
                           } else {

                               workoutsList = new ArrayList<>(backupWorkoutList);
                               workoutListSize = size;
                           }

                           callBack.onSuccess();
                       }

                       @Override
                       public void onFail(TPEnums.TPErrors error) {

                           isWorkoutLoading = false;

                           ExerGuideErrors errors = ExerGuideErrors.unknownError;
                           errors.unknownMessage = error.toString();
                           callBack.onFail(errors);
                       }
                   });
    }

    /**
     * Stores the result in selectedWorkout before checking it, so the workout stays selected even
     * when the callback fails. An empty exercise list is an error: online it is logged with the
     * workout's text and reported as unknownError, offline as noInternetConnection. Library
     * failures follow the same online and offline split.
     */
    public void getWorkoutDetails(int id, final IExerGuideController callBack) {

        TrainerPlus.shared()
                   .getExerGuideWorkoutDetails(id, new IExerGuideWorkoutDetailsTPController() {

                       @Override
                       public void onSuccess(TPWorkout workout) {

                           selectedWorkout = workout;

                           if (selectedWorkout.getExercises()
                                              .size() > 0) {
                               callBack.onSuccess();
                           } else {

                               if (hasInternetConnection()) {
                                   //We have internet but TPExercise list is empty
                                   ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                   errors.unknownMessage = "Workout is not null, but Exercise list is empty.\nWorkoutInfo:\n" + selectedWorkout;

                                   TPUtility.logErrorInCrashlytics("Bad app", errors.getMessage());
                                   callBack.onFail(errors);
                               } else {
                                   callBack.onFail(ExerGuideErrors.noInternetConnection);
                               }
                           }
                       }

                       @Override
                       public void onFail(TPEnums.TPErrors error) {

                           if (hasInternetConnection()) {

                               ExerGuideErrors errors = ExerGuideErrors.unknownError;
                               errors.unknownMessage = error.toString();
                               callBack.onFail(errors);
                           } else {

                               callBack.onFail(ExerGuideErrors.noInternetConnection);
                           }
                       }
                   });
    }

    /**
     * For each tag with an empty name, finds the tag with the same id in the catalogue for its
     * category and copies that name. Facility tags are looked up in the equipment catalogue. A tag
     * with no category, an unmatched id or a category outside these four cases gets "N/A". Tags
     * that already have a name are left alone, so running this twice changes nothing.
     */
    private void getTagsNames(ArrayList<TPWorkout> workoutList) {

        // Uses the first element of each catalogue result as the list of known tags. The equipment
        // catalogue is requested through the overload that takes true.
        ArrayList<TPWorkoutTag> tpWorkoutTags_fitnessLevel = TrainerPlus.shared().getFitnessLevelFilters().first;
        ArrayList<TPWorkoutTag> tpWorkoutTags_equipment = TrainerPlus.shared().getWorkoutEquipmentFilters(true).first;
        ArrayList<TPWorkoutTag> tpWorkoutTags_workoutTime = TrainerPlus.shared().getWorkoutTimeFilters().first;
        ArrayList<TPWorkoutTag> tpWorkoutTags_workoutType = TrainerPlus.shared().getWorkoutTypeFilters().first;

        for (TPWorkout tpWorkout : workoutList) {

            for (TPWorkoutTag tpWorkoutTag : tpWorkout.getWorkoutTags()) {

                if (tpWorkoutTag.getName().isEmpty()) {

                    String txt = "N/A";

                    if (tpWorkoutTag.getCategory() != null) {

                        switch (tpWorkoutTag.getCategory()) {

                            case fitnessLevel:

                                TPWorkoutTag workoutTag_fitnessLevel = findWorkoutTagOnDatabaseTagList(tpWorkoutTag, tpWorkoutTags_fitnessLevel);

                                if (workoutTag_fitnessLevel != null) {
                                    txt = workoutTag_fitnessLevel.getName();
                                }else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Cannot find workout tag on the database under Fitness Level category, for Workout Tag Id: " + tpWorkoutTag.getTagId());
                                }

                                break;
                            case workoutType:

                                TPWorkoutTag workoutTag_workoutType = findWorkoutTagOnDatabaseTagList(tpWorkoutTag, tpWorkoutTags_workoutType);

                                if (workoutTag_workoutType != null) {
                                    txt = workoutTag_workoutType.getName();
                                }else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Cannot find workout tag on the database under Workout Type Level category, for Workout Tag Id: " + tpWorkoutTag.getTagId());
                                }

                                break;
                            case workoutTime:

                                TPWorkoutTag workoutTag_workoutTime = findWorkoutTagOnDatabaseTagList(tpWorkoutTag, tpWorkoutTags_workoutTime);

                                if (workoutTag_workoutTime != null) {
                                    txt = workoutTag_workoutTime.getName();
                                }else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Cannot find workout tag on the database under Workout Time category, for Workout Tag Id: " + tpWorkoutTag.getTagId());
                                }

                                break;
                            case facility:

                                TPWorkoutTag workoutTag_facility = findWorkoutTagOnDatabaseTagList(tpWorkoutTag, tpWorkoutTags_equipment);

                                if (workoutTag_facility != null) {
                                    txt = workoutTag_facility.getName();
                                }else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Cannot find workout tag on the database under Facility category, for Workout Tag Id: " + tpWorkoutTag.getTagId());
                                }

                                break;
                        }
                    }else {
                        TPUtility.logErrorInCrashlytics("Bad app", "Cannot find category for workout tag, for Workout Tag Id: " + tpWorkoutTag.getTagId());
                    }

                    tpWorkoutTag.setName(txt);
                }
            }
        }
    }

    /**
     * Linear search by tag id that returns the first match or null. Example: id 7 against
     * catalogue ids [3, 7, 7] returns the first tag with id 7.
     */
    public TPWorkoutTag findWorkoutTagOnDatabaseTagList(TPWorkoutTag workoutTag, ArrayList<TPWorkoutTag> listOfWorkoutTags) {
        for (TPWorkoutTag tag : listOfWorkoutTags) {
            if (tag.getTagId() == workoutTag.getTagId()) {
                return tag;
            }
        }

        return null;
    }

    public int totalWorkoutFilterSelected() {

        int totalFilter = 0;
        for (HashMap.Entry<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> mEntry : workoutFilters.entrySet()) {
            totalFilter += mEntry.getValue()
                                 .size();
        }
        return totalFilter;
    }

    /**
     * Only categories seeded by getWorkoutFilterSections have a list, so any other key makes get
     * return null before size is read.
     */
    public int totalFilterByCategory(TPEnums.WorkoutFilterOptions filterOptions) {
        ArrayList<TPWorkoutTag> filterList = workoutFilters.get(filterOptions);
        return Math.max(filterList.size(), 0);
    }

    /**
     * Adds a tag under one category, recomputes workoutsList from the full fetched list, and
     * broadcasts "workout" so screens reload. A duplicate add or an unseeded category is logged
     * and changes nothing.
     */
    public void addWorkout(TPWorkoutTag tpWorkoutTag, TPEnums.WorkoutFilterOptions filterOptions) {

        ArrayList<TPWorkoutTag> filterList = workoutFilters.get(filterOptions);

        if (filterList != null) {

            if (!filterList.contains(tpWorkoutTag)) {
                filterList.add(tpWorkoutTag);
                workoutsList = filterList(backupWorkoutList);

                Intent intent = new Intent("workout");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Workout Filter list already contain the selected workout filter. Workout Tag Id: " + tpWorkoutTag.getTagId());
            }
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Workout Filter list is null");
        }
    }

    /**
     * After removal the method checks whether every category is now empty. In that case it copies
     * backupWorkoutList instead of filtering, because filterList with no selection returns an
     * empty list. Removing a tag that is not selected, or using an unseeded category, is only
     * logged.
     */
    public void removeWorkout(TPWorkoutTag tpWorkoutTag, TPEnums.WorkoutFilterOptions filterOptions) {

        ArrayList<TPWorkoutTag> filterList = workoutFilters.get(filterOptions);

        if (filterList != null) {
            if (filterList.contains(tpWorkoutTag)) {

                filterList.remove(tpWorkoutTag);

                boolean showAll = true;

                for (HashMap.Entry<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> mEntry : workoutFilters.entrySet()) {
                    if (mEntry.getValue().size() > 0) {
                        showAll = false;
                        break;
                    }
                }

                if (showAll) {
                    workoutsList = new ArrayList<>(backupWorkoutList);
                } else {
                    workoutsList = filterList(backupWorkoutList);
                }

                Intent intent = new Intent("workout");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Workout Filter list does not contain the selected workout filter.\nWorkout Filter List: " + filterList.toString() + "\nWorkout Tag Id: " + tpWorkoutTag.getTagId());
            }
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Workout Filter NOT found to be removed.");
        }
    }

    /**
     * Collects, per category, the workouts carrying any selected tag of that category, so tags are
     * ORed within a category. A workout is kept only if it appears in the set of every category
     * that has a selection, so categories are ANDed. Example: fitness levels Beginner or Advanced
     * plus time 20 min pass a beginner 20-minute workout but not a beginner 45-minute one. Output
     * keeps the order of the input list.
     */
    private ArrayList<TPWorkout> filterList(ArrayList<TPWorkout> workouts) {

        ArrayList<TPWorkout> filterFitnessLevel = new ArrayList<>();
        ArrayList<TPWorkout> filterEquipment = new ArrayList<>();
        ArrayList<TPWorkout> filterWorkoutTime = new ArrayList<>();
        ArrayList<TPWorkout> filterWorkoutType = new ArrayList<>();
        ArrayList<TPWorkout> filterMiscellaneous = new ArrayList<>();

        ArrayList<TPWorkout> workoutFiltered = new ArrayList<>();

        boolean isFitnessLevelSelected = false;
        boolean isEquipmentSelected = false;
        boolean isWorkoutTimeSelected = false;
        boolean isWorkoutTypeSelected = false;
        boolean isMiscellaneousSelected = false;

        //Check which category is selected and filter it
        for (HashMap.Entry<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> mEntry : workoutFilters.entrySet()) {

            // Every category key gets its own filtered list and selected flag. A key outside these
            // five cases would be ignored and never restrict the result.
            switch (mEntry.getKey()) {
                case fitnessLevel:
                    isFitnessLevelSelected = !(mEntry.getValue().size() <= 0);
                    filterFitnessLevel = filter(workouts, mEntry.getValue());
                    break;
                case workoutTime:
                    isWorkoutTimeSelected = !(mEntry.getValue().size() <= 0);
                    filterWorkoutTime = filter(workouts, mEntry.getValue());
                    break;
                case workoutType:
                    isWorkoutTypeSelected = !(mEntry.getValue().size() <= 0);
                    filterWorkoutType = filter(workouts, mEntry.getValue());
                    break;
                case equipment:
                    isEquipmentSelected = !(mEntry.getValue().size() <= 0);
                    filterEquipment = filter(workouts, mEntry.getValue());
                    break;
                case miscellaneous:
                    isMiscellaneousSelected = !(mEntry.getValue().size() <= 0);
                    filterMiscellaneous = filter(workouts, mEntry.getValue());
                    break;
            }
        }

        //Finally, Add based on && and || conditions
        ArrayList<Boolean> allConditions = new ArrayList<>();
        for (TPWorkout tpWorkout : workouts) {
            allConditions.clear();

            fillAndConditionArrayBasedOn(isFitnessLevelSelected, allConditions, filterFitnessLevel, tpWorkout);
            fillAndConditionArrayBasedOn(isEquipmentSelected, allConditions, filterEquipment, tpWorkout);
            fillAndConditionArrayBasedOn(isWorkoutTimeSelected, allConditions, filterWorkoutTime, tpWorkout);
            fillAndConditionArrayBasedOn(isWorkoutTypeSelected, allConditions, filterWorkoutType, tpWorkout);
            fillAndConditionArrayBasedOn(isMiscellaneousSelected, allConditions, filterMiscellaneous, tpWorkout);

            // a workout is added only when at least one condition exists and all of them hold
            boolean addWorkout = !allConditions.isEmpty();

            for (boolean allConditionsBool : allConditions) {
                if (!allConditionsBool) {
                    addWorkout = false;
                    break;
                }
            }

            if (addWorkout) {
                workoutFiltered.add(tpWorkout);
            }
        }

        return workoutFiltered;
    }

    /**
     * An unselected category adds no condition, so it never restricts. A selected category whose
     * tags match no workout adds false, which then excludes every workout.
     */
    private void fillAndConditionArrayBasedOn(boolean isCategorySelected, ArrayList<Boolean> allConditions, ArrayList<TPWorkout> workoutFiltered, TPWorkout tpWorkout) {

        if (isCategorySelected) {

            if (workoutFiltered.size() > 0) {
                allConditions.add(workoutFiltered.contains(tpWorkout));
            } else {
                allConditions.add(false);
            }
        }
    }

    /**
     * Results follow tag order first, then workout order. A workout carrying two selected tags of
     * the same category is added twice, which is harmless because callers only test membership.
     */
    private ArrayList<TPWorkout> filter(ArrayList<TPWorkout> tpWorkouts, ArrayList<TPWorkoutTag> tpWorkoutTags) {

        ArrayList<TPWorkout> filtered = new ArrayList<>();

        for (TPWorkoutTag tpWorkoutTag : tpWorkoutTags) {
            for (TPWorkout tpWorkout : tpWorkouts) {
                if (tpWorkout.getWorkoutTags()
                             .contains(tpWorkoutTag)) {
                    filtered.add(tpWorkout);
                }
            }
        }

        return filtered;
    }

    /**
     * FAVOURITE clears the favourite filters. NORMAL and every other value clear the normal
     * exercise filters.
     */
    public void clearExerciseFilters(TPEnums.FilterType filterType) {

        switch (filterType) {
            case FAVOURITE:
                TrainerPlus.shared()
                           .clearFavouriteFilters();
                break;
            case NORMAL:
            default:
                TrainerPlus.shared()
                           .clearFilters();
                break;
        }
    }

    /**
     * Empties each category list in place, keeping the keys so addWorkout still finds them, and
     * restores the full list. No "workout" broadcast is sent here, so screens must reload on their
     * own.
     */
    public void clearWorkoutFilterState() {
        for (HashMap.Entry<TPEnums.WorkoutFilterOptions, ArrayList<TPWorkoutTag>> mEntry : workoutFilters.entrySet()) {
            ArrayList<TPWorkoutTag> list = mEntry.getValue();
            list.clear();
        }

        workoutsList = new ArrayList<>(backupWorkoutList);
    }

    public ArrayList<TPWorkout> getWorkoutsList() {
        return workoutsList;
    }

    public TPWorkout getSelectedWorkout() {
        return selectedWorkout;
    }

    public void setSelectedWorkout(TPWorkout workout) {
        this.selectedWorkout = workout;
    }

    public TPExercise getSelectedExercise() {
        return TrainerPlus.shared().getSelectedExercise();
    }

    public TPExercise getExercise(int id) {
        return TrainerPlus.shared().getExercise(id);
    }

    public void setSelectedExercise(TPExercise TPExercise) {

        TrainerPlus.shared()
                   .setSelectedExercise(TPExercise);
    }

    public boolean hasInternetConnection() {
        return TrainerPlus.shared()
                          .hasInternetConnection();
    }

    //For Login
    public void login(final String username, final String password, final IExerGuideController callback) {

        // Online, the credentials go to TrainerPlus and the session is rebuilt from the reply.
        // Offline, the login is accepted only if a username was saved earlier and the password
        // matches the key-store copy, and then the stored token is reused.
        if (hasInternetConnection()) {

            TrainerPlus.shared()
                       .login(username, password, new ITPLogin() {
                           @Override
                           public void onSuccess(final TPLoginInfo tpLoginInfo) {

                               // Old login preferences are cleared first, then the username, token
                               // and user type are stored. loadUser reads these back to restore
                               // the session on the next launch.
                               exerGuideSharePreferenceController.clearLoginPrefs();
                               exerGuideSharePreferenceController.putString("username", username);
                               exerGuideSharePreferenceController.putString("token", tpLoginInfo.getToken());
                               exerGuideSharePreferenceController.putString("userType", tpLoginInfo.getProfile()
                                                                                                   .getUserType()
                                                                                                   .toString());

                               // Keeps the password through KeyStoreController so checkLogin and
                               // verifyPassword can check it without a network. An exception here
                               // is logged and sent to onFail, and the session setup below still
                               // runs.
                               try {
                                   keyStoreController.encryptPassword(password);
                               } catch (Exception e) {
                                   TPUtility.logErrorInCrashlytics(e);

                                   ExerGuideErrors unknownError = ExerGuideErrors.unknownError;
                                   unknownError.unknownMessage = e.getMessage();
                                   callback.onFail(unknownError);
                               }

                               ETPUserStatus clientStatus = tpLoginInfo.getClientStatus();

                               // Client and lead accounts become a TPClient session. Every other
                               // user type becomes a TPTrainer session with an empty photo.
                               ArrayList<TPUserProfile.UserType> typeClientMetaOreLead = new ArrayList<>(2);

                               typeClientMetaOreLead.add(TPUserProfile.UserType.client);
                               typeClientMetaOreLead.add(TPUserProfile.UserType.lead);

                               if (typeClientMetaOreLead.contains(tpLoginInfo.getProfile().getUserType())) {
                                   logged = true;
                                   client = new TPClient(tpLoginInfo.getNumericID(),
                                           username,
                                           tpLoginInfo.getFirstName(),
                                           tpLoginInfo.getLastName(),
                                           clientStatus,
                                           tpLoginInfo.getUserPhoto(),
                                           tpLoginInfo.getCurrentProgramName(),
                                           tpLoginInfo.getLastCompletedWorkoutDate(),
                                           tpLoginInfo.getLastAssessmentName(),
                                           tpLoginInfo.getLastAssessmentDate(),
                                           tpLoginInfo.getNextAssessmentDate(),
                                           tpLoginInfo.isTempPassword(),
                                           tpLoginInfo.getCurrentProgramExpiryDate(),
                                           null,
                                           tpLoginInfo.getSettings(),
                                           tpLoginInfo.getProfile());

                                   exerGuideSharePreferenceController.saveClientToPrefs(client);
                                   currentUser = client;

                                   // The avatar fetch does not hold up the login callback. When it
                                   // succeeds, a "newClientAvatar" broadcast carries the client
                                   // under the "clientObj" extra; a failure is only logged.
                                   if (!client.getUserPhoto().isEmpty()) {
                                       TrainerPlus.shared()
                                                  .fetchAvatar(client, null, new ITPUpdatePhoto() {
                                                      @Override
                                                      public void onSuccess() {

                                                          //Notify listeners that the client avatar is available
                                                          Intent newClientAvatar = new Intent("newClientAvatar");
                                                          newClientAvatar.putExtra("clientObj", client);

                                                          LocalBroadcastManager.getInstance(context)
                                                                               .sendBroadcast(newClientAvatar);
                                                      }

                                                      @Override
                                                      public void onFail(TPEnums.TPErrors error) {

                                                          TPUtility.logErrorInCrashlytics("Bad app", "Not able to fetch avatar photo for client on login. More info: " + username + ", " + tpLoginInfo.getUserPhoto());
                                                      }
                                                  });
                                   }
                               } else {
                                   logged = true;
                                   trainer = new TPTrainer(tpLoginInfo.getNumericID(),
                                           username,
                                           tpLoginInfo.getFirstName(),
                                           tpLoginInfo.getLastName(),
                                           clientStatus,
                                           "",
                                           tpLoginInfo.getSettings(),
                                           tpLoginInfo.getProfile());

                                   exerGuideSharePreferenceController.saveTrainerToPrefs(trainer);
                                   currentUser = trainer;
                               }

                               TrainerPlus.shared()
                                          .saveUserInfo(context, tpLoginInfo.getFirstName(), username, "");

                               // An independent trainer needs a selected client, so the first
                               // client in the trainer's list is chosen. setSelectedClient accepts
                               // it because logged and currentUser were set just above. An empty
                               // list or a failed list fetch sets logged back to false and fails
                               // the login, while the trainer object and preferences stay as
                               // stored.
                               if (tpLoginInfo.getProfile()
                                              .getUserType() == TPUserProfile.UserType.independent) {

                                   TrainerPlus.shared()
                                              .getClientList(new ITPClientList() {
                                                  @Override
                                                  public void onSuccess(ArrayList<TPClient> list) {

                                                      if (list.size() > 0) {
                                                          TPClient firstClient = list.get(0);
                                                          setSelectedClient(firstClient);
                                                          exerGuideSharePreferenceController.saveClientToPrefs(firstClient);
                                                          callback.onSuccess();
                                                      } else {

                                                          logged = false;
                                                          ExerGuideErrors err = ExerGuideErrors.notPossibleToLogin;
                                                          TPUtility.logErrorInCrashlytics("Bad app", err.getMessage());

                                                          callback.onFail(err);
                                                      }
                                                  }

                                                  @Override
                                                  public void onFail(String message) {

                                                      logged = false;

                                                      ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                                      errors.unknownMessage = message;
                                                      callback.onFail(errors);
                                                  }
                                              });
                               } else {
                                   //normal login
                                   callback.onSuccess();
                               }
                           }

                           @Override
                           public void onFail(TPEnums.TPErrors error) {
                               logged = false;
                               ExerGuideErrors errors = ExerGuideErrors.unknownError;
                               errors.unknownMessage = error.toString();
                               callback.onFail(errors);
                           }
                       });

        } else {

            //Let's check if saved username and password matches
            if (checkLogin(password)) {

                //Simulate a login
                String token = Prefs.getString( "token", "");

                // An empty saved token fails the offline login even when the password matches. On
                // success only the token and logged are set; currentUser is not rebuilt on this
                // path.
                if (!token.isEmpty()) {

                    TrainerPlus.shared()
                               .set(token);

                    logged = true;

                    callback.onSuccess();
                } else {
                    //Not able to login
                    callback.onFail(ExerGuideErrors.notPossibleToLogin);
                }

            } else {
                callback.onFail(ExerGuideErrors.notPossibleToLogin);
            }
        }
    }

    //Local checking
    private boolean checkLogin(String password) {

        // A saved username is required, but the username typed in is never compared with it. Only
        // the password is checked against the key store.
        String savedUsername = Prefs.getString("username", "");

        if (!savedUsername.isEmpty()) {
            return keyStoreController.verifyPassword(password);
        } else {
            return false;
        }
    }

    public void forgotPassword(String email, final IExerGuideController callback) {

        if (hasInternetConnection()) {

            TrainerPlus.shared()
                       .forgotPassword(email, new ITPForgotPassword() {
                           @Override
                           public void onSuccess() {
                               callback.onSuccess();
                           }

                           @Override
                           public void onFail(TPEnums.TPErrors error) {
                               ExerGuideErrors errors = ExerGuideErrors.unknownError;
                               errors.unknownMessage = error.toString();
                               callback.onFail(errors);
                           }
                       });
        } else {
            callback.onFail(ExerGuideErrors.noInternetConnection);
        }
    }

    /**
     * The role comes from the runtime type of currentUser. An independent trainer with a selected
     * client therefore still counts as a trainer.
     */
    public boolean isTrainer() {
        if (logged) {

            if (currentUser == null) {
                TPUtility.logErrorInCrashlytics("Bad app", "Current User object is null");
                return false;
            }

            return (currentUser instanceof TPTrainer);
        } else {
            return false;
        }
    }

    /**
     * Restores a saved session. loadUser rebuilds the user objects from preferences. Online, the
     * saved token and ID are checked with the server, the returned object replaces the stored one,
     * and new exercises are fetched. Offline, a non-empty token is enough. When no username is
     * saved the call fails with invalidUserType.
     */
    public void checkUserAlreadyLogged(final IExerGuideController callback) {

        //Let's check if there is any saved user session
        String username = exerGuideSharePreferenceController.getString("username", "");

        if (!username.isEmpty()) {

            try {
                // A missing or unreadable saved user makes loadUser throw. That stops the restore
                // here with unknownError, whose message may be null.
                loadUser();
            } catch (Exception ex) {
                ExerGuideErrors unknownError = ExerGuideErrors.unknownError;
                unknownError.unknownMessage = ex.getMessage();
                callback.onFail(unknownError);
                return;
            }

            if (hasInternetConnection()) {

                //we will use the saved token to check the user profile
                String token = exerGuideSharePreferenceController.getString("token", "");
                if (!token.isEmpty()) {

                    // -1 means the user object is missing. That case has already reported a
                    // null-object failure above, and it then also reaches invalidUserId below.
                    int id = -1;

                    if (currentUser instanceof TPTrainer) {
                        if (trainer != null) {
                            id = trainer.getNumericID();
                        } else {
                            callback.onFail(ExerGuideErrors.trainerObjectIsNull);
                        }
                    } else {
                        if (client != null) {
                            id = client.getNumericID();
                        } else {
                            callback.onFail(ExerGuideErrors.clientObjectIsNull);
                        }
                    }

                    if (id != -1) {

                        TrainerPlus.shared()
                                   .checkClientProfile(token, id, currentUser instanceof TPTrainer, new ITPCheckClientProfile() {
                                       @Override
                                       public void onSuccess(Object object) {

                                           // logged must be true before the role check, because
                                           // isTrainer returns false while it is unset, as it is
                                           // at startup.
                                           logged = true;

                                           // The server object replaces the stored one only if it
                                           // has the expected type. A mismatch is logged and the
                                           // previously loaded object is kept.
                                           if (isTrainer()) {
                                               if (object instanceof TPTrainer) {
                                                   trainer = (TPTrainer) object;
                                                   currentUser = trainer;
                                                   exerGuideSharePreferenceController.saveTrainerToPrefs(trainer);
                                               } else {
                                                   TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert obj to TPTrainer");
                                               }
                                           } else {
                                               if (object instanceof TPClient) {
                                                   client = (TPClient) object;
                                                   currentUser = client;
                                                   exerGuideSharePreferenceController.saveClientToPrefs(client);
                                               } else {
                                                   TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert obj to TPClient");
                                               }
                                           }

                                           //fetch new exercise since user has already log in.
                                           TrainerPlus.shared()
                                                      .fetchNewExercises();

                                           callback.onSuccess();
                                       }

                                       @Override
                                       public void onFail(TPEnums.TPErrors error) {
                                           ExerGuideErrors errors = ExerGuideErrors.unknownError;
                                           errors.unknownMessage = error.toString();
                                           callback.onFail(errors);
                                       }
                                   });
                    } else {

                        callback.onFail(ExerGuideErrors.invalidUserId);
                    }
                } else {

                    callback.onFail(ExerGuideErrors.emptyToken);
                }
            } else {

                String token = exerGuideSharePreferenceController.getString("token", "");
                if (!token.isEmpty()) {

                    TrainerPlus.shared()
                               .set(token);

                    logged = true;

                    callback.onSuccess();
                } else {
                    callback.onFail(ExerGuideErrors.emptyToken);
                }
            }
        } else {

            callback.onFail(ExerGuideErrors.invalidUserType);
        }
    }

    /**
     * The stored type string is lower-cased before parsing. Leads and clients load a client.
     * Independent trainers load both the trainer and the selected client. Any other type loads a
     * trainer. Every missing piece throws a plain Exception with no message.
     */
    private void loadUser() throws Exception {

        String typeString = exerGuideSharePreferenceController.getString("userType", "");
        typeString = typeString.toLowerCase();

        if (!typeString.isEmpty()) {

            TPUserProfile.UserType userType = TPUserProfile.UserType.fromString(typeString);

            if (userType != null) {

                switch (userType) {
                    case lead:
                    case client:
                        client = exerGuideSharePreferenceController.getClientFromPrefs();
                        currentUser = client;

                        if (client == null) {
                            throw new Exception();
                        }

                        break;
                    case independent:
                        trainer = exerGuideSharePreferenceController.getTrainerFromPrefs();
                        currentUser = trainer;

                        if (trainer == null) {
                            throw new Exception();
                        }

                        // client is assigned directly here because setSelectedClient stores it
                        // only when isTrainer holds, and that needs logged, which is still false
                        // during a restore.
                        client = exerGuideSharePreferenceController.getClientFromPrefs();

                        if (client == null) {
                            throw new Exception();
                        }
                        setSelectedClient(client);
                        break;
                    default:
                        trainer = exerGuideSharePreferenceController.getTrainerFromPrefs();
                        currentUser = trainer;

                        if (trainer == null) {
                            throw new Exception();
                        }

                        break;
                }
            } else {
                throw new Exception();
            }
        } else {
            throw new Exception();
        }
    }

    public boolean isLogged() {
        return logged;
    }

    /**
     * Clears the in-memory user, login preferences, the key-store key (a failure there is only
     * logged) and the library's user data, then reports success. Workout filters and lists are not
     * touched.
     */
    public void logout(final IExerGuideController callback) {

        if (logged) {

            currentUser = null;
            trainer = null;
            client = null;
            logged = false;

            exerGuideSharePreferenceController.clearLoginPrefs();

            try {
                keyStoreController.removeKey();
            } catch (KeyStoreException e) {
                TPUtility.logErrorInCrashlytics(e);
            }

            TrainerPlus.shared().clearDatabaseUserData();

            callback.onSuccess();
        } else {
            callback.onFail(ExerGuideErrors.userNotLogged);
        }
    }

    /**
     * Returns client for either role. For a trainer this is the selected client; getClient below
     * returns null for trainers.
     */
    public TPClient getSelectedClient() {
        return client;
    }

    /**
     * Only a logged-in trainer may change the selection. Any other caller is logged and the
     * current client stays unchanged.
     */
    public void setSelectedClient(TPClient client) {

        if (isTrainer()) {
            this.client = client;
            exerGuideSharePreferenceController.saveClientToPrefs(client);
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "User logged isn't a Trainer.");
        }
    }

    public TPTrainer getTrainer() {

        if (isTrainer()) {
            return this.trainer;
        } else {
            return null;
        }
    }

    public TPClient getClient() {

        if (!isTrainer()) {
            return this.client;
        } else {
            return null;
        }
    }

    /**
     * Reads the flag from client, so for an independent trainer it reports the selected client's
     * temporary-password state.
     */
    public boolean isClientHasTemporaryPassword() {

        if (logged) {
            if (client != null) {
                return client.isTempPassword();
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.clientObjectIsNull.getMessage());
            }
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.userNotLogged.getMessage());
        }

        return false;
    }

    public boolean isTrainerIndependent() {

        if (logged) {

            if (trainer != null) {
                return trainer.getProfile()
                              .getUserType() == TPUserProfile.UserType.independent;
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.trainerObjectIsNull.getMessage());
            }
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", ExerGuideErrors.userNotLogged.getMessage());
        }

        return false;
    }

    /**
     * Error codes passed to IExerGuideController.onFail. getMessage returns fixed text for most
     * values, the last stored unknownMessage for unknownError, and an empty string for
     * genericError and invalidUserId, which fall to the default case.
     */
    public enum ExerGuideErrors {
        unknownError,
        trainerObjectIsNull,
        clientObjectIsNull,
        userNotLogged,
        invalidUserType,
        emptyToken,
        noInternetConnection,
        notPossibleToLogin,
        archivedOrDeletedUser,
        genericError,
        invalidUserId;

        /**
         * Read only for unknownError. Enum constants are single shared instances, so each
         * assignment replaces the text for every later reader.
         */
        protected String unknownMessage;

        public String getMessage() {

            String message = "";

            switch (this) {
                case unknownError:
                    message = this.unknownMessage;
                    break;
                case trainerObjectIsNull:
                    message = "Trainer object is null";
                    break;
                case clientObjectIsNull:
                    message = "Client object is null";
                    break;
                case userNotLogged:
                    message = "User not logged in";
                    break;
                case invalidUserType:
                    message = "Invalid of UserType";
                    break;
                case emptyToken:
                    message = "Empty Token";
                    break;
                case noInternetConnection:
                    message = "No internet Connection";
                    break;
                case notPossibleToLogin:
                    message = "Not Possible login";
                    break;
                case archivedOrDeletedUser:
                    message = "User is archived or deleted";
                    break;
                default:
                    break;
            }

            return message;
        }
    }

    /**
     * Needs a client object but not logged. On success the names are updated and the
     * temporary-password flag is cleared in memory and preferences, and the new password is stored
     * for offline checks. The user info is saved in TrainerPlus after the callback has already
     * fired.
     */
    public void updateClientFirstSignIn(final String firstName, final String lastName, final String newPassword, final IExerGuideController controller) {

        if (client != null) {

            TrainerPlus.shared()
                       .updateClientFirstSignIn(client.getNumericID(), firstName, lastName, newPassword, new ITPUpdateClientProfile() {

                           @Override
                           public void onSuccess() {

                               client.setFirstName(firstName);
                               client.setLastName(lastName);
                               client.setTempPassword(false);

                               exerGuideSharePreferenceController.putString("firstName", firstName);
                               exerGuideSharePreferenceController.putString("lastName", lastName);
                               exerGuideSharePreferenceController.putBoolean("tempPassword", false);

                               try {
                                   keyStoreController.encryptPassword(newPassword);
                                   controller.onSuccess();
                               } catch (Exception e) {

                                   TPUtility.logErrorInCrashlytics(e);

                                   ExerGuideErrors unknownError = ExerGuideErrors.unknownError;
                                   unknownError.unknownMessage = e.getMessage();
                                   controller.onFail(unknownError);
                               }

                               TrainerPlus.shared().saveUserInfo(context, client.getFirstName(), client.getEmail(), "");
                           }

                           @Override
                           public void onFail(TPEnums.TPErrors error) {
                               ExerGuideErrors errors = ExerGuideErrors.unknownError;
                               errors.unknownMessage = error.toString();
                               controller.onFail(errors);
                           }
                       });
        } else {
            controller.onFail(ExerGuideErrors.clientObjectIsNull);
        }
    }

    protected void savePurchase(Purchase purchase) {
        exerGuideSharePreferenceController.savePurchase(purchase);
    }

    protected Purchase getPurchase() {
        return exerGuideSharePreferenceController.getPurchase();
    }

    protected void clearPurchase() {
        exerGuideSharePreferenceController.clearPurchase();
    }

    /**
     * Only creates the account online. It sets no user object and does not change logged, so the
     * new account is not signed in by this call.
     */
    public void signupAsLead(String firstName, String lastName, String email, String password, final IExerGuideController controller) {

        if (hasInternetConnection()) {

            TrainerPlus.shared()
                    .signUpAsLead(firstName, lastName, email, password, new ITPSignUpTrainer() {
                        @Override
                        public void onSuccess() {

                            controller.onSuccess();
                        }

                        @Override
                        public void onFail(TPEnums.TPErrors error) {

                            ExerGuideErrors errors = ExerGuideErrors.unknownError;
                            errors.unknownMessage = error.toString();
                            controller.onFail(errors);
                        }
                    });
        } else {

            controller.onFail(ExerGuideErrors.noInternetConnection);
        }
    }

    //Subscribe Lead To Plan
    public void subscribeLeadToPlan(String planId, String couponCode, final IExerGuideController controller){

        // Sends currentUser's numeric ID, so a user must already be loaded. The returned profile
        // replaces the current user's and is saved, so isPremiumUser and isSubscribedUser see the
        // new plan straight away.
        if(hasInternetConnection()){

            TrainerPlus.shared().subscribeLeadToPlan(planId, currentUser.getNumericID(), couponCode, new ITPSubscribeLeadToPlan() {
                @Override
                public void onSuccess(TPUserProfile userProfile) {

                    if(currentUser instanceof TPClient){
                        TPClient curClient  =   (TPClient) currentUser;
                        curClient.setProfile(userProfile);

                        exerGuideSharePreferenceController.saveClientToPrefs(curClient);

                    }else if(currentUser instanceof TPTrainer){
                        trainer = (TPTrainer) currentUser;
                        trainer.setProfile(userProfile);

                        exerGuideSharePreferenceController.saveTrainerToPrefs(trainer);
                    }

                    controller.onSuccess();
                }

                @Override
                public void onFail(TPEnums.TPErrors error) {

                    ExerGuideErrors errors = ExerGuideErrors.unknownError;
                    errors.unknownMessage = error.toString();
                    controller.onFail(errors);
                }
            });

        }else{
            controller.onFail(ExerGuideErrors.noInternetConnection);
        }
    }

    //Cancel Lead Plan
    public void cancelLeadPlan(final IExerGuideController controller){

        // On success the returned profile replaces the current user's and is saved. Any
        // currentUser that is not a TPClient is cast to TPTrainer and stored as trainer.
        if(hasInternetConnection()){

            TrainerPlus.shared().cancelLeadSubscription(new ITPSubscribeLeadToPlan() {
                @Override
                public void onSuccess(TPUserProfile userProfile) {

                    if(currentUser instanceof TPClient){
                        TPClient curClient  =   (TPClient) currentUser;
                        curClient.setProfile(userProfile);

                        exerGuideSharePreferenceController.saveClientToPrefs(curClient);

                    }else {
                        trainer = (TPTrainer) currentUser;
                        trainer.setProfile(userProfile);

                        exerGuideSharePreferenceController.saveTrainerToPrefs(trainer);
                    }

                    controller.onSuccess();
                }

                @Override
                public void onFail(TPEnums.TPErrors error) {
                    ExerGuideErrors errors = ExerGuideErrors.unknownError;
                    errors.unknownMessage = error.toString();
                    controller.onFail(errors);
                }
            });

        }else{
            controller.onFail(ExerGuideErrors.noInternetConnection);
        }

    }

    public boolean isWelcomeScreenShown() {
        return exerGuideSharePreferenceController.isWelcomeScreenShown();
    }

    public void completeWelcomeScreen() {
        exerGuideSharePreferenceController.completeWelcomeScreen();
    }

    /**
     * True when the server total recorded by fetchWorkouts equals the number of workouts received.
     * Before any fetch both are 0, so it starts out true.
     */
    public boolean isWorkoutFetchProgressCompleted() {
        return workoutListSize == backupWorkoutList.size();
    }

    public int getCompletedWorkoutListSize() {
        return workoutListSize;
    }

    public int getCurrentWorkoutListSize() {
        return backupWorkoutList.size();
    }

    public int getCurrentVersionCode() {
        return exerGuideSharePreferenceController.getCurrentVersionCode();
    }

    public void setCurrentVersionCode(int versionCode) {
        exerGuideSharePreferenceController.setCurrentVersionCode(versionCode);
    }

    //Partner Company
    public TPEnums.PartnerCompany getCompany() {
        // Read from TrainerPlus on every call. The exercise filter sections built in the
        // constructor reflect the company set when the singleton was created.
        return TrainerPlus.shared().company();
    }

    public void setCompany(TPEnums.PartnerCompany company) {
        TrainerPlus.shared().setCompany(company);
    }

    /**
     * Flips the order and resets the JPEG index to 0. While the flag is true,
     * fetchJpegImageIfNecessary fetches one exercise at a time, because batches are taken in
     * cacheExercises order.
     */
    public void sortExerciseList() {

        sortExerciseNew = !sortExerciseNew;
        this.setJpegImageIndex(0);
        TrainerPlus.shared().reverseExerciseList(sortExerciseNew);
    }

    public boolean isExerciseSortedNew() {
        return sortExerciseNew;
    }

    /**
     * Free when the exercise's maps include the company's free map, matched through
     * TPExerciseMap.equals.
     */
    public boolean isExerciseFree(TPExercise TPExercise) {
        return TPExercise.getExerciseMaps()
                         .contains(getCompany().freeMap());
    }
}
