/*
 * Records one session of a client workout: ids, name, order, notes, running totals for duration,
 * sets and volume, the session start and latest end dates, and the list of completed exercises. It
 * is built from raw values, from a client workout, or from a server JSON object. Building from a
 * client workout copies its identity and notes, creates one completed exercise per client exercise
 * and zeroes the totals. During a session, callers look exercises up with getExerciseFor, replace
 * them with updateExerciseOnExerciseList and append with addNewExerciseObject, all on the same
 * list that getExercises returns. convertToJSON nests the workout identity and exercise list under
 * client_workout beside the session totals, and equality, hashing and ordering use only objectId.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPCompletedWorkout implements Comparable<TPCompletedWorkout>, Serializable {

	private int objectId;
	private int clientId;
	private int ownerId;
	private int totalSets;
	private int orderNumber;
	private int clientWorkoutId;
	private String name;
	private String clientNotes;
	private String trainerNotes;
	private String followUpNotes;
	/**
	 * Holds the JSON total_duration multiplied by 60 and is written back divided by 60, so 1.5 in
	 * JSON is 90 here.
	 */
	private long totalDuration;
	private long elapsedTime;
	private double totalVolume;
	/**
	 * Set only by the raw-value constructor, where it takes endDate; the other constructors leave
	 * it null, which getElapsedTime reports as an error.
	 */
	private Date latestEndSession;
	private Date createDate;
	/**
	 * Held by reference: the raw constructor keeps the caller's list, and getExercises and
	 * setExercises pass that same list in and out, so changes made through either side are seen by
	 * both.
	 */
	private ArrayList<TPCompletedExercise> exercises;

	private TPCompletedWorkout() {
		// prevent default constructor
	};

	/**
	 * Every argument is stored as given except name, trainerNotes and clientNotes, which are
	 * trimmed and so must not be null; followUpNotes is kept untrimmed.
	 */
	public TPCompletedWorkout(int objectId, String name, int orderNumber, int clientWorkoutId, int ownerId,
			int clientId, long totalDuration, int totalSets, double totalVolume, String trainerNotes,
			String clientNotes, String followUpNotes, ArrayList<TPCompletedExercise> completedExercises,
			Date startDate, Date endDate) {
		this.objectId = objectId;
		this.name = name.trim();
		this.orderNumber = orderNumber;
		this.ownerId = ownerId;
		this.clientId = clientId;
		this.totalDuration = totalDuration;
		this.totalSets = totalSets;
		this.totalVolume = totalVolume;
		this.trainerNotes = trainerNotes.trim();
		this.clientNotes = clientNotes.trim();
		this.exercises = completedExercises;
		this.createDate = startDate;
		this.latestEndSession = endDate;
		this.followUpNotes = followUpNotes;
		this.clientWorkoutId = clientWorkoutId;
	}

	/**
	 * Creates a new, empty completed workout from the given client workout, starting at the given date.
	 */
	public TPCompletedWorkout(TPClientWorkout workout, Date sessionStartDate) {
		// objectId and clientWorkoutId both take the client workout's id, so this session carries
		// the workout's id until setObjectId changes it.
		this.objectId = workout.getObjectId();
		this.name = workout.getName().trim();
		this.orderNumber = workout.getOrderNumber();
		this.ownerId = workout.getTrainerId();
		this.clientId = workout.getClientId();
		this.totalDuration = 0;
		this.totalSets = 0;
		this.totalVolume = 0.0;
		this.trainerNotes = workout.getTrainerNotes().trim();
		this.clientNotes = workout.getClientNotes().trim();
		this.clientWorkoutId = workout.getObjectId();
		this.exercises = new ArrayList<TPCompletedExercise>();
		// Builds one completed exercise per client exercise, kept in the workout's order.
		for (TPClientExercise exercise : workout.getExercises()) {
			this.exercises.add(new TPCompletedExercise(exercise));
		}
		this.createDate = sessionStartDate;
		this.followUpNotes = "";
		// With no end date, getElapsedTime on this object returns 0 and logs an error.
		this.latestEndSession = null;
	}

	public TPCompletedWorkout(JSONObject jsonObject) throws JSONException {

		// Missing ids default to -1, a missing order to 999999, a missing volume to 0.0, and
		// missing name and notes to empty strings; latestEndSession is not read and stays null.
		objectId = TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id");
		totalSets = TPUtility.checkJSONObjectForNull(jsonObject, "total_sets") ? -1 : jsonObject.getInt("total_sets");
		ownerId = TPUtility.checkJSONObjectForNull(jsonObject, "trainer_id") ? -1 : jsonObject.getInt("trainer_id");
		clientId = TPUtility.checkJSONObjectForNull(jsonObject, "client_id") ? -1 : jsonObject.getInt("client_id");
		orderNumber = TPUtility.checkJSONObjectForNull(jsonObject, "order_num") ? 999999 : jsonObject
				.getInt("order_num");
		totalVolume = TPUtility.checkJSONObjectForNull(jsonObject, "total_volume") ? 0.0 : jsonObject
				.getDouble("total_volume");
		createDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(jsonObject, "create_date") ? null : jsonObject
				.getString("create_date"));
		name = TPUtility.checkJSONObjectForNull(jsonObject, "name") ? "" : jsonObject.getString("name").trim();
		// total_duration arrives as a string, is parsed, multiplied by 60 and truncated to a long:
		// "1.5" gives 90 and "0.01" gives 0. A missing value uses -1, giving -60.
		totalDuration = (long) ((TPUtility.checkJSONObjectForNull(jsonObject, "total_duration") ? -1 : Double
				.parseDouble(jsonObject.getString("total_duration").trim())) * 60);
		clientNotes = TPUtility.checkJSONObjectForNull(jsonObject, "client_workout_note") ? "" : jsonObject.getString(
				"client_workout_note").trim();
		trainerNotes = TPUtility.checkJSONObjectForNull(jsonObject, "trainer_workout_note") ? "" : jsonObject
				.getString("trainer_workout_note").trim();
		followUpNotes = TPUtility.checkJSONObjectForNull(jsonObject, "trainer_followup_note") ? "" : jsonObject
				.getString("trainer_followup_note").trim();
		clientWorkoutId = TPUtility.checkJSONObjectForNull(jsonObject, "client_workout_id") ? -1 : jsonObject
				.getInt("client_workout_id");

		exercises = new ArrayList<TPCompletedExercise>();

		// Unlike the scalar keys, the exercise list is required: getJSONArray throws a
		// JSONException when completed_client_exercise_list is absent.
		JSONArray exercisesArray = jsonObject.getJSONArray("completed_client_exercise_list");

		for (int i = 0; i < exercisesArray.length(); i++) {
			exercises.add(new TPCompletedExercise(exercisesArray.getJSONObject(i)));
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof TPCompletedWorkout) {
			TPCompletedWorkout workout = (TPCompletedWorkout) o;
			// Equality and compareTo both rely only on objectId, so compareTo returns 0 for equal
			// ids and orders other pairs by id.
			if (objectId == workout.objectId) {
				isEquals = true;
			}
		}

		return isEquals;
	}

	@Override
	public int hashCode() {
		return objectId;
	}

	@Override
	public int compareTo(TPCompletedWorkout another) {
		return (objectId < another.objectId) ? -1 : ((objectId == another.objectId) ? 0 : 1);
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public String getTrainerNotes() {
		return trainerNotes;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getClientId() {
		return clientId;
	}

	public String getName() {
		return name;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(Double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public int getTotalSets() {
		return totalSets;
	}

	public void setTotalSets(int totalSets) {
		this.totalSets = totalSets;
	}

	public String getClientNotes() {
		return clientNotes;
	}

	public void setClientNotes(String clientNotes) {
		this.clientNotes = clientNotes;
	}

	public ArrayList<TPCompletedExercise> getExercises() {
		return exercises;
	}

	public int getClientWorkoutId() {
		return clientWorkoutId;
	}

	public void setExercises(ArrayList<TPCompletedExercise> exercises) {
		this.exercises = exercises;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	/**
	 * This function will retrieve the {@code TPCompletedExercise} that is the given occurrence (counting from 1)
	 * of the <code>ExerciseId</code> of the supplied {@code TPClientExercise}.
	 * 
	 * @param exercise
	 *        TPClientExercise
	 * @param occurrence
	 *        which matching exercise to return, starting at 1
	 * 
	 * @return TPCompletedExercise or null if no such occurrence exists.
	 */
	public TPCompletedExercise getExerciseFor(TPClientExercise exercise, int occurrence) {
		// Matches by exercise id rather than object id, so repeats of the same exercise can be
		// told apart. With list exercise ids A, B, A, asking for occurrence 2 of A returns the
		// third element. An occurrence of 0 or less never matches and yields null.
		int count = 0;
		for (TPCompletedExercise e : exercises) {
			if (e.getExerciseId() == exercise.getExerciseId()) {
				if (++count == occurrence) {
					return e;
				}
			}

		}
		return null;
	}
	
	/**
	 * Matches on object id rather than exercise id and returns the first hit, or null if none
	 * matches.
	 */
	public TPCompletedExercise getExerciseFor(TPClientExercise exercise) {
		for (TPCompletedExercise e : exercises) {
			if (e.getObjectId() == exercise.getObjectId()) {
				return e;
			}

		}
		return null;
	}

	/**
	 * @return time elapsed from when this workout began to its latest session end in seconds.
	 * 
	 * @see #latestEndSession
	 */
	public long getElapsedTime() {
		// Returns whole seconds from createDate to latestEndSession; dates 90,500 ms apart give
		// 90. Equal dates return 0, and a null end logs through TPUtility and also returns 0.
		if (latestEndSession != null) {
			if (!latestEndSession.equals(createDate)) {
				return (latestEndSession.getTime() - createDate.getTime()) / 1000;
			}
		} else {
			TPUtility.logErrorInCrashlytics("Bad app", "Latest end session is null.");
		}

		return 0;
	}

	public void updateExerciseOnExerciseList(TPCompletedExercise exercise) {
		// indexOf finds the entry through the exercise's equals, so a new object that compares
		// equal to the stored one replaces it. When no entry matches, the list is unchanged and an
		// error is logged.
		int index = exercises.indexOf(exercise);

		if (index > -1) {
			// This replaces the element stored at that index with the given exercise.
			exercises.set(index, exercise);
		} else {
			TPUtility.logErrorInCrashlytics("Bad app", "Cannot find completed exercise: " + exercise);
		}
	}

	public void addNewExerciseObject(TPClientExercise exercise) {
		// Appends a new completed entry built from the client exercise without checking for or
		// replacing an existing one.
		exercises.add(new TPCompletedExercise(exercise));
	}

	/**
	 * Counts all sets that are <b>not</b> Cardio.
	 */
	public int getTotalCountedSets() {
		// Skips only exercises whose type is exactly cardio and sums getTotalSets of the rest; a
		// cardio exercise with 3 sets and a normal one with 4 give 4.
		int sets = 0;
		for (TPCompletedExercise e : exercises) {
			if (e.getExerciseType() != TPAbstractExercise.ETPExerciseType.cardio) {
				sets += e.getTotalSets();
			}
		}
		return sets;
	}

	public JSONObject convertToJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("client_workout_id", clientWorkoutId);
		// Converts back to the JSON unit: a totalDuration of 90 is sent as 1.5.
		jsonObject.put("total_duration", (totalDuration / 60.0));
		jsonObject.put("total_volume", totalVolume);
		jsonObject.put("total_sets", totalSets);
		// followUpNotes is not sent; the identity fields and the exercises go inside
		// client_workout.
		jsonObject.put("create_date", TPUtility.convertDateToString(createDate));
		jsonObject.put("trainer_workout_note", trainerNotes);
		jsonObject.put("client_workout_note", clientNotes);
		jsonObject.put("client_workout", getClientWorkoutBody());

		return jsonObject;
	}

	private JSONObject getClientWorkoutBody() throws JSONException {
		JSONObject workout = new JSONObject();

		workout.put("id", objectId);
		workout.put("name", name);
		workout.put("order_num", orderNumber);
		workout.put("client_id", clientId);
		workout.put("trainer_id", ownerId);
		workout.put("client_exercise_list", getClientExerciseListArray());

		return workout;
	}

	private JSONArray getClientExerciseListArray() throws JSONException {
		// Each completed exercise serialises itself; list order is kept, and an empty list yields
		// an empty array.
		JSONArray array = new JSONArray();

		for (TPCompletedExercise completedExercise : exercises) {
			array.put(completedExercise.convertToJSON());
		}

		return array;
	}

	@Override
	public String toString() {
		String string = "\nObject Id: " + objectId;
		string += "\nClient Id: " + clientId;
		string += "\nOwner Id: " + ownerId;
		string += "\nName: " + name;
		string += "\nOrder Number: " + orderNumber;
		string += "\nClient Notes: " + clientNotes;
		string += "\nTrainer Notes: " + trainerNotes;
		string += "\nCreate Date: " + createDate;
		string += "\nElapsed Time: " + elapsedTime;
		string += "\nTotal Duration: " + totalDuration;
		string += "\nTotal Sets: " + totalSets;
		string += "\nTotal Volume: " + totalVolume;
		string += "\nLatest End Session: " + latestEndSession;

		string += "\nCompleted Exercises List:";

		for (int i = 0; i < exercises.size(); i++) {
			string += "\nCompleted Exercise (" + i + "): " + exercises.get(i);
		}

		return string;
	}
}
