/*
 * Holds one set of a workout as both what was assigned and what was actually done. The assigned
 * reps, weight, time and details live in TPAbstractSet, and this class adds the completed reps,
 * weight and time and a completion flag. Instances are built from raw values, from a TPClientSet
 * (its assigned values are copied and the completed values start at zero), or from a JSON object.
 * convertToJSON writes the values back out. Equality, ordering and hashing use only the object id,
 * so two sets with the same id count as the same set in collections whatever their completed
 * values.
 */
package us.jalrinor.library.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPCompletedSet extends TPAbstractSet implements Comparable<TPCompletedSet>, Serializable {

	private int completedReps;
	private double completedWeight;
	private double completedTime;
	private boolean isComplete;

	/**
	 * Private no-argument constructor, so callers must go through a constructor that supplies
	 * assigned and completed values.
	 */
	private TPCompletedSet() {
		// prevent default instantiation
	};

	public TPCompletedSet(int id, int assignedReps, double assignedWeight, double assignedTime, String details,
			int completedReps, double completedWeight, double completedTime, boolean isComplete) {
		// Every other constructor funnels through this one; details is trimmed here, so it must
		// not be null.
		super(id, assignedReps, assignedWeight, assignedTime, details.trim());
		this.completedReps = completedReps;
		this.completedWeight = completedWeight;
		this.completedTime = completedTime;
		this.isComplete = isComplete;
	}

	public TPCompletedSet(TPClientSet set) {
		// Starts a fresh record of a client set: completed reps, weight and time are 0 and the set
		// is not complete.
		this(set, set.getDetails().trim(), 0, 0, 0, false);
	}

	public TPCompletedSet(TPClientSet set, String details, int completedReps, double completedWeight,
			double completedTime, boolean isComplete) {
		this(set.getObjectId(), set.getAssignedReps(), set.getAssignedWeight(), set.getAssignedTime(), details.trim(),
				completedReps, completedWeight, completedTime, isComplete);
	}

	public TPCompletedSet(JSONObject jsonObject) throws JSONException {
		// Each key that TPUtility reports as null falls back to a default: id becomes -1, numbers
		// become 0 and details becomes an empty string. The completion flag is always false for a
		// set read this way, because no JSON key feeds it.
		this(TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id"),
				TPUtility.checkJSONObjectForNull(jsonObject, "assigned_rep") ? 0 : jsonObject.getInt("assigned_rep"),
				TPUtility.checkJSONObjectForNull(jsonObject, "assigned_weight") ? 0 : jsonObject
						.getDouble("assigned_weight"),
				TPUtility.checkJSONObjectForNull(jsonObject, "assigned_time") ? 0 : jsonObject
						.getDouble("assigned_time"),
				TPUtility.checkJSONObjectForNull(jsonObject, "details") ? "" : jsonObject.getString("details").trim(),
				TPUtility.checkJSONObjectForNull(jsonObject, "completed_rep") ? 0 : jsonObject.getInt("completed_rep"),
				TPUtility.checkJSONObjectForNull(jsonObject, "completed_weight") ? 0 : jsonObject
						.getDouble("completed_weight"),
				TPUtility.checkJSONObjectForNull(jsonObject, "completed_time") ? 0 : jsonObject
						.getDouble("completed_time"), false);
	}

	public int compareTo(TPCompletedSet another) {
		// Orders by object id; gives 0 only for equal ids, consistent with equals.
		return (getObjectId() < another.getObjectId()) ? -1 : ((getObjectId() == another.getObjectId()) ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof TPCompletedSet) {
			TPCompletedSet cs = (TPCompletedSet) o;
			if (getObjectId() == cs.getObjectId()) {
				isEquals = true;
			}
		}

		return isEquals;
	}

	/**
	 * Hashes by object id to agree with equals; for example, every set with id 42 hashes to 42
	 * whatever its completed values.
	 */
	@Override
	public int hashCode() {
		return getObjectId();
	}

	public boolean isComplete() {
		return isComplete;
	}

	public double getCompletedTime() {
		return completedTime;
	}

	public int getCompletedReps() {
		return completedReps;
	}

	public Double getCompletedWeight() {
		return completedWeight;
	}

	public void setCompletedReps(int completedReps) {
		this.completedReps = completedReps;
	}

	public void setCompletedWeight(Double completedWeight) {
		this.completedWeight = completedWeight;
	}

	public void setCompletedTime(double completedTime) {
		this.completedTime = completedTime;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	/**
	 * Writes the assigned and completed values plus details; the completion flag is not included,
	 * and completed time goes under the key time.
	 */
	public JSONObject convertToJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", getObjectId());
		jsonObject.put("assigned_rep", getAssignedReps());
		jsonObject.put("assigned_weight", getAssignedWeight());
		jsonObject.put("assigned_time", getAssignedTime());
		jsonObject.put("completed_rep", completedReps);
		jsonObject.put("completed_weight", completedWeight);
		jsonObject.put("time", completedTime);
		jsonObject.put("details", getDetails());

		return jsonObject;
	}

	@Override
	public String toString() {
		String string = "\n\tObject Id: " + getObjectId();
		string += "\n\tAssigned Reps: " + getAssignedReps();
		string += "\n\tAssigned Time: " + getAssignedTime();
		string += "\n\tAssigned Weight: " + getAssignedWeight();
		string += "\n\tCompleted Reps: " + completedReps;
		string += "\n\tCompleted Time: " + completedTime;
		string += "\n\tCompleted Weight: " + completedWeight;
		string += "\n\tIs Complete: " + isComplete;
		return string;
	}
}
