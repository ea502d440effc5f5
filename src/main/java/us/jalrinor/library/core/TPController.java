/*
 * Wraps the shared fetch controller with input checks and callback handling for the app's account,
 * client, workout and assessment features. Most network methods trim and check their string
 * arguments, fail the callback early on empty or malformed input, and otherwise pass the call on,
 * mapping a null error to onSuccess and any other error to onFail. The class also holds session
 * state: the user, whether that user is a trainer, the analytics token and a semaphore. Login and
 * check set that state, and fetchClientProgram reads it. setupController must run before
 * getClientList, because the semaphore that throttles custom-exercise detail fetches is only
 * created there; it also starts uploading any workouts that were stored but never sent.
 */
package us.jalrinor.library.core;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import us.jalrinor.library.model.ETPFeedback;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAbstractUser;
import us.jalrinor.library.model.TPAppTraining;
import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPClientExercise;
import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.model.TPClientWorkout;
import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPCompletedSet;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.model.TPTrainer;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * This class is part of the core package and it shouldn't be instantiated
 * but only extended or called through the TrainerPlus class
 */

class TPController {
    /**
     * Analytics project token, empty until setupController stores it; saveUserInfo uses it to
     * reach the analytics instance.
     */
    private String mixpanelToken = "";
    /**
     * Current user, set through setUser and cleared by logout; in this class it is only read to
     * add context to error logs.
     */
    private TPAbstractUser user;
    /**
     * Set from the login profile or from check's argument; when false, fetchClientProgram also
     * prefetches details of custom exercises that are missing locally.
     */
    private boolean isTrainer = false;
    // time interval in seconds to check for new avatar file by the server
    int TIME_INTERVAL_TO_CHECK_NEW_AVATAR_FILE = 21600;//6h
    /**
     * Specific configuration of the current partner company
     */
    private TPEnums.PartnerCompany company = TPEnums.PartnerCompany.trainerPlus;

    protected TPController() {}

    /**
     * Returns the partner configuration, which is the trainerPlus default until setCompany
     * replaces it.
     */
    protected TPEnums.PartnerCompany getCompany(){
        return company;
    }

    protected void setCompany(TPEnums.PartnerCompany newComp){company = newComp;}

    /**
     * Starts the upload of stored unsynced workouts before it stores the token, then creates the
     * one-permit semaphore that getClientList needs. Calling getClientList before this method
     * leaves the semaphore null.
     */
    protected void setupController(String token){
        checkNotSyncedWorkouts();
        mixpanelToken = token;
        fetchExerciseDetailSemaphore = new Semaphore(1);
    }

    protected String getMixpanelToken(){
        return mixpanelToken;
    }

