/*
 * Single entry point for the library: one lazily created shared instance that forwards each call
 * to one of three places. Accounts, clients, assessments, workout sessions and cache go to an
 * owned TPController. Exercise and workout lists, favourites, requests, filters and images go to
 * an owned TPExerciseController. Stored flags, user info, filter options and local loads go
 * straight to the shared TPFetchController. setUpController configures the fetch controller with
 * the application context, then the two owned controllers, and stops before them if the first step
 * fails. The load and list methods near the end turn the fetch controller's (result, errors)
 * callback into onSuccess or onFail calls, casting the result to the expected type.
 */
package us.jalrinor.library.core;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import us.jalrinor.library.model.ETPFeedback;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAbstractUser;
import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.model.TPClientWorkout;
import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPCompletedSet;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;

/**
 * Final with a private constructor, so shared() is the only way to get an instance.
 */
public final class TrainerPlus {
    /**
     * Owned by this instance and created in the constructor. Every exercise, favourite,
     * request-list and filter call below is forwarded to it.
     */
    private TPExerciseController tpExerciseController;
    /**
     * Owned by this instance and created in the constructor. It receives the account, client,
     * assessment, session and cache calls, plus setupController with the client key during
     * setUpController.
     */
    private TPController tpController;
    /**
     * Filled on the first call to shared() and never reset in this class, so every later call gets
     * the same object and the same two controllers.
     */
    private static TrainerPlus instance = null;

    /**
     * Builds both controllers here, but they are only configured later in setUpController. Calls
     * made before that reach controllers that have not yet been set up.
     */
    private TrainerPlus() {
        tpExerciseController = new TPExerciseController();
        tpController = new TPController();
    }

    /**
     * Checks instance for null and creates it only then. The first caller pays the construction
     * cost and later callers reuse that object.
     */
    public static TrainerPlus shared() {
        if (instance == null)
            instance = new TrainerPlus();
        return instance;
    }

    /**
     * Returns whatever token string the controller holds; nothing is computed or cached here.
     */
    public String getMixpanelToken() {
        return tpController.getMixpanelToken();
    }

    public TPEnums.PartnerCompany company() {
        return tpController.getCompany();
    }

    /**
     * Connectivity is answered by the shared fetch controller, not by either owned controller.
     */
    public boolean hasInternetConnection() {
        return TPFetchController.shared().hasInternetConnection();
    }

    /**
     * Returns the list produced by the exercise controller as is, so callers see whatever
     * filtering or ordering that controller applied.
     */
    public ArrayList<TPExercise> cacheExercises() {
        return tpExerciseController.getExerciseList();
    }

    public ArrayList<TPExercise> favouriteExercises() {
        return tpExerciseController.getFavoriteExerciseList();
    }

    /**
     * Like the two methods above, this is only a pass-through; combining cached and favourite
     * lists happens inside the exercise controller.
     */
    public ArrayList<TPExercise> filteredCacheFavouriteExercises(){
        return tpExerciseController.getFilteredCacheFavouriteExercises();
    }

    public ArrayList<TPExercise> requestWorkoutExercises() {
        return tpExerciseController.getRequestWorkoutExerciseList();
    }

    public ArrayList<TPWorkout> favouriteWorkouts() { return tpExerciseController.getFavoriteWorkoutList();}

    public ArrayList<TPWorkout> requestWorkouts() { return tpExerciseController.getRequestWorkoutList();}

    /**
     * Reports the count held by the exercise controller; addFilter, removeFilter and clearFilters
     * below change what it reports.
     */
    public int getTotalFiltersSelected() { return tpExerciseController.getTotalFiltersSelected(); }

    /**
     * Counterpart for the favourites list; clearFavouriteFilters resets the state this counts.
     */
    public int getTotalFavouriteFiltersSelected() { return tpExerciseController.getTotalFavouriteFiltersSelected(); }

    /**
     * The context argument is not passed on. The user info is built from the names and emails,
     * with an empty string in its second slot.
     */
    public void saveUserInfo(Context context, String firstName, String email, String trainerEmail) {
        TPUserInfo userInfo = new TPUserInfo(firstName, "", email, trainerEmail);
        // Storing the info in the fetch controller comes first, so later getUserInfo calls return
        // it whatever tpController does next.
        TPFetchController.shared().saveUserInfo(userInfo);

        // The once-run flag is read before the controller call so tpController sees the previous
        // value. The value it returns then replaces the stored one, e.g. stored false, controller
        // returns true, stored becomes true.
        Boolean onceRun = TPFetchController.shared().isOnceRun();
        Boolean resOnceRun = tpController.saveUserInfo(userInfo, onceRun);
        TPFetchController.shared().setOnceRun(resOnceRun);
    }

