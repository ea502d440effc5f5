package us.jalrinor.library.core;
import android.util.Pair;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import us.jalrinor.library.model.ETPFeedback;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.model.TPClientWorkout;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPCompletedSet;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * @hide
 */
class TPFetchController {

    private TPConnection connection;
    TPExerciseDatabase exerciseDatabase;
    private File clientAvatarStorageDir;
    private RequestQueue requestQueue;
    private String userToken = "";

    /**
     * Saves given workout completed by the client for internet connection issues.
     *
     * @param workout workout to save
     */
    protected void saveNotSynced(TPCompletedWorkout workout) {
        exerciseDatabase.saveNotSynced(workout, workout.getObjectId());
    }

    /**
     * Saves given Set completed by the client for internet connection issues.
     *
     * @param set           set to save.
     * @param workoutId     workout Id that owns set.
     * @param exerciseIndex index of the exercises in the workout.
     */
    protected void saveNotSynced(TPCompletedSet set, int workoutId, int exerciseIndex) {
        exerciseDatabase.saveNotSynced(set, workoutId, exerciseIndex);
    }

    protected TPClientWorkout loadClientWorkout(TPCompletedWorkout completedWorkout) {
        return exerciseDatabase.loadClientWorkout(completedWorkout.getObjectId(), completedWorkout.getClientId());
    }

    protected int updateCompleted(TPCompletedExercise exercise) {
        return exerciseDatabase.updateCompleted(exercise);
    }

    protected int updateClient(String clientId, ETPFeedback feedback, TPAbstractExercise exercise) {
        return exerciseDatabase.updateClient(clientId, feedback, exercise);
    }

    protected int completeLocalWorkout(TPCompletedWorkout localWorkout) {
        return exerciseDatabase.completeLocalWorkout(localWorkout);
    }

    protected void deleteNotSyncedWorkouts() {
        exerciseDatabase.deleteNotSyncedWorkouts();
    }

    protected boolean isNotSyncedWorkoutExist() {
        return exerciseDatabase.isNotSyncedWorkoutExist();
    }

    protected boolean isIncompleteWorkoutExist(int clientId) {
        return exerciseDatabase.isIncompleteWorkoutExist(clientId);
    }

    /**
     * Sends the given workout to Trainer Server.
     *
     * @param workout  a workout completed by client.
     * @param callback A protocol to respond after implementation.
     */
    public void sendWorkoutToServer(TPCompletedWorkout workout, final ITPFetchController callback) {
        for (TPCompletedExercise exercise : workout.getExercises()) {
            if (exercise.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) {
                for (TPCompletedSet set : exercise.getSetList()) {
                    // Cardio set times are divided by 60 before upload, for example 300 becomes
                    // 5.0. This mutates the caller's workout in place, so calling this method
                    // twice on the same object divides the times twice.
                    set.setAssignedTime(set.getAssignedTime() / 60d);
                    set.setCompletedTime(set.getCompletedTime() / 60d);
                }
            }
        }

        ITPConnection itpConnection = new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                try {
                    TPCompletedWorkout completedWorkout = new TPCompletedWorkout(result);

                    // The server echoes the saved workout in the converted cardio unit. It is
                    // passed through fixCardioTime before being stored, so the local copy keeps
                    // the unit used on the device.
                    completedWorkout = fixCardioTime(completedWorkout);

                    //save workout with local database
                    exerciseDatabase.saveCompleted(completedWorkout);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                }
                // The callback is called with both arguments null on success. Callers must not
                // expect the saved workout to be returned here.
                callback.onComplete(null, null);
            }

