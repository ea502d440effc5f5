package us.jalrinor.library.core;

import android.util.Pair;

import com.android.volley.VolleyError;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * Handles the workout list response: it saves the template workouts and reports them as a Pair of
 * the workouts and the raw item count.
 */
class TPFetchController$37 implements ITPConnectionList {
   final TPFetchController this$0;
   final ITPFetchController val$callback;

   TPFetchController$37(TPFetchController controller, ITPFetchController callback) {
      this.this$0 = controller;
      this.val$callback = callback;
   }

   /**
    * Turns any kind of error into a TPErrors value, logs it, and reports a null result.
    */
   public void errorOccurred(Object inError) {
      TPEnums.TPExerciseErrors tempError = TPEnums.TPExerciseErrors.listWorkouts;
      TPEnums.TPErrors fetchError;
      if(inError instanceof TPEnums.TPErrors) {
         fetchError = (TPEnums.TPErrors)inError;
         TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(tempError.toString(), new Object[]{fetchError.toString()}));
      } else if(inError instanceof VolleyError) {
         // Volley errors are mapped to a TPErrors value by the controller.
         fetchError = this.this$0.parseVolleyError((VolleyError)inError);
         TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(tempError.toString(), new Object[]{fetchError.toString()}));
      } else {
         // An unrecognised error type is logged and still mapped to a TPErrors value, so the
         // callback always receives one.
         fetchError = this.this$0.logInvalidErrorObject(tempError.toString());
      }

      this.val$callback.onComplete((Object)null, fetchError);
   }

   /**
    * Parsing and saving run on a new background thread, so the callbacks arrive off the calling
    * thread.
    */
   public void getResult(final JSONArray inResult) {
      try {
         final ArrayList<TPWorkout> workoutHolder = new ArrayList();
         // For every company except the national health fitness day partner, stored template
         // workouts are wiped before the new ones are saved.
         if(TrainerPlus.shared().company() != TPEnums.PartnerCompany.nationalHealthFitnessDay) {
            this.this$0.exerciseDatabase.cleanAllTemplateWorkouts();
         }

         // An empty array starts no thread, so in that case the callback is never invoked.
         if(inResult.length() > 0) {
            (new Thread(new Runnable() {
               public void run() {
                  for(int z = 0; z < inResult.length(); ++z) {
                     try {
                        JSONObject e = inResult.getJSONObject(z);
                        TPWorkout aWorkout = new TPWorkout(e);
                        // Skips workouts that are already in the list, so a duplicate in the
                        // response is saved only once.
                        if(!workoutHolder.contains(aWorkout)) {
                           TPFetchController$37.this.this$0.exerciseDatabase.saveWorkout(aWorkout);
                           // Records the time of the last successful workout save.
                           Prefs.putString("lastWorkoutFetch", TPUtility.convertDateToString(new Date()));
                           workoutHolder.add(aWorkout);
                        }

                        Collections.sort(workoutHolder, new TPFetchController$37$1(TPFetchController$37.this));
                        // The second value of the Pair is the length of the response array, not
                        // the number of unique workouts; for example, 10 items containing 2
                        // duplicates give 8 workouts and a count of 10.
                        TPFetchController$37.this.val$callback.onComplete(new Pair(TPFetchController$37.this.this$0.fixInvalidData(workoutHolder), Integer.valueOf(inResult.length())), (TPEnums.TPErrors)null);
                     } catch (JSONException jsonException) {
                        TPUtility.logErrorInCrashlytics(jsonException);
                        TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
                        // Attaches the exception to the shared unknown error so the caller can
                        // read the cause.
                        error.setUnknownException(jsonException);
                        TPFetchController$37.this.val$callback.onComplete(null, error);
                     }
                  }

                  // Empties the list once the loop ends, so callers should copy any list they want
                  // to keep.
                  workoutHolder.clear();
               }
            })).start();
         }
      } catch (Exception exception) {
         // The raw response is included in the log to help diagnose it.
         TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.saveTemplateWorkout.toString(), new Object[]{exception.getMessage() + "\n" + inResult.toString()}));
         TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
         error.setUnknownException(exception);
         this.val$callback.onComplete((Object)null, error);
      }

   }
}