    public TPUserInfo getUserInfo() {
        return TPFetchController.shared().getUserInfo();
    }

    public void setCompany(TPEnums.PartnerCompany partnerCompany) {
        tpController.setCompany(partnerCompany);
    }

    /**
     * Result arrives through the ITPLogin callback; this method returns before the outcome is
     * known.
     */
    public void login(String id, String email, ITPLogin iTPLogin) {
        tpController.login(id, email, iTPLogin);
    }

    public void forgotPassword(String email, ITPForgotPassword iTPForgotPassword) {
        tpController.forgotPassword(email, iTPForgotPassword);
    }

    /**
     * This and the following update and sign-up methods only forward their arguments and callback
     * unchanged, so argument order must match the controller's signature, which differs between
     * methods, e.g. email before names for signUpAsClientHaveTrainer.
     */
    public void updateTrainerProfile(int UserId, String firstName, String lastName, IDefaultTPController iDefaultTPController) {
        tpController.updateTrainerProfile(UserId, firstName, lastName, iDefaultTPController);
    }

    public void updateTrainerPhoto(int UserId, File photo, ITPUpdatePhoto iTPUpdatePhoto) {
        tpController.updateTrainerPhoto(UserId, photo, iTPUpdatePhoto);
    }

    public void updateClientProfile(int UserId, String firstName, String lastName, IDefaultTPController iDefaultTPController) {
        tpController.updateClientProfile(UserId, firstName, lastName, iDefaultTPController);
    }

    public void updateClientPhoto(int userId, File photo, ITPUpdatePhoto iTPUpdatePhoto) {
        tpController.updateClientPhoto(userId, photo, iTPUpdatePhoto);
    }

    public void updateUserPassword(int userId, String password, ITPUpdatePassword iTPUpdatePassword) {
        tpController.updateUserPassword(userId, password, iTPUpdatePassword);
    }

    public void updateUser(TPUserSettings userSettings, ITPUpdateNotification iTPUpdateNotification) {
        tpController.updateUser(userSettings, iTPUpdateNotification);
    }

    public void signUpAsTrainer(String firstName, String lastName, String email, String password, ITPSignUpTrainer iTPSignUpTrainer) {
        tpController.signUpAsTrainer(firstName, lastName, email, password, iTPSignUpTrainer);
    }

    public void signUpAsIndependentTrainer(String firstName, String lastName, String email, String password, ITPSignUpTrainer iTPSignUpTrainer) {
        tpController.signUpAsIndependentTrainer(firstName, lastName, email, password, iTPSignUpTrainer);
    }

    public void signUpAsClientHaveTrainer(String email, String password, String firstName, String lastName, ITPSignUpClientHaveTrainer iTPSignUpClientHaveTrainer) {
        tpController.signUpAsClientHaveTrainer(email, password, firstName, lastName, iTPSignUpClientHaveTrainer);
    }

    public void checkClientExistence(String clientEmail, ITPCheckClient iTPCheckClient) {
        tpController.checkClientExistence(clientEmail, iTPCheckClient);
    }

    /**
     * replaceExistingTrainer is a boxed Boolean and is forwarded as is, so a null reaches the
     * controller untouched.
     */
    public void signUpAsClientNeedTrainer(String firstName, String lastName, String email, String password, String phone, Boolean replaceExistingTrainer, String location, String fitnessGoal, ITPSignUpClientNeedTrainer iTPSignUpClientNeedTrainer) {
        tpController.signUpAsClientNeedTrainer(firstName, lastName, email, password, phone, replaceExistingTrainer, location, fitnessGoal, iTPSignUpClientNeedTrainer);
    }

    public void getClientList(ITPClientList iTPClientList) {
        tpController.getClientList(iTPClientList);
    }

    public void fetchClientProgram(int clientId, ITPFetchProgram iTPFetchProgram) {
        tpController.fetchClientProgram(clientId, iTPFetchProgram);
    }

