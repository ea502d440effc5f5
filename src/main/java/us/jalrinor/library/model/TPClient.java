/*
 * Holds a user record that extends TPAbstractUser with height, weight, gender, date of birth,
 * current program and its dates, assessment names and dates, a trainer id and name, settings and a
 * profile. It can be built from explicit values, from values plus settings and profile, or from a
 * server JSON object. Both of the shorter constructors delegate to the full constructor, which
 * trims the string fields and computes the days since the last workout once. The JSON constructor
 * then fills the program start date, profile, settings, photo, height and weight in separate
 * steps. Identity, hashing and ordering all rest on the numeric id alone.
 */
package us.jalrinor.library.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

public class TPClient extends TPAbstractUser implements Comparable<TPClient>, Serializable
{
    private TPAbstractUser.ETPUserGender userGender;
    private TPUserProfile profile;
    private double userHeight, userWeight;
    /**
     * Boxed Boolean, so a null passed to a constructor or to setTempPassword is stored and
     * returned by isTempPassword as null.
     */
    private Boolean isTempPassword;
    private String userCurrentProgram, userLastAssessmentName, trainerName;
    /**
     * userCurrentProgramStartDate is assigned only by the JSON constructor, and that constructor
     * passes null for lastAvatarFetchDate.
     */
    private Date userDob, userLastAssessmentDate, userNextAssessmentDate, userLastCompletedWorkout, lastAvatarFetchDate, userCurrentProgramExpiryDate, userCurrentProgramStartDate;
    private int trainerId;
    /**
     * Whole days from the last completed workout to the moment of construction, or -1 when there
     * is none; it is set once by calculateDaysSinceLastWorkout and does not advance as time
     * passes.
     */
    private int daysSinceLastWorkout;
    private TPUserSettings settings;

    ////// Full Constructor
    public TPClient(int theObjectId, String theEmail, double theUserHeight, double theUserWeight, TPAbstractUser.ETPUserGender theUserGender, String theUserCurrentProgram, String theFirstName, String theLastName, ETPUserStatus theStatus, String theUserPhoto, Date theUserDob, Boolean isTemp, Date theLastCompletedWorkout, int theTrainerId, String theTrainerName, String theAssessmentName, Date theLastAssessmentDate, Date theNextAssessmentDate, Date theCurrentProgramExpiryDate, Date theLastAvatarFetchDate)
    {
        // Email, first name, last name and photo are trimmed before reaching the superclass, so
        // none of them may be null; the assessment name and trainer name below are trimmed too and
        // carry the same rule.
        super(theObjectId, theEmail.trim(), theFirstName.trim(), theLastName.trim(), theStatus, theUserPhoto.trim());
        this.userHeight = theUserHeight;
        this.userWeight = theUserWeight;
        this.userGender = theUserGender;
        this.userCurrentProgram = theUserCurrentProgram;
        this.userDob = theUserDob;

        this.isTempPassword = isTemp;
        this.userLastCompletedWorkout = theLastCompletedWorkout;
        this.userLastAssessmentName = theAssessmentName.trim();
        this.userLastAssessmentDate = theLastAssessmentDate;

        this.userNextAssessmentDate = theNextAssessmentDate;
        this.userCurrentProgramExpiryDate = theCurrentProgramExpiryDate;
        this.lastAvatarFetchDate = theLastAvatarFetchDate;

        this.trainerId = theTrainerId;
        this.trainerName = theTrainerName.trim();
        // Runs after userLastCompletedWorkout is assigned, because the day count is derived from
        // it.
        calculateDaysSinceLastWorkout();
    }

    ////// Constructor with Settings and Profile
    public TPClient(int theObjectId, String theEmail, String theFirstName, String theLastName, ETPUserStatus theStatus,
                    String theUserPhoto, String theUserCurrentProgram, Date theLastCompletedWorkout, String theAssessmentName,
                    Date theLastAssessmentDate, Date theNextAssessmentDate, Boolean isTemp, Date theCurrentProgramExpiry,
                    Date theLastAvatarFetchDate, TPUserSettings theSettings, TPUserProfile theProfile)
    {
        // Delegates with zero height and weight, undeclared gender, a null date of birth, trainer
        // id -1 and an empty trainer name. It then sets settings and profile, which the full
        // constructor leaves null.
        this(theObjectId, theEmail, 0.0, 0.0, TPAbstractUser.ETPUserGender.undeclared, theUserCurrentProgram, theFirstName,
                theLastName, theStatus, theUserPhoto, null, isTemp, theLastCompletedWorkout, -1, "", theAssessmentName,
                theLastAssessmentDate, theNextAssessmentDate, theCurrentProgramExpiry, theLastAvatarFetchDate);

        this.settings = theSettings;
        this.profile = theProfile;
    }

