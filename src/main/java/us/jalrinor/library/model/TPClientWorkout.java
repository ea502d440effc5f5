/*
 * Holds one workout assigned to a client: ids, order, notes, a link and its list of
 * TPClientExercise entries, filled either from plain values or from a webservice JSON object whose
 * exercise array is parsed element by element. Workouts sort by order number, while equality and
 * hashing use the object id together with the owner (trainer) id.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * Workouts the client will perform
 *
 */
public class TPClientWorkout implements Comparable<TPClientWorkout>, Serializable {

	private int objectId;
	private String name;
	private int orderNumber;
	private int ownerId;
	private int clientId;
	private String trainerNotes;
	private String clientNotes;
	private String link;
	private ArrayList<TPClientExercise> exercises;

	private TPClientWorkout() {}

	public TPClientWorkout(
			int objectId,
			String name,
			int orderNumber,
			int ownerId,
			int clientId,
			String trainerNotes,
			String clientNotes,
			String link,
			ArrayList<TPClientExercise> exercises) {
		this.objectId = objectId;
		this.name = name;
		this.orderNumber = orderNumber;
		this.ownerId = ownerId;
		this.clientId = clientId;
		this.trainerNotes = trainerNotes;
		this.clientNotes = clientNotes;
		this.link = link;
		// The exercise list is stored as the given reference; setExercises later appends to it, so
		// a null list here makes that call throw.
		this.exercises = exercises;
	}

	/**
	 *
	 * @param inputObject a JSONObject representing a client side workout from the webservice
	 * @throws JSONException
	 */
	public TPClientWorkout(JSONObject inputObject) throws JSONException {
		this.objectId = TPUtility.checkJSONObjectForNull(inputObject, "id") ?
				-1 : inputObject.getInt("id");
		// Name and both note fields have no fallback: if a key is absent, getString throws
		// JSONException.
		this.name = inputObject.getString("name").trim();
		// A missing order number becomes 999999, so under compareTo such a workout sorts after one
		// with order 3.
		this.orderNumber = TPUtility.checkJSONObjectForNull(inputObject, "order_num") ?
				999999 : inputObject.getInt("order_num");
		this.ownerId = TPUtility.checkJSONObjectForNull(inputObject, "trainer_id") ?
				-1 : inputObject.getInt("trainer_id");
		this.clientId = TPUtility.checkJSONObjectForNull(inputObject, "client_id") ?
				-1 : inputObject.getInt("client_id");
		this.trainerNotes = inputObject.getString("trainer_workout_note").trim();
		this.clientNotes = inputObject.getString("client_workout_note").trim();
		this.link = TPUtility.checkJSONObjectForNull(inputObject, "link") ?
				"" : inputObject.getString("link").trim();
		this.exercises = new ArrayList<>();
		// client_exercise_list is required; each element becomes a TPClientExercise in array
		// order.
		JSONArray jArray = inputObject.getJSONArray("client_exercise_list");
		for (int idx = 0; idx < jArray.length(); idx++) {
			this.exercises.add(new TPClientExercise(jArray.getJSONObject(idx)));
		}

	}

	/**
	 * Ordering ignores ids, so two workouts with order number 2 compare as 0 even when equals
	 * returns false.
	 */
	@Override
	public int compareTo(TPClientWorkout workout) {
		// Orders workouts by their order number.
		return Integer.compare(this.orderNumber, workout.orderNumber);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TPClientWorkout) {
			TPClientWorkout workout = (TPClientWorkout) obj;
			if(this.objectId == workout.objectId) {
				if (this.ownerId == workout.ownerId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Mixes the two fields equals uses; object id 5 and owner 2 give 31 * 5 + 2 = 157.
		return 31 * objectId + ownerId;
	}

	/**
	 * @param principleExercises list of principle exercises, appended to the current ones
	 */
	public void setExercises(ArrayList<TPClientExercise> principleExercises) {
		// Appends rather than replaces: calling it twice with the same two-item list adds four
		// entries.
		this.exercises.addAll(principleExercises);

	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the exercises
	 */
	public ArrayList<TPClientExercise> getExercises() {
		// Returns the live list, so changes made by callers show up in this workout.
		return exercises;
	}

	public int getObjectId() { return objectId; }

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getTrainerId() { return this.ownerId; }

	public int getClientId() { return this.clientId; }

	public String getTrainerNotes() { return this.trainerNotes; }

	public String getClientNotes() { return this.clientNotes; }

	public String getLink() { return this.link; }

	@Override
	public String toString() {
		String result = "\nObject Id: " + objectId;
		result += "\nClient Id: " + clientId;
		result += "\nOwner Id: " + ownerId;
		result += "\nName: " + name;
		result += "\nOrder Number: " + orderNumber;
		result += "\nClient Notes: " + clientNotes;
		result += "\nTrainer Notes: " + trainerNotes;
		result += "\nLink: " + link;
		result += "\nExercises List:";
		for (int idx = 0; idx < exercises.size(); idx++) {
			result += "\nClient Exercise (" + idx + "): " + exercises.get(idx);
		}
		return result;
	}
}
