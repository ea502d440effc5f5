/*
 * Holds an assessment request's id, date and name, either passed in directly or read from JSON,
 * where fields that TPUtility.checkJSONObjectForNull flags fall back to -1 for the id and an empty
 * name.
 */
package us.jalrinor.library.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPAssessmentRequest {
    private int id;
    private Date date;
    private String name;

    public TPAssessmentRequest(int id, Date date, String name) {
        this.id = id;
        this.date = date;
        this.name = name;
    }

    public TPAssessmentRequest(JSONObject obj) throws JSONException {
        this.id = TPUtility.checkJSONObjectForNull(obj, "id") ? -1 : obj.getInt("id");
        this.name = TPUtility.checkJSONObjectForNull(obj, "name") ? "" : obj.getString("name");
        // A flagged date becomes null text, which is still passed to TPUtility.readDate.
        String dateToSend = TPUtility.checkJSONObjectForNull(obj, "date") ? null : obj.getString("date").trim();
        this.date = TPUtility.readDate(dateToSend);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the id field, read from the JSON "id" key.
     */
    public int getTemplateId() {
        return id;
    }
}
