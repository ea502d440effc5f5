package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 *  Represents a template's exercise.
 */
public class TPTemplateExercise extends TPAbstractExercise implements Comparable<TPTemplateExercise>, Serializable {

    private int exerciseId;
    private boolean isSuperSet;
    private String tempo;
    private long restTime;
    private String trainerNotes;
    private double totalAssignedWeight;
    private int totalAssignedSets;
    private int totalAssignedReps;
    private ArrayList<TPExerciseMap> maps;
    private ArrayList<TPTemplateSet> setList;

    /**
     *  This constructor will be used by data base to create the template exercise instances.
     *  @param objectId the exercise id in data base.
     *  @param exerciseId exercise id.
     *  @param ownerId exercise's owner id.
     *  @param name the exercise's name.
     *  @param codeName the exercise's code name.
     *  @param orderNumber the exercise's order in the list.
     *  @param totalAssignedSets the exercise's total assigned sets.
     *  @param totalAssignedWeight the exercise's total assigned weight.
     *  @param tempo the exercise's tempo.
     *  @param restTime the exercise's rest time.
     *  @param isSuperSet if the exercise is super set or not.
     *  @param trainerNotes the exercise's trainer notes.
     *  @param maps the exercise's list of maps.
     *  @param setList the exercise's list of sets.
     */
    public TPTemplateExercise(int objectId,
                              int exerciseId,
                              Integer ownerId,
                              String name,
                              String codeName,
                              Integer orderNumber,
                              Integer totalAssignedSets,
                              double totalAssignedWeight,
                              String tempo,
                              Integer restTime,
                              Boolean isSuperSet,
                              String trainerNotes,
                              ArrayList<TPExerciseMap> maps,
                              ArrayList<TPTemplateSet> setList) {
        super(objectId, ownerId, name, codeName, orderNumber);
        this.exerciseId = exerciseId;
        // Auto-unboxing of isSuperSet, restTime and totalAssignedSets throws NullPointerException
        // if any of them is null. totalAssignedReps is not set here and stays 0.
        this.isSuperSet = isSuperSet;
        this.tempo = tempo;
        this.restTime = restTime;
        this.trainerNotes = trainerNotes;
        this.totalAssignedSets = totalAssignedSets;
        this.totalAssignedWeight = totalAssignedWeight;
        this.maps = maps;
        this.setList = setList;
        // The image name is derived from exerciseId, not objectId. For example, exerciseId 42
        // gives image name "42".
        this.setImageName(String.valueOf(this.exerciseId));
    }

    /**
     *  This method parses the JSON object that is passed as a parameter.
     *  @param jsonObject the json object from which to create this object.
     */
    public TPTemplateExercise(JSONObject jsonObject) throws JSONException {
        // name and short_name are required. A missing id or owner_id becomes -1, and a missing
        // order_num becomes 999999.
        super(TPUtility.checkJSONObjectForNull(jsonObject, "id") ? -1 : jsonObject.getInt("id"),
              TPUtility.checkJSONObjectForNull(jsonObject, "owner_id") ? -1 : jsonObject.getInt("owner_id"),
              jsonObject.getString("name").trim(),
              jsonObject.getString("short_name").trim(),
              TPUtility.checkJSONObjectForNull(jsonObject, "order_num") ? 999999 : jsonObject.getInt("order_num"));
        exerciseId = TPUtility.checkJSONObjectForNull(jsonObject, "exercise_id") ? -1 : jsonObject.getInt("exercise_id");
        // A missing sets or reps value is stored as -1, not 0.
        totalAssignedSets = TPUtility.checkJSONObjectForNull(jsonObject, "sets") ? -1 : jsonObject.getInt("sets");
        totalAssignedReps = TPUtility.checkJSONObjectForNull(jsonObject, "reps") ? -1 : jsonObject.getInt("reps");
        isSuperSet = TPUtility.checkJSONObjectForNull(jsonObject, "superset") ? false : jsonObject.getBoolean("superset");
        tempo = jsonObject.getString("tempo").trim();
        // rest_time is required and is converted from its text time format to seconds.
        restTime = TPUtility.convertTimeFormatToSeconds(jsonObject.getString("rest_time").trim());
        try {
            // weight is read as a string and parsed. A missing weight, or a value that does not
            // parse, becomes 0.0.
            totalAssignedWeight = TPUtility.checkJSONObjectForNull(jsonObject, "weight") ? 0.0 : Double.parseDouble(jsonObject.getString("weight"));
        }
        catch (Exception e) {
            totalAssignedWeight = 0.0;
        }

        // tempo, notes, exercise_maps and set_list are required keys; a missing one throws
        // JSONException.
        trainerNotes = jsonObject.getString("notes").trim();

        setList = new ArrayList<TPTemplateSet>();
        maps = new ArrayList<TPExerciseMap>();
        JSONArray json_maps_array = jsonObject.getJSONArray("exercise_maps");
        for(int i = 0; i < json_maps_array.length(); i++) {
            JSONObject json_map = json_maps_array.getJSONObject(i);
            maps.add(new TPExerciseMap(json_map));
        }
        JSONArray json_set_list_array = jsonObject.getJSONArray("set_list");
        for(int i = 0; i < json_set_list_array.length(); i++) {
            JSONObject json_set = json_set_list_array.getJSONObject(i);
            setList.add(new TPTemplateSet(json_set));
        }
        this.setImageName(String.valueOf(this.exerciseId));
    }

