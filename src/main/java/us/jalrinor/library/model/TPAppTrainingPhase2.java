/*
 * Holds the three phase 2 onboarding flags about client programs and workouts, which are either
 * read from JSON or passed in directly.
 */
package us.jalrinor.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPAppTrainingPhase2 {
    private boolean assignProgramClient;
    private boolean completeWorkoutClient;
    private boolean updateProgramClient;

    /**
     * Private; sets all three flags to false.
     */
    private TPAppTrainingPhase2(){
        assignProgramClient = false;
        completeWorkoutClient = false;
        updateProgramClient = false;
    }

    public TPAppTrainingPhase2(boolean assignProgramClient, boolean completeWorkoutClient, boolean updateProgramClient) {
        this.assignProgramClient = assignProgramClient;
        this.completeWorkoutClient = completeWorkoutClient;
        this.updateProgramClient = updateProgramClient;
    }

    public TPAppTrainingPhase2(JSONObject obj) throws JSONException {
        // Each key is the snake-case form of its field name. A flag is false when
        // TPUtility.checkJSONObjectForNull reports its key as null. getBoolean throws
        // JSONException for any value that is neither a boolean nor a "true"/"false" string.
        assignProgramClient = TPUtility.checkJSONObjectForNull(obj,"assign_program_client") ? false : obj.getBoolean("assign_program_client");
        completeWorkoutClient = TPUtility.checkJSONObjectForNull(obj,"complete_workout_client") ? false : obj.getBoolean("complete_workout_client");
        updateProgramClient = TPUtility.checkJSONObjectForNull(obj,"update_program_client") ? false : obj.getBoolean("update_program_client");
    }

    public boolean isAssignProgramClient() {
        return assignProgramClient;
    }

    public boolean isCompleteWorkoutClient() {
        return completeWorkoutClient;
    }

    public boolean isUpdateProgramClient() {
        return updateProgramClient;
    }

    /**
     * Returns the constant 3, the number of flags in this phase, whatever their values.
     */
    public int getTotal() {
        return 3;
    }
}
