/*
 * Holds the five phase 3 onboarding flags, which are either read from JSON or passed in directly.
 * This phase has more flags than phases 1 and 2, and getTotal reflects that.
 */
package us.jalrinor.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPAppTrainingPhase3 {
    private boolean assessmentTemplateSaved;
    private boolean clientAssessmentSaved;
    private boolean inviteThirdClient;
    private boolean paymentInfoEntered;
    private boolean consult;

    /**
     * Private; sets all five flags to false.
     */
    private TPAppTrainingPhase3() {
        assessmentTemplateSaved = false;
        clientAssessmentSaved = false;
        inviteThirdClient = false;
        paymentInfoEntered = false;
        consult = false;
    }

    public TPAppTrainingPhase3(boolean assessmentTemplateSaved, boolean clientAssessmentSaved, boolean inviteThirdClient, boolean paymentInfoEntered, boolean consult) {
        this.assessmentTemplateSaved = assessmentTemplateSaved;
        this.clientAssessmentSaved = clientAssessmentSaved;
        this.inviteThirdClient = inviteThirdClient;
        this.paymentInfoEntered = paymentInfoEntered;
        this.consult = consult;
    }

    public TPAppTrainingPhase3(JSONObject obj) throws JSONException {
        // Each key is the snake-case form of its field name. A flag is false when
        // TPUtility.checkJSONObjectForNull reports its key as null. getBoolean throws
        // JSONException for any value that is neither a boolean nor a "true"/"false" string.
        assessmentTemplateSaved = TPUtility.checkJSONObjectForNull(obj,"assessment_template_saved") ? false : obj.getBoolean("assessment_template_saved");
        clientAssessmentSaved = TPUtility.checkJSONObjectForNull(obj,"client_assessment_saved") ? false : obj.getBoolean("client_assessment_saved");
        inviteThirdClient = TPUtility.checkJSONObjectForNull(obj,"invite_third_client") ? false : obj.getBoolean("invite_third_client");
        paymentInfoEntered = TPUtility.checkJSONObjectForNull(obj,"payment_info_entered") ? false : obj.getBoolean("payment_info_entered");
        // A failure on this last key discards the whole object, because the exception leaves the
        // constructor.
        consult = TPUtility.checkJSONObjectForNull(obj,"consult") ? false : obj.getBoolean("consult");
    }

    public boolean isAssessmentTemplateSaved() {
        return assessmentTemplateSaved;
    }

    public boolean isClientAssessmentSaved() {
        return clientAssessmentSaved;
    }

    public boolean isInviteThirdClient() {
        return inviteThirdClient;
    }

    public boolean isPaymentInfoEntered() {
        return paymentInfoEntered;
    }

    public boolean isConsult() {
        return consult;
    }

    /**
     * Returns the constant 5, the number of flags in this phase. For example, three flags set
     * would count as 3 of 5.
     */
    public int getTotal() {
        return 5;
    }
}