    /**
     * Returns a File for the exercise's JPEG from the controller; fetchJpegImageFor below is the
     * call that asks for the image to be fetched.
     */
    public File getFileJpegForExercise(TPAbstractExercise exercise) {
        return tpController.getJpegFileFor(exercise);
    }

    public File getAvatarForClient(int key) {
        return tpController.getAvatarForClient(key);
    }

    /**
     * pageNumber is forwarded untouched; any paging rules live in the controller.
     */
    public void getPastResult(int businessExerciseId, int pageNumber, ITPPastResult iTPPastResult) {
        tpController.getPastResult(businessExerciseId, pageNumber, iTPPastResult);
    }

    /**
     * Reads a saved program through the fetch controller instead of tpController, adapting its
     * two-argument callback to the success/fail interface.
     */
    public void loadSavedProgram(int clientId, IClientProgramTPController iClientProgramTPController) {
        TPFetchController.shared().loadSavedProgram(clientId, (programTmp, errors) -> {
            // A non-null errors value wins even if a program was also supplied. The failure
            // callback gets errors.toString() rather than the raw object.
            if (errors != null) {
                iClientProgramTPController.onFail(errors.toString());
            } else {
                // The result is cast to TPClientProgram, so any other type there throws
                // ClassCastException inside the callback instead of reaching onFail.
                iClientProgramTPController.onSuccess((TPClientProgram) programTmp);
            }
        });
    }

    public void fetchAppTraining(int clientId, ITPAppTraining iTPAppTraining) {
        tpController.fetchAppTraining(clientId, iTPAppTraining);
    }

    public void inviteClient(String clientName, String clientEmail, ITPInviteClient iTPInviteClient) {
        tpController.inviteClient(clientName, clientEmail, iTPInviteClient);
    }

    public void logout(ITPLogout iTPLogout) {
        tpController.logout(iTPLogout);
    }

    /**
     * Forwards the key to the controller's set method without checks.
     */
    public void set(String key) {
        tpController.set(key);
    }

    /**
     * Public name differs from the controller's: this calls check with the token, id and trainer
     * flag in that order.
     */
    public void checkClientProfile(String token, int id, boolean isTrainer, ITPCheckClientProfile iTPCheckClientProfile) {
        tpController.check(token, id, isTrainer, iTPCheckClientProfile);
    }

    public void getCompletedAssessment(int completedAssessmentId, ITPCompletedAssessment iTPCompletedAssessment) {
        tpController.getCompletedAssessment(completedAssessmentId, iTPCompletedAssessment);
    }

    public void getAssessmentTemplate(int assessmentId, ITPAssessmentTemplate iTPAssessmentTemplate) {
        tpController.getAssessmentTemplate(assessmentId, iTPAssessmentTemplate);
    }

    public void getClientAssessmentTemplate(ITPClientAssessment iTPClientAssessment) {
        tpController.getClientAssessment(iTPClientAssessment);
    }

    public void getAssessmentTemplateDetail(TPAssessmentTemplate assessmentTemplate, ITPAssessmentTemplateDetail iTPAssessmentTemplateDetail) {
        tpController.getAssessmentTemplateDetail(assessmentTemplate, iTPAssessmentTemplateDetail);
    }

    public void getProtocolGroup(ITPProtocolGroup iTPProtocolGroup) {
        tpController.getProtocolGroups(iTPProtocolGroup);
    }

    public void submitAssessment(TPCompletedAssessment assessment, ITPSubmitAssessment iTPSubmitAssessment) {
        tpController.submitAssessment(assessment, iTPSubmitAssessment);
    }

    public void updateClientFirstSignIn(int clientId, String firstName, String lastName, String password, ITPUpdateClientProfile iTPUpdateClientProfile) {
        tpController.updateClientFirstSignIn(clientId, firstName, lastName, password, iTPUpdateClientProfile);
    }

    /**
     * Cache clearing and the size string below are both handled by the controller; this class
     * keeps no cache state of its own.
     */
    public void clearCache() {
        tpController.clearCache();
    }

    public String getSizeCacheFolder() {
        return tpController.getSizeCacheFolder();
    }

    /**
     * needFetch is a boxed Boolean passed through unchanged, so null reaches the exercise
     * controller.
     */
    public void fetchExercises(Boolean needFetch) {
        tpExerciseController.fetchExercises(needFetch);
    }

