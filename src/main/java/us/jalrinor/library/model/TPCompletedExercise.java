/*
 * Records how a client performed one exercise: the assigned and completed sets as TPCompletedSet
 * objects, tempo, rest time, notes, feedback and exercise maps, on top of TPAbstractExercise. It
 * is built from plain values, from a TPClientExercise (one blank completed set per assigned client
 * set) or from a webservice JSON object, and convertToJSON writes it back out. While the client
 * works, updateSetOnSetList swaps in results and counts a set as completed the first time,
 * addNewBlanketSetObject adds extra sets, and assignedSets is recounted from sets with a
 * non-negative id. Identity, ordering and hashing use the object id alone.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * An exercise from the completed workout
 *
 */
public class TPCompletedExercise extends TPAbstractExercise implements Comparable<TPCompletedExercise>, Serializable{

	/**
	 * Instantiates a new exercise.
	 */
	public TPCompletedExercise(
			int objectId,
			int exerciseId,
			int ownerId,
			String name,
			String shortName,
			int completedSets,
			int orderNumber,
			boolean isSuperSet,
			ArrayList<TPCompletedSet> completedSetsList
	) {
		// Delegates with empty tempo and notes, zero rest time, no feedback and an empty map list,
		// which setExerciseMap can replace.
		this(objectId,
				exerciseId,
				ownerId,
				name.trim(),
				shortName.trim(),
				orderNumber,
				isSuperSet,
				"",
				0,
				ETPFeedback.NOFEEDBACK,
				completedSets,
				"",
				new ArrayList<>(),
				completedSetsList);
	}

	/**
	 * Instantiates a new completed exercise.
	 */
	public TPCompletedExercise(
			int objectId,
			int exerciseId,
			int ownerId,
			String name,
			String shortName,
			int orderNumber,
			boolean isSuperSet,
			String tempo,
			long restTime,
			ETPFeedback feedback,
			int completedSets,
			String clientNotes,
			ArrayList<TPExerciseMap> map,
			ArrayList<TPCompletedSet> completedSetsList
	) {
		super(objectId, ownerId, name.trim(), shortName.trim(), orderNumber);
		this.exerciseId = exerciseId;
		this.isSuperSet = isSuperSet;
		this.completedSets = completedSets;
		// Tempo and client notes are trimmed, so a null for either throws NullPointerException.
		this.tempo = tempo.trim();
		this.restTime = restTime;
		this.feedback = feedback;
		this.clientNotes = clientNotes.trim();
		this.maps = map;
		this.setList = completedSetsList;
		// setList must be assigned first: getAssignedSets walks it and stores the count of sets
		// with non-negative ids.
		this.assignedSets = getAssignedSets();
		// The image name is the exercise id as text, so exercise id 42 gives "42" and a missing
		// JSON exercise id gives "-1".
		setImageName(String.valueOf(this.exerciseId));
	}

	/**
	 * Starts a fresh attempt at a client exercise: no notes, no feedback, zero completed sets, and
	 * a blank completed set for each assigned client set.
	 */
	public TPCompletedExercise(TPClientExercise clientExercise) {
		super(
				clientExercise.getObjectId(),
				clientExercise.getOwnerId(),
				clientExercise.getName().trim(),
				clientExercise.getShortName().trim(),
				clientExercise.getOrderNumber()
		);
		this.exerciseId = clientExercise.getExerciseId();
		this.isSuperSet = clientExercise.isSuperSet();
		this.tempo = clientExercise.getTempo().trim();
		this.restTime = clientExercise.getRestTime();
		this.clientNotes = "";
		this.feedback = ETPFeedback.NOFEEDBACK;
		this.setExerciseMap(
				clientExercise.getMaps()
		);
		// Blank sets are built before counting, since getAssignedSets on the next line iterates
		// setList.
		setList = blanketSetList(clientExercise);
		this.assignedSets = this.getAssignedSets();
		this.completedSets = 0;
		setImageName(String.valueOf(this.exerciseId));
	}

