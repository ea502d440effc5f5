package us.jalrinor.library.core;
import android.graphics.Bitmap;
import android.util.Pair;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.core.fetch.delegate.IGifFetch;
import us.jalrinor.library.core.fetch.delegate.ITPConnectionPostFavourite;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPClientExercise;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.utility.TPCrashlytics;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

class TPFetchController {

    private File mediaJpegStorageDir;
    private File mediaGifStorageDir;
    private File customJpegStorageDir;
    private File customGifStorageDir;
    private File clientAvatarStorageDir;

    private RequestQueue requestQueue;

    private TPConnection connection;
    TPExerciseDatabase exerciseDatabase;
    private TPSharedPreferencesController tpSharedPreferencesController;

    protected void deleteRequestWorkout(int requestWorkoutId) {
        exerciseDatabase.deleteRequestWorkoutFromTable(requestWorkoutId);
    }

    protected String fetchMediaJpegStorageDir() {
        return mediaJpegStorageDir.getPath();
    }

    protected String fetchMediaGifStorageDir() {
        return mediaGifStorageDir.getPath();
    }

    protected String fetchCustomJpegStorageDir() {
        return customJpegStorageDir.getPath();
    }

    protected String fetchCustomGifStorageDir() {
        return customGifStorageDir.getPath();
    }

    protected String fetchClientsAvatarStorageDir() {
        return clientAvatarStorageDir.getPath();
    }

    protected void postRequestWorkout(final TPUserInfo user,
                                      final ArrayList<Integer> requestExerciseIdList,
                                      final ITPFetchController callback) {
        requestQueue.add(connection.sendRequestWorkout(
                TrainerPlus.shared().company().getValue(),
                user,
                new JSONArray(requestExerciseIdList),
                new ITPConnection() {
                    @Override
                    public void getResult(JSONObject response) {
                        // The pending request tables are cleared only after the server answered,
                        // so a failed post leaves them in place for a later attempt.
                        exerciseDatabase.clearWorkoutRequestTables();
                        callback.onComplete(response, null);
                    }

                    @Override
                    public void errorOccurred(Object error) {
                        HashMap<TPCrashlytics.CrashLyticsParameters, Object> params =
                                new HashMap<>();

                        params.put(TPCrashlytics.CrashLyticsParameters.userFirstName, user.getFirstName());
                        params.put(TPCrashlytics.CrashLyticsParameters.userLastName, user.getLastName());
                        params.put(TPCrashlytics.CrashLyticsParameters.userEmail, user.getEmail());
                        params.put(TPCrashlytics.CrashLyticsParameters.userTrainerEmail, user.getTrainerEmail());
                        params.put(TPCrashlytics.CrashLyticsParameters.requestIds,
                                requestExerciseIdList.toString());

                        TPUtility.logErrorInCrashlytics("TPFetchController Class",
                                "Error: occurred when posting requested exercises",
                                params);

                        //Logic to parse the possible errors:
                        TPEnums.TPErrors errorToReturn;
                        if (error instanceof String) {
                            errorToReturn = parseGenericError((String) error);
                        } else if (error instanceof TPEnums.TPErrors) {
                            errorToReturn = (TPEnums.TPErrors) error;
                        } else if (error instanceof VolleyError) {
                            VolleyError e = (VolleyError) error;
                            if (e.networkResponse != null &&
                                    e.networkResponse.data != null) {

                                // A 500 response is not parsed; it is logged and mapped to
                                // unknown.
                                if (e.networkResponse.statusCode != 500) {
                                    String responseBodyMessage = new String(e.networkResponse.data);
                                    try {
                                        JSONObject response = new JSONObject(responseBodyMessage);
                                        // The body is expected as JSON with an integer errorCode
                                        // and an optional errorMsg; without errorMsg the text
                                        // defaults to "Unknown Error Message".
                                        if (response.has("errorCode")) {
                                            int errorCode = response.getInt("errorCode");
                                            String errorMessage = "Unknown Error Message";
                                            if (response.has("errorMsg")) {
                                                errorMessage = response.getString("errorMsg").trim();
                                            }

                                            switch (errorCode) {
                                                case 1: // parameter Missing
                                                    errorToReturn = TPEnums.TPErrors.parameterMissing;
                                                    break;
                                                case 2: // email not valid
                                                    // In this call errorCode 2 becomes genericError
                                                    // carrying the server text, while parseVolleyError
                                                    // maps the same code to emailNotValid.
                                                    errorToReturn = TPEnums.TPErrors.genericError;
                                                    errorToReturn.setErrorMessage(errorMessage);
                                                    break;
                                                case 98: // company Id Wrong
                                                    errorToReturn = TPEnums.TPErrors.companyIdWrong;
                                                    break;
                                                default:
                                                    errorToReturn = TPEnums.TPErrors.genericError;
                                                    // Unmapped codes keep the number in the message, for
                                                    // example errorCode 7 with errorMsg "x" gives "[7]
                                                    // x".
                                                    String fullErrorMessage = "[" + errorCode + "] " + errorMessage;
                                                    errorToReturn.setErrorMessage(fullErrorMessage);
                                                    break;
                                            }

                                        } else // Missing errorCode !
                                        {
                                            TPUtility.logErrorInCrashlytics("Bad app",
                                                    "[errorCode] is missing in JSON.\n" +
                                                            response.toString());
                                            errorToReturn = TPEnums.TPErrors.unknown;
                                        }
                                    } catch (JSONException convertException) {
                                        errorToReturn = TPEnums.TPErrors.genericError;
                                        errorToReturn.setErrorMessage(responseBodyMessage);
                                    } catch (Exception otherException) {
                                        TPUtility.logErrorInCrashlytics(otherException);
                                        errorToReturn = TPEnums.TPErrors.unknown;
                                        errorToReturn.setUnknownException(otherException);
                                    }
                                } else { // Error code == 500
                                    TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                                    errorToReturn = TPEnums.TPErrors.unknown;
                                }
                            } else { // networkResponse or its data is null
                                // No response or no body, such as a timeout or no connection,
                                // gives unknown.
                                errorToReturn = logEmptyNetworkResponse();
                            }
                        } else { // object error is not String, TPErrors or VolleyError
                            // Any error object other than a String, TPErrors or VolleyError gives
                            // unknown.
                            errorToReturn = logInvalidErrorObject();
                        }
                        callback.onComplete(null, errorToReturn);
                    }
                }));
        // The request queue is started after every add, so the request runs even if the queue had
        // not been started before.
        requestQueue.start();
    }