    ////// Constructor for Parsing from JSON response
    public TPClient(JSONObject jo) throws JSONException
    {
        // Each optional key falls back to -1, an empty string or null when
        // TPUtility.checkJSONObjectForNull reports it missing or null. status and is_temp_pass are
        // read without that check, so a missing one throws JSONException. A last_name of "*"
        // becomes an empty string. The photo is passed as empty and height and weight as 0.0
        // because they are parsed further down. The delegated constructor already computes
        // daysSinceLastWorkout from last_completed_workout.
        this(
                TPUtility.checkJSONObjectForNull(jo,"id") ? -1 : jo.getInt("id"),
                TPUtility.checkJSONObjectForNull(jo,"email") ? "" : jo.getString("email").trim(),
                0.0, 0.0, /* Initially 0.0, parsed below */
                TPAbstractUser.ETPUserGender.getUserGender(TPUtility.checkJSONObjectForNull(jo,"gender") ? -1 : jo.getInt("gender")),
                TPUtility.checkJSONObjectForNull(jo,"current_routine") ? "" : jo.getString("current_routine").trim(),
                TPUtility.checkJSONObjectForNull(jo,"first_name") ? "" : jo.getString("first_name").trim(),
                TPUtility.checkJSONObjectForNull(jo,"last_name") ? "" : jo.getString("last_name").equalsIgnoreCase("*") ? "" : jo.getString("last_name").trim(),
                ETPUserStatus.getUserStatus(jo.getString("status").trim()),
                "",
                TPUtility.readDate(TPUtility.checkJSONObjectForNull(jo,"dob") ? null : jo.getString("dob").trim()),
                Boolean.valueOf(jo.getBoolean("is_temp_pass")),
                TPUtility.readDate(TPUtility.checkJSONObjectForNull(jo,"last_completed_workout") ? null : jo.getString("last_completed_workout").trim()),
                TPUtility.checkJSONObjectForNull(jo,"trainer_id") ? -1 : jo.getInt("trainer_id"),
                TPUtility.checkJSONObjectForNull(jo,"trainer_name") ? "" : jo.getString("trainer_name").trim(),
                TPUtility.checkJSONObjectForNull(jo,"last_assessment_name") ? "" : jo.getString("last_assessment_name").trim(),
                TPUtility.readDate(TPUtility.checkJSONObjectForNull(jo,"last_assessment_date") ? null : jo.getString("last_assessment_date").trim()),
                TPUtility.readDate(TPUtility.checkJSONObjectForNull(jo,"next_assessment_date") ? null : jo.getString("next_assessment_date").trim()),
                TPUtility.readDate(TPUtility.checkJSONObjectForNull(jo,"current_program_expiry_date") ? null : jo.getString("current_program_expiry_date").trim()),
                null /* Not needed in this ctor, pass null */
        );

        /***********************************************************
         *
         * Initializers for Profile
         *
         **********************************************************/
        String photo = "";

        userCurrentProgramStartDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(jo,"current_program_start_date") ? null : jo.getString("current_program_start_date").trim());

        // A missing or null profile key yields a profile with UserType.none, PartnerCompany.none
        // and a null third argument.
        TPUserProfile defaultProfile = new TPUserProfile(TPUserProfile.UserType.none, TPEnums.PartnerCompany.none, null);
        this.profile = !TPUtility.checkJSONObjectForNull(jo,"profile") ? new TPUserProfile(jo.getJSONObject("profile")) : defaultProfile;

        // A missing or null settings key yields imperial units with all three flags false.
        TPUserSettings defaultSetting = new TPUserSettings(TPUserSettings.UnitType.imperial, false,
                false, false);
        this.settings = !TPUtility.checkJSONObjectForNull(jo,"settings") ? new TPUserSettings(jo.getJSONObject("settings")) : defaultSetting;