	/**
	 * Instantiates a new completed exercise.
	 *
	 * @throws JSONException
	 */
	public TPCompletedExercise(JSONObject inputObject) throws JSONException {
		// Missing ids become -1 and a missing order number 999999; name, short name, tempo,
		// rest_time, client_notes, indicator and both arrays are required, and a missing one
		// throws JSONException.
		super(
				//Read the primary key
				TPUtility.checkJSONObjectForNull(inputObject,"id") ?
						-1 : inputObject.getInt("id"),
				TPUtility.checkJSONObjectForNull(inputObject,"owner_id") ?
						-1 : inputObject.getInt("owner_id"),
				inputObject.getString("name").trim(),
				inputObject.getString("short_name").trim(),
				TPUtility.checkJSONObjectForNull(inputObject,"order_num") ?
						999999 : inputObject.getInt("order_num")
		);
		//Obtain the foreign key
		this.exerciseId = TPUtility.checkJSONObjectForNull(inputObject, "exercise_id") ?
				-1 : inputObject.getInt("exercise_id");
		//Supersets
		this.isSuperSet = TPUtility.checkJSONObjectForNull(inputObject, "superset") ?
				false : inputObject.getBoolean("superset");
		//Load workout data
		this.tempo = inputObject.getString("tempo").trim();
		this.completedSets = TPUtility.checkJSONObjectForNull(inputObject, "completed_sets") ?
				0 : inputObject.getInt("completed_sets");
		// rest_time arrives as a formatted string and is stored as seconds via
		// TPUtility.convertTimeFormatToSeconds.
		this.restTime = TPUtility.convertTimeFormatToSeconds(inputObject.getString("rest_time").trim());
		this.clientNotes = inputObject.getString("client_notes").trim();
		this.feedback = ETPFeedback.getFeedback(inputObject.getString("indicator").trim());
		this.setList = new ArrayList<>();
		//Load map array
		this.maps = new ArrayList<>();
		JSONArray jArray = inputObject.getJSONArray("exercise_maps");
		for(int idx = 0; idx < jArray.length(); idx++) {
			this.maps.add(new TPExerciseMap(
					jArray.getJSONObject(idx)
			));
		}
		//Load the set list array
		jArray = inputObject.getJSONArray("completed_set_list");
		for(int idx = 0; idx < jArray.length(); idx++) {
			this.setList.add(new TPCompletedSet(
					jArray.getJSONObject(idx)
			));
		}
		// Here every parsed set counts: ids 10, 11 and -1 give 3, while a later getAssignedSets
		// call would give 2.
		this.assignedSets = this.setList.size();
		setImageName(String.valueOf(this.exerciseId));
	}

