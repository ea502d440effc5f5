package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 *  Represents a single exercise's map.
 */
public class TPExerciseMap implements Comparable<TPExerciseMap>, Serializable {
    private int mapId;
    private MapType mapTypeId;
    private Category category;
    private String name;
    private String description;

    /**
     *  Enumerator for map types table.
     */
    public enum MapType {
        keywords(1),
        primaryMuscle(2),
        supportingMuscle(3),
        medium(4),
        environment(5);

        private final int value;

        MapType(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Linear scan over the declared constants; an unknown id returns null rather than
         * throwing, so callers may receive a null map type.
         */
        public static MapType fromInt(int intValue) {
            for(MapType status : MapType.values())
                if(status.getValue() == intValue) return status;
            return null;
        }
    }

    /**
     *  Enumerator for map categories table.
     */
    public enum Category {
        none(-1),
        qualifiers(1),
        legPosition(2),
        bodyPosition(3),
        armPosition(4),
        angle(5),
        cablePosition(6),
        grip(7),
        attachment(8),
        units(9),
        force(10),
        focus(11),
        rootName(12),
        bosuPosition(13),
        basic(14),
        Functional(15),
        Specialty(16),
        common(17),
        machine(18),
        gym(19),
        lowerLegs(20),
        legs(21),
        trunk(22),
        upperBody(23),
        arms(24),
        wholeBody(25),
        organization(26),
        FMSTest(27),
        FMSCorrection(28),
        miscellaneous(29),
        bandType(30);

        private final int value;

        Category(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * An unknown id returns null. none (-1) is matched here only if -1 is passed explicitly.
         */
        public static Category fromInt(int intValue) {
            for(Category category : Category.values())
                if(category.getValue() == intValue) return category;
            return null;
        }
    }

    /**
     *  This constructor will be used by data base to create exercise's map instance.
     *  @param mapId map id in data base.
     *  @param mapType map type.
     *  @param category map category.
     *  @param name map name.
     *  @param description map description.
     */
    public TPExerciseMap(int mapId, MapType mapType, Category category, String name, String description) {
        this.mapId = mapId;
        this.mapTypeId = mapType;
        this.category = category;
        this.name = name;
        this.description = description;
    }

    /**
     *  This constructor creates a TPExerciseMap class based on given parameters.
     *  @param mapId map id in data base.
     *  @param mapType map type.
     *  @param category map category.
     */
    public TPExerciseMap(int mapId, MapType mapType, Category category) {
        this.mapId = mapId;
        this.mapTypeId = mapType;
        this.category = category;
    }

    /**
     *  This constructor will be called locally to create local exercise's map instance.
     *  @param jsonObject JSONObject used as source object for this exercise's map.
     *  @throws JSONException
     */
    public TPExerciseMap(JSONObject jsonObject) throws JSONException {
        // Description is never read from JSON, so it stays null for maps built here.
        name = TPUtility.checkJSONObjectForNull(jsonObject, "name") ? "" : jsonObject.getString("name");
        mapId = getMapId(jsonObject);
        // A missing or null map_type_id falls back to environment, but an unknown number yields
        // null from fromInt.
        mapTypeId = TPUtility.checkJSONObjectForNull(jsonObject, "map_type_id") ? MapType.environment : MapType.fromInt(jsonObject.getInt("map_type_id"));
        category = getCategory(jsonObject);
    }

    /**
     *  Returns the map type.
     *  @return map type.
     */
    public MapType getMapType() {
        return mapTypeId;
    }

    /**
     *  Returns map id.
     *  @return map id.
     */
    public int getMapId() {
        return mapId;
    }

    /**
     *  Returns map name.
     *  @return map name.
     */
    public String getName() {
        return name;
    }

    /**
     *  Returns map category.
     *  @return map category.
     */
    public Category getCategory() {
        return category;
    }

    /**
     *  Checks if given object is equal to current map object.
     *  @param object object to be checked.
     *  @return the equality comparison result.
     */
    public boolean equals(Object object) {
        boolean is_equal = false;
        if (object instanceof TPExerciseMap) {
            TPExerciseMap object_to_be_compared = (TPExerciseMap) object;
            is_equal = (this.mapTypeId == object_to_be_compared.mapTypeId &&
                        this.mapId == object_to_be_compared.mapId &&
                        this.category == object_to_be_compared.category);
        }
        return is_equal;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapTypeId, mapId, category);
    }

    /**
     *  Set map type.
     *  @param new_mapTypeId new map type.
     */
    public void setMapTypeId(MapType new_mapTypeId) {
        mapTypeId = new_mapTypeId;
    }

    /**
     *  Compares current map to the given map, ordering by map type, then map id, then category.
     *  @param object the object to be compared with current map.
     *  @return the comparison result
     */
    public int compareTo(TPExerciseMap object) {
        if(equals(object))
            return 0;
        if(this.mapTypeId != object.mapTypeId)
            return this.mapTypeId.compareTo(object.mapTypeId);
        if(this.mapId != object.mapId)
            return this.mapId < object.mapId ? -1 : 1;
        return this.category.compareTo(object.category);
    }

    /**
     * Prefers map_id and falls back to id when map_id is missing, null or literally -1. Returns -1
     * if neither key is present.
     */
    private int getMapId(JSONObject jsonObject) throws JSONException{
        int temp_mapId = TPUtility.checkJSONObjectForNull(jsonObject, "map_id") ? -1 : jsonObject.getInt("map_id");
        if(temp_mapId == -1) {
            temp_mapId = TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id");
        }
        return temp_mapId;
    }

    /**
     * Prefers category_id and falls back to category. A missing category key defaults to common.
     * An unknown number from either key yields null, and a null from category_id does not trigger
     * the fallback.
     */
    private Category getCategory(JSONObject jsonObject) throws JSONException {
        Category category = TPUtility.checkJSONObjectForNull(jsonObject, "category_id") ? Category.none : Category.fromInt(jsonObject.getInt("category_id"));
        if(category == Category.none) {
            category = TPUtility.checkJSONObjectForNull(jsonObject, "category") ? Category.common : Category.fromInt(jsonObject.getInt("category"));
        }
        return category;
    }

    public String toString() {
        return "\n\tMap Id: " + mapId +
               "\n\tMap Type Id: " + mapTypeId +
               "\n\tName: " + name +
               "\n\tDescription: " + description +
               "\n\tCategory: " + category;
    }
}