    public void fetchJpegImageFor(TPAbstractExercise exercise) {
        tpExerciseController.fetchImageJpegFor(exercise);
    }

    /**
     * Unlike the JPEG fetch, the GIF fetch reports back through a callback.
     */
    public void fetchGifImageFor(TPAbstractExercise exercise, IFetchGifTPExerciseController iFetchGifTPExerciseController) {
        tpExerciseController.fetchGifImageFor(exercise, iFetchGifTPExerciseController);
    }

    /**
     * Forwards to the exercise controller to reset its fetched dates; nothing here is cleared.
     */
    public void cleanFetchedDates() {
        tpExerciseController.cleanFetchedDates();
    }

    public void fetchExerciseDetail(int exerciseId, IFetchExerciseDetailTPExerciseController iFetchExerciseDetailTPExerciseController) {
        tpExerciseController.fetchExerciseDetail(exerciseId, iFetchExerciseDetailTPExerciseController);
    }

    /**
     * Looks the exercise up by id in the exercise controller; what a missing id yields is decided
     * there.
     */
    public TPExercise getExercise(int exerciseId) {
        return tpExerciseController.getExercise(exerciseId);
    }

    /**
     * Favourite and request-list add/remove calls all change lists inside the exercise controller
     * that the getters above return.
     */
    public void addFavouriteExercise(TPExercise exercise) {
        tpExerciseController.addExerciseToFavoriteList(exercise);
    }

    public void removeFavouriteExercise(TPExercise exercise) {
        tpExerciseController.removeExerciseFromFavoriteList(exercise);
    }

    public void addRequestWorkoutExercise(TPExercise exercise) { tpExerciseController.addExerciseToRequestWorkoutList(exercise); }

    public void removeRequestWorkoutExercise(TPExercise exercise) { tpExerciseController.removeExerciseFromRequestWorkoutList(exercise); }

    /**
     * Emails and request text are forwarded together with the callback; the request is built and
     * sent by the exercise controller.
     */
    public void sendWorkoutRequest(String clientEmail, String trainerEmail, String requestTxt, IDefaultTPExerciseController iDefaultTPExerciseController) { tpExerciseController.sendWorkoutRequest(clientEmail, trainerEmail, requestTxt, iDefaultTPExerciseController); }

    public void addFavouriteWorkout(TPWorkout workout) { tpExerciseController.addWorkoutToFavoriteList(workout); }

    public void removeFavouriteWorkout(TPWorkout workout) { tpExerciseController.removeWorkoutFromFavoriteList(workout); }

    public void addRequestWorkout(TPWorkout workout) { tpExerciseController.addWorkoutToRequestList(workout); }

    public void removeRequestWorkout(TPWorkout workout) { tpExerciseController.removeWorkoutFromRequestList(workout); }

    /**
     * These filter-option lists come from the fetch controller, except free tags, which come from
     * tpController.
     */
    public ArrayList<TPExerciseMap> getMusclesFilterOptions() {
        return TPFetchController.shared().getMusclesFilterOptions();
    }

    public ArrayList<TPExerciseMap> getEquipmentFilterOptions() {
        return TPFetchController.shared().getEquipmentFilterOptions();
    }

    /**
     * Public name says filter options but it returns the fetch controller's keywords list.
     */
    public ArrayList<TPExerciseMap> getKeywordFilterOptions() {
        return TPFetchController.shared().getKeywords();
    }

    public ArrayList<TPExerciseMap> getEnvironmentFilterOptions() {
        return TPFetchController.shared().getEnvironmentFilterOptions();
    }

    public ArrayList<TPExerciseMap> getFocusFilterOptions() {
        return TPFetchController.shared().getFocusFilterOptions();
    }

    public ArrayList<TPExerciseMap> getForceFilterOptions() {
        return TPFetchController.shared().getForceFilterOptions();
    }

    public ArrayList<TPExerciseMap> getRootNameFilterOptions() {
        return TPFetchController.shared().getRootNameFilterOptions();
    }

    public ArrayList<TPExerciseMap> getFMSFilterOptions() {
        return TPFetchController.shared().getFMSFilterOptions();
    }

    public ArrayList<TPExerciseMap> getFreeTagFilterOption() {
        return tpController.getFreeTagFilterOption();
    }