            @Override
            public void errorOccurred(Object error) {
                // TPErrors values are enum constants that are shared across the whole app. Because
                // of this, setErrorMessage and setUnknownException change state that every other
                // user of the same constant can see.
                TPEnums.TPErrors errorObj;
                if (error instanceof TPEnums.TPErrors) {
                    errorObj = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // A 500 response is logged and mapped to unknown without reading its body.
                        // Any other status with a body is parsed as JSON.
                        if (volleyError.networkResponse.statusCode != 500) {
                            String errorString = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJson = new JSONObject(errorString);

                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String msg = "Unknown Error Message";

                                    // This endpoint reads the error text from "message". The
                                    // follow-up notes request reads "errorMsg" and push
                                    // registration reads "msg", so the key must match the endpoint
                                    // that produced the error.
                                    if (errorJson.has("message"))
                                        msg = errorJson.getString("message").trim();

                                    // Error codes 1 and 2 both map to genericError and carry the
                                    // server message. Every other code maps to unknown, which
                                    // still keeps the message.
                                    switch (code) {
                                        case 1:
                                        case 2:
                                            errorObj = TPEnums.TPErrors.genericError;
                                            errorObj.setErrorMessage(msg);
                                            break;
                                        default:
                                            errorObj = TPEnums.TPErrors.unknown;
                                            errorObj.setErrorMessage(msg);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[message] is missing in JSON.\n" + errorJson.toString());
                                    errorObj = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                // If the body is not JSON, the raw response text itself becomes
                                // the user-facing error message.
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorString);
                                errorObj = TPEnums.TPErrors.genericError;
                                errorObj.setErrorMessage(errorString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorObj = TPEnums.TPErrors.unknown;
                                errorObj.setUnknownException(e);
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorObj = TPEnums.TPErrors.unknown;
                        }
                    } else {
                        // This path is taken when the error has no network response or an empty
                        // body, such as a timeout or no connectivity.
                        errorObj = logEmptyNetworkResponse();
                    }
                } else {
                    errorObj = logInvalidErrorObject();
                }

                callback.onComplete(null, errorObj);
            }
        };

        requestQueue.add(connection.saveWorkout(workout, itpConnection));
    }

    /**
     * With a connection but an empty user token, nothing is sent and the callback is never called.
     * Callers waiting on it would hang.
     */
    protected void sendWorkoutFollowUpNotes(final int workoutId, final String note, final ITPFetchController callback) {
        if (hasInternetConnection()) {
            if (!userToken.isEmpty()) {
                ITPConnection itpConnection = new ITPConnection() {
                    @Override
                    public void getResult(JSONObject result) {
                        // The local follow-up note is written only after the server accepts it, so
                        // a failed request leaves the database unchanged.
                        exerciseDatabase.updateCompletedWorkoutFollowUpNote(workoutId, note);
                        callback.onComplete(result, null);
                    }

                    @Override
                    public void errorOccurred(Object error) {
                        TPEnums.TPErrors errorObj;
                        // The logging format here reuses the checkLatestExerciseAddition operation
                        // name. Logged errors from this request will therefore carry that
                        // operation's label.
                        String operationName = TPEnums.TPExerciseErrors.checkLatestExerciseAddition.toString();
                        if (error instanceof TPEnums.TPErrors) {
                            errorObj = (TPEnums.TPErrors) error;
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                        } else if (error instanceof VolleyError) {
                            VolleyError volleyError = (VolleyError) error;
                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                if (volleyError.networkResponse.statusCode != 500) {
                                    String errorJSONString = new String(volleyError.networkResponse.data);
                                    try {
                                        JSONObject errorJSON = new JSONObject(errorJSONString);
                                        if (errorJSON.has("errorCode")) {
                                            int code = errorJSON.getInt("errorCode");
                                            String msg = "Unknown Error Message";
                                            if (errorJSON.has("errorMsg"))
                                                msg = errorJSON.getString("errorMsg").trim();
                                            // Every errorCode maps to genericError with the
                                            // server's "errorMsg" text.
                                            switch (code) {
                                                default:
                                                    errorObj = TPEnums.TPErrors.genericError;
                                                    errorObj.setErrorMessage(msg);
                                            }
                                        } else {
                                            TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJSON.toString());
                                            errorObj = TPEnums.TPErrors.unknown;
                                        }
                                    } catch (JSONException e) {
                                        TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorJSONString);
                                        errorObj = TPEnums.TPErrors.genericError;
                                        errorObj.setErrorMessage(errorJSONString);
                                    } catch (Exception e) {
                                        TPUtility.logErrorInCrashlytics(e);
                                        errorObj = TPEnums.TPErrors.unknown;
                                        errorObj.setUnknownException(e);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                                    errorObj = TPEnums.TPErrors.unknown;
                                }
                            } else {
                                errorObj = logEmptyNetworkResponse();
                            }
                        } else {
                            errorObj = logInvalidErrorObject(operationName);
                        }
                        callback.onComplete(null, errorObj);
                    }
                };
                requestQueue.add(connection.workoutFollowUpNotes(workoutId, note, itpConnection));
            }
        } else {
            // With no internet connection, the callback fires immediately on the calling thread
            // with unknown.
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Fetches the assessment templates assigned to the client.
     *
     * @param callback A protocol to respond after implementation.
     */
    protected void getClientAssessment(final ITPFetchController callback) {

        ITPConnectionList itpConnection = new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                // A null result is reported as "not assigned yet". An empty array is a successful
                // empty list, and the caller can tell the two cases apart.
                if (result != null) {
                    if (result.length() > 0) {
                        try {
                            ArrayList<TPAssessmentTemplate> temps = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject temp = result.getJSONObject(i);
                                TPAssessmentTemplate template = new TPAssessmentTemplate(temp);
                                temps.add(template);
                            }
                            callback.onComplete(temps, null);
                        } catch (Exception e) {
                            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientAssessmentTemplatesFetch.toString(), e.getMessage() + "\n" + result.toString()));
                            TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                            errorObj.setUnknownException(e);
                            callback.onComplete(null, errorObj);
                        }
                    } else {
                        ArrayList<TPAssessmentTemplate> temps = new ArrayList<>();
                        callback.onComplete(temps, null);
                    }
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientAssessmentTemplatesFetch.toString(), "client assessment is not assigned yet"));
                    TPEnums.TPErrors errorObj = TPEnums.TPErrors.genericError;
                    errorObj.setErrorMessage("client assessment is not assigned yet");
                    callback.onComplete(null, errorObj);


                }

            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors errorObj;
                if (error instanceof TPEnums.TPErrors) {
                    errorObj = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // This handler never reads the error body. Any HTTP error maps to unknown,
                        // and a 500 is only logged in addition.
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        }
                        errorObj = TPEnums.TPErrors.unknown;
                    } else {
                        errorObj = logEmptyNetworkResponse();
                    }
                } else {
                    errorObj = logInvalidErrorObject();
                }

                callback.onComplete(null, errorObj);
            }
        };

        requestQueue.add(connection.fetchClientAssessment(itpConnection));
    }

    /**
     * Inserts last exercise's UTC time into local database when workout complete.
     *
     * @param localWorkout workout to update
     * @param endSession   exercise end date in UTC style.
     */
    protected int endSessionForLocal(TPCompletedWorkout localWorkout, Date endSession) {
        // A null end date is logged and replaced with the current time, so the local workout
        // always receives an end date.
        if (endSession == null) {
            TPUtility.logErrorInCrashlytics("Bad app", "endSessionForLocal method called with NULL value to endSession variable.");
            endSession = new Date();
        }
        return exerciseDatabase.endSessionForLocal(localWorkout, endSession);
    }

    protected int updateTotalValuesForLocalWorkout(TPCompletedWorkout localWorkout) {
        return exerciseDatabase.updateTotalValuesForLocalWorkout(localWorkout);
    }

    protected void deleteTrainerClients() {
        exerciseDatabase.deleteTrainerClients();
        // Deleting clients also wipes the cached avatar files, so images do not outlive the rows
        // they belong to.
        emptyDirectory(clientAvatarStorageDir);
    }

    /**
     * The token is kept here for the isEmpty checks, and is also passed to the connection so
     * requests carry it. Both must be updated together.
     */
    protected void setUser(String token) {
        userToken = token;
        connection.setUserToken(token);
    }

    /**
     * Never null in the shown code: the field starts as "" and is only replaced in setUser.
     * Passing null to setUser would make this throw.
     */
    protected boolean isTokenEmpty() {
        if (userToken.isEmpty())
            return true;
        return false;
    }

    protected void registerForPushNotifications(String deviceToken, String projectToken, String version, String model, final ITPFetchController callback) {
        ITPConnection itpConnection = new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors errorObj;
                if (error instanceof TPEnums.TPErrors) {
                    errorObj = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        if (volleyError.networkResponse.statusCode != 500) {
                            String errorString = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJson = new JSONObject(errorString);

                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String msg = "Unknown Error Message";

                                    if (errorJson.has("msg"))
                                        msg = errorJson.getString("msg").trim();

                                    // Code 1 maps to parameterMissing, 2 to genericError with the
                                    // "msg" text, and 98 to emailNotValid. Any other code maps to
                                    // unknown without a message.
                                    switch (code) {
                                        case 1:
                                            errorObj = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        case 2:
                                            errorObj = TPEnums.TPErrors.genericError;
                                            errorObj.setErrorMessage(msg);
                                            break;
                                        case 98:
                                            errorObj = TPEnums.TPErrors.emailNotValid;
                                            break;
                                        default:
                                            errorObj = TPEnums.TPErrors.unknown;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJson.toString());
                                    errorObj = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorString);
                                errorObj = TPEnums.TPErrors.genericError;
                                errorObj.setErrorMessage(errorString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorObj = TPEnums.TPErrors.unknown;
                                errorObj.setUnknownException(e);
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorObj = TPEnums.TPErrors.unknown;
                        }

                    } else {
                        errorObj = logEmptyNetworkResponse();
                    }
                } else {
                    errorObj = logInvalidErrorObject();
                }

                callback.onComplete(null, errorObj);
            }
        };

        requestQueue.add(connection.registerForPushNotifications(deviceToken, projectToken, version, model, itpConnection));
    }

    /**
     * Asks the server for the date and Id of the latest exercise addition.
     *
     * @param callback A protocol to respond after implementation.
     */
    protected void checkLatestExerciseAddition(final ITPFetchController callback) {
        // Like the follow-up notes request, an empty token means no request is made and the
        // callback never fires.
        if (hasInternetConnection()) {
            if (!userToken.isEmpty()) {
                ITPConnection itpConnection = new ITPConnection() {

                    @Override
                    public void getResult(JSONObject result) {
                        try {
                            // Both keys must be present and non-null. A success response without
                            // them is treated as a server fault and reported as unknown.
                            if (result.has("last_date") && !result.isNull("last_date") && result.has("ID") && !result.isNull("ID")) {
                                String date = result.getString("last_date");
                                int id = result.getInt("ID");

                                Date modifyDate = TPUtility.readDate(date);
                                if (modifyDate != null) {
                                    // An id of 0 or below, or a date that readDate cannot parse,
                                    // is reported as nullData rather than a result.
                                    if (id > 0) {
                                        Pair<Date, Integer> data = new Pair<>(modifyDate, id);
                                        // On success, the callback receives a Pair of the
                                        // modification date and the exercise id.
                                        callback.onComplete(data, null);
                                    } else {
                                        callback.onComplete(null, TPEnums.TPErrors.nullData);
                                    }
                                } else {
                                    callback.onComplete(null, TPEnums.TPErrors.nullData);
                                }

                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "Server replied with 200 but no results attributes.");
                                callback.onComplete(null, TPEnums.TPErrors.unknown);
                            }

                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                            errorObj.setUnknownException(e);
                            callback.onComplete(null, errorObj);
                        }
                    }

                    @Override
                    public void errorOccurred(Object error) {
                        TPEnums.TPErrors errorObj;
                        String operationName = TPEnums.TPExerciseErrors.checkLatestExerciseAddition.toString();
                        if (error instanceof TPEnums.TPErrors) {
                            errorObj = (TPEnums.TPErrors) error;
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                        } else if (error instanceof VolleyError) {
                            errorObj = parseVolleyError((VolleyError) error);
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                        } else {
                            errorObj = logInvalidErrorObject(operationName);
                        }

                        callback.onComplete(null, errorObj);
                    }

                };

                requestQueue.add(connection.checkLatestExerciseAddition(itpConnection));
            }
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Fetch new exercises from Trainer Server in case after the given exercise Id.
     *
     * @param offset   which returned as page->i
     * @param callback A protocol to respond after implementation.
     */
    protected void fetchNewExercises(int offset, final ITPFetchController callback) {
        if (hasInternetConnection()) {
            ITPConnectionList itpConnection = new ITPConnectionList() {
                @Override
                public void getResult(JSONArray result) {
                    try {
                        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();

                        // A null result array would throw NullPointerException here. That
                        // exception is not caught by the JSONException handler below.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultObj = result.getJSONObject(i);
                            TPExercise exercise = new TPExercise(resultObj);

                            exercises.add(exercise);
                        }

                        callback.onComplete(exercises, null);
                    } catch (JSONException e) {
                        // One malformed exercise discards the whole page. The caller only receives
                        // the error.
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                        errorObj.setUnknownException(e);
                        callback.onComplete(null, errorObj);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPErrors errorObj;
                    String operationName = TPEnums.TPExerciseErrors.fetchNewExercises.toString();
                    if (error instanceof TPEnums.TPErrors) {
                        errorObj = (TPEnums.TPErrors) error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else if (error instanceof VolleyError) {
                        errorObj = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else {
                        errorObj = logInvalidErrorObject(operationName);
                    }

                    callback.onComplete(null, errorObj);
                }

            };

            requestQueue.add(connection.fetchNewExercises(offset, itpConnection));
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Fetch new Tags from Trainer Server in case list of any has changed.
     *
     * @param tagType  a tag that can be supersets, timings.
     * @param offset   which returned as page->i
     * @param callback A protocol with an Int value and an error object
     */
    protected void fetchNewTags(TPExerciseMap.MapType tagType, int offset, final ITPFetchController callback) {
        if (hasInternetConnection()) {
            // A final copy of the tag type is made so the anonymous callback can capture it.
            final TPExerciseMap.MapType mapType = tagType;
            ITPConnectionList itpConnection = new ITPConnectionList() {
                @Override
                public void getResult(JSONArray result) {
                    try {
                        ArrayList<TPExerciseMap> maps = new ArrayList<TPExerciseMap>();

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultObj = result.getJSONObject(i);

                            TPExerciseMap map = new TPExerciseMap(resultObj);

                            // The type comes from the request rather than the response JSON, so
                            // every map in a page is tagged with the requested type.
                            map.setMapTypeId(mapType);

                            maps.add(map);
                        }

                        callback.onComplete(maps, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                        errorObj.setUnknownException(e);
                        callback.onComplete(null, errorObj);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPErrors errorObj;
                    String operationName = TPEnums.TPExerciseErrors.fetchNewTags.toString();

                    if (error instanceof TPEnums.TPErrors) {
                        errorObj = (TPEnums.TPErrors) error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else if (error instanceof VolleyError) {
                        errorObj = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else {
                        errorObj = logInvalidErrorObject(operationName);
                    }

                    callback.onComplete(null, errorObj);
                }

            };

            requestQueue.add(connection.fetchNewTags(tagType, offset, itpConnection));
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

}
