package us.jalrinor.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 *  Represents a single template's set.
 */
public class TPTemplateSet extends TPAbstractSet implements Comparable<TPTemplateSet>, Serializable{

    /**
     *  This constructor will be used by data base to create the template set instances.
     *  @param objectId the set's id in data base.
     *  @param assignedReps the set's assigned reps in the current exercise.
     *  @param assignedWeight the set's assigned weight in the current exercise.
     *  @param assignedTime the set's assigned time in the current exercise.
     *  @param setDetails the set's details.
     */
    public TPTemplateSet(int objectId, int assignedReps, double assignedWeight, double assignedTime, String setDetails) {
        super(objectId, assignedReps, assignedWeight, assignedTime, setDetails);
    }

    /**
     *  This method parses the JSON object that is passed as a parameter.
     *  @param jsonObject the json object from which to create this object.
     */
    public TPTemplateSet(JSONObject jsonObject) throws JSONException {
        // A missing rep or weight defaults to zero, and a missing time to 0.0. A missing id
        // becomes -1.
        super(TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id"),
              TPUtility.checkJSONObjectForNull(jsonObject, "rep") ? 0 : jsonObject.getInt("rep"),
              TPUtility.checkJSONObjectForNull(jsonObject, "weight") ? 0.0 : jsonObject.getDouble("weight"),
              TPUtility.checkJSONObjectForNull(jsonObject, "time") ? 0.0 : jsonObject.getDouble("time"),
              TPUtility.checkJSONObjectForNull(jsonObject, "details") ? "" : jsonObject.getString("details").trim());
    }

    /**
     *  Checks if given object is equal to current set object.
     *  @param obj the object to be compared with.
     *  @return the equality comparison result.
     */
    public boolean equals(Object obj) {
        boolean is_equal = false;
        if (obj instanceof TPTemplateSet) {
            TPTemplateSet object_to_be_compared = (TPTemplateSet) obj;
            is_equal = (this.getObjectId() == object_to_be_compared.getObjectId());
        }
        return is_equal;
    }

    @Override
    public int hashCode() {
        return getObjectId();
    }

    /**
     *  Compares current set to the given set, ordering by object id.
     *  @param object the object to be compared with current set.
     *  @return the comparison result
     */
    public int compareTo(TPTemplateSet object) {
        return Integer.compare(this.getObjectId(), object.getObjectId());
    }
}