    protected void postFavourite(final ArrayList<Integer> favoriteExerciseIdLists,
                                 final ITPFetchController callback) {
        requestQueue.add(connection.addFavoriteExerciseToServer(
                TrainerPlus.shared().company().getValue(),
                new JSONArray(favoriteExerciseIdLists),
                new ITPConnectionPostFavourite() {
                    @Override
                    public void success() {
                        // Favourites are marked as synced only after the server confirms, so a
                        // failure keeps them for the next post.
                        exerciseDatabase.updateFavoriteExerciseTableSyncStatus();
                        callback.onComplete(null, null);
                    }

                    @Override
                    public void failure(String errorMessage) {
                        HashMap<TPCrashlytics.CrashLyticsParameters, Object> params = new HashMap<>();
                        params.put(TPCrashlytics.CrashLyticsParameters.favouriteIds,
                                favoriteExerciseIdLists.toString());

                        TPUtility.logErrorInCrashlytics("TPFetchController Class",
                                "Error: " + errorMessage + "occurred when posting favourite exercises",
                                params);
                        // Every favourite failure is reported as genericError with the text given
                        // by the connection.
                        TPEnums.TPErrors errorToReturn = TPEnums.TPErrors.genericError;
                        errorToReturn.setErrorMessage(errorMessage);
                        callback.onComplete(null, errorToReturn);
                    }
                }));

        requestQueue.start();
    }

    protected ArrayList<Pair<Integer, Boolean>> getFavouriteExerciseIdList() {
        return exerciseDatabase.queryFavoriteExerciseTable();
    }

    protected ArrayList<Integer> getRequestWorkoutExerciseIdList() {
        return exerciseDatabase.queryWorkoutRequestExerciseTable();
    }

    protected ArrayList<Pair<Integer, Boolean>> getNotSyncedFavouriteExerciseIdList() {
        // true limits the result to favourites not yet synced with the server.
        return exerciseDatabase.queryFavoriteExerciseTable(true);
    }

    protected ArrayList<Pair<Integer, Boolean>> getFavouriteWorkoutIdList() {
        return exerciseDatabase.queryFavoriteWorkoutTable();
    }

    protected ArrayList<Integer> getRequestWorkoutIdList() {
        return exerciseDatabase.queryRequestWorkoutTable();
    }

    protected ArrayList<Pair<Integer, Boolean>> getNotSyncedFavouriteWorkoutIdList() {
        // true limits the result to favourite workouts not yet synced with the server.
        return exerciseDatabase.queryFavoriteWorkoutTable(true);
    }

