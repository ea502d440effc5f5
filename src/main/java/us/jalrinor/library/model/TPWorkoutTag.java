/*
 * Describes a workout tag by numeric id, category, name, description, owner and order, built from
 * values or from a JSON response. Only tagId and category make up its identity: equals, hashCode
 * and compareTo use those two, so TPWorkout can find a tag by building a bare two-field instance.
 * The nested TagCategory enum maps server category numbers to constants and to display labels.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * A tag attached to a workout, identified by its tag id and category.
 */

public class TPWorkoutTag implements Comparable<TPWorkoutTag>, Serializable
{
    /**
     * Category of a tag, with its numeric value
     */
    public enum TagCategory {
        none(-1),
        goal(1),
        phase(2),
        facility(3),
        numberOfDays(4),
        fitnessLevel(5),
        focus(6),
        workoutTime(7),
        miscellaneous(8),
        workoutType(9);

        private final int value;

        private TagCategory(int value) {
            this.value = value;
        }

        /**
         * Returns null, not none, for a number with no constant, e.g. 10; none comes only from the
         * value -1.
         */
        public static TagCategory fromInt(int value) {
            for (TagCategory type : TagCategory.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives a display label; goal and phase share the label "Goal", so two categories can show
         * the same text.
         */
        @Override
        public String toString()    {
            String returnString = "";
            switch (this) {
                case none:
                    returnString = "N/A";
                    break;
                case goal:
                case phase:
                    returnString = "Goal";
                    break;
                case facility:
                    returnString = "Facility";
                    break;
                case numberOfDays:
                    returnString = "# of Days";
                    break;
                case fitnessLevel:
                    returnString = "Level";
                    break;
                case focus:
                    returnString = "Focus";
                    break;
                case workoutTime:
                    returnString = "Workout Time (min)";
                    break;
                case miscellaneous:
                    returnString = "Miscellaneous";
                    break;
                case workoutType:
                    returnString = "Workout Type";
                    break;
            }
            return returnString;
        }
    }

    /* class fields */
    private int tagId;
    private TagCategory category;
    private String name;
    /**
     * These field defaults survive the two-argument and JSON constructors, which do not set them,
     * so such tags have an empty description and -1 owner and order.
     */
    private String description = "";
    private int ownerId = -1;
    private int orderNumber = -1;

    /**
     * Leaves name null; suited to lookups where only id and category matter.
     */
    public TPWorkoutTag(int tagId, TagCategory category)   {
        this.tagId      = tagId;
        this.category   = category;
    }

    public TPWorkoutTag(int tagId, TagCategory category, String name, String description, int ownerId, int orderNumber)   {
        this.tagId          = tagId;
        this.category       = category;
        // trim requires a non-null name, so passing null here throws NullPointerException.
        this.name           = name.trim();
        this.description    = description;
        this.ownerId        = ownerId;
        this.orderNumber    = orderNumber;
    }

    public TPWorkoutTag(JSONObject jsonResponse) throws JSONException {
        this.tagId              = TPUtility.checkJSONObjectForNull(jsonResponse, "tag") ? -1 : jsonResponse.getInt("tag");
        // A category number with no matching constant gives a null category via fromInt; equals,
        // hashCode and compareTo still accept that null.
        this.category           = TPUtility.checkJSONObjectForNull(jsonResponse, "category") ? TagCategory.none : TagCategory.fromInt(jsonResponse.getInt("category"));
        this.name               = TPUtility.checkJSONObjectForNull(jsonResponse, "name") ? "" : jsonResponse.getString("name");
    }

    public TagCategory getCategory() {
        return category;
    }

    public void setCategory(TagCategory category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public boolean equals (Object object)   {
        if (object instanceof TPWorkoutTag)  {
            TPWorkoutTag compareTo = (TPWorkoutTag)object;
            return (this.tagId == compareTo.tagId && this.category == compareTo.category);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same two fields, so tags equal by id and category share a
        // hash regardless of name.
        return Objects.hash(tagId, category);
    }

    @Override
    public int compareTo (TPWorkoutTag another)    {
        // Returns 0 for equal tags; otherwise orders by category, then by tag id.
        if (equals(another))
            return 0;
        // Categories are ranked by declaration order (ordinal), not by their numeric value, with a
        // null category ranked -1, before none at 0. Example: focus (ordinal 6) sorts before
        // miscellaneous (ordinal 8).
        int thisCategory = category == null ? -1 : category.ordinal();
        int otherCategory = another.category == null ? -1 : another.category.ordinal();
        if (thisCategory != otherCategory)
            return thisCategory < otherCategory ? -1 : 1;
        // Reached only with equal categories and, since equals was false, different tag ids, so
        // the result is never 0 here.
        return tagId < another.tagId ? -1 : 1;
    }
}
