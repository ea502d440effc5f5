/*
 * Holds a program assigned to a client: its id, name, trainer id, client id, last update date,
 * expiry date and an ordered list of TPClientWorkout entries. It is built from explicit values or
 * from a JSON object whose client_workout_list is parsed entry by entry. Equality, hashing and
 * ordering use the object id, the client id and the last update date together. The same program
 * with a newer update date is therefore a different value, while the name, trainer, expiry date
 * and workouts play no part.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

public class TPClientProgram implements Comparable<TPClientProgram>, Serializable
{
    private int objectId;
    private String name;
    private int trainerId;
    private int clientId;
    private Date lastUpdate;
    private Date expiryDate;
    private ArrayList<TPClientWorkout> workouts;
    
    private TPClientProgram()
    {
    }
    
    /**
     * Stores the arguments as given, including the workouts list object itself.
     */
    public TPClientProgram(int objectId, String name, int trainerId, int clientId, Date lastUpdate, Date expiryDate,
                           ArrayList<TPClientWorkout> workouts)
    {
        this.objectId = objectId;
        this.name = name;
        this.trainerId = trainerId;
        this.clientId = clientId;
        this.lastUpdate = lastUpdate;
        this.expiryDate = expiryDate;
        this.workouts = workouts;
    }
    
    public TPClientProgram(JSONObject jo) throws JSONException
    {
        // A missing id becomes -1, while a missing trainer_id or client_id becomes 0; a missing
        // name becomes an empty string, and last_updated gets whatever TPUtility.readDate returns
        // for null.
        this.objectId = TPUtility.checkJSONObjectForNull(jo, "id") ? -1 : jo.getInt("id");
        this.name = TPUtility.checkJSONObjectForNull(jo, "name") ? "" : jo.getString("name").trim();
        this.trainerId = TPUtility.checkJSONObjectForNull(jo, "trainer_id") ? 0 : jo.getInt("trainer_id");
        this.clientId = TPUtility.checkJSONObjectForNull(jo, "client_id") ? 0 : jo.getInt("client_id");
        this.lastUpdate = TPUtility.readDate(
                TPUtility.checkJSONObjectForNull(jo, "last_updated") ? null : jo.getString("last_updated").trim());
    
        this.workouts = new ArrayList<TPClientWorkout>();
        // client_workout_list is read without a null check, so it must be present; a failure while
        // parsing any workout throws before expiry_date is read.
        JSONArray workoutList = jo.getJSONArray("client_workout_list");
        for(int i = 0; i < workoutList.length(); i++)
        {
            JSONObject w = workoutList.getJSONObject(i);
            this.workouts.add(new TPClientWorkout(w));
        }

       this.expiryDate = TPUtility.readDate(
                TPUtility.checkJSONObjectForNull(jo, "expiry_date") ? null : jo.getString("expiry_date").trim());
    }

    //////////////////////////////////////////////
    /////// Equals & Compare To Methods      ///////
    //////////////////////////////////////////////
    @Override
    public int compareTo(TPClientProgram otherProgram)
    {
        // Orders by object id, then client id, then last update (null first), consistent with equals.
        int result = Integer.compare(this.objectId, otherProgram.objectId);
        if(result == 0)
        {
            result = Integer.compare(this.clientId, otherProgram.clientId);
        }
        // The reference test skips the date step when both dates are the same object or both are
        // null. Distinct Date objects with equal times still reach compareTo and give 0. With
        // equal ids and a null date on this side only, the result is -1.
        if(result == 0 && this.lastUpdate != otherProgram.lastUpdate)
        {
            if(this.lastUpdate == null)
            {
                result = -1;
            }
            else if(otherProgram.lastUpdate == null)
            {
                result = 1;
            }
            else
            {
                result = this.lastUpdate.compareTo(otherProgram.lastUpdate);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        if((obj instanceof TPClientProgram))
        {
            TPClientProgram clientProgram = (TPClientProgram)obj;
            // lastUpdate is compared in a null-safe way with Date.equals, so two programs both
            // lacking an update date are equal when their ids match.
            if(this.objectId == clientProgram.objectId && this.clientId == clientProgram.clientId &&
                    (this.lastUpdate == null ? clientProgram.lastUpdate == null
                            : this.lastUpdate.equals(clientProgram.lastUpdate)))
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal programs share a hash.
        return Objects.hash(objectId, clientId, lastUpdate);
    }

    ////////////////////
    //// Getters
    ///////////////////
    public ArrayList<TPClientWorkout> getWorkoutList()
    {
        return this.workouts;
    }
    
    /**
     * Returns the same field as getName.
     */
    public String getProgramName()
    {
        return this.name;
    }
    
    public int getObjectId()
    {
        return objectId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getTrainerId()
    {
        return trainerId;
    }
    
    public int getClientId()
    {
        return clientId;
    }
    
    public Date getLastUpdate()
    {
        return lastUpdate;
    }
    
    public Date getExpiryDate()
    {
        return this.expiryDate;
    }
    
    //////////////////////////////////////////////
    ///////     Log Method            ///////
    //////////////////////////////////////////////
    
    @Override
    public String toString()
    {
        // Appends each workout's toString with its index, so workouts must be non-null here.
        String str = "";
        str += "\nObject Id: " + this.objectId;
        str += "\nProgram Name: " + this.name;
        str += "\nClient Id: " + this.clientId;
        str += "\nTrainer Id: " + this.trainerId;
        str += "\nLast Update: " + this.lastUpdate;
        str += "\nExpiry Date: " + this.expiryDate;
        str += "\nClient Workouts List: ";
        for(int i = 0; i < this.workouts.size(); i++)
        {
            str += "\nClient Workout (" + i + "): " + this.workouts.get(i);
        }
        return str;
    }
}