    /**
     * Adds the map entry under the given options and type; the same three values are needed for
     * removeFilter to undo it.
     */
    public void addFilter(TPExerciseMap mus, TPEnums.FilterOptions filterSearch, TPEnums.FilterType filterType) {
        tpExerciseController.addFilter(mus, filterSearch, filterType);
    }

    public void removeFilter(TPExerciseMap mus, TPEnums.FilterOptions filterSearch, TPEnums.FilterType filterType) {
        tpExerciseController.removeFilter(mus, filterSearch, filterType);
    }

    public void clearFilters() {
        tpExerciseController.clearFilters();
    }

    public void clearFavouriteFilters() {
        tpExerciseController.clearFavouriteFilters();
    }

    /**
     * Only the map and filter type are checked, not the FilterOptions value that add and remove
     * take.
     */
    public boolean isFilterSelected(TPExerciseMap map, TPEnums.FilterType filterType) {
        return tpExerciseController.isFilterBeingUsed(map, filterType);
    }

    /**
     * Current screen name is stored in the fetch controller, so it stays the same for every caller
     * of the shared instance.
     */
    public String getActualScreen() {
        return TPFetchController.shared().getActualScreen();
    }

    public void setActualScreen(String screen) {
        TPFetchController.shared().setActualScreen(screen);
    }

    public File getFileGifForExercise(TPAbstractExercise exercise) {
        return tpController.getGifFileFor(exercise);
    }

    /**
     * Terms-of-service and notification-registration flags are boxed Booleans stored in the fetch
     * controller and read back with the matching is… methods.
     */
    public void setTermsOfServiceScreenAsShown(Boolean relaunchTermsOfService) { TPFetchController.shared().setTermsOfServiceScreenAsShown(relaunchTermsOfService); }

    public Boolean isTermsOfServiceScreenShown() { return TPFetchController.shared().isTermsOfServiceScreenShown(); }

    public void setDeviceRegisteredForNotification(Boolean registered) { TPFetchController.shared().setDeviceRegisteredForNotification(registered); }

    public Boolean isDeviceRegisteredForNotification() { return TPFetchController.shared().isDeviceRegisteredForNotification(); }

    public TPExercise getSelectedExercise() {
        return tpExerciseController.getSelectedExercise();
    }

    /**
     * Selected exercise is held by the exercise controller; getSelectedExercise returns what was
     * last set here.
     */
    public void setSelectedExercise(TPExercise exercise) {
        tpExerciseController.setSelectedExercise(exercise);
    }

    /**
     * Order matters: the fetch controller is configured with the application context first, then
     * tpController with the client key, then the exercise controller.
     */
    public void setUpController(Context applicationContext, String RemoteAPIClientKey) throws Exception {
        // A false result throws a plain Exception and stops here, so neither owned controller is
        // set up.
        if (!TPFetchController.shared().setUpTPFetchController(applicationContext))
            throw new Exception("Panic attack!");

        tpController.setupController(RemoteAPIClientKey);
        tpExerciseController.setupController();
    }

    /**
     * Unlike loadSavedProgram, the errors object is handed to onFail as it is, not turned into a
     * string.
     */
    public void loadLocalPastResults(int clientId, IPastResultTPController iPastResultTPController) {
        TPFetchController.shared().loadLocalPastResults(clientId, (pastResultList, errors) -> {
            if (errors != null) {
                iPastResultTPController.onFail(errors);
            } else {
                // The result is cast to a raw ArrayList with no element check, so a wrong element
                // type only shows up when the caller reads it.
                iPastResultTPController.onSuccess((ArrayList) pastResultList);
            }
        });
    }

    public void listWorkouts(IListWorkoutTPController iListWorkoutTPController){
        // Same adaptation as loadLocalPastResults: non-null errors go to onFail, otherwise the
        // list is passed on as a raw ArrayList.
        TPFetchController.shared().listWorkout((workoutList, errors) -> {
        if (errors != null) {
            iListWorkoutTPController.onFail(errors);
        } else {
            iListWorkoutTPController.onSuccess((ArrayList) workoutList);
        }
        });
    }

