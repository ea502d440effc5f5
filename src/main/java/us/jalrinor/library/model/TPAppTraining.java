/*
 * Parses onboarding progress from a JSON response into an id and three phase objects, and compares
 * instances by that id alone. The JSON constructor reads the "onboarding" object and builds each
 * phase only when its key is present and not null. A missing phase stays null, so callers of the
 * phase getters must check for null.
 */
package us.jalrinor.library.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * On Boarding Status Model
 */

public class TPAppTraining implements Comparable <TPAppTraining>{

    private int objectId;
    private TPAppTrainingPhase1 phase1;
    private TPAppTrainingPhase2 phase2;
    private TPAppTrainingPhase3 phase3;

    /**
     * Private; the JSON constructor calls it first, so fields start at their defaults.
     */
    private TPAppTraining() {
        // Do Nothing
    }

    public TPAppTraining(int objectId, TPAppTrainingPhase1 phase1, TPAppTrainingPhase2 phase2, TPAppTrainingPhase3 phase3) {
        this.objectId = objectId;
        this.phase1 = phase1;
        this.phase2 = phase2;
        this.phase3 = phase3;
    }
    /**
     * Expects the whole response that contains "onboarding", not the onboarding object itself. A
     * JSONException from malformed values propagates to the caller.
     */
    public TPAppTraining(JSONObject onboardingJSON) throws JSONException {
        this();
        if (onboardingJSON.has("onboarding") && !onboardingJSON.isNull("onboarding")) {
            JSONObject obj = onboardingJSON.getJSONObject("onboarding");
            // objectId becomes -1 when TPUtility.checkJSONObjectForNull reports the id as null.
            objectId = TPUtility.checkJSONObjectForNull(obj,"id") ? -1 : obj.getInt("id");
            if (obj.has("phase_1") && !obj.isNull("phase_1")) {
                JSONObject phaseJson = obj.getJSONObject("phase_1");
                phase1 = new TPAppTrainingPhase1(phaseJson);
            }
            if (obj.has("phase_2") && !obj.isNull("phase_2")) {
                JSONObject phaseJson = obj.getJSONObject("phase_2");
                phase2 = new TPAppTrainingPhase2(phaseJson);
            }
            if (obj.has("phase_3") && !obj.isNull("phase_3")) {
                JSONObject phaseJson = obj.getJSONObject("phase_3");
                phase3 = new TPAppTrainingPhase3(phaseJson);
            }
        } else {
            // Without onboarding data the object keeps objectId 0 and null phases, and only this
            // log line records the case.
            Log.i("TPAppTraining", "TPAppTraining: JSON has no attribute onboarding");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TPAppTraining) {
            TPAppTraining m = (TPAppTraining) o;
            // Equality uses objectId alone, as hashCode does.
            return m.objectId == objectId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return objectId;
    }

    /**
     * A null argument throws NullPointerException. Two instances parsed without ids both hold -1
     * (or 0 when onboarding is absent), so they compare and test as equal.
     */
    @Override
    public int compareTo(TPAppTraining another) {
        // Orders by objectId, consistent with equals.
        return Integer.compare(objectId, another.objectId);
    }

    public TPAppTrainingPhase1 getPhase1() {
        return phase1;
    }

    public TPAppTrainingPhase2 getPhase2() {
        return phase2;
    }

    public TPAppTrainingPhase3 getPhase3() {
        return phase3;
    }
}