        // The photo value is split with TPUtility.splitFilename and element 1 is kept. A result
        // equal to "default" in any letter case leaves the photo as the empty string passed to the
        // superclass.
        if(!TPUtility.checkJSONObjectForNull(jo,"photo")) photo = jo.getString("photo").trim();
        if(!photo.isEmpty())
        {
            String[] splitPhoto = TPUtility.splitFilename(photo);
            String newPhoto = splitPhoto[1];
            if(!newPhoto.toLowerCase().equalsIgnoreCase("default"))
            {
                this.setUserPhoto(newPhoto);
            }
        }
        // Height and weight arrive as strings. A missing key, a null, or a value that is not
        // numeric all land in the catch and store 0.0, so 0.0 here cannot be told apart from a
        // real zero.
        try {
            this.userHeight = Double.parseDouble(jo.getString("height").trim());
        } catch (Exception ex) {
            this.userHeight = 0.0;
        }
        try {
            this.userWeight = Double.parseDouble(jo.getString("weight").trim());
        } catch (Exception ex) {
            this.userWeight = 0.0;
        }
    }

    ///////////////////////////////////
    ///// Getters & Setters      //////
    ///////////////////////////////////

    public String getCurrentProgram()
    {
        // Never returns null; a null program name, which the full constructor accepts, reads as an
        // empty string.
        if(this.userCurrentProgram == null) return ""; else return this.userCurrentProgram;
    }

    public void setTempPassword(Boolean isTemp)
    {
        this.isTempPassword = isTemp;
    }

    /**
     * Builds the name with TPUtility.capitalizeName. It gives the first name alone when either
     * part is empty, and otherwise the first and last names joined by a space. A last name of "*"
     * is dropped but the space stays, so first "ann" with last "*" gives the capitalized first
     * name followed by a space.
     */
    public String getFullName()
    {
        String fullName = TPUtility.capitalizeName(this.getFirstName());
        if(!this.getFirstName().isEmpty() && !this.getLastName().isEmpty())
        {
            String lastName;
            if(!this.getLastName().equalsIgnoreCase("*")) lastName = TPUtility.capitalizeName(getLastName()); else lastName = "";
            fullName = TPUtility.capitalizeName(getFirstName()) + " " + lastName;
        }
        return fullName;
    }

    public Boolean isTempPassword()
    {
        return this.isTempPassword;
    }

    public Date getUserLastCompletedWorkout()
    {
        return userLastCompletedWorkout;
    }

    public int getDaysSinceLastWorkout()
    {
        return daysSinceLastWorkout;
    }

    public Date getUserLastAssessmentDate()
    {
        return userLastAssessmentDate;
    }

    public Date getUserNextAssessmentDate()
    {
        return userNextAssessmentDate;
    }

    public void setUserNextAssessmentDate(Date userNextAssessmentDate)
    {
        this.userNextAssessmentDate = userNextAssessmentDate;
    }

    public String getUserLastAssessmentName()
    {
        return userLastAssessmentName;
    }

    public int getTrainerId()
    {
        return trainerId;
    }

    public String getTrainerName()
    {
        return trainerName;
    }

    public Date getUserCurrentProgramExpiryDate()
    {
        return userCurrentProgramExpiryDate;
    }

    public Date getUserCurrentProgramStartDate()
    {
        return userCurrentProgramStartDate;
    }

    public Date getUserDob()
    {
        return userDob;
    }

    public double getUserHeight()
    {
        return userHeight;
    }

    public TPUserProfile getProfile()
    {
        return profile;
    }

    public double getUserWeight()
    {
        return userWeight;
    }

    public Date getLastAvatarFetchDate()
    {
        return lastAvatarFetchDate;
    }

    public TPAbstractUser.ETPUserGender getUserGender()
    {
        return userGender;
    }

    public TPUserSettings getSettings()
    {
        return settings;
    }

    public void setUserDob(Date userDob)
    {
        this.userDob = userDob;
    }

    public void setUserHeight(double userHeight)
    {
        this.userHeight = userHeight;
    }

    public void setUserWeight(double userWeight)
    {
        this.userWeight = userWeight;
    }

    public void setUserGender(TPAbstractUser.ETPUserGender userGender)
    {
        this.userGender = userGender;
    }

    public void setSettings(TPUserSettings settings)
    {
        this.settings = settings;
    }

    public void setProfile(TPUserProfile profile)
    {
        this.profile = profile;
    }

    //////////////////////////////////////////////
    /////// Equals & Compare To Methods      ///////
    //////////////////////////////////////////////

    public Boolean equalTo(TPClient otherClient)
    {
        // Compares only numeric ids, so two clients with different names but the same id count as
        // equal; a null otherClient throws NullPointerException.
        return this.getNumericID() == otherClient.getNumericID();
    }

    /**
     * Matches equalTo: only the numeric id is compared, as in hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        // instanceof is false for null, so equals(null) returns false without dereferencing.
        if((obj instanceof TPClient))
        {
            TPClient client = (TPClient)obj;
            if(this.getNumericID() == client.getNumericID())
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which keeps equal clients in the same bucket because equals
        // compares only the id.
        return getNumericID();
    }

    /**
     * Orders clients by numeric id, consistent with equals and equalTo.
     */
    @Override
    public int compareTo(TPClient otherClient)
    {
        // A lower id gives -1, and otherwise equalTo chooses between 0 and 1. For example, ids 4
        // and 9 give -1, 9 and 4 give 1, and 9 and 9 give 0.
        if(this.getNumericID() < otherClient.getNumericID()) return -1;
        return this.equalTo(otherClient) ? 0 : 1;
    }

    //////////////////////////////////////////////
    /////// Some Inner Workings for Stuff     ///////
    //////////////////////////////////////////////

    private void calculateDaysSinceLastWorkout()
    {
        // A null last workout yields -1, which stays distinct from 0, the value for a workout less
        // than a day ago.
        if(this.userLastCompletedWorkout != null)
        {
            Calendar currentCal = Calendar.getInstance();
            long currentDate = currentCal.getTimeInMillis();
            long dateDifferenceInMillis = currentDate - this.userLastCompletedWorkout.getTime();
            // TimeUnit.toDays truncates toward zero, so a workout 36 hours ago gives 1 and one 23
            // hours ago gives 0; a last workout date in the future gives zero or a negative count.
            this.daysSinceLastWorkout = (int)Math.round((double) TimeUnit.MILLISECONDS.toDays(dateDifferenceInMillis));
        }
        else
        {
            this.daysSinceLastWorkout = -1;
        }
    }

    //////////////////////////////////////////////
    ///////            Log Method             ///////
    //////////////////////////////////////////////

    @Override
    public String toString()
    {
        // Builds a multi-line log string in which every field starts with a newline, so the result
        // begins with one. userGender is printed through an explicit toString call, while the
        // other objects are concatenated and print "null" when absent.
        String str = "";
        str += "\nNumeric Id: " + getNumericID();
        str += "\nFirst Name: " + getFirstName();
        str += "\nLast Name: " + getLastName();
        str += "\nEmail: " + getEmail();
        str += "\nUsername: " + getUsername();
        str += "\nUser Status: " + getStatus();
        str += "\nUser Photo: " + getUserPhoto();
        str += "\nUser Date of Birth: " + this.userDob;
        str += "\nTrainer Id: " + this.trainerId;
        str += "\ntrainer Name: " + this.trainerName;
        str += "\nis Temporary Password: " + isTempPassword;
        str += "\nDays Since Last Workout: " + daysSinceLastWorkout;
        str += "\nUser Gender: " + this.userGender.toString();
        str += "\nUser Height: " + this.userHeight;
        str += "\nUser Weight: " + this.userWeight;
        str += "\nUser Current Program: " + this.userCurrentProgram;
        str += "\nUser Last Completed Workout: " + this.userLastCompletedWorkout;
        str += "\nUser Last AssessmentName: " + this.userLastAssessmentName;
        str += "\nUser Last AssessmentDate: " + userLastAssessmentDate;
        str += "\nuser Next AssessmentDate: " + userNextAssessmentDate;
        str += "\nUser Current Program Expiry Date: " + userCurrentProgramExpiryDate;
        str += "\nUser Current Program Start Date: " + userCurrentProgramStartDate;
        str += "\nUser Profile: " + this.profile;
        return str;
    }
}
