package us.jalrinor.library.model;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * Class: TPUserProfile
 * The profile of a user
 * The "org" key in JSONObject - Determines the organization
 * The "user_type" key in JSONObject - Determines the User role
 * Will have "data" object which will have all the information about single role specific profile
 *           -  may have "premium"
 *           -  has "plan"
 *           -  has "status" (active, inactive)
 *           -  has "default_source" - credit card number
 *           -  may have a "requestAssessment" object array
 *           -    each object of this array represents a single assessment request
 */

public class TPUserProfile implements Serializable {

    /**
     * Represents the role of a user
     * New use case will need to add new user type to the enum (if it's a new role)
     */
    public enum UserType {
        none(""),
        manager("MA"),
        trainer("TR"),
        independent("IN"),
        owner("OW"),
        client("CL"),
        /**
         * The code for admin is "OR", not "AD". Keep this in step with whatever the server sends.
         */
        admin("OR"),
        superAdmin("SA"),
        lead("LE");

        private String value;

        private UserType(String value)   {
            this.value = value;
        }

        /**
         * Matching ignores case but not whitespace. Empty text matches none, because none's value
         * is the empty string. Returns null when no code matches.
         */
        public static UserType fromString(String text) {
            for (UserType type: UserType.values()) {
                if (type.value.equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Trims and upper-cases the argument before an exact match, since every stored code is
         * upper case. A null argument throws.
         */
        public Boolean isEqual(String userType) {
            userType = userType.trim().toUpperCase();
            return this.value.equals(userType);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private TPEnums.PartnerCompany org;
    private UserType userType;
    private HashMap<String, Object> data;

    public TPUserProfile(UserType userType, TPEnums.PartnerCompany org, HashMap<String, Object> data)    {
        this.userType   = userType;
        this.org        = org;
        this.data       = data;
    }

    public TPUserProfile(JSONObject jsonResponse) throws JSONException {
        this.data = getData(jsonResponse);
        this.org = getOrg(jsonResponse);
        // A missing or null "user_type" gives none, but an unknown code gives null from
        // fromString, so callers must handle both.
        this.userType = TPUtility.checkJSONObjectForNull(jsonResponse,"user_type") ? UserType.none : UserType.fromString(jsonResponse.getString("user_type").trim());
    }

    //region "user profile" JSON object parse logic
    //This object contains the org and user type for a particular user.
    private HashMap<String, Object> getData(JSONObject jsonResponse)    throws JSONException {
        HashMap<String, Object> returnMap = new HashMap<>();
        //Get the "data" object from "profile" object (discard the rest)
        if (jsonResponse.getJSONObject("data").length() != 0) {
            JSONObject dataJsonObject = jsonResponse.getJSONObject("data");
            if (dataJsonObject != null) {
                Iterator<String> keys = dataJsonObject.keys();     //Get all the keys of "data" object
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are stored as org.json types, such as JSONArray, which the readers
                    // below rely on with instanceof.
                    returnMap.put(key, dataJsonObject.get(key));
                }
            } else {
                TPUtility.logErrorInCrashlytics("Error", "dataJsonObject is null.");
            }
        }
        else    {
            TPUtility.logErrorInCrashlytics("Error","Length for 'data' JSON object key is 0");
        }
        return returnMap;
    }

    public TPEnums.PartnerCompany getOrg() {
        return org;
    }

    public UserType getUserType() {
        return userType;
    }

    public HashMap<String, Object> getData()    {
        return data;
    }

    //region private organization logic
    private TPEnums.PartnerCompany getOrg(JSONObject jsonResponse) throws JSONException  {
        JSONObject orgJsonObject = jsonResponse.getJSONObject("org");
        // A missing "org" object throws. A missing or null id maps to PartnerCompany.none.
        return TPUtility.checkJSONObjectForNull(orgJsonObject,"id") ? TPEnums.PartnerCompany.none : TPEnums.PartnerCompany.fromValue(orgJsonObject.getInt("id"));
    }

    //The "premium" object is extracted from the "data" object of the "user profile" JSON object.
    //NOTE: If the "premium" JSONArray is empty, then we return false.
    //EXAMPLE:  (1) JSONArray - {"data":{"premium":[1]}} -> has premiumJSONArray
    //          (2) LinkedTreeMap - {"data":{"premium":{"type":1.0,"values":[2.0,5.0,3.0],"count":3,"addOns":[]}}}
    public boolean hasPremium(TPEnums.PartnerCompany partnerCompanyID) {
        try {
            if (this.data != null && this.data.containsKey("premium")) {
                Object premiumObject = this.data.get("premium");     //OUT: JSONArray or LinkedTreeMap
                if (premiumObject instanceof JSONArray)    {
                    JSONArray premiumJSONArray = (JSONArray)this.data.get("premium");
                    if (premiumJSONArray != null && premiumJSONArray.length() > 0) {
                        return premiumJSONArray.getInt(0) == partnerCompanyID.getValue();
                    } else {
                        TPUtility.logErrorInCrashlytics("Error", "jsonArray object has 'premium' key but is empty");
                    }
                }
                else if (premiumObject instanceof LinkedTreeMap)  {
                    LinkedTreeMap requestTreeMap = (LinkedTreeMap)this.data.get("premium");
                    if (requestTreeMap != null && requestTreeMap.size() > 0) {
                        if (requestTreeMap.containsKey("values"))   {
                            Object premiumValuesObject = requestTreeMap.get("values");
                            if (premiumValuesObject instanceof ArrayList)   {
                                ArrayList premiumValuesArrayList = (ArrayList)requestTreeMap.get("values");
                                if (premiumValuesArrayList != null && premiumValuesArrayList.size() > 0)    {     //OUT: [2.0,5.0,3.0]
                                    // Map-shaped data stores numbers as Double, so 2.0 truncates
                                    // to 2 before the compare. A non-Double element throws
                                    // ClassCastException, which the JSONException catch does not
                                    // handle.
                                    return ((Double)premiumValuesArrayList.get(0)).intValue() == partnerCompanyID.getValue();
                                }
                                else    {
                                    TPUtility.logErrorInCrashlytics("Error", "arrayList object is null or doesn't have any value");
                                }
                            }
                            else    {
                                TPUtility.logErrorInCrashlytics("Error", "Unable to convert linkedTreeMapObject of type " + premiumValuesObject.getClass().getName());
                            }
                        }
                        else    {
                            TPUtility.logErrorInCrashlytics("Error", "linkedTreeMap object doesn't contain 'values' key");
                        }
                    }
                    else    {
                        TPUtility.logErrorInCrashlytics("Error", "linkedTreeMap object has 'premium' key but is empty");
                    }
                }
                else    {
                    TPUtility.logErrorInCrashlytics("Error", "Unable to convert premiumObject of type " + premiumObject.getClass().getName());
                }
            } else {
                TPUtility.logErrorInCrashlytics("Error", "'data' object from 'profile' is null or does not contain 'premium' key.");
            }
        }
        catch (JSONException ex)    {
            TPUtility.logErrorInCrashlytics(ex);
        }
        // Every missing, empty or odd-typed case is logged and falls through to false.
        return false;
    }

    /**
     * // Checks whether the user has payment information in their profile request
     * // If "status" is 'active', we return true.
     */
    public boolean hasActivePlan() {
        if (this.data != null && this.data.containsKey("status")) {
            // String.valueOf turns a null value into the text "null", so a null status reads as
            // inactive rather than as empty.
            String statusString = String.valueOf(this.data.get("status"));       //ex: "status":"ok"
            if (!statusString.isEmpty()) {
                return (statusString.equalsIgnoreCase("active"));
            } else {
                TPUtility.logErrorInCrashlytics("Error", "'data' object from 'profile' has 'status' key but is empty.");
            } 
        } else {
            TPUtility.logErrorInCrashlytics("Error", "'data' object from 'profile' is null or does not contain 'status' key.");
        }
        return false;
    }

    //Returns the current plan of the user
    //ex: "plan":"test"
    public String getCurrentPlan() {
        String planName = "";
        // Plan and card details are only read for an active plan. Inactive users get "" with no
        // log.
        if (hasActivePlan())
        {
            if (this.data.containsKey("plan"))
            {
                // A null plan value comes back as the text "null".
                planName = String.valueOf(this.data.get("plan"));   //Getting the name of the plan
            }
            else
            {
                TPUtility.logErrorInCrashlytics("Error","'data' object from 'profile' is null or does not contain 'plan' key.");
            }
        }
        return planName;
    }

    /**
     * Returns the last 4 digits of the credit card (if present)
     * ex: "default_source": "4242424242424242"
     */
    public String getCardLast4()
    {
        String cardLast4String = "";
        if (hasActivePlan()) {
            if (this.data.containsKey("default_source")) {
                String cclong = String.valueOf(this.data.get("default_source"));
                if (cclong.length() >= 4) {
                    // Only keep the last 4 characters if they are digits
                    cardLast4String = cclong.substring(cclong.length() - 4);
                    try {
                        // The parse only checks the characters. Note that it also accepts a sign,
                        // so "-123" passes.
                        Integer.parseInt(cardLast4String);
                    } catch (NumberFormatException e) {
                        TPUtility.logErrorInCrashlytics("Error", "Unable to parse cardLast4Int to integer.");
                        cardLast4String = "";
                    }
                } else {
                    TPUtility.logErrorInCrashlytics("Error", "'default_source' object value is no more than 4.");
                }
            } else {
                TPUtility.logErrorInCrashlytics("Error", "'data' object from 'profile' is null or does not contain 'default_source' key.");
            }
        }
        return cardLast4String;
    }

    //"requestAssessment": [
    //          {
    //            "request": "fb37a8b7-4176-426c-9139-663105c21217",
    //            "love": "2",
    //            "_id": "57fb4ea45f4ef72aa5000001"
    //          }
    //]
    public ArrayList<TPAssessmentRequest> getAssessmentRequests()   {
        ArrayList<TPAssessmentRequest> returnAssessmentRequests = new ArrayList<>();
        if (this.data != null && this.data.containsKey("requestAssessment"))    {
            Object assessmentRequestObject = this.data.get("requestAssessment");     //OUT: JSONArray
            if (assessmentRequestObject instanceof JSONArray)    {
                JSONArray assessmentsJSONArray = (JSONArray) this.data.get("requestAssessment");
                // A bad element stops the loop, and the requests parsed before it are still
                // returned.
                if (assessmentsJSONArray != null && assessmentsJSONArray.length() > 0) {
                    //Loop through all the assessments of the "data" object
                    try {
                        for (int i = 0; i < assessmentsJSONArray.length(); i++) {
                            JSONObject assessmentObject = assessmentsJSONArray.getJSONObject(i);
                            returnAssessmentRequests.add(new TPAssessmentRequest(assessmentObject));
                        }
                    }
                    catch (JSONException ex) {
                        TPUtility.logErrorInCrashlytics(ex);
                    }
                }
                else    {
                    TPUtility.logErrorInCrashlytics("Error", "jsonArray object has 'requestAssessment' key but is empty");
                }
            }
            else    {
                TPUtility.logErrorInCrashlytics("Error", "Unable to convert assessmentRequestObject of type " + assessmentRequestObject.getClass().getName());
            }
        }
        else    {
            TPUtility.logErrorInCrashlytics("Error", "'data' object from 'profile' is null or does not contain 'requestAssessment' key.");
        }
        return returnAssessmentRequests;
    }

}
