package us.jalrinor.library.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAbstractSet;
import us.jalrinor.library.model.TPClientExercise;
import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.model.TPClientSet;
import us.jalrinor.library.model.TPClientWorkout;
import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPCompletedSet;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPProtocolGroup;
import us.jalrinor.library.model.TPTrainer;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

class TPFetchController {

    private TPConnection connection;
    private File clientAvatarStorageDir;
    TPExerciseDatabase exerciseDatabase;
    private RequestQueue requestQueue;


    /**
     * Parses each array element into a TPProtocolGroup. Any parse failure fails the whole call, so
     * no partial list is ever returned.
     */
    protected void getProtocolGroup(final ITPFetchController fetchControllerCallback) {
        ITPConnectionList listCallback = new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<TPProtocolGroup> protocolGroups = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject protocolObj = result.getJSONObject(i);
                        protocolGroups.add(new TPProtocolGroup(protocolObj));
                    }
                    fetchControllerCallback.onComplete(protocolGroups, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
                    // The exception is stored on the shared unknown constant, so a later report of
                    // unknown may still carry this exception.
                    error.setUnknownException(e);
                    fetchControllerCallback.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object errorObj) {
                // Errors are sorted into three kinds: a TPErrors passes through unchanged, a
                // VolleyError is mapped by its response, and anything else is logged as an invalid
                // error object.
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        // For this request, every response with a body maps to unknown. A 500 is
                        // additionally logged.
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        }
                        errorToSend = TPEnums.TPErrors.unknown;
                    }
                } else {
                    errorToSend = logInvalidErrorObject();
                }

                fetchControllerCallback.onComplete(null, errorToSend);
            }
        };

        Request request = connection.fetchProtocolGroup(listCallback);
        requestQueue.add(request);
    }

    /**
     * Failure bodies are expected in the form {"errorCode": n, "msg": "..."}, which is parsed
     * here. Success passes the raw JSON through to the listener unchanged.
     */
    protected void submitAssessment(final TPCompletedAssessment assessment, final ITPFetchController updateListener) {
        ITPConnection responseCallback = new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                updateListener.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object errorObj) {

                TPEnums.TPErrors errorResponse;

                if (errorObj instanceof TPEnums.TPErrors) {
                    errorResponse = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;

                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorResponse = logEmptyNetworkResponse();
                    } else {

                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorResponse = TPEnums.TPErrors.unknown;

                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"errorCode": 2, "msg": "Error message"}
                             * Error code 1 = parameter missing
                             * Error code 2 = generic error, the message explains the problem
                             * Error Code 98 = email not valid
                             * Any other code = unknown
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {

                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("errorCode")) {
                                    int errorCode = errorJsonResponse.getInt("errorCode");
                                    // A missing msg field falls back to "Unknown Error Message",
                                    // and an existing message is trimmed. Only code 2 actually
                                    // uses the message.
                                    String errorMessage = errorJsonResponse.has("msg") ? errorJsonResponse.getString("msg").trim() : "Unknown Error Message";
                                    switch (errorCode) {
                                        case 0:
                                            errorResponse = TPEnums.TPErrors.unknown;
                                            break;
                                        case 1:
                                            errorResponse = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        case 2:
                                            errorResponse = TPEnums.TPErrors.genericError;
                                            errorResponse.setErrorMessage(errorMessage);
                                            break;
                                        case 98:
                                            errorResponse = TPEnums.TPErrors.emailNotValid;
                                            break;
                                        default:
                                            errorResponse = TPEnums.TPErrors.unknown;
                                            break;
                                    }
                                } else {
                                    errorResponse = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON is passed on whole as the message text
                                // of genericError.
                                errorResponse = TPEnums.TPErrors.genericError;
                                errorResponse.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", e.toString() + "\nError Response: " + errorStr);
                            } catch (Exception e) {
                                errorResponse = TPEnums.TPErrors.unknown;
                                errorResponse.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else
                    errorResponse = logInvalidErrorObject();

                updateListener.onComplete(null, errorResponse);
            }
        };

        Request request = connection.submitAssessment(assessment, responseCallback);
        requestQueue.add(request);
    }

    /**
     * Failure bodies for this request are expected as {"detail": "..."}.
     */
    protected void fetchTrainerProfile(final int trainerId, final ITPFetchController trainerProfileCallback) {

        ITPConnection fetchTrainerProfileCallback = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    TPTrainer trainerToReturn = new TPTrainer(result);
                    // The id is set from the requested trainerId after parsing, so it takes
                    // precedence over any id contained in the response.
                    trainerToReturn.setNumericID(trainerId);
                    trainerProfileCallback.onComplete(trainerToReturn, null);

                } catch (JSONException e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
                    error.setUnknownException(e);
                    trainerProfileCallback.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorToSend = TPEnums.TPErrors.unknown;
                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"detail" : "message from server"}
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("detail")) {
                                    errorToSend = TPEnums.TPErrors.genericError;
                                    errorToSend.setErrorMessage(errorJsonResponse.getString("detail"));
                                } else {
                                    errorToSend = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorToSend = TPEnums.TPErrors.genericError;
                                errorToSend.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorStr);
                            } catch (Exception e) {
                                errorToSend = TPEnums.TPErrors.unknown;
                                errorToSend.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else {
                    errorToSend = logInvalidErrorObject();
                }

                trainerProfileCallback.onComplete(null, errorToSend);
            }
        };

        Request request = connection.fetchTrainerProfile(trainerId, fetchTrainerProfileCallback);
        requestQueue.add(request);
    }

    protected void updateTrainerPhoto(final int trainerId, final File imageData, final ITPFetchController fetchUpdateCallback) {
        ITPConnection profilePhotoUpdateCallback = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                // The local file is re-encoded only after the server has accepted the upload, so
                // the cache never holds a photo that the server rejected.
                Bitmap bitmap = BitmapFactory.decodeFile(imageData.getAbsolutePath());
                String path = clientAvatarStorageDir.getPath();
                // The file is named trainerId.jpg, but the data is written as PNG at quality 100;
                // PNG ignores the quality value.
                File file = new File(path + File.separator + trainerId + ".jpg");
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // Sets the modification time to now, and the last fetch time is recorded
                    // afterwards, so this avatar counts as freshly fetched.
                    file.setLastModified(new Date().getTime());
                    updateLastAvatarFetchFor(trainerId);
                    fetchUpdateCallback.onComplete(null, null);
                } catch (Exception e) {
                    TPEnums.TPExerciseControllerErrors error = TPEnums.TPExerciseControllerErrors.saveUploadedImage;
                    TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                    // On a local save failure, the error is passed as the first argument and the
                    // second argument is null, unlike the other failure paths, which pass the
                    // error second.
                    fetchUpdateCallback.onComplete(error, null);
                }
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorToSend = TPEnums.TPErrors.unknown;
                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"detail" : "message from server"}
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("detail")) {
                                    errorToSend = TPEnums.TPErrors.genericError;
                                    errorToSend.setErrorMessage(errorJsonResponse.getString("detail"));
                                } else {
                                    errorToSend = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorToSend = TPEnums.TPErrors.genericError;
                                errorToSend.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorStr);
                            } catch (Exception e) {
                                errorToSend = TPEnums.TPErrors.unknown;
                                errorToSend.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else {
                    errorToSend = logInvalidErrorObject();
                }

                fetchUpdateCallback.onComplete(null, errorToSend);
            }
        };

        Request request = connection.updateTrainerPhoto(trainerId, imageData, profilePhotoUpdateCallback);
        requestQueue.add(request);
    }

    /**
     * Failure bodies for this request are expected as {"detail": "..."}. The trainerId parameter
     * is not sent with this request.
     */
    protected void updateClientFirstSignIn(final int trainerId, final String firstName, final String lastName, final String email, final ITPFetchController updateListener) {
        ITPConnection clientSignInCallback = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                updateListener.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorToSend = TPEnums.TPErrors.unknown;
                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"detail" : "message from server"}
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("detail")) {
                                    errorToSend = TPEnums.TPErrors.genericError;
                                    errorToSend.setErrorMessage(errorJsonResponse.getString("detail"));
                                } else {
                                    errorToSend = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorToSend = TPEnums.TPErrors.genericError;
                                errorToSend.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorStr);
                            } catch (Exception e) {
                                errorToSend = TPEnums.TPErrors.unknown;
                                errorToSend.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else
                    errorToSend = logInvalidErrorObject();

                updateListener.onComplete(null, errorToSend);
            }
        };

        Request request = connection.updateClientFirstSignIn(firstName, lastName, email, clientSignInCallback);
        requestQueue.add(request);
    }




    /**
     * utility so that we dont get one column with nan after the dot.
     */
    private TPClientProgram fixNaNValue(TPClientProgram localCorrectedProgram) {
        // Mutates the given program in place and returns the same instance. Only NaN weight and
        // NaN time are replaced; a NaN rep count is not checked.
        for (TPClientWorkout pw : localCorrectedProgram.getWorkoutList()) {
            for (TPClientExercise pe : pw.getExercises()) {
                for (TPClientSet prs : pe.getSetList()) {
                    if (Double.isNaN(prs.getAssignedWeight()))
                        prs.setAssignedWeight(0d);
                    if (Double.isNaN(prs.getAssignedTime())) {
                        if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) {
                            // A NaN time on a cardio exercise becomes 60, while any other exercise
                            // type gets 1. If fixCardioTime later runs on the same program, this
                            // 60 is multiplied again and becomes 3600.
                            prs.setAssignedTime(60d); // set the default to 60 seconds for cardio exercise type
                        } else
                            prs.setAssignedTime(1d);

                    }
                    // This runs after the NaN replacement above, so a set can only have time 0
                    // here if the time was 0 before. Such a set with 0 reps is given 1 rep, so it
                    // never ends up with neither time nor reps.
                    if (prs.getAssignedTime() == 0 && prs.getAssignedReps() == 0) {
                        prs.setAssignedReps(1); // the default case
                    }
                }
            }
        }
        return localCorrectedProgram;
    }

    /**
     * Mutates in place and returns the same program. Only sets of cardio exercises are converted;
     * sets of every other type keep their stored time.
     */
    private TPClientProgram fixCardioTime(TPClientProgram fetchedProgram) {
        for (TPClientWorkout pw : fetchedProgram.getWorkoutList()) {
            for (TPClientExercise pe : pw.getExercises()) {
                if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) { // only for cardio exercises.
                    for (TPClientSet ps : pe.getSetList()) {
                        fixAssignedAndCompletedSetTime(ps);
                    }
                }
            }
        }
        return fetchedProgram;
    }

    /**
     * Same conversion as the program overload, applied to every completed workout in the list, in
     * place. An empty list is returned unchanged.
     */
    private ArrayList<TPCompletedWorkout> fixCardioTime(ArrayList<TPCompletedWorkout> localCorrectedResults) {
        for (TPCompletedWorkout pw : localCorrectedResults) {
            for (TPCompletedExercise pe : pw.getExercises()) {
                if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) { // only for cardio exercises.
                    for (TPCompletedSet prs : pe.getSetList()) {
                        fixAssignedAndCompletedSetTime(prs);
                    }
                }
            }
        }
        return localCorrectedResults;
    }

    /**
     * Single-workout form of the completed-workout conversion; it mutates and returns the same
     * workout.
     */
    private TPCompletedWorkout fixCardioTime(TPCompletedWorkout workout) {
        for (TPCompletedExercise pe : workout.getExercises()) {
            if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) { // only for cardio exercises.
                for (TPCompletedSet prs : pe.getSetList()) {
                    fixAssignedAndCompletedSetTime(prs);
                }
            }
        }
        return workout;
    }

    private void fixAssignedAndCompletedSetTime(TPAbstractSet ps) {
        // Zero, negative and NaN assigned times fail this test, so those sets are left entirely
        // untouched, including their completed time.
        if (ps.getAssignedTime() > 0) {
            if (ps instanceof TPCompletedSet) {
                TPCompletedSet completedSet = (TPCompletedSet) ps;
                // Completed time is scaled by 60 only when assigned time is positive, so a set
                // with assigned time 0 keeps its completed time unchanged. Example: completed 2.5
                // becomes 150.
                completedSet.setCompletedTime(Math.round(completedSet.getCompletedTime() * 60));
            }

            // Multiplies by 60 and rounds, so 1.5 becomes 90 and 0.01 becomes 1. This is not
            // idempotent: running it twice on the same set gives 5400 for an input of 1.5, so each
            // set must pass through here only once.
            ps.setAssignedTime(Math.round(ps.getAssignedTime() * 60)); // converts minutes into seconds basically
        }
    }

    protected void deleteAllClientPrograms() {
        exerciseDatabase.deleteAllClientPrograms();
    }

    private void updateClientProgram(TPClientProgram fixedResultProgram) {

        // More than one affected row is only logged. The sync below still goes ahead.
        int affectedRows = exerciseDatabase.updateClient(fixedResultProgram); // update program
        if (affectedRows > 1)
            TPUtility.logErrorInCrashlytics("Critical error", "more that one row updated, for client program: " + fixedResultProgram);

        // Local rows are matched against fetched objects with contains and indexOf, so everything
        // in this sync depends on the model classes' equals. If two objects compare equal, the
        // first match in the list wins.
        ArrayList<TPClientWorkout> localWorkouts = exerciseDatabase.loadLocalClientWorkouts(fixedResultProgram.getObjectId(), fixedResultProgram.getClientId());
        for (TPClientWorkout fetchedWorkout : fixedResultProgram.getWorkoutList()) {
            // A fetched workout that matches a local one is updated field by field and its
            // children are reconciled. A workout with no match is inserted together with all its
            // exercises and sets.
            if (localWorkouts.contains(fetchedWorkout)) { // this workout exists in local storage
                // Taken as a snapshot before any writes are made, so the deletion diffs further
                // down compare the server data against the state from before this sync.
                TPClientWorkout dbWorkout = localWorkouts.get(localWorkouts.indexOf(fetchedWorkout));

                exerciseDatabase.updateClient(fetchedWorkout); // update workout

                for (TPClientExercise fetchedExercise : fetchedWorkout.getExercises()) {
                    ArrayList<TPClientExercise> dbWorkoutExercises = dbWorkout.getExercises();
                    if (dbWorkoutExercises.contains(fetchedExercise)) { // if the local database contains this exercise
                        TPClientExercise dbExercise = dbWorkoutExercises.get(dbWorkoutExercises.indexOf(fetchedExercise));

                        exerciseDatabase.updateClient(fetchedExercise); // update exercise

                        for (TPClientSet fetchedSet : fetchedExercise.getSetList()) {
                            if (dbExercise.getSetList().contains(fetchedSet)) {
                                exerciseDatabase.updateClient(fetchedSet); // update the set
                            } else {
                                // This set is new under an existing exercise, so it is saved with
                                // both parent ids, the exercise and the workout.
                                exerciseDatabase.saveClient(fetchedSet, fetchedExercise.getObjectId(), fetchedWorkout.getObjectId()); // save the new set
                            }
                        }

                        // Local sets that are missing from the server list are deleted. An empty
                        // list is skipped so the database is never called with no ids.
                        ArrayList<Integer> deletedSetsId = mountDeletionSetsIdListBased(dbExercise.getSetList(), fetchedExercise.getSetList());
                        if (deletedSetsId.size() > 0)
                            exerciseDatabase.deleteClientBySets(deletedSetsId);

                    } else {// this is a new exercise, that doesnt exist in local database
                        exerciseDatabase.saveClient(fetchedExercise, fetchedWorkout.getObjectId()); // save it
                        // and its sets as well
                        for (TPClientSet fetchedSet : fetchedExercise.getSetList()) {
                            exerciseDatabase.saveClient(fetchedSet, fetchedExercise.getObjectId(), fetchedWorkout.getObjectId()); // save the set
                        }
                    }
                }

                // Now we have to take care of the exercise deletion.
                ArrayList<Integer> deletedExercisesId = mountDeletionExercisesIdListBased(dbWorkout.getExercises(), fetchedWorkout.getExercises());
                if (deletedExercisesId.size() > 0)
                    exerciseDatabase.deleteClientByExercises(deletedExercisesId);

            } else { // this workout is a new workout
                // Parent rows are saved before their children, and each child gets the parent's
                // object id as its link.
                exerciseDatabase.saveClient(fetchedWorkout, fixedResultProgram.getObjectId()); // save it

                // and its exercises as well
                for (TPClientExercise pe : fetchedWorkout.getExercises()) {
                    exerciseDatabase.saveClient(pe, fetchedWorkout.getObjectId()); // save the exercise

                    // and the sets of each exercise
                    for (TPClientSet prs : pe.getSetList()) {
                        exerciseDatabase.saveClient(prs, pe.getObjectId(), fetchedWorkout.getObjectId()); // save the set
                    }
                }
            }
        }
        // at this point we have updated everything, so that the local database should contain all the updated workouts
        // and local workouts that have no match among the fetched workouts should be deleted.
        // This will delete not only workouts but the exercises/sets that they contain.
        ArrayList<Integer> deletedWorkoutsId = mountDeletionWorkoutsIdListBased(localWorkouts, fixedResultProgram.getWorkoutList());
        if (deletedWorkoutsId.size() > 0) {
            exerciseDatabase.deleteClientByWorkouts(deletedWorkoutsId);
            // The exercises and sets of removed workouts are gathered from the local snapshot and
            // deleted by id explicitly; this code does not rely on any cascading delete.
            ArrayList<Integer> deletedExercises = new ArrayList<Integer>();
            ArrayList<Integer> deletedSets = new ArrayList<Integer>();

            for (TPClientWorkout dbWorkout : localWorkouts) {
                // Uses the same equals-based test as mountDeletionWorkoutsIdListBased, so the
                // workouts collected here are exactly the ones that were deleted above.
                if (!fixedResultProgram.getWorkoutList().contains(dbWorkout)) { // if this workout gets deleted
                    for (TPClientExercise e : dbWorkout.getExercises()) { // then all the exercises withing this workout will get deleted
                        deletedExercises.add(e.getObjectId());
                        for (TPClientSet s : e.getSetList()) { // then all the sets withing this exercises will get deleted
                            deletedSets.add(s.getObjectId());
                        }
                    }
                }
            }
            if (deletedExercises.size() > 0)
                exerciseDatabase.deleteClientByExercises(deletedExercises);
            if (deletedSets.size() > 0)
                exerciseDatabase.deleteClientBySets(deletedSets);
        }
    }

    /**
     * Returns the ids of local workouts that have no equal in the server list. If the local list
     * is empty, the result is empty.
     */
    private ArrayList<Integer> mountDeletionWorkoutsIdListBased(ArrayList<TPClientWorkout> localWorkouts, ArrayList<TPClientWorkout> serverWorkouts) {
        ArrayList<Integer> deletedWorkoutsId = new ArrayList<Integer>();
        for (TPClientWorkout lw : localWorkouts) {
            if (!serverWorkouts.contains(lw)) {
                deletedWorkoutsId.add(lw.getObjectId());
            }
        }
        return deletedWorkoutsId;
    }

    /**
     * Returns the ids of local sets that have no equal in the server list. The order follows the
     * local list.
     */
    private ArrayList<Integer> mountDeletionSetsIdListBased(ArrayList<TPClientSet> localSets, ArrayList<TPClientSet> serverSets) {
        ArrayList<Integer> deletedSetIds = new ArrayList<Integer>();
        for (TPClientSet prs : localSets) {
            if (!serverSets.contains(prs)) {
                deletedSetIds.add(prs.getObjectId());
            }
        }
        return deletedSetIds;
    }

    /**
     * Returns the ids of local exercises that have no equal in the server list.
     */
    private ArrayList<Integer> mountDeletionExercisesIdListBased(ArrayList<TPClientExercise> localExercises, ArrayList<TPClientExercise> serverExercises) {
        ArrayList<Integer> deletedExercisesId = new ArrayList<Integer>();
        for (TPClientExercise pe : localExercises) {
            if (!serverExercises.contains(pe))
                deletedExercisesId.add(pe.getObjectId());
        }
        return deletedExercisesId;
    }

    protected ArrayList<TPCompletedWorkout> loadNotSyncedWorkouts(final int clientId, final boolean hasAssessment) {
        return exerciseDatabase.loadNotSyncedWorkouts(clientId, hasAssessment);
    }


    protected void loadLocalPastResults(int clientId, ITPFetchController callback) {
        ArrayList<TPCompletedWorkout> lastResults = exerciseDatabase.loadCompletedWorkouts(clientId);
        // A null result from the database is reported as a genericError with a fixed message. An
        // empty list counts as success and is passed on unchanged.
        if (lastResults == null) {
            TPUtility.logErrorInCrashlytics("Bad app", "Loaded Completed Workouts is null");
            // TPErrors values are enum constants, so the message set here is shared and stays on
            // the constant for any later user of genericError.
            TPEnums.TPErrors error = TPEnums.TPErrors.genericError;
            error.setErrorMessage("loadCompletedWorkouts is null");
            callback.onComplete(null, error);

        } else {
            callback.onComplete(lastResults, null);
        }
    }

    protected void deleteAllPastResults() {
        exerciseDatabase.deleteAllPastResults();
    }

    protected void discardIncompleteWorkouts(int clientId) {
        exerciseDatabase.deleteIncompleteWorkouts(clientId);
    }

    protected void deleteCompletedWorkout(int objectId) {
        exerciseDatabase.deleteCompletedWorkout(objectId);
    }
}
