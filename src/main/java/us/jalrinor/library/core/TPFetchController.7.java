package us.jalrinor.library.core;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

class TPFetchController {
    /**
     * Measured in seconds, because listExerGuideWorkouts compares it against an elapsed time in
     * seconds: 21600 / 3600 = 6 hours between network fetches.
     */
    private int kFETCH_NEW_WORKOUTS_WAIT_TIME = 21600; // 6 hours

    private File clientAvatarStorageDir;
    private TPConnection connection;
    TPExerciseDatabase exerciseDatabase;
    private RequestQueue requestQueue;

    protected void listWorkout(final ITPFetchController callback) {
        if (hasInternetConnection()) {
            requestQueue.add(connection.listWorkouts(new ITPConnectionList() {
                @Override
                public void getResult(final JSONArray response) {
                    try {
                        final ArrayList<TPWorkout> workouts = new ArrayList<>();
                        // Stored template workouts are cleared before the response is parsed. If
                        // parsing fails partway, the database keeps only the workouts saved before
                        // the failure.
                        exerciseDatabase.cleanAllTemplateWorkouts();
                        for(int i = 0; i < response.length(); i++) {
                            JSONObject workoutData = response.getJSONObject(i);
                            TPWorkout newWorkout = new TPWorkout(workoutData);
                            workouts.add(newWorkout);
                            exerciseDatabase.saveWorkout(newWorkout);
                        }
                        callback.onComplete(workouts, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(e);
                        callback.onComplete(null, errorCode);
                    } catch (Exception ex) {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.saveTemplateWorkout.toString(), ex.getMessage() + "\n" + response.toString()));
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(ex);
                        callback.onComplete(null, errorCode);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPExerciseErrors exError = TPEnums.TPExerciseErrors.listWorkouts;
                    TPEnums.TPErrors errorCode;
                    if(error instanceof TPEnums.TPErrors) {
                        errorCode = (TPEnums.TPErrors)error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else if(error instanceof VolleyError) {
                        errorCode = parseVolleyError((VolleyError)error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else {
                        errorCode = logInvalidErrorObject(exError.toString());
                    }
                    callback.onComplete(null, errorCode);
                }
            }));
        } else {
             // With no connection, whatever the database holds is returned. Only an empty database
             // is reported as an error.
             final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
             if(workouts.size() > 0) {
                 callback.onComplete(workouts, null);
             } else {
                 TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                 genericError.setErrorMessage("No saved workouts in the database");
                 TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                 callback.onComplete(null, genericError);
             }
        }
    }

    protected void listExerGuideWorkouts(ITPFetchController callback) {
        // The date is stored as text through TPUtility.writeDate and read back through
        // TPUtility.readDate, so both must keep the same format.
        String lastFetch = Prefs.getString("lastWorkoutFetch", "");
        try {
            // For this partner company the database is the source, and the fetch-time window is
            // skipped. The network is reached only when the database holds no workouts.
            if(TrainerPlus.shared().company() == TPEnums.PartnerCompany.nationalHealthFitnessDay) {
                final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
                if (workouts.size() > 0) {
                    // The result is a Pair holding the corrected list and its size. Callers of
                    // this family of methods expect that shape rather than a bare list.
                    callback.onComplete(new Pair<Object, Integer>(fixInvalidData(workouts), workouts.size()), null);
                } else {
                    TPUtility.logErrorInCrashlytics("TPFetchController Class", "Workout list is empty on DB, fetch workout list instead.");
                    fetchListExerGuideWorkouts(callback);
                }
                return;
            }
            // With no stored fetch date, or one that cannot be read, a network fetch always
            // happens. This applies on first launch.
            if(!lastFetch.isEmpty()) {
                Date date = TPUtility.readDate(lastFetch);
                if(date != null) {
                    Date currentDate = new Date();
                    long differenceInMillis = currentDate.getTime() - date.getTime();
                    long differenceInSeconds = differenceInMillis / 1000;
                    // Within the wait window the database copy is used. Once 6 hours have passed,
                    // the server is asked again. A saved date in the future gives a negative
                    // difference and also counts as within the window.
                    if (differenceInSeconds < kFETCH_NEW_WORKOUTS_WAIT_TIME) {
                        final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
                        if (workouts.size() > 0) {
                            callback.onComplete(new Pair<Object, Integer>(fixInvalidData(workouts), workouts.size()), null);
                        } else {
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", "Workout list is empty on DB, fetch workout list instead.");
                            fetchListExerGuideWorkouts(callback);
                        }
                    } else {
                        fetchListExerGuideWorkouts(callback);
                    }
                } else {
                    TPUtility.logErrorInCrashlytics("TPFetchController Class", "Not able to convert the saved last fetched workout date data.");
                    fetchListExerGuideWorkouts(callback);
                }
            } else {
                fetchListExerGuideWorkouts(callback);
            }
        } catch (Exception ex) {
            TPEnums.TPExerciseErrors exError = TPEnums.TPExerciseErrors.listWorkouts;
            TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
            errorCode.setUnknownException(ex);
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
            callback.onComplete(null, errorCode);
        }
    }

    protected void fetchListExerGuideWorkouts(final ITPFetchController callback) {
        if(hasInternetConnection()) {
            int companyId = TrainerPlus.shared().company().getValue();
            requestQueue.add(connection.listShortExerGuideWorkouts(companyId, new ITPConnectionList() {
                @Override
                public void getResult(final JSONArray response) {
                    // Workouts already in the database are kept as they are. Only ids the server
                    // returns that are not yet stored get parsed and saved, so edits on the server
                    // to an existing id do not reach the app here.
                    ArrayList<TPWorkout> loadedWorkouts = exerciseDatabase.loadWorkouts();
                    ArrayList<TPWorkout> newWorkouts = new ArrayList<>();
                    for(int i = 0; i < response.length(); i++) {
                        // Each array entry has its own try, so one malformed workout is logged and
                        // skipped without dropping the rest of the list.
                        try {
                            JSONObject workoutData = response.getJSONObject(i);
                            int workoutId = workoutData.getInt("workoutId");
                            boolean found = false;
                            // This is a linear scan per response entry, so the cost grows with
                            // response size times database size.
                            for(int j = 0; j < loadedWorkouts.size(); j++) {
                                TPWorkout workout = loadedWorkouts.get(j);
                                if(workout.getWorkoutId() == workoutId) {
                                    found = true;
                                    break;
                                }
                            }
                            if(!found) {
                                TPWorkout newWorkout = new TPWorkout(workoutData);
                                newWorkouts.add(newWorkout);
                                exerciseDatabase.saveWorkout(newWorkout);
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                        } catch (Exception ex) {
                            TPUtility.logErrorInCrashlytics(ex);
                        }
                    }
                    if(loadedWorkouts.size() > 0) {
                        //workouts in database exist
                        if(newWorkouts.size() > 0) {
                            //new workouts detected, append with the existing workouts from database
                            newWorkouts.addAll(loadedWorkouts);
                            Date currentDate = new Date();
                            // The fetch date moves forward only when at least one new workout was
                            // found. An empty or unchanged response leaves the old date in place,
                            // so the next call within 6 hours will still fetch.
                            Prefs.putString("lastWorkoutFetch", TPUtility.writeDate(currentDate));
                        }
                        callback.onComplete(new Pair<Object, Integer>(fixInvalidData(loadedWorkouts), loadedWorkouts.size()), null);
                    } else {
                        //workout list in database is empty
                        if(newWorkouts.size() > 0) {
                            //new workouts detected, set date and send new workout list
                            Date currentDate = new Date();
                            Prefs.putString("lastWorkoutFetch", TPUtility.writeDate(currentDate));
                        }
                        // With an empty database this returns only the newly parsed workouts. If
                        // none parsed, the callback gets an empty list with a count of 0 rather
                        // than an error.
                        callback.onComplete(new Pair<Object, Integer>(fixInvalidData(newWorkouts), newWorkouts.size()), null);
                    }
                }
                @Override
                public void errorOccurred(Object o) {
                    TPEnums.TPExerciseErrors exError = TPEnums.TPExerciseErrors.listWorkouts;
                    TPEnums.TPErrors errorCode;
                    if(o instanceof TPEnums.TPErrors) {
                        errorCode = (TPEnums.TPErrors)o;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    }
                    else if(o instanceof VolleyError) {
                        errorCode = parseVolleyError((VolleyError)o);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else {
                        errorCode = logInvalidErrorObject(exError.toString());
                    }
                    callback.onComplete(null, errorCode);
                }
            }));
        } else {
            final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
            if(workouts.size() > 0) {
                callback.onComplete(new Pair<Object, Integer>(fixInvalidData(workouts), workouts.size()), null);
            } else {
                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                genericError.setErrorMessage("No saved workouts in the database");
                TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                callback.onComplete(null, genericError);
            }
        }
    }

    protected void fetchExerGuideWorkoutDetails(int workoutId, final ITPFetchController callback) {
        // For this partner company, details come only from the database and no request is made.
        if(TrainerPlus.shared().company() == TPEnums.PartnerCompany.nationalHealthFitnessDay) {
            TPWorkout workout = exerciseDatabase.getWorkoutBy(workoutId);
            if (workout != null) {
                callback.onComplete(workout, null);
            } else {
                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                genericError.setErrorMessage("No saved workout in the database.\nWorkout Id: " + workoutId);
                TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                callback.onComplete(null, genericError);
            }
            return;
        }
        if(hasInternetConnection()) {
            requestQueue.add(connection.fetchWorkoutDetails(workoutId, new ITPConnection() {
                @Override
                public void getResult(final JSONObject response) {
                    try {
                        // A null or empty response falls back to the stored copy of the same
                        // workout id before an error is reported.
                        if(response != null && response.length() > 0) {
                            TPWorkout workout = new TPWorkout(response);
                            // Each successful details fetch overwrites the stored workout, so
                            // later offline calls see the latest server version.
                            exerciseDatabase.saveWorkout(workout);
                            callback.onComplete(workout, null);
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", "Response empty, attempt to load workout from DB. Workout Id: " + workoutId);
                            TPWorkout workout = exerciseDatabase.getWorkoutBy(workoutId);
                            if (workout != null) {
                                callback.onComplete(workout, null);
                            } else {
                                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage("Workout details not found");
                                callback.onComplete(null, genericError);
                            }
                        }
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(e);
                        callback.onComplete(null, errorCode);
                    } catch (Exception ex) {
                        // response is not null on this path, because the JSONException and other
                        // failures come only after the null check passed.
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.fetchTemplateWorkoutDetail.toString(), ex.getMessage() + "\n" + response.toString()));
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(ex);
                        callback.onComplete(null, errorCode);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPExerciseControllerErrors exError = TPEnums.TPExerciseControllerErrors.fetchTemplateWorkoutDetail;
                    TPEnums.TPErrors errorCode;
                    if(error instanceof TPEnums.TPErrors) {
                        errorCode = (TPEnums.TPErrors)error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    }
                    else if(error instanceof VolleyError) {
                        errorCode = parseVolleyError((VolleyError)error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else {
                        errorCode = logInvalidErrorObject(exError.toString());
                    }
                    callback.onComplete(null, errorCode);
                }
            }));
        } else {
            final TPWorkout workout = exerciseDatabase.getWorkoutBy(workoutId);
            if(workout != null) {
                callback.onComplete(workout, null);
            } else {
                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                genericError.setErrorMessage("No saved workout in the database.\nWorkout Id: " + workoutId);
                TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                callback.onComplete(null, genericError);
            }
        }
    }

    protected TPWorkout getWorkout(int workoutId) {
        TPWorkout workout = exerciseDatabase.getWorkout(workoutId);
        if(workout != null) {
            return workout;
        } else {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(TPEnums.TPExerciseErrors.getWorkoutById.toString(), "workoutId: " + workoutId));
            return null;
        }
    }

    /**
     * The list is copied, but the TPWorkout objects inside are shared, so the tag changes below
     * also alter the workouts the caller passed in.
     */
    final ArrayList<TPWorkout> fixInvalidData(ArrayList<TPWorkout> workouts) {
        // Running this twice on the same workouts changes nothing more, because the replaced ids
        // 27 and 19 are gone after the first pass.
        ArrayList<TPWorkout> subWorkouts = new ArrayList<>(workouts);
        for (TPWorkout workout: subWorkouts) {
            // Workout 15838: replace the fitness level tag 27 with "Advanced"
            if(workout.getServerId() == 15838) {
                for (TPWorkoutTag tag: workout.getWorkoutTags()) {
                    if(tag.getTagId() == 27) {
                        TPWorkoutTag newTag = new TPWorkoutTag(30, TPWorkoutTag.TagCategory.fitnessLevel, "Advanced", "", -1, -1);
                        // Replacing through set and indexOf keeps the tag at the same position in
                        // the list. The break ends the loop right after the change, so the
                        // for-each iterator never sees a modified list.
                        workout.getWorkoutTags().set(workout.getWorkoutTags().indexOf(tag), newTag);
                        break;
                    }
                }
            }

            // These workouts: replace the facility tag 19 with "Gym"
            final List<Integer> invalidWorkouts = Arrays.asList(15836, 15837, 15838);
            if(invalidWorkouts.contains(workout.getServerId())) {
                for (TPWorkoutTag tag: workout.getWorkoutTags()) {
                    if(tag.getTagId() == 19) {
                        TPWorkoutTag newTag = new TPWorkoutTag(16, TPWorkoutTag.TagCategory.facility, "Gym", "", -1, -1);
                        workout.getWorkoutTags().set(workout.getWorkoutTags().indexOf(tag), newTag);
                        break;
                    }
                }
            }
        }
        return subWorkouts;
    }

    protected int getLatestExerciseServerId() {
        int maxIndex;
        try {
            maxIndex = exerciseDatabase.getLastExerciseServerId();
        } catch (Exception ex) {
            TPUtility.logErrorInCrashlytics(ex);
            // -1 tells callers the last server id could not be read. They must not treat it as a
            // real id.
            maxIndex = -1;
        }
        return maxIndex;
    }

    protected void saveLocalNewMaps(ArrayList<TPExerciseMap> newMaps) {
        try {
            exerciseDatabase.saveLocalNewMaps(newMaps);
        } catch (Exception ex) {
            // A failure to save maps is only logged. The caller is not told and goes on.
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(TPEnums.TPExerciseErrors.saveNewTags.toString(), ex.getMessage()));
        }
    }

    protected void updateUser(TPUserSettings user, final ITPFetchController callback) {
        requestQueue.add(connection.updateUser(user, new ITPConnection() {
            @Override
            public void getResult(final JSONObject response) {
                callback.onComplete(response, null);
            }

            @Override
            public void errorOccurred(Object o) {
                if(o instanceof TPEnums.TPErrors) {
                    TPUtility.logErrorInCrashlytics("Bad app", o.toString());
                    callback.onComplete(null, (TPEnums.TPErrors)o);
                } else if(o instanceof VolleyError) {
                    VolleyError error = (VolleyError)o;
                    TPEnums.TPErrors genericError;
                    if(error.networkResponse != null && error.networkResponse.data != null) {
                        int errorCode;
                        String errorMessage;
                        // The error body is decoded with the platform default charset.
                        String dataString = new String(error.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // The server's errorCode must be present for its message to be used.
                            // errorCode itself is read but not passed on. A body without it maps
                            // to unknown.
                            if(jsonObject.has("errorCode")){
                                errorCode = jsonObject.getInt("errorCode");
                                if(jsonObject.has("errorMsg")){
                                    // errorMsg is trimmed so that stray surrounding whitespace
                                    // does not reach the message shown to the user.
                                    errorMessage = jsonObject.getString("errorMsg").trim();
                                } else {
                                    errorMessage ="Unknown Error Message";
                                }
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(errorMessage);
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "Error Code is missing in JSON");
                                genericError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is passed through as the error message text.
                            genericError = TPEnums.TPErrors.genericError;
                            genericError.setErrorMessage(dataString);
                        }
                    } else {
                        TPUtility.logErrorInCrashlytics("Bad app", "Empty Network Response Data");
                        genericError = TPEnums.TPErrors.nullData;
                    }
                    callback.onComplete(null, genericError);
                }
            }
        }));
    }

    protected void updateTrainerProfile(int trainerId, String firstName, String lastName, final ITPFetchController callback) {
        requestQueue.add(connection.updateTrainerProfile(trainerId, firstName, lastName, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                callback.onComplete(response, null);
            }

            @Override
            public void errorOccurred(Object error) {
                // Unlike updateUser, a TPErrors passed in here goes straight to the callback
                // without being logged.
                if(error instanceof TPEnums.TPErrors) {
                    callback.onComplete(null, (TPEnums.TPErrors)error);
                } else if(error instanceof VolleyError) {
                    VolleyError internetError = (VolleyError)error;
                    TPEnums.TPErrors genericError;
                    if(internetError.networkResponse != null && internetError.networkResponse.data != null) {
                        String dataString = new String(internetError.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            if(jsonObject.has("errorCode")){
                                int errorCode = jsonObject.getInt("errorCode");
                                String errorMessage;
                                if(jsonObject.has("errorMsg")){
                                    errorMessage = jsonObject.getString("errorMsg").trim();
                                } else {
                                    errorMessage ="Unknown Error Message";
                                }
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(errorMessage);
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app","[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                genericError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            genericError = TPEnums.TPErrors.genericError;
                            genericError.setErrorMessage(dataString);
                        }
                    } else {
                        genericError = logEmptyNetworkResponse();
                    }
                    callback.onComplete(null, genericError);
                }
            }
        }));
    }

    protected void updateClientProfile(int clientId, String firstName, String lastName, final ITPFetchController callback) {
        requestQueue.add(connection.updateClientProfile(clientId, firstName, lastName, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                callback.onComplete(response, null);
            }

            @Override
            public void errorOccurred(Object error) {
                if(error instanceof TPEnums.TPErrors) {
                    callback.onComplete(null, (TPEnums.TPErrors)error);
                } else if(error instanceof VolleyError) {
                    VolleyError internetError = (VolleyError)error;
                    TPEnums.TPErrors genericError;
                    if(internetError.networkResponse != null && internetError.networkResponse.data != null) {
                        String dataString = new String(internetError.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            if(jsonObject.has("errorCode")){
                                int errorCode = jsonObject.getInt("errorCode");
                                String errorMessage;
                                if(jsonObject.has("errorMsg")){
                                    errorMessage = jsonObject.getString("errorMsg").trim();
                                } else {
                                    errorMessage ="Unknown Error Message";
                                }
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(errorMessage);
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app","[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                genericError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            genericError = TPEnums.TPErrors.genericError;
                            genericError.setErrorMessage(dataString);
                        }
                    } else {
                        genericError = logEmptyNetworkResponse();
                    }
                    callback.onComplete(null, genericError);
                }
            }
        }));
    }

    protected void updateClientPhoto(final int clientId, final File imageData, final ITPFetchController callback) {
        requestQueue.add(connection.updateClientPhoto(clientId, imageData, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                //save file to the same path and name regardless of extension, overwrite old file
                Bitmap bitmap = BitmapFactory.decodeFile(imageData.getAbsolutePath());
                String path = clientAvatarStorageDir.getPath();
                File saveFile = new File(path + File.separator + clientId + ".jpg");
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(saveFile);
                    // This throws if decodeFile returned null. The catch below then reports the
                    // save failure.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();

                    //update date of last modify since images are saved with an exact name to the clientId
                    saveFile.setLastModified(new Date().getTime());

                    //update last avatar fetch date.
                    updateLastAvatarFetchFor(clientId);
                    callback.onComplete(null, null);
                } catch (Exception e) {
                    TPEnums.TPExerciseControllerErrors internalError = TPEnums.TPExerciseControllerErrors.saveUploadedImage;
                    TPUtility.logErrorInCrashlytics("Bad app", internalError.toString());
                    // After a local save failure the internal error comes back in the result slot,
                    // with a null error.
                    callback.onComplete(internalError, null);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors genericError;
                if(error instanceof TPEnums.TPErrors) {
                    genericError = (TPEnums.TPErrors)error;
                } else if(error instanceof VolleyError) {
                    VolleyError internetError = (VolleyError)error;
                    if(internetError.networkResponse != null && internetError.networkResponse.data != null) {
                        int internalCode = internetError.networkResponse.statusCode;
                        // A status of 500 skips parsing the body and is reported as unknown. Other
                        // statuses read the "detail" field of the body.
                        if(internalCode != 500) {
                            String dataString = new String(internetError.networkResponse.data);
                            try {
                                JSONObject jsonObject = new JSONObject(dataString);
                                // The photo endpoint reports errors under "detail" rather than
                                // errorCode and errorMsg, so its parsing differs from the profile
                                // updates.
                                if(jsonObject.has("detail")){
                                    String errorMessage = jsonObject.getString("detail");
                                    genericError = TPEnums.TPErrors.genericError;
                                    genericError.setErrorMessage(errorMessage);
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app","[detail] is missing in JSON.\n" + jsonObject.toString());
                                    genericError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + dataString);
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(dataString);
                            } catch (Exception ex) {
                                TPUtility.logErrorInCrashlytics(ex);
                                genericError = TPEnums.TPErrors.unknown;
                                genericError.setUnknownException(ex);
                            }
                        } else {
                            //Server Error, reported as unknown
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error " +
                                    internalCode);
                            genericError = TPEnums.TPErrors.unknown;
                        }
                    } else {
                        genericError = logEmptyNetworkResponse();
                    }
                } else {
                    // Any other error object is still answered with a logged unknown-type error,
                    // so the callback always runs.
                    genericError = logInvalidErrorObject();
                }
                callback.onComplete(null, genericError);
            }
        }));
    }

}