    public void listExerGuideWorkouts(IListExerGuideWorkoutController iListExerGuideWorkoutController) {
        // The fetch controller delivers a single object that must be an android.util.Pair, or the
        // cast below throws.
        TPFetchController.shared().listExerGuideWorkouts((workoutList, errors) -> {
            if (errors != null) {
                iListExerGuideWorkoutController.onFail(errors);
            } else {
                // Result pairs the workout list with a count
                Pair pairTmp = (Pair) workoutList;
                // first is cast to a raw ArrayList and second to Integer. A null count passes
                // through as null because it is a boxed value.
                iListExerGuideWorkoutController.onSuccess((ArrayList) pairTmp.first, (Integer) pairTmp.second);
            }
        });
    }

    public void getExerGuideWorkoutDetails(int workoutId, IExerGuideWorkoutDetailsTPController iExerGuideWorkoutDetailsTPController) {
        // Same callback adaptation; the workout detail is cast to TPWorkout before onSuccess.
        TPFetchController.shared().fetchExerGuideWorkoutDetails(workoutId, (workout, errors) -> {
            if (errors != null)
                iExerGuideWorkoutDetailsTPController.onFail(errors);
            else
                iExerGuideWorkoutDetailsTPController.onSuccess((TPWorkout) workout);

        });

    }

    /**
     * This and the incomplete-workout methods below forward to tpController, which holds the local
     * workout data.
     */
    public void clearDatabaseUserData() {
        tpController.clearDatabaseUserData();
    }

    public void discardIncompleteWorkouts(int clientId) {
        tpController.discardIncompleteWorkouts(clientId);
    }

    public void discardAllClientsIncompleteWorkouts() {
        tpController.discardAllClientsIncompleteWorkouts();
    }

    /**
     * Use this to decide whether loadIncompleteWorkout or getIncompleteWorkout has something to
     * return for the client.
     */
    public boolean isIncompleteWorkoutExist(int clientId) {
        return tpController.isIncompleteWorkoutExist(clientId);
    }

    /**
     * Returns both halves together: the completed-workout record and the client workout it belongs
     * to.
     */
    public Pair<TPCompletedWorkout, TPClientWorkout> loadIncompleteWorkout(int clientId) {
        return tpController.loadIncompleteWorkout(clientId);
    }

    public TPClientWorkout getIncompleteWorkout(int clientId) {
        return tpController.getIncompleteWorkout(clientId);
    }

    public void saveNotSynced(TPCompletedWorkout cachedCompletedWorkout) {
        tpController.saveNotSynced(cachedCompletedWorkout);
    }

    /**
     * Overload for a single set; it needs the completed exercise id and the workout id to place
     * the set.
     */
    public void saveNotSynced(TPCompletedSet completedSet, int completedExerciseId, int workoutId) {
        tpController.saveNotSynced(completedSet, completedExerciseId, workoutId);
    }

    /**
     * Finishing a workout reports through ITPEndWorkout, while the saveNotSynced overloads above
     * return nothing.
     */
    public void endWorkout(TPCompletedWorkout cachedCompletedWorkout, ITPEndWorkout iTPEndWorkout) {
        tpController.endWorkout(cachedCompletedWorkout, iTPEndWorkout);
    }

    public void sendWorkoutFollowUpNotes(int workoutId, String message, IDefaultTPController iDefaultTPController) {
        tpController.sendWorkoutFollowUpNotes(workoutId, message, iDefaultTPController);
    }

    /**
     * Note, feedback and an exercise to remove feedback from are forwarded together in one call.
     */
    public void updateClient(String note, ETPFeedback clientFeedback, TPAbstractExercise removeFBExercise) {
        tpController.updateClient(note, clientFeedback, removeFBExercise);
    }

    public void updateTotalValuesForLocalWorkout(TPCompletedWorkout completedWorkoutLocal) {
        tpController.updateTotalValuesForLocalWorkout(completedWorkoutLocal);
    }

    /**
     * Public name differs from the controller's endSessionForLocal; the start date is passed
     * through unchanged.
     */
    public void setWorkoutEndSession(TPCompletedWorkout completedWorkoutLocal, Date startDate) {
        tpController.endSessionForLocal(completedWorkoutLocal, startDate);
    }

    public void updateCompleted(TPCompletedExercise cachedCompletedExercise) {
        tpController.updateCompleted(cachedCompletedExercise);
    }

    public void setUser(TPAbstractUser user) {
        tpController.setUser(user);
    }

    public void registerForPushNotifications(String token, ITPPushNotification iTPPushNotification) {
        tpController.registerForPushNotifications(token,iTPPushNotification);
    }

