/*
 * Keeps a user's unit system and three email opt-in flags, built either from explicit values or
 * from a JSON response, and open to change afterwards through its setters.
 */
package us.jalrinor.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPUserSettings {

    /**
     * Enum representing the unit types
     */
    public enum UnitType {
        imperial(0),
        metric(1);

        private final int value;

        UnitType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Scans every constant for a matching numeric value and falls back to imperial instead of
         * returning null, so for example 0 gives imperial, 1 gives metric and 2 gives imperial.
         */
        public static UnitType fromValue(int value) {
            for (UnitType unitType : UnitType.values()) {
                if (unitType.value == value) {
                    return unitType;
                }
            }
            return imperial;
        }
    }

    /**
     * Never null after the JSON constructor, since fromValue always returns a constant; the value
     * constructor and setUnits store whatever is passed.
     */
    private UnitType units;
    private boolean emailPromotions;
    private boolean emailReports;
    private boolean emailMiscellaneous;

    public TPUserSettings(UnitType units, boolean emailPromotions, boolean emailReports, boolean emailMiscellaneous)    {
        this.units = units;
        this.emailPromotions = emailPromotions;
        this.emailReports = emailReports;
        this.emailMiscellaneous = emailMiscellaneous;
    }

    /**
     * Each argument reads one key; when TPUtility.checkJSONObjectForNull is true for it, the field
     * falls back to imperial or false. A present value that getInt or getBoolean cannot convert
     * makes the constructor throw JSONException.
     */
    public TPUserSettings(JSONObject jsonResponse) throws JSONException {
        this(TPUtility.checkJSONObjectForNull(jsonResponse,"units") ? TPUserSettings.UnitType.imperial : TPUserSettings.UnitType.fromValue(jsonResponse.getInt("units")),
                TPUtility.checkJSONObjectForNull(jsonResponse, "email_promotions") ? false : jsonResponse.getBoolean("email_promotions"),
                TPUtility.checkJSONObjectForNull(jsonResponse, "email_reports") ? false : jsonResponse.getBoolean("email_reports"),
                TPUtility.checkJSONObjectForNull(jsonResponse, "email_miscellaneous") ? false : jsonResponse.getBoolean("email_miscellaneous"));
    }

    public UnitType getUnits() {
        return units;
    }

    public void setUnits(UnitType units) {
        this.units = units;
    }

    public boolean isEmailPromotions() {
        return emailPromotions;
    }

    public void setEmailPromotions(boolean emailPromotions) {
        this.emailPromotions = emailPromotions;
    }

    public boolean isEmailReports() {
        return emailReports;
    }

    public void setEmailReports(boolean emailReports) {
        this.emailReports = emailReports;
    }

    public boolean isEmailMiscellaneous() {
        return emailMiscellaneous;
    }

    public void setEmailMiscellaneous(boolean emailMiscellaneous) {
        this.emailMiscellaneous = emailMiscellaneous;
    }
}
