package us.jalrinor.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * Class to hold the data about an Assessment Template and its data, which is protocols
 */
public class TPAssessmentTemplate implements Comparable<TPAssessmentTemplate> {
    private int objectId;
    private int ownerId;
    private boolean clientsCanDo;
    private String name;
    private String description;
    private ArrayList<TPAssessmentProtocol> protocols;//array to store a group of assessment protocols

    /**
     * Constructor to create and set all the data members of an assessment template by using regular values
     */
    public TPAssessmentTemplate(int objectId , int ownerId , String name , String description ,
                                boolean clientsCanDo,
                                ArrayList<TPAssessmentProtocol> protocols) {

        this.objectId = objectId;
        this.ownerId = ownerId;
        this.name = name;
        this.description = description;
        this.clientsCanDo = clientsCanDo;
        this.protocols = protocols;
    }

    /**
     * Constructor to create and set all the data members of an assessment template by parsing a
     * JSONObject containing Assessment Template Data
     */
    public TPAssessmentTemplate(JSONObject jsonObject) throws JSONException {
        // assign ID or an invalid ID
        this.objectId = TPUtility.checkJSONObjectForNull(jsonObject , "id") ? -1
                : jsonObject.getInt("id");

        // assign owner id or a default owner id of 0
        this.ownerId = TPUtility.checkJSONObjectForNull(jsonObject , "owner_id") ? 0
                : jsonObject.getInt("owner_id");

        this.name = jsonObject.getString("template_name").trim();

        this.description = jsonObject.getString("template_description").trim();

        // "template_name", "template_description", "clients_can_do" and "protocols" are required;
        // if any is missing, JSONException is thrown.
        this.clientsCanDo = jsonObject.getBoolean("clients_can_do");

        this.protocols = new ArrayList<TPAssessmentProtocol>();

        // create array of protocols contained in the JSONObject for the template
        JSONArray protocolsArray = jsonObject.getJSONArray("protocols");

        // Protocols keep the order they have in the array. One malformed protocol makes the whole
        // template fail to build.
        for (int i = 0 ; i < protocolsArray.length() ; i++) {
            JSONObject protocol = protocolsArray.getJSONObject(i);

            this.protocols.add(new TPAssessmentProtocol(protocol));
        }
    }

    /**
     * Simple return function that returns the array of protocols that are use to assess a trainer
     * that the template is storing
     */
    public ArrayList<TPAssessmentProtocol> getProtocols() {
        // Returns the live list, so changes the caller makes affect this template.
        return this.protocols;
    }

    /**
     * Simple return function that returns the name of the Template
     */
    public String getName() {
        return this.name;
    }

    /**
     * Simple return function that returns the unique ID of the Assessment Template class
     */
    public int getObjectId() {
        return this.objectId;
    }

    /**
     * Simple return function that returns the description of the Template
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Simple return function that returns the ID of the owner of the Assessment Template class
     */
    public int getOwnerId() {
        return this.ownerId;
    }

    /**
     * Simple return function that returns if clients can do the assessment template
     */
    public boolean isClientsCanDo() {
        return this.clientsCanDo;
    }

    /**
     * Overriding the equals function so it only needs the template id and owner id to check
     * if 2 TPAssessmentTemplate objects match
     */
    @Override
    public boolean equals(Object o) {
        // Matches on objectId and ownerId only. hashCode uses the same fields.
        return o instanceof TPAssessmentTemplate
               && this.objectId == ((TPAssessmentTemplate) o).objectId
               && this.ownerId == ((TPAssessmentTemplate) o).ownerId;
    }

    @Override
    public int hashCode() {
        return 31 * this.objectId + this.ownerId;
    }

    @Override
    public int compareTo(TPAssessmentTemplate template) {
        // Orders by objectId, then ownerId; returns 0 only when equal.
        int result = Integer.compare(this.objectId, template.objectId);
        return result != 0 ? result : Integer.compare(this.ownerId, template.ownerId);
    }
}
