/*
 * Describes a library exercise: setup, instructions and comments text, an image name and fetch
 * dates, the keyword and category maps attached to it, and an optional list of client sets. The
 * maps drive classification: getOwner, getExerciseType and both free-access checks each test
 * whether a particular map entry is present. getExerciseType then looks at the first set to refine
 * the type. Instances come from raw values or from a server JSON object, and identity, hashing and
 * ordering use only the object id.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

public class TPExercise extends TPAbstractExercise implements Comparable<TPExercise>, Serializable {

	private String setup;
	private String instructions;
	private String comments;
	/**
	 * Searched with contains, so every classification below depends on how TPExerciseMap compares
	 * the probe maps built in those methods.
	 */
	private ArrayList<TPExerciseMap> maps;
	private ArrayList<TPClientSet> setList;
	private int serverId;
	private Date lastImageFetch;
	private Date lastGifImageFetch;

	/**
	 * Every string argument is trimmed and so must not be null; a null sets list is replaced with
	 * an empty one.
	 */
	public TPExercise(int id, int serverId, String name, String shortName, String setup, String instructions,
			String comments, int order, int ownerId, String imageName, ArrayList<TPExerciseMap> exerciseMaps,
			ArrayList<TPClientSet> sets, Date lastJpegImageFetchDate, Date lastGifImageFetchDate) {
		super(id, ownerId, name.trim(), shortName.trim(), order);

		this.setup = setup.trim();
		this.instructions = instructions.trim();
		this.comments = comments.trim();
		this.maps = exerciseMaps;
		// The set list holds the sets passed in, or starts empty when none are given.
		this.setList = (sets != null) ? sets : new ArrayList<TPClientSet>();
		this.serverId = serverId;

		// The name is trimmed first. Because split takes a regex, the dot is escaped, and only the
		// text before the first dot is kept: "squat.front.jpg" becomes "squat", while a name
		// without a dot is kept whole.
		imageName = imageName.trim();

		// strip the file extension
		if (imageName.contains("."))
			setImageName(imageName.split("\\.")[0]);
		else
			setImageName(imageName);

		this.lastImageFetch = lastJpegImageFetchDate;
		this.lastGifImageFetch = lastGifImageFetchDate;
	}

	/**
	 * This one starts with an empty set list, so getExerciseType reports cardio or normal on an
	 * object built from JSON. A missing name, setup, instructions, comments, image or
	 * exercise_maps throws a JSONException.
	 */
	public TPExercise(JSONObject jsonObject) throws JSONException {
		super(TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id"),
				TPUtility.checkJSONObjectForNull(jsonObject, "trainer_id") ? -1 : jsonObject.getInt("trainer_id"),
				jsonObject.getString("name").trim(),
				TPUtility.checkJSONObjectForNull(jsonObject, "short_name") ? "" : jsonObject.getString("short_name")
						.trim(),
				TPUtility.checkJSONObjectForNull(jsonObject, "order_num") ? 999999 : jsonObject.getInt("order_num"));

		// These text fields are stored as read, without the trimming the raw-value constructor
		// applies.
		setup = jsonObject.getString("setup");
		instructions = jsonObject.getString("instructions");
		comments = jsonObject.getString("comments");
		String imageName = jsonObject.getString("image");
		setImageName(TPUtility.splitFilename(imageName)[1]);

		// serverId and the two fetch dates are not read from JSON, so they keep their defaults of
		// 0 and null.
		maps = new ArrayList<TPExerciseMap>();
		setList = new ArrayList<TPClientSet>();

		JSONArray exerciseMapsArray = jsonObject.getJSONArray("exercise_maps");

		for (int i = 0; i < exerciseMapsArray.length(); i++) {
			maps.add(new TPExerciseMap(exerciseMapsArray.getJSONObject(i)));
		}
	}

	public String getSetup() {
		return setup;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getComments() {
		return comments;
	}

	public TPEnums.PartnerCompany getOwner() { 
		// Returns the partner constant whose organizationMap is among this exercise's maps;
		// otherwise it returns the other, default partner constant.
		if (maps.contains(TPEnums.PartnerCompany.totum.organizationMap())) {
			return TPEnums.PartnerCompany.totum;
		}

		return TPEnums.PartnerCompany.trainerPlus; 
	}

	public ArrayList<TPExerciseMap> getExerciseMaps() {
		return maps;
	}

	public ETPExerciseType getExerciseType() {
		// The probe map is rebuilt on each call and found through contains; its presence selects
		// the cardio branch.
		TPExerciseMap cardio = new TPExerciseMap(185, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.focus);

		if (maps.contains(cardio)) {

			// Only the first set decides. With the cardio map present, a first set of 10 assigned
			// reps gives cardioRep and 0 reps gives cardio; with no sets at all the result is
			// cardio.
			if (setList.size() > 0) {
				TPClientSet set = setList.get(0);
				return (set.getAssignedReps() > 0) ? ETPExerciseType.cardioRep : ETPExerciseType.cardio;
			} else {
				return ETPExerciseType.cardio;
			}
		} else {

			// Outside the cardio branch, an empty set list gives normal.
			if (setList.size() > 0) {
				TPClientSet set = setList.get(0);
				// if the assigned time is greater than 0, then this is a time exercise, otherwise normal
				return (set.getAssignedTime() > 0) ? ETPExerciseType.time : ETPExerciseType.normal;
			} else {
				return ETPExerciseType.normal;
			}
		}
	}

	/**
	 * Tells us if this exercise is free access.
	 * 
	 * @return true if so, false if not
	 */
	public boolean isFreeAccess() {
		return maps.contains(new TPExerciseMap(291, TPExerciseMap.MapType.keywords,
				TPExerciseMap.Category.miscellaneous));
	}

	/**
	 * Tells us if this exercise is free access for Totum users
	 * 
	 * @return true if so, false if not
	 */
	public boolean isFreeTotumAccess() {
		return maps.contains(new TPExerciseMap(294, TPExerciseMap.MapType.keywords,
				TPExerciseMap.Category.miscellaneous));
	}

	public Date getLastJpegImageFetch() {
		return lastImageFetch;
	}

	public Date getLastGifImageFetch() {
		return lastGifImageFetch;
	}

	public void setLastGifImageFetch(Date lastGifImageFetch) {
		this.lastGifImageFetch = lastGifImageFetch;
	}

	public void setLastImageFetch(Date lastImageFetch) {
		this.lastImageFetch = lastImageFetch;
	}

	public int getServerId() {
		return serverId;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof TPExercise) {
			TPExercise e = (TPExercise) o;
			if (getObjectId() == e.getObjectId()) {
				isEquals = true;
			}
		}

		return isEquals;
	}

	@Override
	public int hashCode() {
		return getObjectId();
	}

	/**
	 * Orders by object id and returns 0 only for equal ids, matching equals and hashCode.
	 */
	public int compareTo(TPExercise another) {
		if (getObjectId() == another.getObjectId()) {
			return 0;
		}
		return (getObjectId() < another.getObjectId()) ? -1 : 1;
	}

	@Override
	public String toString() {
		// Lists the ids, name, image and text fields; maps, sets and fetch dates are left out.
		String string = "\nObject Id: " + getObjectId();
		string += "\nServerId: " + serverId;
		string += "\nOwnerId: " + getOwnerId();
		string += "\nName: " + getDisplayName();
		string += "\nImage Name: " + getImageName();
		string += "\nSetup: " + setup;
		string += "\nComments: " + comments;
		string += "\nInstructions: " + instructions;

		return string;
	}
}