    protected String getActualScreen() {
        return tpSharedPreferencesController.getActualScreen();
    }

    protected void setActualScreen(String actualScreen) {
        tpSharedPreferencesController.setActualScreen(actualScreen);
    }

    protected void saveUserInfo(TPUserInfo userInfo) {
        tpSharedPreferencesController.saveUserInfo(userInfo);
    }

    protected Boolean isOnceRun() {
        return tpSharedPreferencesController.isOnceRun();
    }

    protected void setOnceRun(Boolean onceRun) {
        tpSharedPreferencesController.setOnceRun(onceRun);
    }

    protected void setTermsOfServiceScreenAsShown(Boolean termsOfServiceAsShown) {
        tpSharedPreferencesController.setTermsOfServiceScreenAsShown(termsOfServiceAsShown);
    }

    protected Boolean isTermsOfServiceScreenShown() {
        return tpSharedPreferencesController.isTermsOfServiceScreenShown();
    }

    protected void setDeviceRegisteredForNotification(Boolean deviceRegisteredForNotification) {
        tpSharedPreferencesController.setDeviceRegisteredForNotification(deviceRegisteredForNotification);
    }

    protected Boolean isDeviceRegisteredForNotification() {
        return tpSharedPreferencesController.isDeviceRegisteredForNotification();
    }

    protected TPUserInfo getUserInfo() {
        return tpSharedPreferencesController.getUserInfo();
    }

    private void checkDirectory(File storageDirectory) {
        // mkdirs() is only tried when the directory is missing; a failure is logged and not
        // thrown, so later writes into it may fail.
        if ((!storageDirectory.exists()) && (!storageDirectory.mkdirs())) {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", "File Absent");
        }
    }

    /**
     * Wraps a plain error text as genericError carrying that text.
     */
    private TPEnums.TPErrors parseGenericError(String message) {
        TPEnums.TPErrors errorToReturn = TPEnums.TPErrors.genericError;
        errorToReturn.setErrorMessage(message);
        return errorToReturn;
    }

