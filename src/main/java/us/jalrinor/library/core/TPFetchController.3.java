package us.jalrinor.library.core;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * Coordinates between the database and the server; fetching new programs or results from the
 * server and parsing them; reading workouts and programs from the database, including updating
 * the database when new data is fetched
 */

/* package */class TPFetchController {

    /**
     * The queue that every request built by the connection is added to.
     */
    private RequestQueue requestQueue;
    /**
     * Local store used for offline reads and for saving fetched clients, programs and workouts.
     */
    TPExerciseDatabase exerciseDatabase;
    /**
     * Builds the Volley requests for each endpoint, with the given listener attached.
     */
    private TPConnection connection;
    //------------------------------------------------------------------------------------------------------------------


    /**
     * This method is a public entrance to [login] functionality. It uses [connection] to get data
     * from server, sets the logged user and delivers TPLoginInfo or TPErrors to the caller in [callback]
     *
     * @param email    is an email address of the user
     * @param password is a password of the user
     * @param callback to handle parsed result of REST API request
     */
    protected void login(String email, String password, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    TPLoginInfo loginInfo = new TPLoginInfo(result);
                    // The token is set as the current user before the callback runs, so the
                    // callback can already make requests as this user. A failure while parsing the
                    // login info skips both steps.
                    setUser(loginInfo.getToken());
                    callback.onComplete(loginInfo, null);

                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                    errorMessage.setUnknownException(e);
                    callback.onComplete(null, errorMessage);
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                String errorText;
                TPEnums.TPErrors errorMessage;
                // A TPErrors value from the connection is passed through unchanged. A VolleyError
                // is read for its response. Anything else is logged as an invalid error object.
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        // Status 500 is never parsed. Its body is ignored and the result is always
                        // unknown.
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            // Any other status with a body is read as JSON carrying errorCode and
                            // errorMsg. A body that is not JSON goes through as raw text in
                            // genericError.
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "Unknown Error Message";

                                    switch (code) {
                                        // Error code 4 maps to loginInvalidData without using the
                                        // server message. Every other code keeps the server text,
                                        // trimmed.
                                        case 4:
                                            errorMessage = TPEnums.TPErrors.loginInvalidData;
                                            break;

                                        default:
                                            errorMessage = TPEnums.TPErrors.unknown;
                                            errorMessage.setErrorMessage(message);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJson.toString());
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", e.toString() + "\nError Response: " + errorText);
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();

                // Every path ends in exactly one onComplete call with a null result.
                callback.onComplete(null, errorMessage);
            }
        };

        // The request runs on the queue, so the callback fires later on the queue's delivery
        // thread, not inside this call.
        requestQueue.add(connection.login(email, password, responseListener));
    }


    //------------------------------------------------------------------------------------------------------------------

    /**
     * This method is a public entrance to [password recovery] functionality. It uses [connection]
     * to send a password recovery info to the server and delivers JSONObject or TPErrors to
     * the caller in [callback]
     *
     * @param email    is an email address of the user
     * @param callback to handle parsed result of REST API request
     */
    protected void forgotPassword(String email, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {

                String errorText;
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "Unknown Error Message";

                                    // There are no specific cases here. Every coded error becomes
                                    // genericError with the server message.
                                    switch (code) {

                                        default:
                                            errorMessage = TPEnums.TPErrors.genericError;
                                            errorMessage.setErrorMessage(message);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJson.toString());
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();

                callback.onComplete(null, errorMessage);
            }
        };

        requestQueue.add(connection.forgotPassword(email, responseListener));
    }


    //------------------------------------------------------------------------------------------------------------------

    /**
     * Tries to register a new user as a trainer
     *
     * @param email     is an email address of the new trainer
     * @param password  is a password for a new trainer user
     * @param firstName is a name of a brand new coach
     * @param lastName  is a last name of the trainer
     * @param callback  is where the result of the registration is sent
     */
    protected void signUpAsTrainer(String email, String password, final String firstName, String lastName, Boolean TOS, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {
                String errorText;
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                    // Typed errors are logged before being passed to the caller, unlike in login.
                    TPUtility.logErrorInCrashlytics("Bad app", errorMessage.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "Unknown Error Message";
                                    // Error code 1 means the email is already registered. Other
                                    // codes keep the code in brackets in front of the message, for
                                    // example "[7] text".
                                    if (code == 1) errorMessage = TPEnums.TPErrors.emailAlreadyExist;
                                    else {
                                        errorMessage = TPEnums.TPErrors.genericError;
                                        errorMessage.setErrorMessage("[" + code + "] " + message);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON:\n" + errorJson.toString());
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\n" + errorText);
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorMessage = TPEnums.TPErrors.unknown;
                                errorMessage.setUnknownException(e);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        // The email is passed twice: once as the email and once in the next argument slot.
        requestQueue.add(connection.signUpAsTrainerWith(email, password, email, firstName, lastName, TOS, responseListener));
    }

    /**
     * Tries to register a new client as already having a trainer.
     *
     * @param clientName  is a full name of the new client
     * @param clientEmail is email address of a new client
     * @param trainerName is a full name of the trainer of a new client
     */
    protected void signUpAsClientHaveTrainer(String clientName, String clientEmail, String clientPhoneNumber, String trainerName, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            // Any non-500 response is reported as unknown. The body is not read
                            // for these form submissions.
                            errorMessage = TPEnums.TPErrors.unknown;
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        // These keys are passed to the form endpoint exactly as written. Each must match the field
        // id that the endpoint expects.
        Map<String, String> params = new HashMap<>();
        params.put("entry_1696723049", clientName);
        params.put("entry_985901523", clientEmail);
        params.put("entry_1696421300", clientPhoneNumber);
        params.put("entry_693241387", trainerName);

        requestQueue.add(connection.sendDataToForm(TPConnection.EndPoints.signUpClientHaveTrainer, params, responseListener));
    }

    /**
     * Checks if there is an existing client with the specified email, or not.
     *
     * @param emailAddress is email address to be checked if exist already or not
     * @param callback     is where the result is sent
     */
    protected void checkClientExistence(String emailAddress, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    // A missing or JSON-null "exist" field is reported as nullData rather than
                    // false. This keeps an unknown answer apart from a real "no".
                    if (result.has("exist") && result.isNull("exist") == false)
                        callback.onComplete(result.getBoolean("exist"), null);
                    else {
                        callback.onComplete(null, TPEnums.TPErrors.nullData);
                    }
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                    errorMessage.setUnknownException(e);
                    callback.onComplete(null, errorMessage);
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors)
                    errorMessage = (TPEnums.TPErrors) error;
                else if (error instanceof VolleyError) {
                    VolleyError error_temp = (VolleyError) error;
                    // Unlike the other handlers, all Volley errors here are turned into a TPErrors
                    // value by one shared parser.
                    errorMessage = parseVolleyError(error_temp);
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        requestQueue.add(connection.checkClientExistence(emailAddress, responseListener));
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Sends a request for a trainer to accept a new client.
     */
    protected void signUpAsClientNeedTrainer(String clientName, String clientEmail, String clientPhoneNumber,
                                             String clientAge, String clientHeight, String clientWeight, String clientGoals,
                                             String clientNotes, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorMessage = TPEnums.TPErrors.unknown;
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        // These keys are passed to the form endpoint exactly as written. Each must match the field
        // id that the endpoint expects. All values are strings, including age, height and weight.
        Map<String, String> params = new HashMap<>();
        params.put("entry_871987714", clientName);
        params.put("entry_1421968599", clientEmail);
        params.put("entry_415800141", clientPhoneNumber);
        params.put("entry_431067877", clientAge);
        params.put("entry_2080969722", clientHeight);
        params.put("entry_2078870150", clientWeight);
        params.put("entry_834531722", clientGoals);
        params.put("entry_1780391880", clientNotes);
        requestQueue.add(connection.sendDataToForm(TPConnection.EndPoints.signUpClientNeedTrainer, params, responseListener));
    }

    /**
     * This method gets list of trainees (clients) for a currently logged trainer. The list of trainees
     * is in JSONArray format and is saved to the database and delivered back to the [callback].
     * Without internet connection the list saved in the database is delivered instead.
     *
     * @param callback will receive list of `TPClient` objects in onComplete function if there are no errors
     */
    protected void getClientList(final ITPFetchController callback) {

        // The connection check decides between the server and the local database. Offline, no
        // request is queued and the result is given synchronously.
        if (hasInternetConnection()) {
            ITPConnectionList foundClientListener = new ITPConnectionList() {
                @Override
                public void getResult(JSONArray clientList) {
                    try {
                        // If any single entry fails to parse, the whole list is dropped and
                        // nothing is saved. The caller then gets unknown with the exception.
                        ArrayList<TPClient> objectList = new ArrayList<>();
                        for (int i = 0; i < clientList.length(); i++) {
                            JSONObject adObject = clientList.getJSONObject(i);
                            TPClient object = new TPClient(adObject);
                            objectList.add(object);
                        }
                        // The fetched list replaces the stored trainer list before the callback
                        // runs. The offline branch below reads that stored list.
                        exerciseDatabase.saveTrainer(objectList);
                        callback.onComplete(objectList, null);
                    } catch (Exception e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                        errorMessage.setUnknownException(e);
                        callback.onComplete(null, errorMessage);
                    }
                }

                @Override
                public void errorOccurred(final Object error) {
                    TPEnums.TPErrors errorMessage;
                    if (error instanceof TPEnums.TPErrors) {
                        errorMessage = (TPEnums.TPErrors) error;
                    } else if (error instanceof VolleyError) {
                        VolleyError error1 = (VolleyError) error;
                        if (error1.networkResponse != null && error1.networkResponse.data != null) {
                            if (error1.networkResponse.statusCode == 500) {
                                errorMessage = TPEnums.TPErrors.unknown;
                                TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            } else {
                                errorMessage = TPEnums.TPErrors.unknown;
                            }
                        } else
                            errorMessage = logEmptyNetworkResponse();
                    } else
                        errorMessage = logInvalidErrorObject();
                    callback.onComplete(null, errorMessage);
                }
            };
            requestQueue.add(connection.getClientList(foundClientListener));
        } else {
            ArrayList<TPClient> clients = exerciseDatabase.loadTrainerClientList();
            // An empty stored list is treated as an error rather than an empty result. A trainer's
            // list is expected to hold at least the trainer.
            if (clients.size() > 0)
                callback.onComplete(clients, null);
            else {
                TPUtility.logErrorInCrashlytics("Bad app", "Trainer with NO clients, even itself. Panic!");
                TPEnums.TPErrors errorMessage = TPEnums.TPErrors.genericError;
                errorMessage.setErrorMessage("Empty client list");
                callback.onComplete(null, errorMessage);
            }
        }
    }

    /**
     * This method allows a client to get their exercise program for the days of the week and exercises. It receives JSONObject
     * or TPErrors in [callback] if an error occurred.
     *
     * @param callback will receive TPClientProgram object in onComplete function if there are no errors
     */
    protected void fetchClientProgram(final int clientId, final ITPFetchController callback) {

        ITPConnection programListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject serverProgramJson) {
                // A null or empty JSON object means no program has been assigned to this client.
                // It is reported as a generic error and never parsed.
                if (serverProgramJson == null || serverProgramJson.length() == 0) {
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), "Program is not assigned yet"));
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.genericError;
                    errorMessage.setErrorMessage("Program is not assigned yet");
                    callback.onComplete(null, errorMessage);
                } else {
                    try {
                        TPClientProgram serverProgram = new TPClientProgram(serverProgramJson);
                        // Cardio times and NaN values are corrected before anything is written to
                        // the database. The stored copy and the one sent to the callback are
                        // therefore the same corrected object.
                        TPClientProgram result = fixCardioTime(serverProgram);
                        result = fixNaNValue(result);

                        // A client not yet stored is saved whole, with no time check. Only an
                        // already stored client goes through the newer-than test below.
                        if (!exerciseDatabase.isClientExist(result))
                            exerciseDatabase.saveClient(result);
                        else {
                            // Update only when the server program is newer than the saved one
                            Date savedProgramTime = exerciseDatabase.lastClientProgramUpdateFor(serverProgram.getObjectId());
                            // -1 when no update time is saved
                            long savedProgramTimeLong = savedProgramTime != null ? savedProgramTime.getTime() : -1;
                            // Uses the update time of the parsed server program, not of the
                            // corrected copy. Any later change to this step must keep the same
                            // source for the time.
                            long newProgramTime = serverProgram.getLastUpdate().getTime();
                            // Compare whole seconds only
                            newProgramTime -= newProgramTime % 1000;
                            // Only a strictly newer server program replaces the saved one. A saved
                            // time of -1, meaning no time is stored, is always older than any real
                            // update time.
                            if (savedProgramTimeLong < newProgramTime) {
                                // Incomplete workouts for this client are deleted before the
                                // program is rewritten, so none of them is left pointing at the
                                // program being replaced. Completed workouts are not touched here.
                                exerciseDatabase.deleteIncompleteWorkouts(clientId);
                                updateClientProgram(result);
                            }
                        }
                        // The callback gets the corrected program even when the saved copy was
                        // newer and nothing was written.
                        callback.onComplete(result, null);

                    } catch (JSONException e) {
                        // A JSON parse failure is reported as jsonException, with no message
                        // attached. Any other failure below is reported as unknown, carrying the
                        // exception.
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), e.getMessage() + "\n" + serverProgramJson.toString()));
                        TPEnums.TPErrors errorMessage = TPEnums.TPErrors.jsonException;
                        callback.onComplete(null, errorMessage);
                    } catch (Exception e) {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), e.getMessage() + "\n" + serverProgramJson.toString()));
                        TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                        errorMessage.setUnknownException(e);
                        callback.onComplete(null, errorMessage);
                    }
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                // Check type of an error and proceed
                TPEnums.TPExerciseControllerErrors currentError = TPEnums.TPExerciseControllerErrors.clientProgramFetch;
                TPEnums.TPErrors errorMessage;
                String errorText;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                    // Errors already typed by the connection are logged with the program-fetch
                    // context before being passed on.
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(currentError.toString(), errorMessage.toString()));
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject error_temp = new JSONObject(errorText);
                                if (error_temp.has("errorCode")) {
                                    int code = error_temp.getInt("errorCode");
                                    // A missing errorMsg becomes an empty string here, so the
                                    // result reads like "[3] ".
                                    String message = error_temp.has("errorMsg") ? error_temp.getString("errorMsg").trim() : "";
                                    errorMessage = TPEnums.TPErrors.genericError;
                                    errorMessage.setErrorMessage("[" + code + "] " + message);
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", String.format(currentError.toString(), "[errorCode] is missing in JSON.\n" + error_temp.toString()));
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", String.format(currentError.toString(), "Unable to convert String to JSON.\n" + errorText));
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorMessage = TPEnums.TPErrors.unknown;
                                errorMessage.setUnknownException(e);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse(currentError.toString());
                } else
                    errorMessage = logInvalidErrorObject(currentError.toString());
                callback.onComplete(null, errorMessage);
            }
        };
        // The listener does both the database update and the callback, so a program fetched here
        // is stored even if the caller ignores the result.
        requestQueue.add(connection.fetchClientProgram(clientId, programListener));
    }



    /**
     * Delivers `TPClientProgram` object for a given client id from the local database to the [controller],
     * or an error if there is no program saved in the database for a given client
     *
     * @param clientId is identifier for a client that exercise program is fetching
     */
    protected void loadSavedProgram(int clientId, ITPFetchController controller) {
        TPClientProgram result = exerciseDatabase.loadClientProgram(clientId);

        // A null result means no program is saved for this client. That is reported as a generic
        // error, and the server is never asked.
        if (result != null)
            controller.onComplete(result, null);
        else {
            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), "clientProgram object is null"));
            TPEnums.TPErrors errorMessage = TPEnums.TPErrors.genericError;
            errorMessage.setErrorMessage("clientProgram object is null");
            controller.onComplete(null, errorMessage);
        }
    }



    /**
     * This method allows to download some past results from the server and return them to the caller
     *
     * @param clientId     is a key to download results
     * @param fromDaysAgo  selects which part of the history is downloaded
     * @param finalHandler is a place where results or errors are returned to the caller.
     */
    protected void getPastResult(int clientId, int fromDaysAgo, final ITPFetchController finalHandler) {
        ITPConnectionList pastResultListener = new ITPConnectionList() {
            @Override
            public void getResult(JSONArray completedList) {
                try {
                    ArrayList<TPCompletedWorkout> objectList = new ArrayList<>();
                    for (int i = 0; i < completedList.length(); i++) {
                        JSONObject adObject = completedList.getJSONObject(i);
                        TPCompletedWorkout loadedObject = new TPCompletedWorkout(adObject);
                        objectList.add(loadedObject);
                    }

                    // Save received workouts that are not in the database yet
                    for (TPCompletedWorkout object : objectList) {
                        // Only workouts whose object id is not stored yet are saved, so fetching
                        // an overlapping range again adds no duplicates. Workouts already stored
                        // are not updated from the server copy.
                        if (!exerciseDatabase.isCompletedWorkoutExist(object.getObjectId())) {
                            exerciseDatabase.saveCompleted(object);
                        }
                    }
                    // Cardio times are corrected after saving, so the database holds the values as
                    // received, while the caller gets the corrected list.
                    fixCardioTime(objectList);

                    // The full received list goes to the handler, including workouts that were
                    // already stored.
                    finalHandler.onComplete(objectList, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                    errorMessage.setUnknownException(e);
                    finalHandler.onComplete(null, errorMessage);
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorMessage = TPEnums.TPErrors.unknown;
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                finalHandler.onComplete(null, errorMessage);
            }
        };
        // fromDaysAgo is passed to the connection unchanged. No range check is made here.
        requestQueue.add(connection.fetchPastResult(clientId, fromDaysAgo, pastResultListener));
    }
}
