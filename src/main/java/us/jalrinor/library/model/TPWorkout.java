/*
 * Models a workout template: its name, notes, order, owner, exercise list and tags, built from
 * values or from a JSON response whose nested arrays are turned into TPTemplateExercise and
 * TPWorkoutTag objects. Identity rests on objectId and serverId, which equals, hashCode and
 * compareTo all share, and isFreeAccess looks up one fixed tag in the tag list.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPWorkout implements Comparable<TPWorkout>, Serializable {

    private int serverId;
    private String name;
    private String trainerNotes;
    private String clientNotes;
    private int orderNumber;
    private int ownerId;
    private ArrayList<TPTemplateExercise> exercises;
    private int objectId;
    private ArrayList<TPWorkoutTag> tags;

    public TPWorkout(int objectId, int serverId, String name, int orderNumber, int ownerId, String trainerNotes, String clientNotes, ArrayList<TPTemplateExercise> exercises, ArrayList<TPWorkoutTag> tags) {
        this.objectId = objectId;
        this.serverId = serverId;
        this.name = name;
        this.orderNumber = orderNumber;
        this.ownerId = ownerId;
        this.trainerNotes = trainerNotes;
        this.clientNotes = clientNotes;
        this.exercises = exercises;
        this.tags = tags;
    }

    public TPWorkout(JSONObject jsonResponse) throws JSONException {
        // Both ids come from the same "id" key, so a workout parsed from JSON has objectId equal
        // to serverId, and both are -1 when checkJSONObjectForNull is true for "id".
        this.objectId = TPUtility.checkJSONObjectForNull(jsonResponse, "id") ? -1 : jsonResponse.getInt("id");
        this.serverId = TPUtility.checkJSONObjectForNull(jsonResponse, "id") ? -1 : jsonResponse.getInt("id");
        // No null check here: a missing "name" makes getString throw JSONException, which aborts
        // the whole constructor.
        this.name = jsonResponse.getString("name").trim();      //ex: Workout name -Test Workout
        // A missing order number falls back to 999999 rather than -1 as the other int fields do.
        this.orderNumber = TPUtility.checkJSONObjectForNull(jsonResponse, "order_num") ? 999999 : jsonResponse.getInt("order_num");
        this.ownerId = TPUtility.checkJSONObjectForNull(jsonResponse, "owner_id") ? -1: jsonResponse.getInt("owner_id");
        this.trainerNotes = TPUtility.checkJSONObjectForNull(jsonResponse, "trainer_workout_note") ? "" : jsonResponse.getString("trainer_workout_note");
        this.exercises = new ArrayList<>();
        // has only tests for the key, so a present key whose value is not an array makes
        // getJSONArray throw; an absent key leaves the list empty rather than null.
        if (jsonResponse.has("exercise_list"))   {
            JSONArray exercisesJsonArray = jsonResponse.getJSONArray("exercise_list");
            for(int i = 0; i < exercisesJsonArray.length(); i++)    {
                exercises.add(new TPTemplateExercise(exercisesJsonArray.getJSONObject(i)));
            }
        }

        this.tags = new ArrayList<>();
        if (jsonResponse.has("tags"))   {
            JSONArray tagJsonArray = jsonResponse.getJSONArray("tags");
            for(int i = 0; i < tagJsonArray.length(); i++)    {
                tags.add(new TPWorkoutTag(tagJsonArray.getJSONObject(i)));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getTrainerNotes() {
        return trainerNotes;
    }

    public ArrayList<TPTemplateExercise> getExercises() {
        return exercises;
    }

    public void setExercises(ArrayList<TPTemplateExercise> exercises) {
        this.exercises = exercises;
    }

    public int getObjectId() {
        return objectId;
    }
    public int getOrderNumber() { return orderNumber; }
    public int getOwnerId() {  return ownerId; }

    public int getServerId() { return serverId; }

    public ArrayList<TPWorkoutTag> getWorkoutTags() {
        return tags;
    }

    public void setWorkoutTags(ArrayList<TPWorkoutTag> tags) {
        this.tags= tags;
    }

    // Free access is marked by the miscellaneous tag with id 48
    public boolean isFreeAccess()   {
        // contains relies on TPWorkoutTag.equals, which compares only tag id and category, so this
        // probe with no name matches a parsed tag 48 in category miscellaneous whatever its name.
        return this.tags.contains(new TPWorkoutTag(48, TPWorkoutTag.TagCategory.miscellaneous));
    }

    @Override
    public boolean equals (Object object)   {
        if (object instanceof TPWorkout)  {
            TPWorkout compareTo = (TPWorkout)object;
            return this.objectId == compareTo.objectId && this.serverId == compareTo.serverId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: objectId 5 and serverId 5 give 31*5+5 = 160; equal workouts share both ids and
        // so the same hash.
        return 31 * objectId + serverId;
    }

    @Override
    public int compareTo (TPWorkout another)    {
        // Orders by object id, then server id, consistent with equals.
        int result = Integer.compare(this.objectId, another.objectId);
        return result != 0 ? result : Integer.compare(this.serverId, another.serverId);
    }
}