    /**
     * Turns a Volley error into a TPErrors value: 500 and missing bodies give unknown, JSON bodies
     * are mapped by errorCode, other bodies become a genericError message.
     */
    final TPEnums.TPErrors parseVolleyError(VolleyError error) {
        TPEnums.TPErrors errorToReturn;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            if (error.networkResponse.statusCode != 500) {
                String responseBodyMessage = new String(error.networkResponse.data);
                try {
                    JSONObject response = new JSONObject(responseBodyMessage);
                    if (response.has("errorCode")) {
                        int errorCode = response.getInt("errorCode");
                        String errorMessage = "Unknown Error Message";
                        if (response.has("errorMsg")) {
                            errorMessage = response.getString("errorMsg").trim();
                        }

                        switch (errorCode) {
                            case 1: // parameter Missing
                                errorToReturn = TPEnums.TPErrors.parameterMissing;
                                break;
                            case 2: // email not valid
                                errorToReturn = TPEnums.TPErrors.emailNotValid;
                                break;
                            // Codes 3 and 4 are mapped only here; in postRequestWorkout they fall
                            // to the default branch.
                            case 3:
                                errorToReturn = TPEnums.TPErrors.clientIsInactive;
                                break;
                            case 4:
                                errorToReturn = TPEnums.TPErrors.genericError;
                                errorToReturn.setErrorMessage(errorMessage);
                                break;
                            case 98: // company Id Wrong
                                errorToReturn = TPEnums.TPErrors.companyIdWrong;
                                break;
                            default:
                                errorToReturn = TPEnums.TPErrors.genericError;
                                String fullErrorMessage = "[" + errorCode + "] " + errorMessage;
                                errorToReturn.setErrorMessage(fullErrorMessage);
                                break;
                        }

                    } else // Missing errorCode !
                    {
                        TPUtility.logErrorInCrashlytics("Bad app",
                                "[errorCode] is missing in JSON.\n" +
                                        response.toString());
                        errorToReturn = TPEnums.TPErrors.unknown;
                    }
                } catch (JSONException convertException) {
                    // Unlike postRequestWorkout, a body that is not JSON is also logged here
                    // before being returned as the message.
                    TPUtility.logErrorInCrashlytics("Bad app",
                            "Unable to convert String to JSON\n" +
                                    "String: " + responseBodyMessage);
                    errorToReturn = TPEnums.TPErrors.genericError;
                    errorToReturn.setErrorMessage(responseBodyMessage);
                } catch (Exception otherException) {
                    TPUtility.logErrorInCrashlytics(otherException);
                    errorToReturn = TPEnums.TPErrors.unknown;
                    errorToReturn.setUnknownException(otherException);
                }
            } else { // Error 500
                TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                errorToReturn = TPEnums.TPErrors.unknown;
            }
        } else { // networkResponse or its data is null
            errorToReturn = logEmptyNetworkResponse();
        }
        return errorToReturn;
    }

    /**
     * Deletes only the direct children of a directory; a path that is a plain file is deleted
     * itself, and a missing path is only logged.
     */
    private void emptyDirectory(File directoryFile) {
        if (directoryFile.isDirectory()) {
            String[] children = directoryFile.list();
            for (String child : children) {
                new File(directoryFile, child).delete();
            }
        } else if (directoryFile.isFile()) {
            directoryFile.delete();
        } else {
            TPUtility.logErrorInCrashlytics("TPFetchController Class",
                    "directoryFile is not a directory.");
        }
    }

    /**
     * Downloads the jpeg image of the exercise and stores it locally. Custom exercises and retries
     * use the custom image endpoint, other exercises the default one. When no file is found, the
     * download is retried once with the custom image endpoint.
     */
    protected void fetchImageJpeg(final TPAbstractExercise exercise,
                                  final Date currentDate,
                                  final IFetchImageTPExerciseController callback,
                                  final boolean isRetry) {
        final HashMap<TPCrashlytics.CrashLyticsParameters, Object> parameters = new HashMap<>();
        parameters.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());

        if (hasInternetConnection()) {

            TPConnection.EndPoints endPoints;
            // Retries always use the custom endpoint, whatever isCustom() says, so a non-custom
            // exercise whose default image is not found is looked up once more among custom
            // images.
            if (isRetry) {
                endPoints = TPConnection.EndPoints.customMobileImage;
            } else if (exercise.isCustom()) {
                endPoints = TPConnection.EndPoints.customMobileImage;
            } else {
                endPoints = TPConnection.EndPoints.mobileImage;
            }

            requestQueue.add(connection.fetchJpegImage(endPoints, exercise, currentDate,
                    new ITPConnectionFetchJpegImage() {
                        @Override
                        public void getResult(Bitmap image) {
                            if (image.getByteCount() > 0) {
                                //Save the new file image:
                                String localDirectoryPath = "";
                                // This branch must mirror the endpoint choice above: the file is
                                // written into the directory that matches the endpoint it was
                                // fetched from, so a retried download lands in the custom
                                // directory.
                                if (isRetry) {
                                    localDirectoryPath = customJpegStorageDir.getPath();
                                } else if (exercise.isCustom()) {
                                    localDirectoryPath = customJpegStorageDir.getPath();
                                } else {
                                    localDirectoryPath = mediaJpegStorageDir.getPath();
                                }
                                File file = new File(localDirectoryPath
                                        + File.separator
                                        + exercise.getImageName() + ".jpg");
                                try {
                                    FileOutputStream fos = new FileOutputStream(file);
                                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.close();
                                    // The file time is set after the stream is closed, so it
                                    // reflects when the download finished.
                                    file.setLastModified(new Date().getTime());

                                    // -1 means getExerciseId did not recognise the exercise type,
                                    // and then no database row is touched.
                                    int exerciseId = getExerciseId(exercise);
                                    if (exerciseId != -1) {
                                        updateLastImageFetch(exerciseId,
                                                exercise.isCustom(),
                                                false);
                                    }

                                    callback.onComplete(null, exercise);
                                } catch (Exception excep) {
                                    TPEnums.TPExerciseControllerErrors error =
                                            TPEnums.TPExerciseControllerErrors.saveDownloadedImage;
                                    TPUtility.logErrorInCrashlytics("Bad app",
                                            error.toString(),
                                            parameters);
                                    callback.onComplete(error, exercise);
                                }
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "Fetch Jpeg Image has " +
                                        "zero bytes");
                            }
                        }

                        @Override
                        public void errorOccurred(Object errorObject) {
                            // The last fetch time is recorded even on failure, with the same
                            // arguments as on success, so the next fetch sees this attempt.
                            int exerciseId = getExerciseId(exercise);
                            if (exerciseId != -1) {
                                updateLastImageFetch(exerciseId,
                                        exercise.isCustom(),
                                        false);
                            }

                            if (errorObject instanceof TPEnums.TPErrors) {

                                switch ((TPEnums.TPErrors) errorObject) {
                                    // noFileChangeSinceLastFetch counts as success: the callback
                                    // gets no error and the stored image stays as it is.
                                    case noFileChangeSinceLastFetch:
                                        callback.onComplete(null, exercise);
                                        break;
                                    case noFileFound:
                                        // Retry once with the custom image endpoint
                                        if (isRetry) {
                                            logDefaultFailImageDownload(
                                                    TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                                                    exercise,
                                                    callback,
                                                    true);
                                        } else {
                                            // A noFileFound on the first attempt re-runs the whole
                                            // fetch with isRetry set, which forces the custom
                                            // endpoint and the custom directory; the second
                                            // noFileFound ends in logDefaultFailImageDownload, so
                                            // at most two requests are made per call.
                                            fetchImageJpeg(exercise, currentDate, callback, true);
                                        }
                                        break;
                                    default:
                                        logDefaultFailImageDownload(
                                                TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                                                exercise,
                                                callback,
                                                true);
                                        break;
                                }
                            } else {
                                logDefaultFailImageDownload(
                                        TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                                        exercise,
                                        callback,
                                        true);
                            }
                        }
                    })
            );
        } else {
            // shouldBeLogged is false here, so a missing connection reaches the callback without a
            // log entry.
            logDefaultFailImageDownload(
                    TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                    exercise, callback, false);
        }
    }

    /**
     * Fetch the jpeg avatar from the server
     */
    protected void fetchAvatar(final TPClient userTPClient,
                               final Date currentDate,
                               final IFetchImageTPController callback) {
        if (hasInternetConnection()) {
            try {
                // An empty photo name ends the call with a download failure and a null client,
                // without any request.
                if (!userTPClient.getUserPhoto().isEmpty()) {
                    TPConnection.EndPoints endPoints = TPConnection.EndPoints.clientAvatar;
                    requestQueue.add(connection.fetchClientAvatarImage(endPoints,
                            userTPClient,
                            currentDate,
                            new ITPConnectionFetchJpegImage() {
                                @Override
                                public void getResult(Bitmap image) {
                                    if (image.getByteCount() > 0) {
                                        String localDirectoryPath =
                                                clientAvatarStorageDir.getPath();
                                        File file = new File(localDirectoryPath
                                                + File.separator
                                                + userTPClient.getNumericID() + ".jpg");
                                        try {
                                            FileOutputStream fos = new FileOutputStream(file);
                                            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.close();
                                            file.setLastModified(new Date().getTime());
                                            updateLastAvatarFetchFor(userTPClient.getNumericID());
                                            callback.onComplete(null, userTPClient);
                                        } catch (Exception excep) {
                                            TPEnums.TPExerciseControllerErrors error =
                                                    TPEnums.TPExerciseControllerErrors.saveDownloadedImage;
                                            TPUtility.logErrorInCrashlytics("Bad app",
                                                    error.toString());
                                            callback.onComplete(error, userTPClient);
                                        }
                                    } else {
                                        TPUtility.logErrorInCrashlytics("Bad app", "" +
                                                "Fetch Jpeg Image has zero bytes");
                                    }
                                }

                                @Override
                                public void errorOccurred(Object errorObject) {
                                    if (errorObject instanceof TPEnums.TPErrors) {

                                        switch ((TPEnums.TPErrors) errorObject) {
                                            // An unchanged avatar still refreshes the stored fetch
                                            // time and reports success, then returns before the
                                            // logging below.
                                            case noFileChangeSinceLastFetch:
                                                updateLastAvatarFetchFor(userTPClient.getNumericID());
                                                callback.onComplete(null, userTPClient);
                                                return;
                                            case noFileFound:
                                                // After a noFileFound the switch breaks rather than
                                                // returns, so this case is also logged below; here
                                                // the client passed to the callback is null.
                                                callback.onComplete(TPEnums.TPExerciseControllerErrors.saveDownloadedImage,
                                                        null);
                                                break;
                                        }
                                        // errorObject.toString() is used as the format string and
                                        // the numeric id as its argument, so the id appears only
                                        // where that text holds a placeholder.
                                        TPUtility.logErrorInCrashlytics("Bad app", String.format(errorObject.toString(),
                                                userTPClient.getNumericID()));
                                    } else {
                                        TPUtility.logErrorInCrashlytics("Bad app", String.format(errorObject.toString(),
                                                userTPClient.getNumericID()));
                                    }
                                }
                            })
                    );
                } else {
                    callback.onComplete(TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail, null);
                }
            } catch (Exception e) {
                TPUtility.logErrorInCrashlytics("Bad app", String.format(
                        TPEnums.TPExerciseControllerErrors.saveDownloadedImage.toString(),
                        userTPClient.toString()));
            }
        } else {
            // Without a network the client is passed back with the error, unlike the empty-photo
            // case above.
            callback.onComplete(TPEnums.TPExerciseControllerErrors.noNetworkConnection, userTPClient);
        }
    }

    /**
     * The callback is typed as Object so both IGifFetch and IFetchImageTPExerciseController can
     * use this; any other type gets no callback.
     */
    private void logDefaultFailImageDownload(TPEnums.TPExerciseControllerErrors errorCode,
                                             TPAbstractExercise tpAbstractExercise,
                                             Object callback,
                                             boolean shouldBeLogged) {
        if (shouldBeLogged) {
            // errorCode.toString() is the format string and the image name its argument.
            TPUtility.logErrorInCrashlytics("Bad app",
                    String.format(errorCode.toString(),
                            tpAbstractExercise.getImageName()));
        }

        if (callback instanceof IGifFetch) {
            ((IGifFetch) callback).onComplete(errorCode, tpAbstractExercise);
        } else if (callback instanceof IFetchImageTPExerciseController) {
            ((IFetchImageTPExerciseController) callback).onComplete(errorCode, tpAbstractExercise);
        }
    }

    /**
     * Logs an error object of unexpected type and maps it to unknown.
     */
    private TPEnums.TPErrors logInvalidErrorObject() {
        TPUtility.logErrorInCrashlytics("Bad app",
                "Object error isn't of either TPErrors or VolleyError");
        return TPEnums.TPErrors.unknown;
    }

    /**
     * logMessage is a format string whose placeholder receives the fixed message about the error
     * object type.
     */
    final TPEnums.TPErrors logInvalidErrorObject(String logMessage) {
        TPUtility.logErrorInCrashlytics("Bad app", String.format(
                logMessage,
                "Object error isn't of either TPErrors or VolleyError"));
        return TPEnums.TPErrors.unknown;
    }

    /**
     * Logs a response without body and maps it to unknown.
     */
    private TPEnums.TPErrors logEmptyNetworkResponse() {
        TPUtility.logErrorInCrashlytics("Bad app",
                "Empty Network Response Data");
        return TPEnums.TPErrors.unknown;
    }

    /**
     * logMessage is a format string whose placeholder receives the fixed empty-response message.
     */
    private TPEnums.TPErrors logEmptyNetworkResponse(String logMessage) {
        TPUtility.logErrorInCrashlytics("Bad app", String.format(
                logMessage,
                "Empty Network Response Data"));
        return TPEnums.TPErrors.unknown;
    }

    /**
     * Returns the server id for TPExercise and the exercise id for the other three known types;
     * any other type is logged and gives -1.
     */
    private int getExerciseId(TPAbstractExercise exercise) {
        int exerciseId = -1;
        if (exercise instanceof TPExercise) {
            TPExercise tpExercise = ((TPExercise) exercise);
            exerciseId = tpExercise.getServerId();
        } else if (exercise instanceof TPClientExercise) {
            TPClientExercise tpClientExercise = ((TPClientExercise) exercise);
            exerciseId = tpClientExercise.getExerciseId();
        } else if (exercise instanceof TPCompletedExercise) {
            TPCompletedExercise tpCompletedExercise = ((TPCompletedExercise) exercise);
            exerciseId = tpCompletedExercise.getExerciseId();
        } else if (exercise instanceof TPTemplateExercise) {
            TPTemplateExercise tpTemplateExercise = ((TPTemplateExercise) exercise);
            exerciseId = tpTemplateExercise.getExerciseId();
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Exercise type not found");
        }
        return exerciseId;
    }

    /**
     * Stores the current time as the last image fetch for the exercise; more than one updated row
     * is logged, and database exceptions are logged and swallowed so an image callback is never
     * interrupted.
     */
    private void updateLastImageFetch(int exerciseId, boolean custom, boolean generatesError) {
        try {
            int rowUpdated = exerciseDatabase.updateLastImageFetch(new Date(), exerciseId, custom, generatesError);
            // A single exercise id is expected to match at most one row for the given custom flag.
            if (rowUpdated > 1) {
                TPUtility.logErrorInCrashlytics("Critical error", "more that one row updated, for exercise id: " + exerciseId);
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", "Error: fail to update last image fetch");
        }
    }
}