    /**
     * Protected in a final class, so only code in the same package can call it.
     */
    protected String getWorkoutDescriptionBy(TPWorkoutTag.TagCategory category){
        return TPFetchController.shared().getWorkoutDescriptionBy(category);
    }

    /**
     * Each filter getter returns the list of tags paired with a string, both produced by
     * tpController.
     */
    public Pair<ArrayList<TPWorkoutTag>, String> getFitnessLevelFilters() {
        return tpController.getFitnessLevelFilters();
    }

    public Pair<ArrayList<TPWorkoutTag>, String> getFacilitiesFilters() {
        return tpController.getFacilitiesFilters();
    }

    public Pair<ArrayList<TPWorkoutTag>, String> getWorkoutTimeFilters() {
        return tpController.getWorkoutTimeFilters();
    }

    public Pair<ArrayList<TPWorkoutTag>, String> getFreeWorkoutFilters() {
        return tpController.getFreeWorkoutFilters();
    }

    public Pair<ArrayList<TPWorkoutTag>, String> getWorkoutTypeFilters() {
        return tpController.getWorkoutTypeFilters();
    }

    /**
     * No-argument form is the same as calling the overload with isEnvironment false.
     */
    public Pair<ArrayList<TPWorkoutTag>, String> getWorkoutEquipmentFilters() {
        return getWorkoutEquipmentFilters(false);
    }

    public Pair<ArrayList<TPWorkoutTag>, String> getWorkoutEquipmentFilters(boolean isEnvironment) {
        return tpController.getWorkoutEquipmentFilters(isEnvironment);
    }

    public void fetchNewExercises() {
        tpExerciseController.fetchNewExercises();
    }

    public void fetchClientProfile(int clientId, IClientProfileTPController iClientProfileTPController) {
        tpController.fetchClientProfile(clientId, iClientProfileTPController);
    }

    /**
     * fetchTime is forwarded with the client; how it is used is decided by tpController.
     */
    public void fetchAvatar(TPClient client, Date fetchTime, IDefaultTPController iDefaultTPController) {
        tpController.fetchAvatar(client, fetchTime, iDefaultTPController);
    }

    public void signUpAsLead(String firstName, String lastName, String email, String password, IDefaultTPController iDefaultTPController) {
        tpController.signUpAsLead(firstName, lastName, email, password, iDefaultTPController);
    }

    /**
     * The plan id and subscription token go to tpController with the email; the outcome arrives
     * through the callback.
     */
    public void subscribeLeadToPlan(String email, int planId, String subscriptionIdToken, ITPSubscribeLeadToPlan iTPSubscribeLeadToPlan) {
        tpController.subscribeLeadToPlan(email, planId, subscriptionIdToken, iTPSubscribeLeadToPlan);
    }

    public void cancelLeadSubscription(ITPSubscribeLeadToPlan iTPSubscribeLeadToPlan){
        tpController.cancelLeadSubscription(iTPSubscribeLeadToPlan);
    }

    /**
     * Synchronous local lookup, unlike fetchLatestCompletedWorkout below, which reports through a
     * callback. Note the reversed argument order: workoutId then clientId here, clientId then
     * workoutId there.
     */
    public TPCompletedWorkout loadPreviousCompletedWorkout(int workoutId, int clientId) {
        return tpController.loadPreviousCompletedWorkout(workoutId, clientId);
    }

    public void fetchLatestCompletedWorkout(int clientId, int workoutId, ILatestCompletedWorkoutTPController iLatestCompletedWorkoutTPController) {
        tpController.fetchLatestCompletedWorkout(clientId, workoutId, iLatestCompletedWorkoutTPController);
    }

    public void fetchCompletedWorkoutDetails(int completedWorkoutId, ICompletedWorkoutDetailsTPController iCompletedWorkoutDetailsTPController) {
        tpController.fetchCompletedWorkoutDetails(completedWorkoutId, iCompletedWorkoutDetailsTPController);
    }

    /**
     * Search is answered by the fetch controller and returned directly, bypassing the exercise
     * controller's filters.
     */
    public ArrayList<TPExercise> searchExercisesWith(String query){
        return TPFetchController.shared().searchExercisesWith(query);
    }

    /**
     * Passes the flag to the exercise controller, which owns the list whose order it affects.
     */
    public void reverseExerciseList(boolean reverse){
        tpExerciseController.reverseExerciseList(reverse);
    }
}