    /**
     *  Returns exercise's map.
     *  @return exercise's map.
     */
    public ArrayList<TPExerciseMap> getMaps() {
        return maps;
    }

    /**
     *  Sets exercise's maps.
     *  @param maps new maps.
     */
    public void setMaps(ArrayList<TPExerciseMap> maps) {
        this.maps = maps;
    }

    /**
     *  Returns exercise's set list.
     *  @return exercise's set list.
     */
    public ArrayList<TPTemplateSet> getSetList() {
        return setList;
    }

    /**
     *  Sets exercise's set list.
     *  @param set_list new set list.
     */
    public void setSetList(ArrayList<TPTemplateSet> set_list) {
        this.setList = set_list;
    }

    /**
     *  Returns the exercise's id.
     *  @return exercise's id.
     */
    public int getExerciseId() {
        return exerciseId;
    }

    /**
     *  Returns the exercise's tempo.
     *  @return exercise's tempo.
     */
    public String getTempo() {
        return tempo;
    }

    /**
     *  Returns the exercise's rest time.
     *  @return exercise's rest time.
     */
    public long getRestTime() {
        return restTime;
    }

    /**
     *  Returns exercise's trainer notes.
     *  @return exercise's trainer notes.
     */
    public String getTrainerNotes() {
        return trainerNotes;
    }

    /**
     *  Returns exercise's total assigned sets.
     *  @return exercise's total assigned sets.
     */
    public int getTotalAssignedSets() {
        return totalAssignedSets;
    }

    /**
     *  Returns exercise's total assigned reps.
     *  @return exercise's total assigned reps.
     */
    public int getTotalAssignedReps() { return totalAssignedReps; }

    /**
     *  Returns exercise's total assigned weights.
     *  @return exercise's total assigned weights.
     */
    public double getTotalAssignedWeight() {
        return totalAssignedWeight;
    }

    /**
     *  Returns exercise's type.
     *  This function looks for exercise's keywords and then determines the type of exercise.
     *  Time, cardio and cardio rep are types that are calculated based on exercise's keywords.
     *  @return exercise's type.
     */
    public ETPExerciseType getExerciseType() {
        // This key relies on TPExerciseMap.equals, which compares only id, type and category. The
        // map is cardio when keyword 185 appears in the focus category.
        final TPExerciseMap cardioTypeMap = new TPExerciseMap(185, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.focus);
        if(maps.contains(cardioTypeMap)) {
            // Only the first set decides the result. Positive reps give cardioRep, and no sets
            // gives plain cardio.
            if(setList.size() > 0) {
                return setList.get(0).getAssignedReps() > 0 ? ETPExerciseType.cardioRep : ETPExerciseType.cardio;
            }
            return ETPExerciseType.cardio;
        }
        else {
            if(setList.size() > 0) {
                // For non-cardio exercises, a positive assigned time on the first set makes the
                // exercise timed.
                return setList.get(0).getAssignedTime() > 0 ? ETPExerciseType.time : ETPExerciseType.normal;
            }
            return ETPExerciseType.normal;
        }
    }

    /**
     *  Determines if exercise is single or double sided.
     *  @return If exercise is single or double sided.
     */
    public boolean isDoubleSided() {
        // Double-sided means the maps contain keyword 172 in the qualifiers category, matched by
        // id, type and category.
        final TPExerciseMap doubleSidedExerciseMap = new TPExerciseMap(172, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.qualifiers);
        return maps.contains(doubleSidedExerciseMap);
    }

    /**
     *  Returns true if exercise is a super set, otherwise false.
     *  @return If exercise is a super set or not.
     */
    public boolean isSuperSet() { return isSuperSet; }

    /**
     *  Checks if the exercise has an owner.
     *  @return true if it is a custom exercise, false otherwise.
     */
    public boolean isCustom() { return super.getOwnerId() > 0; }


    /**
     *  Checks if given object is equal to current exercise object.
     *  @param obj the object to be compared with.
     *  @return the equality comparison result.
     */
    public boolean equals(Object obj) {
        boolean is_equal = false;
        if (obj instanceof TPTemplateExercise) {
            TPTemplateExercise object_to_be_compared = (TPTemplateExercise) obj;
            is_equal = (this.getObjectId() == object_to_be_compared.getObjectId() &&
                        this.exerciseId == object_to_be_compared.exerciseId);
        }
        return is_equal;
    }

    @Override
    public int hashCode() {
        return 31 * getObjectId() + exerciseId;
    }

    /**
     *  Compares current exercise to the given exercise, ordering by object id and then by exercise id.
     *  @param object the object to be compared with current exercise.
     *  @return the comparison result
     */
    public int compareTo(TPTemplateExercise object) {
        if(this.equals(object))
            return 0;
        if(this.getObjectId() != object.getObjectId())
            return this.getObjectId() < object.getObjectId() ? -1 : 1;
        return this.exerciseId < object.exerciseId ? -1 : 1;
    }
}