    /**
     * Sends the user's first name, last name and email as analytics people properties and flushes
     * them, but only when flag is false, and then returns true. A caller that passes the returned
     * value back in on later calls avoids sending the properties again. Flag must not be null,
     * since it is unboxed.
     */
    protected boolean saveUserInfo(TPUserInfo userInfo, Boolean flag){
        if(!flag) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(TPFetchController.shared().getContext(), mixpanelToken);
            mixpanel.getPeople().set("$firstName", userInfo.getFirstName());
            mixpanel.getPeople().set("$lastName", userInfo.getLastName());
            mixpanel.getPeople().set("$email", userInfo.getEmail());
            mixpanel.flush();

            flag = true;
        }
        return flag;
    }

    /**
     * This method refreshes for the next time the date for all the request and in this way
     * it basically refresh all the exercises and programs data cache.
     */
    protected void clearCache(){
        TPFetchController.shared().clearLastFetchDateForDefaultExercises();
        TPFetchController.shared().clearLastFetchDateForCustomExercises();
        TrainerPlus.shared().cleanFetchedDates();
        TPFetchController.shared().emptyImageCache();
    }

    /**
     * Chooses between the two storage folders by file existence and the custom flag. For a
     * non-custom exercise whose JPEG exists in the media folder, that file is returned. For a
     * custom exercise, or when the media file is absent, the path in the custom folder is returned
     * whether or not it exists, so callers should check exists() themselves.
     */
    protected File getJpegFileFor(TPAbstractExercise exercise){
        File retVal;
        //Trying to search for official exercise
        retVal = new File(TPFetchController.shared().fetchMediaJpegStorageDir() + File.separator + exercise.getImageName() + ".jpg");
        if (!retVal.exists() || exercise.isCustom()) {
            //Search in custom exercises folder
            retVal = new File(TPFetchController.shared().fetchCustomJpegStorageDir() + File.separator + exercise.getImageName() + ".jpg");
        }
        return retVal;
    }

    /**
     * Follows the same lookup order as getJpegFileFor, using the GIF folders and the .gif
     * extension instead.
     */
    protected File getGifFileFor(TPAbstractExercise exercise){
        File retVal;
        //Trying to search for official exercise
        retVal = new File(TPFetchController.shared().fetchMediaGifStorageDir() + File.separator + exercise.getImageName() + ".gif");
        if (!retVal.exists() || exercise.isCustom()) {
            //Search in custom exercises folder
            retVal = new File(TPFetchController.shared().fetchCustomGifStorageDir() + File.separator + exercise.getImageName() + ".gif");
        }
        return retVal;
    }

    /**
     * Builds the avatar path from the numeric id alone, for example id 42 gives 42.jpg in the
     * clients' avatar folder; the file may not exist yet.
     */
    protected File getAvatarForClient(int id){
        return new File(TPFetchController.shared().fetchClientsAvatarStorageDir() + File.separator + id + ".jpg");
    }

    protected String getSizeCacheFolder(){
        return TPFetchController.shared().getTotalCacheFileSize();
    }

    /*****************************************************
     **************Trainer + network calls****************
     ****************************************************/
    /**
     * This method perform the log in request to login the user
     * @param email The email that identifies the user
     * @param password The password of the user
     * @param callback The callback interface to return the value to the use when the async call completes
     */
    protected void login(String email, String password, ILoginTPController callback){
        // Both values are trimmed before they are checked, so whitespace-only input fails as
        // parameterMissing rather than being sent to the server.
        email = email.trim();
        password = password.trim();
        if(email.isEmpty() || password.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().login(email, password, (result, error) -> {
            if(error == null) {
                // Only a TPLoginInfo result reaches onSuccess; if the result has any other type,
                // neither callback is called.
                if(result instanceof TPLoginInfo) {
                    TPLoginInfo info = (TPLoginInfo) result;
                    TPUserProfile userProfile = info.getProfile();
                    // Both the trainer and the independent user types count as trainers. This flag
                    // later decides whether fetchClientProgram prefetches custom exercises.
                    isTrainer = userProfile.getUserType() == TPUserProfile.UserType.trainer || userProfile.getUserType() == TPUserProfile.UserType.independent;
                    callback.onSuccess(info);
                }
            }else{
                callback.onFail(error);
            }
        });
    }
    /**
     * Keeps the previous user when given null and logs the event instead, so a null argument never
     * clears the session; logout is what clears it.
     */
    protected void setUser(TPAbstractUser u){
        if(u!=null) {
            user = u;
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "User object is empty");
        }
    }

    /**
     * Follows the same trim, emptiness and email-format checks as login before it requests the
     * password reset.
     */
    protected void forgotPassword(String email, IDefaultTPController callback){
        email = email.trim();
        if(email.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().forgotPassword(email, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void updateUser(TPUserSettings userSettings, IDefaultTPController callback){
        TPFetchController.shared().updateUser(userSettings, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Names are trimmed and then capitalized, and all four fields must be non-empty after
     * trimming. The false passed to the fetch controller is the only thing that separates this
     * call from signUpAsIndependentTrainer.
     */
    protected void signUpAsTrainer(String firstName, String lastName, String email, String password, IDefaultTPController callback){
        firstName = TPUtility.capitalizeName(firstName.trim());
        lastName = TPUtility.capitalizeName(lastName.trim());
        email = email.trim();
        password = password.trim();
        if(firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().signUpAsTrainer(email, password, firstName, lastName, false, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Same as signUpAsTrainer, except that it passes true to the shared sign-up call.
     */
    public void signUpAsIndependentTrainer(String firstName, String lastName, String email, String password, IDefaultTPController callback) {
        firstName = TPUtility.capitalizeName(firstName.trim());
        lastName = TPUtility.capitalizeName(lastName.trim());
        email = email.trim();
        password = password.trim();
        if(firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().signUpAsTrainer(email, password, firstName, lastName, true, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Both the client's email and the trainer's email must pass the format check; a failure in
     * either one reports emailNotValid.
     */
    protected void signUpAsClientHaveTrainer(String firstName, String email, String lastName, String tEmail, IDefaultTPController callback){
        email = email.trim();
        firstName = TPUtility.capitalizeName(firstName.trim());
        tEmail = tEmail.trim();
        lastName = TPUtility.capitalizeName(lastName.trim());
        if(email.isEmpty() || firstName.isEmpty() || tEmail.isEmpty() || lastName.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email) || !TPUtility.isValidEmail(tEmail)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().signUpAsClientHaveTrainer(firstName, email, lastName, tEmail, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }
    /**
     * Unlike the other methods, this one reports failures as strings through the enum's toString,
     * and empty input yields nullData rather than parameterMissing.
     */
    protected void checkClientExistence(String email, ICheckClientTPController callback){
        email = email.trim();
        if(email.isEmpty()){
            callback.onFail(TPEnums.TPErrors.nullData.toString());
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid.toString());
            return;
        }
        TPFetchController.shared().checkClientExistence(email, (result, error) -> {
            if(error == null) {
                // The result is cast to Boolean, so the fetch layer is expected to return a
                // Boolean for this request.
                callback.onSuccess((Boolean) result);
            }else{
                callback.onFail(error.toString());
            }
        });
    }
    /**
     * The client's last name is trimmed but not capitalized, while the first name is both. The
     * trainer's last name is trimmed and capitalized only when have_trainer is true.
     */
    protected void signUpAsClientNeedTrainer(String firstName, String email, String lastName, String password, String repeatPassword, Boolean have_trainer, String t_firstName, String t_lastName, IDefaultTPController callback){
        firstName = TPUtility.capitalizeName(firstName.trim());
        email = email.trim();
        lastName = lastName.trim();
        password = password.trim();
        repeatPassword = repeatPassword.trim();
        t_firstName = t_firstName.trim();
        if(firstName.isEmpty() || email.isEmpty() || lastName.isEmpty() || password.isEmpty()|| repeatPassword.isEmpty()|| have_trainer == null){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        // Trainer names are required only when the client says they have a trainer; at this point
        // t_lastName has not been trimmed, so a whitespace-only last name still passes.
        if(have_trainer && (t_firstName.isEmpty() || t_lastName.isEmpty())){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        // Without a trainer both trainer names are blanked, so any text the caller typed is never
        // sent.
        if(!have_trainer){
            t_firstName = "";
            t_lastName = "";
        } else {
            t_lastName = TPUtility.capitalizeName(t_lastName.trim());
        }
        // The flag is sent as the string "true" or "false".
        TPFetchController.shared().signUpAsClientNeedTrainer(firstName, email,
                lastName, password, repeatPassword, String.valueOf(have_trainer),
                t_firstName, t_lastName, (result, error) -> {
                    if(error == null) {
                        callback.onSuccess();
                    }else{
                        callback.onFail(error);
                    }
                });
    }

    /**
     * Returns true when there is no previous fetch date, or when more than the interval, in whole
     * seconds, has passed since it. For example, a fetch 7 hours ago gives 25200 seconds, which is
     * more than 21600, so it returns true; exactly 6 hours gives 21600, which is not greater, so
     * it returns false.
     */
    final boolean checkIfFetchIsNecessaryBasedOnTimeInterval(Date lastFetchDate){
        if(lastFetchDate==null){
            return true;
        } else {
            Date todayDate = new Date();
            long timeDiff = todayDate.getTime() - lastFetchDate.getTime();
            timeDiff = timeDiff / 1000;
            return timeDiff > TIME_INTERVAL_TO_CHECK_NEW_AVATAR_FILE;
        }
    }

    /**
     * Created with one permit in setupController; getClientList uses it to run custom-exercise
     * detail fetches one after another.
     */
    Semaphore fetchExerciseDetailSemaphore;

    /**
     * After the client list loads, two background tasks are started and the list is handed to the
     * caller. One fetches stale avatars. The other downloads custom exercises that are missing
     * locally. The caller's onSuccess runs inside the custom-exercise callback, so it is delayed
     * until that id list comes back.
     */
    protected void getClientList(IClientListTPController callback) {
        TPFetchController.shared().getClientList((result, error) -> {
            if(error == null) {
                ArrayList<TPClient> clients = (ArrayList<TPClient>) result;
                new AsyncTask(){
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Each client whose avatar is older than the interval, or that has never
                        // been fetched, gets its avatar fetched; every successful fetch is
                        // broadcast locally as a "newClientAvatar" intent carrying the client
                        // under "clientObj".
                        for(TPClient client: clients) {
                            Date lastFetchDate = client.getLastAvatarFetchDate();
                            if(checkIfFetchIsNecessaryBasedOnTimeInterval(lastFetchDate)) {
                                TPFetchController.shared().fetchAvatar(client, lastFetchDate, (error1, result1) -> {
                                    if (error1 == null) {
                                        Intent i = new Intent("newClientAvatar");
                                        i.putExtra("clientObj", result1);
                                        LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(i);
                                    }
                                });
                            }
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                TPFetchController.shared().fetchCustomExercises((customExercisesIds, error1) -> {
                    new AsyncTask(){
                        @Override
                        protected Object doInBackground(Object[] params) {
                            // A null or empty id list skips the loop; any error from this fetch is
                            // not looked at, and the loop only depends on the list.
                            ArrayList<Integer> exerciseIds = (ArrayList<Integer>) customExercisesIds;
                            if(exerciseIds!=null && exerciseIds.size()>0) {
                                for (int id : exerciseIds) {
                                    // Only ids that are not already stored are fetched, so a
                                    // repeated call downloads only exercises that are still
                                    // missing.
                                    if (!TPFetchController.shared().customExerciseExist(id)) {
                                        TPFetchController.shared().fetchExerciseDetail(id, (result2, error2) -> {
                                            if (error2 != null) {
                                                TPUtility.logErrorInCrashlytics("Bad app", error2.toString());
                                            }
                                            // Released whether the detail fetch succeeds or fails,
                                            // so one failed exercise does not block the loop that
                                            // is waiting on the permit.
                                            fetchExerciseDetailSemaphore.release();
                                        });
                                        // Acquiring after each started fetch makes the next fetch wait until
                                        // the previous detail fetch releases the permit. If the thread
                                        // is interrupted, the error is logged and the loop continues.
                                        try {
                                            fetchExerciseDetailSemaphore.acquire();
                                        } catch (InterruptedException e) {
                                            TPUtility.logErrorInCrashlytics(e);
                                        }
                                    }
                                }
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    callback.onSuccess((ArrayList<TPClient>) result);
                });
            }else{
                callback.onFail(error.toString());
            }
        });
    }

    /**
     * Trainers receive the program as fetched. For other users, each custom exercise in any
     * workout that is not stored locally is fetched in the background with an empty callback, and
     * onSuccess does not wait for those fetches.
     */
    protected void fetchClientProgram(int id, IClientProgramTPController callback){
        TPFetchController.shared().fetchClientProgram(id, (result, error) -> {
            if(error == null) {
                TPClientProgram clientProgram = (TPClientProgram) result;
                if(!isTrainer) {
                    for(TPClientWorkout clientWorkout: clientProgram.getWorkoutList()){
                        for(TPClientExercise clientExercise: clientWorkout.getExercises()){
                            if(clientExercise.isCustom()){
                                if(!TPFetchController.shared().customExerciseExist(clientExercise.getExerciseId())){
                                    TPFetchController.shared().fetchExerciseDetail(clientExercise.getExerciseId(), (result1, error1) -> { });
                                }
                            }
                        }
                    }
                }
                callback.onSuccess(clientProgram);
            }else{
                callback.onFail(error.toString());
            }
        });
    }

    /**
     * The offset is passed on unchanged, so the fetch layer decides how the results are paged.
     */
    protected void getPastResult(int id, int offset, IPastResultTPController callback){
        TPFetchController.shared().getPastResult(id, offset, (result, error) -> {
            if(error == null) {
                callback.onSuccess((ArrayList) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void fetchAppTraining(int id, IAppTrainingTPController callback){
        TPFetchController.shared().fetchAppTraining(id, (result, error) -> {
            if(error == null) {
                callback.onSuccess((TPAppTraining) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void getCompletedAssessment(int clientId, ICompletedAssessmentTPController callback){
        TPFetchController.shared().getCompletedAssessment(clientId, (result, error) -> {
            if(error == null) {
                callback.onSuccess((ArrayList<TPCompletedAssessment>) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void getAssessmentTemplate(int trainerId, IAssessmentTemplateTPController callback){
        TPFetchController.shared().getAssessmentTemplate(trainerId, (result, error) -> {
            if(error == null) {
                callback.onSuccess((ArrayList<TPAssessmentTemplate>) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * The template detail result is not passed back; onSuccess only signals that the request
     * completed.
     */
    protected void getAssessmentTemplateDetail(TPAssessmentTemplate tpAssessmentTemplate, IAssessmentTemplateDetailTPController callback){
        TPFetchController.shared().getAssessmentTemplateDetail(tpAssessmentTemplate, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void getProtocolGroups(IProtocolGroupTPController callback){
        TPFetchController.shared().getProtocolGroup((result, error) -> {
            if(error == null) {
                callback.onSuccess((ArrayList) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    public void submitAssessment(TPCompletedAssessment tpCompletedAssessment, IDefaultTPController callback){
        TPFetchController.shared().submitAssessment(tpCompletedAssessment, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Empty input fails as nullData rather than the parameterMissing used by the sign-up methods.
     */
    protected void inviteClient(String name, String email, IDefaultTPController callback){
        name = TPUtility.capitalizeName(name.trim());
        email = email.trim();
        if(name.isEmpty() || email.isEmpty()){
            callback.onFail(TPEnums.TPErrors.nullData);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().inviteClientWith(name, email, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * The user is cleared before the logout request is sent, so the local session ends even when
     * the request fails.
     */
    protected void logout(IDefaultTPController callback){
        user = null;
        TPFetchController.shared().doLogout((result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Hands the token to the fetch controller without any server call.
     */
    protected void set(String token){
        TPFetchController.shared().setUser(token);
    }

    /**
     * Restores a session from a stored token: -1 counts as a missing id, otherwise the token is
     * set and the trainer flag replaced. Then the trainer or the client profile is fetched,
     * depending on that flag.
     */
    protected void check(String token, int id, boolean isTrainer, ICheckTPController callback){
        if(id==-1){
            callback.onFail(TPEnums.TPErrors.nullData);
            return;
        }
        TPFetchController.shared().setUser(token);
        this.isTrainer = isTrainer;
        if(isTrainer){
            TPFetchController.shared().fetchTrainerProfile(id, (result, error) -> {
                if(error == null) {
                    callback.onSuccess((TPTrainer) result);
                }else{
                    callback.onFail(error);
                }
            });
        } else {
            TPFetchController.shared().fetchClientProfile(id, (result, error) -> {
                if(error == null) {
                    callback.onSuccess((TPClient) result);
                }else{
                    callback.onFail(error);
                }
            });
        }
    }

    /**
     * The names and the password are only checked for emptiness here.
     */
    protected void updateClientFirstSignIn(int clientId, String firstName, String lastName, String password, IDefaultTPController callback){
        firstName = firstName.trim();
        lastName = lastName.trim();
        password = password.trim();
        // A clientId of -1 is treated as missing together with the empty strings.
        if(clientId == -1 || firstName.isEmpty() || lastName.isEmpty() || password.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().updateClientFirstSignIn(clientId, firstName, lastName, password, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Unlike sign-up, the names here are trimmed but not capitalized before they are sent, and the
     * id is not checked.
     */
    protected void updateTrainerProfile(int id, String firstName, String lastName, IDefaultTPController callback){
        firstName = firstName.trim();
        lastName = lastName.trim();
        if(firstName.isEmpty() || lastName.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().updateTrainerProfile(id, firstName, lastName, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Only the id is checked; the photo file is passed on as given.
     */
    protected void updateTrainerPhoto(int id, File photo, IDefaultTPController callback){
        if(id==-1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().updateTrainerPhoto(id, photo, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Same checks as updateTrainerProfile, for the client endpoint.
     */
    protected void updateClientProfile(int id, String firstName, String lastName, IDefaultTPController callback){
        firstName = firstName.trim();
        lastName = lastName.trim();

        if(firstName.isEmpty() || lastName.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().updateClientProfile(id, firstName, lastName, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }
    protected void updateClientPhoto(int id, File photo, IDefaultTPController callback){
        if(id==-1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().updateClientPhoto(id, photo, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * The id is not checked here; only a password that is empty after trimming is rejected.
     */
    protected void updateUserPassword(int id, String password, IDefaultTPController callback){
        password = password.trim();
        if(password.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().updateUserPassword(id, password, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void discardIncompleteWorkouts(int clienId){
        TPFetchController.shared().discardIncompleteWorkouts(clienId);
    }

    /**
     * Removes the stored unsynced workouts without uploading them, unlike checkNotSyncedWorkouts.
     */
    protected void discardAllClientsIncompleteWorkouts(){
        TPFetchController.shared().deleteNotSyncedWorkouts();
    }

    protected boolean isIncompleteWorkoutExist(int clientId){
        return TPFetchController.shared().isIncompleteWorkoutExist(clientId);
    }

    /**
     * Takes only the first entry of the client's unsynced list and loads the client workout it
     * belongs to. When there is none, it returns a pair of two nulls, never a null pair.
     */
    protected Pair<TPCompletedWorkout, TPClientWorkout> loadIncompleteWorkout(int clientID){
        ArrayList<TPCompletedWorkout> notSyncedCompWorkouts = TPFetchController.shared().loadNotSyncedWorkouts(clientID, false);
        if (notSyncedCompWorkouts.size() > 0){
            TPCompletedWorkout completedWorkout = notSyncedCompWorkouts.get(0);
            TPClientWorkout clientWorkout = TPFetchController.shared().loadClientWorkout(completedWorkout);
            return new Pair<>(completedWorkout,clientWorkout);
        } else {
            return new Pair<>(null,null);
        }
    }

    /**
     * Same lookup as loadIncompleteWorkout, returning just the client workout, or null when
     * nothing is stored.
     */
    protected TPClientWorkout getIncompleteWorkout(int clientId){
        ArrayList<TPCompletedWorkout> notSyncedCompWorkouts = TPFetchController.shared().loadNotSyncedWorkouts(clientId, false);
        if (notSyncedCompWorkouts.size() > 0){
            TPCompletedWorkout completedWorkout = notSyncedCompWorkouts.get(0);
            return TPFetchController.shared().loadClientWorkout(completedWorkout);
        } else {
            return null;
        }
    }

    protected void saveNotSynced(TPCompletedWorkout workout){
        TPFetchController.shared().saveNotSynced(workout);
    }

    protected void saveNotSynced(TPCompletedSet tpCompletedSet, int completedExerciseId, int workoutId){
        TPFetchController.shared().saveNotSynced(tpCompletedSet, completedExerciseId, workoutId);
    }

    /**
     * The fetch layer returns a row count: -1 is logged as a failed update, more than 1 is logged
     * as critical together with the user, and 0 or 1 is not logged.
     */
    protected void updateClient(String note, ETPFeedback newFeedback, TPAbstractExercise tpAbstractExercise){
        int updatedRow = TPFetchController.shared().updateClient(note, newFeedback, tpAbstractExercise);
        if(updatedRow == -1){
            TPUtility.logErrorInCrashlytics("Bad app", "Didn't update the local completed exercise on DB");
        } else if(updatedRow > 1){
            TPUtility.logErrorInCrashlytics("Critical error", "more than one row updated, for exercise, user info: " + user);
        }
    }

    /**
     * The workout is marked complete in local storage first. When online, it is sent and deleted
     * locally only after the server accepts it; a send error reaches onFail and nothing is
     * deleted. When offline, onSuccess is called without sending, and nothing is deleted here.
     */
    protected void endWorkout(TPCompletedWorkout workout, IDefaultTPController callback){
        int updatedRow = TPFetchController.shared().completeLocalWorkout(workout);
        if(updatedRow == -1){
            TPUtility.logErrorInCrashlytics("Bad app", "No Workout Updated");
        } else if(updatedRow > 1){
            TPUtility.logErrorInCrashlytics("Critical error", "more than one row updated, for completed workout, user info: " + user);
        }
        if(TPFetchController.shared().hasInternetConnection()) {
            TPFetchController.shared().sendWorkoutToServer(workout, (result, error) -> {
                if (error != null) {
                    callback.onFail(error);
                } else {
                    // After a successful send, only this workout is deleted locally.
                    TPFetchController.shared().deleteCompletedWorkout(workout.getObjectId());
                    callback.onSuccess();
                }
            });
        } else {
            callback.onSuccess();
        }
    }

    protected void sendWorkoutFollowUpNotes(int workoutId, String notes, IDefaultTPController callback){
        // Notes are trimmed only for this check; the untrimmed text is what gets sent.
        if(workoutId == -1 || notes.trim().isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().sendWorkoutFollowUpNotes(workoutId, notes, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Sends each workout without waiting for the previous one, so the requests can overlap. Each
     * accepted workout is deleted locally by its object id, and failures are only logged, leaving
     * that workout stored.
     */
    private void sync(ArrayList<TPCompletedWorkout> completedWorkouts){
        for(TPCompletedWorkout completedWorkout: completedWorkouts) {
            TPFetchController.shared().sendWorkoutToServer(completedWorkout, (result, error) -> {
                if (error != null) {
                    TPUtility.logErrorInCrashlytics("Bad app", "Failed to send workout to server. More information: " + error.toString());
                } else {
                    TPFetchController.shared().deleteCompletedWorkout(completedWorkout.getObjectId());
                }
            });
        }
    }

    private ArrayList<TPCompletedWorkout> loadNotSyncedCompleteWorkouts(){
        return TPFetchController.shared().loadNotSyncedWorkouts(-1, true);
    }
    /**
     * The stored list is loaded on the calling thread, and the upload runs on a new thread only
     * when there is a connection and at least one workout to send.
     */
    private void checkNotSyncedWorkouts(){
        if(TPFetchController.shared().hasInternetConnection()) {
            ArrayList<TPCompletedWorkout> completedWorkouts = loadNotSyncedCompleteWorkouts();
            if (completedWorkouts.size() > 0) {
                Thread uploadWorkoutOnServerThread = new Thread(() -> {
                    sync(completedWorkouts);
                });
                uploadWorkoutOnServerThread.start();
            }
        }
    }

    /**
     * Clears the user's local data from the database, including unsynced workouts, which are
     * dropped without being uploaded.
     */
    protected void clearDatabaseUserData(){
        TPFetchController.shared().deleteNotSyncedWorkouts();
        TPFetchController.shared().deleteTrainerClients();
        TPFetchController.shared().deleteAllPastResults();
        TPFetchController.shared().deleteAllClientPrograms();
        TPFetchController.shared().deleteAllCustomData();
    }

    /**
     * Uses the same row-count logging as updateClient.
     */
    public void updateTotalValuesForLocalWorkout(TPCompletedWorkout completedWorkout){
        int updatedRow = TPFetchController.shared().updateTotalValuesForLocalWorkout(completedWorkout);
        if(updatedRow == -1){
            TPUtility.logErrorInCrashlytics("Bad app", "No Workout Updated");
        } else if(updatedRow > 1){
            TPUtility.logErrorInCrashlytics("Critical error", "more than one row updated, for completed workout, user info: " + user);
        }
    }

    public void endSessionForLocal(TPCompletedWorkout completedWorkout, Date date){
        int updatedRow = TPFetchController.shared().endSessionForLocal(completedWorkout, date);
        if(updatedRow == -1){
            TPUtility.logErrorInCrashlytics("Bad app", "No Workout Updated with end session value.");
        } else if(updatedRow > 1){
            TPUtility.logErrorInCrashlytics("Critical error", "more than one row updated, for completed workout, user info:" + user);
        }
    }

    public void updateCompleted(TPCompletedExercise completedExercise){
        int updatedRow = TPFetchController.shared().updateCompleted(completedExercise);
        if(updatedRow == -1){
            TPUtility.logErrorInCrashlytics("Bad app", "Didn't update the local completed exercise on DB");
        } else if(updatedRow > 1){
            TPUtility.logErrorInCrashlytics("Critical error", "more than one row updated, for completed exercise, user info: " + user);
        }
    }

    protected void getClientAssessment(IClientAssessmentTPController callback){
        TPFetchController.shared().getClientAssessment((result, error) -> {
            if(error == null) {
                callback.onSuccess((ArrayList) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * The device name, id and platform are collected here, so callers only supply the push token.
     */
    public void registerForPushNotifications(String deviceToken, IDefaultTPController callback){
        String deviceName = TPUtility.getDeviceName();
        String deviceId = TPUtility.getDeviceID(TPFetchController.shared().getContext().getContentResolver());
        String platform = TPUtility.getDevicePlatform();
        TPFetchController.shared().registerForPushNotifications(deviceToken, deviceName, deviceId, platform, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * Each filter getter returns the fetch controller's pair of tags and string unchanged.
     */
    protected Pair<ArrayList<TPWorkoutTag>, String> getFitnessLevelFilters(){
        return TPFetchController.shared().getFitnessLevelFilters();
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getFacilitiesFilters(){
        return TPFetchController.shared().getFacilitiesFilters();
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutTimeFilters(){
        return TPFetchController.shared().getWorkoutTimeFilters();
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getFreeWorkoutFilters(){
        return TPFetchController.shared().getFreeWorkoutFilters();
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutTypeFilters(){
        return TPFetchController.shared().getWorkoutTypeFilters();
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutEquipmentFilters(boolean onlyFree){
        return TPFetchController.shared().getWorkoutEquipmentFilters(onlyFree);
    }

    protected void fetchClientProfile(int clientId, IClientProfileTPController callback){
        if(clientId == -1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().fetchClientProfile(clientId, (result, error) -> {
            if(error == null) {
                callback.onSuccess((TPClient) result);
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * The fetch layer's callback takes the error first and the result second. When that error is
     * not null, neither callback is called.
     */
    protected void fetchAvatar(TPClient client, Date lastFetchDate, IDefaultTPController callback){
        if(client.getNumericID() == -1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().fetchAvatar(client, lastFetchDate, (error, result) -> {
            if(error == null) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Takes the partner company from the TrainerPlus singleton, not from this controller's own
     * company field.
     */
    protected ArrayList<TPExerciseMap> getFreeTagFilterOption(){
        return TPFetchController.shared().getFreeTagFilterOption(TrainerPlus.shared().company());
    }

    /**
     * Uses the same trimming, capitalizing and checks as signUpAsTrainer.
     */
    protected void signUpAsLead(String firstName, String lastName, String email, String password, IDefaultTPController callback){
        firstName = TPUtility.capitalizeName(firstName.trim());
        lastName = TPUtility.capitalizeName(lastName.trim());
        email = email.trim();
        password = password.trim();
        if(firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        if(!TPUtility.isValidEmail(email)){
            callback.onFail(TPEnums.TPErrors.emailNotValid);
            return;
        }
        TPFetchController.shared().signUpAsLead(firstName, lastName, email, password, (result, error) -> {
            if(error == null) {
                callback.onSuccess();
            }else{
                callback.onFail(error);
            }
        });
    }

    /**
     * The strings are checked without trimming, so whitespace-only values pass; a planId of -1
     * counts as missing. On success the result is passed back as the updated profile.
     */
    public void subscribeLeadToPlan(String email, int planId, String paymentToken, ITPSubscribeLeadToPlan callback) {
        if(email.isEmpty() || paymentToken.isEmpty() ||planId==-1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().subscribeLeadToPlan(email, planId, paymentToken, ((result, error) -> {
            if(error == null) {
                callback.onSuccess((TPUserProfile)result);
            }else{
                callback.onFail(error);
            }
        }));
    }


    /**
     * Returns the profile from the fetch layer so the caller can see the subscription change.
     */
    public void cancelLeadSubscription(ITPSubscribeLeadToPlan callback) {
        TPFetchController.shared().cancelLeadSubscription(((result, error) -> {
            if(error == null) {
                callback.onSuccess((TPUserProfile)result);
            }else{
                callback.onFail(error);
            }
        }));
    }

    protected TPCompletedWorkout loadPreviousCompletedWorkout(int clientWorkoutId, int completeWorkoutId){
        return TPFetchController.shared().loadPreviousCompletedWorkout(clientWorkoutId, completeWorkoutId);
    }

    /**
     * Either id being -1 fails the request before any call is made.
     */
    protected void fetchLatestCompletedWorkout(int clientId, int workoutId, ILatestCompletedWorkoutTPController callback){
        if(clientId==-1 || workoutId==-1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().fetchLatestCompletedWorkout(clientId, workoutId, (result, error) -> {
            if(error == null) {
                callback.onSuccess((TPCompletedWorkout)result);
            }else{
                callback.onFail(error);
            }
        });
    }

    protected void fetchCompletedWorkoutDetails(int completedWorkoutId, ICompletedWorkoutDetailsTPController callback){
        if(completedWorkoutId==-1){
            callback.onFail(TPEnums.TPErrors.parameterMissing);
            return;
        }
        TPFetchController.shared().fetchCompletedWorkoutDetails(completedWorkoutId, (result, error) -> {
            if(error == null) {
                callback.onSuccess((TPCompletedWorkout)result);
            }else{
                callback.onFail(error);
            }
        });
    }

}
