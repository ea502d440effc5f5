package us.jalrinor.library.core;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * Wraps each server call in a Volley request and reports back through
 * ITPFetchController.onComplete with either a payload or a TPEnums.TPErrors value, never both.
 */
class TPFetchController {

    private TPConnection connection;
    private RequestQueue requestQueue;
    TPExerciseDatabase exerciseDatabase;

    /**
     * @param password : New password.
     */
    protected void updateUserPassword(final int userID, final String password, ITPFetchController interfaceController) {
        // The anonymous callbacks below use this reference to reach the controller's helper
        // methods.
        final TPFetchController _this = this;
        // The request runs asynchronously on the Volley queue, so this method returns before
        // either callback fires.
        requestQueue.add(connection.updateUserPassword(userID, password, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                // A successful response is passed on as raw JSON; nothing here parses or checks
                // it.
                interfaceController.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object error) {
                // A typed null makes Java pick the onComplete overload that takes a TPErrors
                // second argument; a bare null literal could match more than one overload.
                TPEnums.TPErrors NULL = null;
                // Pick the right error condition to send back.
                if (error instanceof TPEnums.TPErrors) {
                    interfaceController.onComplete(NULL, (TPEnums.TPErrors) error);
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    TPEnums.TPErrors tempError;
                    // A VolleyError can arrive with no response at all, for example on a timeout
                    // or when there is no connection. In that case there is no body to parse.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        int errorCode;
                        String errorMsg;
                        // The body bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        String errorMsgString = new String(volleyError.networkResponse.data);

                        // Convert response string to JSON.
                        try {
                            JSONObject jsonObject = new JSONObject(errorMsgString);

                            // Make sure errorCode is present in the JSON.
                            if (jsonObject.has("errorCode")) {
                                errorCode = jsonObject.getInt("errorCode");
                                // This fallback text is used when the body has an errorCode but no
                                // errorMsg.
                                errorMsg = "Unknown Error Message";
                                if (jsonObject.has("errorMsg"))
                                    errorMsg = jsonObject.getString("errorMsg").trim();

                                // Every code maps to genericError here. The server's message is
                                // kept as the text shown to the caller.
                                switch (errorCode) {
                                    default:
                                        tempError = TPEnums.TPErrors.genericError;
                                        // The TPErrors constant is shared by all callers, so the
                                        // message is set just before this reference is handed out.
                                        // It stays on the constant until the next call sets it
                                        // again.
                                        tempError.setErrorMessage(errorMsg);
                                        break;
                                }
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                // A JSON body without errorCode is logged and mapped to unknown,
                                // without any message.
                                tempError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            // A body that is not valid JSON is still passed back; its raw text
                            // becomes the error message.
                            tempError = TPEnums.TPErrors.genericError;
                            tempError.setErrorMessage(errorMsgString);
                        }
                    } else
                        tempError = _this.logEmptyNetworkResponse();

                    // onComplete is called exactly once on every VolleyError path.
                    interfaceController.onComplete(NULL, tempError);
                }
            }
        }));
    }

    /**
     * @param firstName     : New lead first name.
     * @param lastName      : New lead last name.
     * @param email         : New lead email.
     * @param inviteCode    : Invite code.
     */
    protected void signUpAsLead(String firstName, String lastName, String email, String inviteCode, ITPFetchController interfaceController) {
        // The callbacks use this reference to reach the controller's helper methods.
        final TPFetchController _this = this;
        requestQueue.add(connection.signUpAsLead(firstName, lastName, email, inviteCode, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                // This typed null selects the onComplete overload that takes a TPErrors argument.
                TPEnums.TPErrors NULL = null;
                interfaceController.onComplete(result, NULL);
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    // A TPErrors raised before the request was sent is logged and then passed
                    // through unchanged.
                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // A 500 response skips body parsing entirely and is reported as unknown.
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    switch (errorCode) {
                                        // Code 1 is the only code with its own error type; every
                                        // other code becomes genericError.
                                        case 1:
                                            tempError = TPEnums.TPErrors.parameterMissing;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = _this.logEmptyNetworkResponse();
                } else
                    tempError = _this.logInvalidErrorObject();

                // This single call covers every error branch above, so each of them must assign
                // tempError.
                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * @param token             : API token.
     * @param subscriptionID    : Subscription ID for the particular subscription plan the lead wants to join.
     * @param couponCode        : Discount code, if any.
     */
    protected void subscribeLeadToPlan(String token, int subscriptionID, String couponCode, ITPFetchController interfaceController) {
        final TPFetchController _this = this;
        requestQueue.add(connection.subscribeLeadToPlan(token, subscriptionID, couponCode, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                // A failure while building the profile from the JSON is reported as unknown with
                // the exception attached; it is not thrown back to Volley.
                try {
                    // On success the caller receives the parsed profile rather than the raw JSON.
                    TPUserProfile userProfile = new TPUserProfile(result);
                    interfaceController.onComplete(userProfile, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    // The shared unknown constant gets this exception attached before it is
                    // returned.
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // A 500 response is logged and mapped to unknown without reading its body.
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    // Every server code maps to genericError and carries the
                                    // server's message.
                                    switch (errorCode) {
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = _this.logEmptyNetworkResponse();
                } else
                    tempError = _this.logInvalidErrorObject();

                // All error branches meet here and report exactly once.
                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * @param interfaceController : Trigger => onComplete() when inside this method there was an error or when [getResult()] is fired.
     */
    protected void cancelLeadSubscription(ITPFetchController interfaceController) {
        final TPFetchController _this = this;
        // This request takes no arguments; which subscription is cancelled is left to the
        // connection layer.
        requestQueue.add(connection.cancelLeadSubscription(new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    // The success response is parsed as an updated user profile.
                    TPUserProfile userProfile = new TPUserProfile(result);
                    interfaceController.onComplete(userProfile, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // A 500 response skips parsing and reports unknown.
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    // Every code maps to genericError with the server's message.
                                    switch (errorCode) {
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = _this.logEmptyNetworkResponse();
                } else
                    tempError = _this.logInvalidErrorObject();

                // Every error branch ends in this one callback.
                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    //-Internal Methods--------------------------------------------------------------------------------------------------------------------------------------------------//

    private void updateLastAvatarFetchFor(int clientUserID) {
        // Failures here are only logged. Callers get no signal that the fetch date was not stored.
        try {
            // The stored date is the current device time.
            boolean successful = exerciseDatabase.updateLastImageFetch(new Date(), clientUserID);
            if (successful != true)
                TPUtility.logErrorInCrashlytics("Bad app", "Update last avatar image for client ID: " + clientUserID + " not updated.");
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    /**
     * This is a local database read only. It returns null both when no row exists and when the
     * read throws.
     */
    protected TPCompletedWorkout loadPreviousCompletedWorkout(int serverWorkoutID, int workoutPosition) {
        try {
            TPCompletedWorkout previousCompletedWorkout = exerciseDatabase.loadPreviousCompletedWorkout(serverWorkoutID, workoutPosition);
            return previousCompletedWorkout;
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
        return null;
    }


    /**
     * @param serverWorkoutID     : This is the [workoutID] from the REST API.
     * @param workoutPosition   : Position of the workout.
     */
    protected void fetchLatestCompletedWorkout(int serverWorkoutID, final int workoutPosition, ITPFetchController interfaceController) {
        // The callbacks use this reference to reach fixCardioTime and the exercise database.
        final TPFetchController _this = this;
        requestQueue.add(connection.fetchLatestCompletedWorkout(serverWorkoutID, workoutPosition, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    // An empty JSON object means there is no completed workout; it is reported as
                    // nullData instead of being parsed.
                    if (result.length() > 0) {
                        TPCompletedWorkout completedWorkout = new TPCompletedWorkout(result);
                        // The cardio times are corrected before saving, so the local database and
                        // the caller see the same corrected object.
                        completedWorkout = _this.fixCardioTime(completedWorkout);
                        // The workout is cached locally before the caller is notified. If the save
                        // throws, the caller gets unknown instead of the workout.
                        _this.exerciseDatabase.saveCompleted(completedWorkout);
                        // This typed null selects the onComplete overload that takes a workout and
                        // a TPErrors.
                        TPCompletedWorkout NULL = null;
                        interfaceController.onComplete(completedWorkout, NULL);
                    } else
                        interfaceController.onComplete(null, TPEnums.TPErrors.nullData);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // A 500 response is logged and mapped to unknown without reading its body.
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    switch (errorCode) {
                                        case 1:
                                            // Code 1 gives parameterMissing without a message, so
                                            // that constant keeps whatever message it last had, if
                                            // any.
                                            tempError = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        // Codes 2, 3 and 4 currently give the same result as the
                                        // default branch.
                                        case 2:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        case 3:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        case 4:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = _this.logEmptyNetworkResponse();
                } else
                    tempError = _this.logInvalidErrorObject();

                // Every error branch ends in this one callback.
                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * Fetch the details of a completed workout.
     *
     * @param completedWorkoutID  This is the [completedWorkoutID] from the REST API.
     */
    protected void fetchCompletedWorkoutDetails(int completedWorkoutID, ITPFetchController interfaceController) {
        // The callbacks use this reference to reach fixCardioTime and the exercise database.
        final TPFetchController _this = this;
        requestQueue.add(connection.fetchCompletedWorkoutDetails(completedWorkoutID, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    // An empty JSON object is reported as nullData rather than parsed.
                    if (result.length() > 0) {
                        TPCompletedWorkout completedWorkout = new TPCompletedWorkout(result);
                        // The cardio times are corrected before saving, so the cached copy matches
                        // what the caller receives.
                        completedWorkout = _this.fixCardioTime(completedWorkout);
                        // This save comes before notifying the caller; a failure here turns the
                        // whole result into unknown.
                        _this.exerciseDatabase.saveCompleted(completedWorkout);
                        TPCompletedWorkout NULL = null;
                        interfaceController.onComplete(completedWorkout, NULL);
                    } else
                        interfaceController.onComplete(null, TPEnums.TPErrors.nullData);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    switch (errorCode) {
                                        case 1:
                                            // Code 1 leaves the parameterMissing message unchanged
                                            // from any earlier use.
                                            tempError = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        // Code 2 behaves the same as the default branch.
                                        case 2:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = _this.logEmptyNetworkResponse();
                } else
                    tempError = _this.logInvalidErrorObject();

                // Every error branch ends in this one callback.
                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * This is a public wrapper to search for exercises.
     *
     * @param searchKeywords List of keywords. Ex: "bench press"
     * @return matching exercises, or an empty list if the search failed.
     */
    public ArrayList<TPExercise> searchExercisesWith(String searchKeywords) {
        // This reads only from the local exercise database; no network request is made.
        try {
            return exerciseDatabase.searchExercisesWith(searchKeywords);
        } catch (Exception e) {
            // The keywords are put into the logged message so that a failed search can be traced.
            String message = String.format(TPEnums.TPExerciseErrors.searchExerciseByNameKeywords.toString(),
                    "searchKeywords: " + searchKeywords);
            TPUtility.logErrorInCrashlytics("TPFetchController Class", message);
        }

        // A failed search returns an empty list, never null, so callers can iterate over the
        // result without a null check.
        return new ArrayList<>();
    }

}
