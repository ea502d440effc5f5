/*
 * Holds one assessment a trainer recorded for a client: ids, name, description, done and next
 * dates, and a list of TPAssessmentProtocol results. It can be filled from all values, from just
 * the trainer and client ids with name and description (protocols and dates set later through
 * setters), or from a webservice JSON object, and convertToJSON writes the same keys back, handing
 * each protocol to its own convertToJSON. Equality, hashing and ordering use the object id paired
 * with the template id.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * Assessments for the trainer to perform on the client
 *
 */
public class TPCompletedAssessment implements Comparable<TPCompletedAssessment>, Serializable {


	/**
	 *
	 * @param objectId object id
	 * @param templateId
	 * @param trainerId
	 * @param clientId
	 * @param name
	 * @param description
	 * @param doneDate
	 * @param nextDate
	 * @param protocols
	 */
	public TPCompletedAssessment(
			int objectId,
			int templateId,
			int trainerId,
			int clientId,
			String name,
			String description,
			Date doneDate,
			Date nextDate,
			ArrayList<TPAssessmentProtocol> protocols
	) {
		// All values, including the protocol list and dates, are stored as the given references.
		this.objectId = objectId;
		this.templateId = templateId;
		this.ownerId = trainerId;
		this.clientId = clientId;
		this.name = name;
		this.description = description;
		this.doneDate = doneDate;
		this.nextDate = nextDate;
		this.protocols = protocols;
	}

	public TPCompletedAssessment(
			int trainerId,
			int clientId,
			String name,
			String description
	) {
		// This constructor leaves object and template ids at 0, dates null and protocols null
		// until setProtocols is called.
		this.ownerId = trainerId;
		this.clientId = clientId;
		this.name = name;
		this.description = description;
	}

	public TPCompletedAssessment(JSONObject inputObject) throws JSONException {
		// Ids reported null by TPUtility.checkJSONObjectForNull become -1; name, description and
		// the protocols array are required, and a missing one makes the getter throw
		// JSONException.
		this.objectId = TPUtility.checkJSONObjectForNull(inputObject,"id") ?
				-1 : inputObject.getInt("id");
		this.ownerId = TPUtility.checkJSONObjectForNull(inputObject,"trainer_id") ?
				-1 : inputObject.getInt("trainer_id");
		this.clientId = TPUtility.checkJSONObjectForNull(inputObject, "client_id") ?
				-1 : inputObject.getInt("client_id");
		this.templateId = TPUtility.checkJSONObjectForNull(inputObject,"template_id") ?
				-1 : inputObject.getInt("template_id");
		// A date key reported null passes null into TPUtility.readDate instead of a string; its
		// result is stored as is.
		this.doneDate = TPUtility.readDate(
				TPUtility.checkJSONObjectForNull(inputObject, "assessment_date")
						? null : inputObject.getString("assessment_date"));
		this.nextDate = TPUtility.readDate(
				TPUtility.checkJSONObjectForNull(inputObject, "next_assessment_date")
						? null : inputObject.getString("next_assessment_date"));
		this.name = inputObject.getString("name").trim();
		this.description = inputObject.getString("description").trim();
		this.protocols = new ArrayList<>();
		JSONArray jArray = inputObject.getJSONArray("protocols");
		for (int idx = 0; idx < jArray.length(); idx++) {
			this.protocols.add(new TPAssessmentProtocol(
					jArray.getJSONObject(idx)
			));
		}

	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TPCompletedAssessment) {
			TPCompletedAssessment assessment = (TPCompletedAssessment) obj;
			if(this.objectId == assessment.objectId) {
				// Both ids must match, so the same object id under two template ids counts as two
				// assessments.
				if(this.templateId == assessment.templateId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Object id 4 with template id 7 hashes to 31 * 4 + 7 = 131.
		return 31 * objectId + templateId;
	}

	@Override
	public int compareTo(TPCompletedAssessment assessment) {
		// Orders by object id, then template id, consistent with equals.
		int result = Integer.compare(this.objectId, assessment.objectId);
		if (result != 0) {
			return result;
		}
		return Integer.compare(this.templateId, assessment.templateId);
	}

	public Date getNextDate() {
		return this.nextDate;
	}

	public int getTemplateId() {
		return this.templateId;
	}


	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public Date getDoneDate() {
		return this.doneDate;
	}

	/**
	 * Replaces the list reference; after the four-value constructor this is what gives
	 * convertToJSON any protocols to write.
	 */
	public void setProtocols(ArrayList<TPAssessmentProtocol> protocols) {
		this.protocols = protocols;
	}

	public void setDoneDate(Date date) {
		this.doneDate = date;
	}

	public void setNextDate(Date date) {
		this.nextDate = date;
	}

	public ArrayList<TPAssessmentProtocol> getProtocols() {
		return this.protocols;
	}

	/**
	 *
	 * @return JSONObject representing a TPCompletedAssessment Class
	 * @throws JSONException
	 */
	public JSONObject convertToJSON() throws JSONException {
		// Writes the keys the JSON constructor reads, with ownerId under trainer_id and dates
		// turned to strings by TPUtility.convertDateToString.
		JSONObject result = new JSONObject();
		result.put("id", this.objectId);
		result.put("trainer_id", this.ownerId);
		result.put("client_id", this.clientId);
		result.put("template_id", this.templateId);
		result.put("assessment_date", TPUtility.convertDateToString(this.doneDate));
		result.put("next_assessment_date", TPUtility.convertDateToString(this.nextDate));
		result.put("name", this.name);
		result.put("description", this.description);
		JSONArray jArray = new JSONArray();
		// A null protocol list, as left by the four-value constructor, is written as an empty
		// array.
		if (protocols != null) {
			for (TPAssessmentProtocol protocol : protocols) {
				jArray.put(protocol.convertToJSON());
			}
		}
		result.put("protocols", jArray);
		return result;
	}

	private Date nextDate;
	private Date doneDate;
	/**
	 * objectId and templateId keep their default of 0 after the four-value constructor, so any two
	 * assessments built that way are equal.
	 */
	private int objectId;
	private int templateId;
	private int ownerId;
	private int clientId;
	private String name;
	private String description;
	private ArrayList<TPAssessmentProtocol> protocols;
}
