/*
 * Holds the three phase 1 onboarding flags, which are either read from JSON or passed in directly.
 */
package us.jalrinor.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPAppTrainingPhase1 {
    private boolean completeWorkoutSelf;
    private boolean programSaved;
    private boolean inviteFirstClient;

    /**
     * Private; sets all three flags to false.
     */
    private TPAppTrainingPhase1() {
        completeWorkoutSelf = false;
        programSaved = false;
        inviteFirstClient = false;
    }

    public TPAppTrainingPhase1(boolean completeWorkoutSelf, boolean programSaved, boolean inviteFirstClient) {
        this.completeWorkoutSelf = completeWorkoutSelf;
        this.programSaved = programSaved;
        this.inviteFirstClient = inviteFirstClient;
    }

    public TPAppTrainingPhase1(JSONObject obj) throws JSONException {
        // completeWorkoutSelf is read from the key "workout_saved", not from a key named after the
        // field. A flag is false when TPUtility.checkJSONObjectForNull reports its key as null.
        // getBoolean throws JSONException for any value that is neither a boolean nor a
        // "true"/"false" string.
        completeWorkoutSelf = TPUtility.checkJSONObjectForNull(obj,"workout_saved") ? false : obj.getBoolean("workout_saved");
        programSaved = TPUtility.checkJSONObjectForNull(obj,"program_saved") ? false : obj.getBoolean("program_saved");
        inviteFirstClient = TPUtility.checkJSONObjectForNull(obj,"invite_first_client") ? false : obj.getBoolean("invite_first_client");
    }

    public boolean isCompleteWorkoutSelf() {
        return completeWorkoutSelf;
    }

    public boolean isProgramSaved() {
        return programSaved;
    }

    public boolean isInviteFirstClient() {
        return inviteFirstClient;
    }

    /**
     * Returns the constant 3, the number of flags in this phase, whatever their values.
     */
    public int getTotal() {
        return 3;
    }
}
