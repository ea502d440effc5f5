/*
 * Holds one assigned set of a client's exercise (reps, weight, time and details) on top of
 * TPAbstractSet, built from plain values, from a TPCompletedSet or from a webservice JSON object.
 * Identity, ordering and hashing all use only the object id.
 */
package us.jalrinor.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * The sets of the clients exercise
 *
 */
public class TPClientSet extends TPAbstractSet implements Comparable<TPClientSet>, Serializable {

	private TPClientSet(){}

	public TPClientSet(int objectId, int assignedReps, double assignedWeight, double assignedTime, String details) {
		// Details are trimmed here, so a null details string throws NullPointerException; the JSON
		// constructor passes an empty string instead.
		super(objectId, assignedReps, assignedWeight, assignedTime, details.trim());
	}

	public TPClientSet(TPCompletedSet set) {
		// Copies the assigned values back out of a completed set; details pass through without
		// trimming.
		super(set.getObjectId(), set.getAssignedReps(), set.getAssignedWeight(), set.getAssignedTime(), set.getDetails());
	}

	public TPClientSet(JSONObject inputObject) throws JSONException {
		// Keys reported null by TPUtility.checkJSONObjectForNull fall back to id -1, zero reps,
		// weight and time, and empty details.
		this(
				TPUtility.checkJSONObjectForNull(inputObject, "id") ?
						-1 : inputObject.getInt("id"),
				TPUtility.checkJSONObjectForNull(inputObject, "assigned_rep") ?
						0 : inputObject.getInt("assigned_rep"),
				TPUtility.checkJSONObjectForNull(inputObject, "assigned_weight") ?
						0 : inputObject.getDouble("assigned_weight"),
				TPUtility.checkJSONObjectForNull(inputObject, "time") ?
						0 : inputObject.getDouble("time"),
				TPUtility.checkJSONObjectForNull(inputObject, "details") ?
						"" : inputObject.getString("details").trim()
		);
	}

	@Override
	public int compareTo(TPClientSet clientSet) {
		// Orders sets by object id, consistent with equals.
		if(getObjectId() < clientSet.getObjectId()) {
			return -1;
		}
		return getObjectId() == clientSet.getObjectId() ? 0 : 1;
	}

	@Override
	public boolean equals(Object obj) {
		// Only ids are compared, so every set parsed without an id (-1) equals every other such
		// set.
		if(obj instanceof TPClientSet) {
			TPClientSet set = (TPClientSet) obj;
			if(getObjectId() == set.getObjectId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getObjectId();
	}

	@Override
	public String toString() {
		String result = "";
		result += "\n\tObject Id: " + getObjectId();
		result += "\n\tAssigned Reps: " + getAssignedReps();
		result += "\n\tAssigned Time: " + getAssignedTime();
		result += "\n\tAssigned Weight: " + getAssignedWeight();
		result += "\n\tDetails: " + getDetails();
		return result;
	}

}
