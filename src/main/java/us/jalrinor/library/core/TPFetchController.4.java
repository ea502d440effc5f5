package us.jalrinor.library.core;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import us.jalrinor.library.model.TPAppTraining;
import us.jalrinor.library.model.TPAssessmentProtocol;
import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPProtocolGroup;
import us.jalrinor.library.utility.TPEnums.TPErrors;
import us.jalrinor.library.utility.TPEnums.TPExerciseErrors;
import us.jalrinor.library.utility.TPUtility;

/**
 * Turns each endpoint's raw JSON reply or error into model objects or a TPErrors value. Every
 * method calls its callback exactly once with either data or an error, and the other argument is
 * null.
 */
class TPFetchController {

    private RequestQueue requestQueue;

    private TPConnection connection;

    TPExerciseDatabase exerciseDatabase;

    private File customGifStorageDir;
    private File customJpegStorageDir;

    /**
     * Returns the list of completed assessments for the client. An empty array gives an empty
     * list, not an error.
     */
    protected void getCompletedAssessment(final int clientID, final ITPFetchController completedAssessmentResult) {
        final Request<?> request = connection.fetchCompletedAssessment(clientID, new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<TPCompletedAssessment> data = new ArrayList<>();
                    // Any malformed entry stops parsing, and the whole list is reported as an
                    // error.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json = result.getJSONObject(i);
                        TPCompletedAssessment completedAssessment = new TPCompletedAssessment(json);
                        data.add(completedAssessment);
                    }
                    completedAssessmentResult.onComplete(data,null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    completedAssessmentResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error)
            {
                TPErrors converterdError;
                // Errors already converted by the connection layer are passed through unchanged.
                if (error instanceof TPErrors)
                {
                    converterdError = (TPErrors)error;
                }
                else if(error instanceof VolleyError)
                {
                    VolleyError volleyError = (VolleyError)error;
                    // A response with a body is reported as unknown whatever its status. Only a
                    // 500 is also logged.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else
                        {
                            converterdError = TPErrors.unknown;
                        }
                    }
                    else
                    {
                        // A failure with no response body, such as a timeout or no network, goes
                        // through the shared empty-response handler.
                        converterdError = logEmptyNetworkResponse();
                    }
                }
                else
                {
                    // Any other error type is unexpected and is logged through the shared handler.
                    converterdError = logInvalidErrorObject();
                }
                completedAssessmentResult.onComplete(null, converterdError);
            }
        });
        // The callback runs only after the queue sends the request.
        this.requestQueue.add(request);
    }

    /**
     * Returns the client's assessment templates. The error handling matches
     * getCompletedAssessment, and response bodies are not read.
     */
    protected void getAssessmentTemplate(final int clientID, final ITPFetchController assessmentResult) {
        final Request<?> request = connection.fetchAssessmentTemplate(clientID, new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<TPAssessmentTemplate> data = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json = result.getJSONObject(i);
                        TPAssessmentTemplate template = new TPAssessmentTemplate(json);
                        data.add(template);
                    }
                    assessmentResult.onComplete(data,null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    // TPErrors values are enum constants, so setting the exception here changes
                    // the shared constant, and the exception stays visible to anyone who later
                    // reads TPErrors.unknown.
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    assessmentResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error)
            {
                TPErrors converterdError;
                if (error instanceof TPErrors)
                {
                    converterdError = (TPErrors)error;
                }
                else if(error instanceof VolleyError)
                {
                    VolleyError volleyError = (VolleyError)error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else
                        {
                            converterdError = TPErrors.unknown;
                        }
                    }
                    else
                    {
                        converterdError = logEmptyNetworkResponse();
                    }
                }
                else
                {
                    converterdError = logInvalidErrorObject();
                }
                assessmentResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }


    /**
     * Fetches one app training by ID. For this endpoint error bodies are parsed for a "detail"
     * message.
     */
    protected void fetchAppTraining(int trainingID, final ITPFetchController trainingResult) {
        final Request<?> request = connection.fetchAppTraining(trainingID, new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                try {
                    TPAppTraining appTraining = new TPAppTraining(result);
                    trainingResult.onComplete(appTraining,null);
                } catch (JSONException e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    trainingResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) {
                    converterdError = (TPErrors)error;
                }
                else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError)error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        if (volleyError.networkResponse.statusCode == 500) {//API returns 500.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else {//API returns an error message.

                            // The error body is decoded with the platform default charset before
                            // it is parsed as JSON.
                            String responseError = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject jsonObject = new JSONObject(responseError);
                                TPErrors apiError;
                                // Only a "detail" field becomes a readable message. Any other JSON
                                // error body is reported as unknown.
                                if (jsonObject.has("detail")) {
                                    apiError = TPErrors.genericError;
                                    // The message is stored on the shared genericError constant
                                    // and replaces any message set by an earlier failure.
                                    apiError.setErrorMessage(jsonObject.getString("detail"));
                                }
                                else {
                                    apiError = TPErrors.unknown;
                                }
                                converterdError = apiError;
                            } catch (JSONException j) {
                                // A body that is not JSON is still passed to the caller as the
                                // error message, so the caller gets the raw server text.
                                TPUtility.logErrorInCrashlytics("Bad app", j.toString() + "\nError Response: " + responseError);//the response cannot be converted in JSON.
                                converterdError = TPErrors.genericError;
                                converterdError.setErrorMessage(responseError);
                            }
                            catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                converterdError = TPErrors.unknown;
                                converterdError.setUnknownException(e);
                            }
                        }
                    }
                    else {
                        converterdError = logEmptyNetworkResponse();
                    }
                }
                else {
                    converterdError = logInvalidErrorObject();
                }
                trainingResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }

    protected void clearLastFetchDateForDefaultExercises() {
        // Passes true, the same argument used for custom exercises below.
        exerciseDatabase.clearFetchDatesFor(true);
    }

    protected void clearLastFetchDateForCustomExercises() {
        // Passes true, the same argument used for default exercises above.
        exerciseDatabase.clearFetchDatesFor(true);
    }

    protected void deleteAllCustomData() {
        try {
            // The thumbnails and GIFs are removed before the table rows. If any step throws, the
            // steps after it are skipped and the failure is only logged, and nothing reaches the
            // caller.
            emptyDirectory(customJpegStorageDir); //Delete all the Custom Exercise Thumbnails.
            emptyDirectory(customGifStorageDir); //Delete all the Custom Exercise GIFs.
            exerciseDatabase.deleteAllCustomExerciseData(); //Delete all the data from Custom Exercise Tables.
        }
        catch (Exception e) {
            // The exercise error's format string receives the exception message.
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(TPExerciseErrors.deleteAllCustomExercise.toString(), e.getMessage()));
        }
    }

    /**
     * Fetches the IDs of the custom exercises; requires an internet connection.
     */
    protected void fetchCustomExercises(final ITPFetchController fetchController) {
        // Without a connection no request is queued, and the caller is told unknown at once on the
        // calling thread.
        if (TrainerPlus.shared().hasInternetConnection()) {
            Request<?> request;
            request = connection.fetchCustomExercises(new ITPConnection() {
                @Override
                public void getResult(JSONObject result) {
                    try {
                        ArrayList<Integer> customExercises = new ArrayList<>();
                        // A reply without "results", or with a null "results", is logged and
                        // reported as unknown instead of being treated as an empty list.
                        if (!(result.has("results") && !result.isNull("results"))) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server replied with 200 but no results attributes.");
                            fetchController.onComplete(null, TPErrors.unknown);
                            return;
                        }
                        final JSONArray jsonArray = result.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every entry must be an integer ID. A non-numeric entry throws
                            // JSONException and fails the whole fetch.
                            int execrciseID = jsonArray.getInt(i);
                            customExercises.add(execrciseID);
                        }
                        fetchController.onComplete(customExercises, null); //Return the result.
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPErrors error = TPErrors.unknown;
                        error.setUnknownException(e);
                        fetchController.onComplete(null, error);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPErrors errorType;
                    // The action's format string takes the error's text as its one argument in the
                    // crash log.
                    TPExerciseErrors errorAction = TPExerciseErrors.fetchCustomExercise;
                    if (error instanceof TPErrors) {
                        errorType = (TPErrors) error; //Already converted error.
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else if (error instanceof VolleyError) { //Its a network error. Check the errors.
                        // Status codes and bodies are interpreted by parseVolleyError, not by the
                        // inline checks the other methods use.
                        errorType = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else { //This should never happen.
                        // This overload also records which action got the unexpected error type.
                        errorType = logInvalidErrorObject(errorAction.toString());
                    }
                    fetchController.onComplete(null, errorType);
                }
            });
            requestQueue.add(request); //Send the api request to the server.
        }
        else {
            // Offline is reported as unknown, which callers cannot tell apart from a server
            // failure.
            fetchController.onComplete(null, TPErrors.unknown);
        }
    }

    /**
     * Fetches the details of an exercise. A custom exercise that is not stored yet gets saved.
     */
    protected void fetchExerciseDetail(final int exerciseID, final ITPFetchController fetchControllerControl) {
        if (hasInternetConnection()) {
            Request<?> request = connection.fetchExerciseDetail(exerciseID, new ITPConnection() {
                @Override
                public void getResult(JSONObject result) {
                    try {
                        TPExercise exercise = new TPExercise(result);

                        // A custom exercise is saved only the first time it is seen. An exercise
                        // that is already stored is not updated from this reply.
                        if (exercise.isCustom() && !customExerciseExist(exerciseID)) {
                            saveExercise(exercise);
                        }
                        // The exercise is returned whether or not it was saved.
                        fetchControllerControl.onComplete(exercise, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPErrors error = TPErrors.unknown;
                        error.setUnknownException(e);
                        fetchControllerControl.onComplete(null, error); //Return the error back.
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPErrors errorType;
                    TPExerciseErrors errorAction = TPExerciseErrors.fetchExerciseDetail;

                    if (error instanceof TPErrors) {//Already converted error.
                        errorType = (TPErrors) error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else if (error instanceof VolleyError) { //Its a network error. Check the errors.
                        errorType = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else { //This should never happen.
                        errorType = logInvalidErrorObject(errorAction.toString());
                    }
                    fetchControllerControl.onComplete(null, errorType);
                }
            });
            requestQueue.add(request);
        }
        else { //No internet connection.
            fetchControllerControl.onComplete(null, TPErrors.unknown);
        }
    }


    /**
     * Invites a client by email, and on success returns the new client's integer ID.
     */
    protected void inviteClientWith(String email, String clientName, final ITPFetchController clientData) {

        final Request<?> request = connection.inviteClientWith(email, clientName, new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                try {
                    // A missing or null "id" on a successful reply counts as a failure, so the
                    // caller never receives a null client ID together with a null error.
                    if (result.has("id") && !result.isNull("id")) {
                        int clientId = result.getInt("id");
                        clientData.onComplete(clientId, null); //Return the clientId.

                    } else { //No client ID.
                        TPUtility.logErrorInCrashlytics("Bad app", "Server replied with 200 but no client ID.");
                        clientData.onComplete(null, TPErrors.unknown);
                    }
                } catch (JSONException e) { //if JSONOBject.getInt returns JSON error.
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    clientData.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) { // Already converted error.
                    converterdError = (TPErrors) error;
                }
                else if (error instanceof VolleyError) { // Network Error.
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else {   //API returns an error message.
                            String responseError = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject jsonObject = new JSONObject(responseError);
                                String errorMessage;

                                // Invite errors use "errorCode"/"errorMsg" rather than the
                                // "detail" field used by the other endpoints.
                                if (jsonObject.has("errorCode")) {//API returns a [errorCode] error.
                                    int errorCode = jsonObject.getInt("errorCode");
                                    if (jsonObject.has("errorMsg"))
                                        errorMessage = jsonObject.getString("errorMsg").trim();
                                    else
                                        errorMessage = "Unknown Error Message";
                                    TPErrors specialError;

                                    // Only code 3 maps to a dedicated error. Every other code is
                                    // passed on as a generic error with the server's message, or
                                    // with "Unknown Error Message" when errorMsg is absent.
                                    switch (errorCode) {
                                        case 3:
                                            specialError = TPErrors.clientAlreadyExist; //Client already exists.
                                            break;
                                        default:
                                            specialError = TPErrors.genericError;
                                            specialError.setErrorMessage(errorMessage);
                                    }
                                    converterdError = specialError;
                                }
                                else { //Bad REST API [errorCode] is missing.
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    converterdError = TPErrors.unknown;
                                }
                            } catch (JSONException j) { //The response cannot be converted in JSON.
                                TPUtility.logErrorInCrashlytics("Bad app", j.toString() + "\nError Response: " + responseError);
                                converterdError = TPErrors.genericError;
                                converterdError.setErrorMessage(responseError); //Set the Error Message with volley callback.
                            }
                        }
                    } else {
                        converterdError = logEmptyNetworkResponse();
                    }
                } else {
                    converterdError = logInvalidErrorObject();
                }
                clientData.onComplete(null, converterdError);
            }
        });
        requestQueue.add(request);
    }


    protected void doLogout(final ITPFetchController logoutCallback) {

        final Request<?> request = connection.doLogout(new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                // Logout reports success with no data, and the reply body is ignored.
                logoutCallback.onComplete(null, null);
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) {//Already converted error.
                    converterdError = (TPErrors) error;
                } else if (error instanceof VolleyError) {//Network error.
                    // Volley errors are turned into a TPErrors value by the shared parser.
                    converterdError = parseVolleyError((VolleyError) error);
                } else {
                    converterdError = logInvalidErrorObject();//this error should not happen.
                }
                logoutCallback.onComplete(null, converterdError);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Fetches a client profile, starts an avatar refresh when the client has a photo, and returns
     * the profile without waiting for that refresh.
     */
    protected void fetchClientProfile(final int clientID, final ITPFetchController fetchController) {
        final Request<?> request = connection.fetchClientProfile(clientID, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                // A null body is reported as nullData rather than unknown.
                if (response != null) {
                    try {
                        //create the client instance and check for the update in the user photo
                        final TPClient clientProfile = new TPClient(response);
                        final Date lastFetchDate = clientProfile.getLastAvatarFetchDate();
                        // An empty photo value skips the avatar fetch. A null value from
                        // getUserPhoto would throw here and be reported through the catch below.
                        if (!clientProfile.getUserPhoto().isEmpty()) {

                            // The avatar fetch runs on its own and does not hold up the profile
                            // callback below. Its result reaches listeners only through the
                            // "newClientAvatar" local broadcast, and avatar failures are dropped
                            // silently.
                            TPFetchController.shared().fetchAvatar(clientProfile, lastFetchDate, (error, client) -> {
                                if (error == null) { // client avatar updated
                                    //broadcast the client with the updated avatar
                                    Intent intent = new Intent("newClientAvatar");
                                    intent.putExtra("clientObj", client); // Put the client object to send back
                                    LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intent);
                                }
                            });
                        }
                        // Runs before the avatar fetch finishes, so the client passed here may
                        // still hold the old avatar.
                        fetchController.onComplete(clientProfile, null);
                    } catch (Exception e) {
                        TPUtility.logErrorInCrashlytics(e);
                        final TPErrors error = TPErrors.unknown;
                        error.setUnknownException(e);
                        fetchController.onComplete(null, error);
                    }
                } else
                    fetchController.onComplete(null, TPErrors.nullData);
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors mError;
                if (error instanceof TPErrors) {//Already converted error.
                    mError = (TPErrors) error;
                } else if (error instanceof VolleyError) { //Network error.
                    final VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) { //Error Response is not null.

                        // A 500 response is logged without parsing its body. Any other status has
                        // its body parsed for a "detail" message.
                        if (volleyError.networkResponse.statusCode != 500) {
                            String responseError = new String(volleyError.networkResponse.data);
                            try {
                                final JSONObject jsonObject = new JSONObject(responseError);
                                if (jsonObject.has("detail")) { //API returns a [detail] error.
                                    mError = TPErrors.genericError;
                                    mError.setErrorMessage(jsonObject.getString("detail"));
                                } else { //Bad REST API [detail] is missing.
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + jsonObject.toString());
                                    mError = TPErrors.unknown;
                                }
                            } catch (JSONException j) { //The response cannot be converted in JSON.
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + responseError);
                                mError = TPErrors.genericError;
                                mError.setErrorMessage(responseError);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                mError = TPErrors.unknown;
                                mError.setUnknownException(e);
                            }
                        } else { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            mError = TPErrors.unknown;
                        }
                    } else //Empty network response.
                        mError = logEmptyNetworkResponse();
                } else //this error should not happen.
                    mError = logInvalidErrorObject();

                fetchController.onComplete(null, mError);
            }
        });
        this.requestQueue.add(request);
    }

    // Fills the template's protocols with the values of the matching protocols from the protocol groups.
    protected void getAssessmentTemplateDetail(final TPAssessmentTemplate assessmentTemplate, final ITPFetchController assessmentResult) {
        final Request<?> request = connection.fetchProtocolGroup(new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    // Each group's protocols are collected first, and the flattening happens after
                    // the loop.
                    ArrayList<ArrayList<TPAssessmentProtocol>> protocols = new ArrayList<>();
                    ArrayList<TPAssessmentProtocol> data = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {

                        JSONObject json = result.getJSONObject(i);
                        TPProtocolGroup protocolGroup = new TPProtocolGroup(json);
                        protocols.add(protocolGroup.getProtocols());
                    }
                    // Flattens the groups into one list so a protocol can be found whichever group
                    // it belongs to.
                    for (int i = 0; i < protocols.size(); i++) {
                        data.addAll(protocols.get(i));
                    }

                    // Each template protocol scans the whole flattened list. The cost grows with
                    // template protocols times group protocols.
                    for (int j = 0; j < assessmentTemplate.getProtocols().size(); j++) {
                        TPAssessmentProtocol protocol = assessmentTemplate.getProtocols().get(j);
                        for (int k = 0; k < data.size(); k++) {
                            TPAssessmentProtocol assessmentProtocol = data.get(k);
                            // Protocols are matched by the group entry's object ID against the
                            // template's protocol ID. A template protocol with no match keeps its
                            // current values, and only the first match is used.
                            if (assessmentProtocol.getObjectId() == protocol.getProtocolId()) {
                                protocol.setValues(assessmentProtocol.getValues());
                                protocol.setMinValue(assessmentProtocol.getMinValue());
                                protocol.setMaxValue(assessmentProtocol.getMaxValue());
                                protocol.setStepValue(assessmentProtocol.getStepValue());
                                protocol.setDefaultValue(assessmentProtocol.getDefaultValue());
                                break;
                            }
                        }
                    }
                    // Success passes no data, because the result is written into the template
                    // protocols that the caller passed in.
                    assessmentResult.onComplete(null, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    assessmentResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) {//Already converted error.
                    converterdError = (TPErrors) error;
                } else if (error instanceof VolleyError) { //Network error.
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // A response with a body is reported as unknown whatever its status, and
                        // only a 500 is logged.
                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        } else
                            converterdError = TPErrors.unknown;
                    } else //Empty network response.
                        converterdError = logEmptyNetworkResponse();
                } else //this error should not happen.
                    converterdError = logInvalidErrorObject();

                assessmentResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }
}
