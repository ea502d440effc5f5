/*
 * Holds an exercise as assigned to a client: a catalogue exercise id, a superset flag, weight,
 * tempo, rest time, trainer notes, a link, exercise maps and a list of client sets. It is built
 * from explicit values, from a TPCompletedExercise whose completed sets are converted one by one,
 * or from a JSON object whose rest time is converted to seconds. The sets field caches the size of
 * the set list, and each constructor and each set-list mutator refreshes it. Equality, hashing and
 * ordering use the object id together with exerciseId. The exercise type and the double-sided flag
 * are derived from specific entries in the maps list.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPClientExercise extends TPAbstractExercise implements Comparable<TPClientExercise>, Serializable
{
    /**
     * Catalogue exercise id, kept apart from the object id held by the superclass; its text form
     * also serves as the image name.
     */
    private int exerciseId;
    private boolean isSuperSet;
    private double weight;
    private String tempo, trainerNotes, link;
    private long restTime;
    private ArrayList<TPClientSet> setList;
    private ArrayList<TPExerciseMap> maps;
    /**
     * Cached size of setList. It stays correct only when the list is replaced or extended through
     * updateSetList, setExerciseSetList or addNewClientSetObject, and not when the list returned
     * by getSetList is changed directly.
     */
    private int sets;

    private TPClientExercise()
    {
    }

    public TPClientExercise(int objectId, int exerciseId, int ownerId, String name, String shortName, int orderNum,
                            Double weight, String tempo, long restTime, boolean isSuperSet, String trainerNotes,
                            String link, ArrayList<TPExerciseMap> maps, ArrayList<TPClientSet> setList)
    {
        // name, shortName, tempo, trainerNotes and link are trimmed and setList is sized, so none
        // of them may be null; weight is unboxed into a double and must not be null either.
        super(objectId, ownerId, name.trim(), shortName.trim(), orderNum);
        this.exerciseId = exerciseId;
        this.isSuperSet = isSuperSet;
        this.weight = weight;
        this.tempo = tempo.trim();
        this.restTime = restTime;
        this.trainerNotes = trainerNotes.trim();
        this.link = link.trim();
        this.maps = maps;
        this.setList = setList;

        this.sets = setList.size();

        // The image name is the exercise id as text, so exercise id 42 gives "42".
        setImageName(String.valueOf(this.exerciseId));
    }

    public TPClientExercise(TPCompletedExercise original)
    {
        super(original.getObjectId(), original.getOwnerId(), original.getName(), original.getShortName(), original
                .getOrderNumber());
        this.exerciseId = original.getExerciseId();
        this.isSuperSet = original.isSuperSet();
        // Weight is set to -1 and notes and link to empty strings rather than being copied from
        // the completed exercise.
        this.weight = -1;
        this.tempo = original.getTempo();
        this.restTime = original.getRestTime();
        this.trainerNotes = "";
        this.link = "";
        this.maps = original.getExerciseMaps();
        this.setList = new ArrayList<TPClientSet>();
        // Each completed set becomes a TPClientSet in the same order, so the new list has the same
        // length as the original.
        for(TPCompletedSet s : original.getSetList())
        {
            this.setList.add(new TPClientSet(s));
        }

        this.sets = setList.size();

        setImageName(String.valueOf(this.exerciseId));
    }

    public TPClientExercise(JSONObject jo) throws JSONException
    {
        // A missing id or owner_id becomes -1 and a missing order_num becomes 999999. name and
        // short_name are read without a null check and throw JSONException when absent.
        super(
                TPUtility.checkJSONObjectForNull(jo, "id") ? -1 : jo.getInt("id"),
                TPUtility.checkJSONObjectForNull(jo,"owner_id") ? -1 : jo.getInt("owner_id"),
                jo.getString("name").trim(),
                jo.getString("short_name").trim(),
                TPUtility.checkJSONObjectForNull(jo, "order_num") ? 999999 : jo.getInt("order_num")
        );

        this.exerciseId = TPUtility.checkJSONObjectForNull(jo, "exercise_id") ? -1 : jo.getInt("exercise_id");
        this.isSuperSet = TPUtility.checkJSONObjectForNull(jo, "superset") ? false : jo.getBoolean("superset");
        // The weight arrives as a string. A null key gives 0.0, and a value that does not parse as
        // a double is caught and also stored as 0.
        try
        {
            this.weight =
                    TPUtility.checkJSONObjectForNull(jo, "weight") ? 0.0 : Double.parseDouble(jo.getString("weight"));
        }
        catch(Exception e)
        {
            this.weight = 0;
        }
        // tempo, rest_time, trainer_notes, set_list and exercise_maps are read without null
        // checks, so each one must be present; rest_time is turned into seconds by
        // TPUtility.convertTimeFormatToSeconds.
        this.tempo = jo.getString("tempo").trim();
        this.restTime = TPUtility.convertTimeFormatToSeconds(jo.getString("rest_time").trim());
        this.trainerNotes = jo.getString("trainer_notes").trim();
        this.link = TPUtility.checkJSONObjectForNull(jo, "link") ? "" : jo.getString("link").trim();

        this.setList = new ArrayList<TPClientSet>();
        JSONArray setList = jo.getJSONArray("set_list");
        for(int i = 0; i < setList.length(); i++)
        {
            JSONObject set = setList.getJSONObject(i);
            this.setList.add(new TPClientSet(set));
        }

        this.sets = this.setList.size();

        this.maps = new ArrayList<TPExerciseMap>();
        JSONArray mapList = jo.getJSONArray("exercise_maps");
        for(int i = 0; i < mapList.length(); i++)
        {
            JSONObject mo = mapList.getJSONObject(i);
            this.maps.add(new TPExerciseMap(mo));
        }

        // Re-reads exercise_id with the same -1 fallback, so the image name matches exerciseId.
        setImageName(
                String.valueOf(TPUtility.checkJSONObjectForNull(jo, "exercise_id") ? -1 : jo.getInt("exercise_id")));
    }

    //////////////////////////////////////////////
    /////// Equals & Compare To Methods      ///////
    //////////////////////////////////////////////

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if((o instanceof TPClientExercise))
        {
            TPClientExercise e = (TPClientExercise)o;
            // Both ids must match, so two entries for the same catalogue exercise with different
            // object ids are not equal.
            if(getObjectId() == e.getObjectId() && this.exerciseId == e.exerciseId)
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the two ids that equals compares; object id 2 and exercise id 5 give 31*2+5 = 67.
        return 31 * getObjectId() + exerciseId;
    }

    @Override
    public int compareTo(TPClientExercise otherWorkout)
    {
        // Orders by object id, then by catalogue exercise id, consistent with equals.
        int result = Integer.compare(getObjectId(), otherWorkout.getObjectId());
        return result != 0 ? result : Integer.compare(this.exerciseId, otherWorkout.exerciseId);
    }

    /**
     * Replaces the list and refreshes the cached count; newList must not be null.
     */
    public void updateSetList(ArrayList<TPClientSet> newList)
    {
        this.setList = newList;
        this.sets = this.setList.size();
    }

    public ETPExerciseType getExerciseType()
    {
        // Membership relies on TPExerciseMap.equals matching a map built with id 185,
        // MapType.keywords and Category.focus. Only the first set is examined, and an empty set
        // list gives cardio or normal.
        TPExerciseMap cardioMap = new TPExerciseMap(185, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.focus);
        //// Cardio exercises are rep based if the first set has assigned reps; other exercises are
        //// time based if the first set has an assigned time
        if(this.maps.contains(cardioMap))
        {
            if(setList.size() > 0)
                if(setList.get(0).getAssignedReps() > 0) return ETPExerciseType.cardioRep; else return ETPExerciseType.cardio;
            else
                return ETPExerciseType.cardio;
        }
        else
        {
            if(setList.size() > 0)
                if(setList.get(0).getAssignedTime() > 0) return ETPExerciseType.time; else return ETPExerciseType.normal;
            else
                return ETPExerciseType.normal;
        }
    }

    public boolean isDoubleSided()
    {
        // True when maps holds an entry that TPExerciseMap.equals treats as equal to one with id
        // 172, MapType.keywords and Category.qualifiers.
        TPExerciseMap rDSIdMap = new TPExerciseMap(172, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.qualifiers);
        return this.maps.contains(rDSIdMap);
    }

    @Override
    public boolean isCustom()
    {
        // Any positive owner id marks the exercise as custom; 0 and the -1 used for a missing
        // owner_id both count as not custom.
        return getOwnerId() > 0;
    }

    public int getExerciseId()
    {
        return this.exerciseId;
    }

    public int getSets()
    {
        return this.sets;
    }

    public boolean isSuperSet()
    {
        return this.isSuperSet;
    }

    /**
     * Returns the stored double boxed; a copy built from a completed exercise reports -1.
     */
    public Double getWeight()
    {
        return this.weight;
    }

    public String getTempo()
    {
        return this.tempo;
    }

    public long getRestTime()
    {
        return this.restTime;
    }

    public String getTrainerNotes()
    {
        return this.trainerNotes;
    }

    public String getLink()
    {
        return this.link;
    }

    public ArrayList<TPExerciseMap> getMaps()
    {
        return this.maps;
    }

    public ArrayList<TPClientSet> getSetList()
    {
        return this.setList;
    }

    /**
     * Returns a new list of the sets whose object id is 0 or more, in their original order; the
     * stored list and the cached count are left untouched.
     */
    public ArrayList<TPClientSet> getAssignedSetList()
    {
        ArrayList<TPClientSet> listToReturn = new ArrayList<>();
        for(TPClientSet set : this.setList)
        {
            if(set.getObjectId() >= 0) listToReturn.add(set);
        }
        return listToReturn;
    }

    public void setExerciseMap(ArrayList<TPExerciseMap> exerciseMap)
    {
        this.maps = exerciseMap;
    }

    public void setExerciseSetList(ArrayList<TPClientSet> setList)
    {
        this.setList = setList;
        this.sets = this.setList.size();
    }

    /**
     * Duplicates are found with contains, which uses TPClientSet.equals. A duplicate is logged
     * through TPUtility.logErrorInCrashlytics and not added, and the count is refreshed in both
     * cases.
     */
    public void addNewClientSetObject(TPClientSet setObject)
    {
        if(!this.setList.contains(setObject))
        {
            this.setList.add(setObject);
        }
        else
        {
            TPUtility.logErrorInCrashlytics("Bad app", "Trying to add an already added client set object: " + setObject);
        }
        this.sets = this.setList.size();
    }

    //////////////////////////////////////////////
    ///////            Log Method             ///////
    //////////////////////////////////////////////

    @Override
    public String toString()
    {
        // Calls getExerciseType, so maps and setList must be non-null here; each set is appended
        // together with its index.
        String str = "";
        str += "\nObject Id: " + getObjectId();
        str += "\nExercise Id: " + this.exerciseId;
        str += "\nOwner Id: " + getOwnerId();
        str += "\nName: " + getDisplayName();
        str += "\nOrderNumber: " + getOrderNumber();
        str += "\nisSuperSet: " + this.isSuperSet;
        str += "\nExerciseType: " + getExerciseType();
        str += "\nImageName: " + getImageName();
        str += "\nTempo: " + this.tempo;
        str += "\nTrainerNotes: " + this.trainerNotes;
        str += "\nLink: " + this.link;
        str += "\nRestTime: " + this.restTime;
        str += "\nSets: " + this.sets;
        str += "\nWeight: " + this.weight;
        str += "\nClient Sets List:";
        for(int i = 0; i < this.setList.size(); i++)
        {
            str += "\nClient Set (" + i + "): " + this.setList.get(i);
        }
        return str;
    }
}