	@Override
	public int compareTo(TPCompletedExercise completedExercise) {
		return Integer.compare(getObjectId(), completedExercise.getObjectId());
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TPCompletedExercise) {
			TPCompletedExercise completedExercise = (TPCompletedExercise)obj;
			// Only object ids are compared, so maps, sets and notes play no part in equality.
			if(getObjectId() == completedExercise.getObjectId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getObjectId();
	}

	public void setExerciseMap(ArrayList<TPExerciseMap> maps) {
		this.maps = maps;
	}

	public void setExerciseSetList(ArrayList<TPCompletedSet> completedSets) {
		this.setList = completedSets;
		// Recounts so assignedSets matches the new list.
		this.assignedSets = getAssignedSets();
	}

	/**
	 * Counts the assigned sets and returns the total
	 * @return int
	 */
	public int getAssignedSets() {
		// Also writes the assignedSets field, so even reading the count refreshes the value
		// convertToJSON sends.
		ArrayList<TPCompletedSet> assignedSets = getAssignedSetList();
		this.assignedSets = assignedSets.size();
		return this.assignedSets;
	}

	/**
	 *
	 * @return ArrayList<TPCompletedSet> a list of completed sets with existing set ids from the original set list
	 */
	public ArrayList<TPCompletedSet> getAssignedSetList() {
		ArrayList<TPCompletedSet> assignedSets = new ArrayList<>();
		for (TPCompletedSet set : setList) {
				// Sets with a negative object id are left out of the assigned list and count.
				if (set.getObjectId() >= 0) {
					assignedSets.add(set);
				}
		}
		this.assignedSets = assignedSets.size();
		return assignedSets;
	}

	public int getCompletedSets() {
		return this.completedSets;
	}

	/**
	 *
	 * @param completedSets a sum of sets
	 */
	public void setCompletedSets(int completedSets) {
		this.completedSets = completedSets;
	}

	public boolean isSuperSet() {
		return isSuperSet;
	}

	public String getTempo() {
		return tempo;
	}

	public long getRestTime() {
		return restTime;
	}

	public String getClientNotes() {
		return this.clientNotes;
	}

	public void setClientNotes(String notes) {
		this.clientNotes = notes;
	}


	public ArrayList<TPExerciseMap> getExerciseMaps() {
		return this.maps;
	}

	public int getExerciseId() {
		return exerciseId;
	}

	/**
	 * Replaces the matching set in the set list and returns the volume of the replaced set
	 * @param completedSet the updated set
	 * @param isDropSet doubles the returned volume
	 * @return whether the set was already completed, and the previous volume (0 if it was not)
	 */
	public android.util.Pair<Boolean, Double> updateSetOnSetList(TPCompletedSet completedSet, boolean isDropSet) throws Exception{
		boolean alreadyCompleted = false;
		// ArrayList.indexOf finds the slot through TPCompletedSet.equals.
		int index = setList.indexOf(completedSet);
		TPCompletedSet oldSet;
		if (index > -1) {
			oldSet = setList.get(index);
			// An old set counts as already completed if any of its reps, weight or time is above
			// zero.
			alreadyCompleted = (oldSet.getCompletedReps() > 0 || oldSet.getCompletedWeight() > 0 || oldSet.getCompletedTime() > 0);
			setList.set(index, completedSet);
		} else {
			// When no slot matches, the error is logged with the whole set list and an exception
			// is thrown, leaving the list and counter unchanged.
			TPUtility.logErrorInCrashlytics(
					"Bad app",
					"Completed Set not found to be updated.\n" +
							"Set Object: " + completedSet.toString() +
							"\nSet ID: " + completedSet.getObjectId() +
							"\nSet List: " + setList
			);
			throw new Exception("Complete Set not found to be updated.");
		}
		// First result for this set: completedSets goes up by one and the returned previous volume
		// is 0.0.
		if (!alreadyCompleted) {
			this.completedSets++;
			return new android.util.Pair<>(alreadyCompleted, 0.0);
		}else {
			// Redoing a set leaves completedSets alone and returns the old volume; weight 50 and
			// 10 reps give 500, or 1000 for a drop set.
			double dropSetModifier = 1;
			if (isDropSet) {
				dropSetModifier = 2;
			}
			return new android.util.Pair<>(
					alreadyCompleted,
					oldSet.getCompletedWeight() * (double)oldSet.getCompletedReps() * dropSetModifier
			);
		}
	}

	public void addNewBlanketSetObject(TPCompletedSet newSet) {
		// contains uses TPCompletedSet.equals; a set already present is logged and not added.
		if (!setList.contains(newSet)) {
			setList.add(newSet);
		}else {
			TPUtility.logErrorInCrashlytics(
					"Bad app",
					"Trying to add an already added blanket completed set object: " + newSet
			);
		}
	}

	public TPCompletedSet getSetFor(TPClientSet clientSet) {
		for(TPCompletedSet set : setList) {
			// Matches by object id alone and returns the first hit, or null when no set has that
			// id.
			if (set.getObjectId() == clientSet.getObjectId()) {
				return set;
			}
		}
		return null;
	}

	/**
	 * Finds the exercise type based on the exercise maps
	 * @return the exercise type
	 */
	public ETPExerciseType getExerciseType() {

		// A probe map whose match is tested through ArrayList.contains, and so through
		// TPExerciseMap.equals.
		TPExerciseMap cardioMap = new TPExerciseMap(
				185,
				TPExerciseMap.MapType.keywords,
				TPExerciseMap.Category.focus
		);

		// Only the first set is inspected: with cardioMap present, assigned reps above zero give
		// cardioRep, else cardio; without it, assigned time above zero gives time, else normal. An
		// empty set list gives cardio or normal.
		if (maps.contains(cardioMap)) {
			/**
			 * If the exercise contains the focus and if cardio keyword is
			 * in the maps
			 */
			if (setList.size() > 0) {
				//Check for reps or time
				if (setList.get(0).getAssignedReps() > 0) {
					return ETPExerciseType.cardioRep;
				}
			}
			return ETPExerciseType.cardio;
		}else {
			/**
			 * If the exercise does not contain the cardio focus or if the
			 * keyword is not in the maps
			 */
			if (setList.size() > 0) {
				//Check for reps or time
				if (setList.get(0).getAssignedTime() > 0) {
					return ETPExerciseType.time;
				}
			}
			return ETPExerciseType.normal;
		}
	}

	public int getTotalSets() {
		// Counts all sets, including negative ids that getAssignedSets leaves out.
		return setList.size();
	}

	public ETPFeedback getFeedback() {
		return this.feedback;
	}

	public void setFeedback(ETPFeedback feedback) {
		this.feedback = feedback;
	}

	public ArrayList<TPCompletedSet> getSetList() { return this.setList; }

	public boolean isFeedbackGiven() {
		return isFeedbackGiven;
	}

	public void setFeedbackGiven() {
		// The flag can only be turned on; it starts false and is not written by convertToJSON.
		isFeedbackGiven = true;
	}
	
	/**
	 * Convert object to json object
	 * @return a JSONObject representing the TPCompletedExercise
	 * @throws JSONException
	 */
	public JSONObject convertToJSON() throws JSONException {
		// Keys differ in part from those the JSON constructor reads: sets go under set_list rather
		// than completed_set_list, and rest_time is the stored seconds value rather than a
		// formatted string.
		JSONObject object = new JSONObject();
		object.put("id", getObjectId());
		object.put("exercise_id", exerciseId);
		object.put("name", getName());
		object.put("short_name", getShortName());
		object.put("order_num", getOrderNumber());
		// Sends the count as last stored by a constructor or a counting method, without recounting
		// here.
		object.put("assinged_sets", assignedSets);
		object.put("completed_sets", completedSets);
		object.put("superset", isSuperSet());
		object.put("tempo", tempo);
		object.put("rest_time", restTime);
		object.put("client_notes", clientNotes);
		object.put("indicator", feedback.serverValue());
		JSONArray jsonArray = new JSONArray();
		for (TPCompletedSet set : setList) {
			jsonArray.put(set.convertToJSON());
		}
		object.put("set_list", jsonArray);
		return object;
	}

	private ArrayList<TPCompletedSet> blanketSetList(TPClientExercise clientExercise) {
		// One TPCompletedSet is made from each client set, in the client exercise's order.
		ArrayList<TPCompletedSet> sets = new ArrayList<>();
		for (TPClientSet set : clientExercise.getSetList()) {
			sets.add(new TPCompletedSet(
					set
			));
		}
		return sets;
	}
	
	@Override
	public String toString() {
		String result = "\nObject Id: " + getObjectId();
		result += "\nExercise Id: " + exerciseId;
		result += "\nOwner Id: " + getOwnerId();
		result += "\nName: " + getDisplayName();
		result += "\nOrderNumber: " + getOrderNumber();
		result += "\nisSuperSet: " + isSuperSet;
		result += "\nFeedback: " + feedback;
		result += "\nAssignedSets: " + assignedSets;
		result += "\nCompletedSets: " + completedSets;
		result += "\nRestTime: " + restTime;
		result += "\nTempo: " + tempo;
		result += "\nTrainerNotes: " + clientNotes;
		result += "\nImageName: " + getImageName();
		result += "\nCompleted Sets List:";
		for (int idx = 0; idx < setList.size(); idx++) {
			result += "\nCompleted Set (" + idx + "): " + setList.get(idx);
		}
		return result;
	}
	
	private int exerciseId;
	private int assignedSets;
	private int completedSets;
	private boolean isSuperSet;
	private boolean isFeedbackGiven;
	private ETPFeedback feedback;
	private long restTime;
	private String tempo;
	private String clientNotes;
	private ArrayList<TPExerciseMap> maps;
	private ArrayList<TPCompletedSet> setList;

}
