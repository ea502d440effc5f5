package us.jalrinor.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 *  Represents a group of assessment protocols.
 */
public class TPProtocolGroup implements Comparable<TPProtocolGroup>{

    private int objectId;
    private int orderNumber;
    private String name;
    private String description;
    private ArrayList<TPAssessmentProtocol> protocols;

    /**
     *  This constructor will be used by data base to create the protocol group instances.
     *  @param objectId the protocol's group id in data base.
     *  @param orderNumber the protocol's order number.
     *  @param name the protocol's name.
     *  @param description the protocol's description.
     *  @param protocols the protocols belonging to the group.
     */
    public TPProtocolGroup(int objectId, int orderNumber, String name, String description, ArrayList<TPAssessmentProtocol> protocols) {
        this.objectId = objectId;
        this.orderNumber = orderNumber;
        this.name = name;
        this.description = description;
        this.protocols = protocols;
    }

    /**
     *  This method parses the JSON object that is passed as a parameter.
     *  @param jsonObject the json object from which to create this object.
     */
    public TPProtocolGroup(JSONObject jsonObject) throws JSONException {
        objectId = TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id");
        // A missing order_num becomes 999999, which places unnumbered groups after numbered ones
        // wherever orderNumber is used for ordering.
        orderNumber = TPUtility.checkJSONObjectForNull(jsonObject, "order_num") ? 999999 : jsonObject.getInt("order_num");
        // group_name, group_description and protocols are required; a missing key throws
        // JSONException.
        name = jsonObject.getString("group_name");
        description = jsonObject.getString("group_description");

        protocols = new ArrayList<TPAssessmentProtocol>();
        // Protocols keep their JSON array order.
        JSONArray json_protocol_array = jsonObject.getJSONArray("protocols");
        for(int i = 0; i < json_protocol_array.length(); i++)
            protocols.add(new TPAssessmentProtocol(json_protocol_array.getJSONObject(i)));
    }

    /**
     *  Returns assessment protocols belonging to the current assessment group.
     *  @return assessment protocols.
     */
    public ArrayList<TPAssessmentProtocol> getProtocols() {
        return protocols;
    }

    /**
     *  Checks if given object is equal to the current protocol object.
     *  @param obj the object to be compared with.
     *  @return the equality comparison result.
     */
    public boolean equals(Object obj) {
        boolean is_equal = false;
        if (obj instanceof TPProtocolGroup) {
            TPProtocolGroup object_to_compare = (TPProtocolGroup) obj;
            is_equal = (this.objectId == object_to_compare.objectId);
        }
        return is_equal;
    }

    @Override
    public int hashCode() {
        return objectId;
    }

    /**
     *  Compares current group to the given object, ordering by object id.
     *  @param object the object to be compared with current group.
     *  @return the comparison result
     */
    public int compareTo(TPProtocolGroup object) {
        return Integer.compare(this.objectId, object.objectId);
    }
}
