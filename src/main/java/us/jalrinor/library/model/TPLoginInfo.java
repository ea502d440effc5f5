package us.jalrinor.library.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

   /**
    * This class represents the information contained in the login JSON object.
    */
   public class TPLoginInfo implements Comparable<TPLoginInfo>{

      private static final String kCURRENT_PROGRAM = "current_program";
      private String firstName;
      private String lastName;
      private String orgLogo;
      private Boolean isTempPass;
      private String token;
      private ETPUserStatus clientStatus;
      private Integer id;
      private String currentProgramName;
      private String lastAssessmentName;
      private Date lastAssessmentDate;
      private Date nextAssessmentDate;
      private Date lastCompletedWorkoutDate;
      private Date currentProgramExpiryDate;
      private TPUserProfile profile;
      private TPUserSettings settings;
      private String userPhoto;

      /**
       * Private constructor.
       */
      private TPLoginInfo() {

      }

      /**
       * This constructor will be used by each user to create the login info instance.
       * @param firstName first name.
       * @param lastName last name.
       * @param token token for data base transaction processing.
       * @param orgLogo organization logo for background image.
       * @param isTempPass is a temporary password.
       * @param status ETPUserStatus object.
       * @param photo user photo name for avatar.
       * @param id numeric user id.
       * @param current_program current program
       * @param lastAssessment last assessment name
       * @param lastAssessmentDate date of last assessment
       * @param nextAssessmentDate date of next assessment
       * @param lastCompletedWorkoutDate date of last completed workout
       * @param currentProgramExpiryDate current program's expiry date
       * @param clientSettings client's preference settings (imperial/metric, etc.).
       * @param userProfile user profile.
       */
      public TPLoginInfo(String firstName,
                         String lastName,
                         String token,
                         String orgLogo,
                         boolean isTempPass,
                         ETPUserStatus status,
                         String photo,
                         Integer id,
                         String current_program,
                         String lastAssessment,
                         Date lastAssessmentDate,
                         Date nextAssessmentDate,
                         Date lastCompletedWorkoutDate,
                         Date currentProgramExpiryDate,
                         TPUserSettings clientSettings,
                         TPUserProfile userProfile) {
         // Every String argument except current_program and photo is trimmed, so each must be
         // non-null or a NullPointerException follows.
         this.firstName = firstName.trim();
         this.lastName = lastName.trim();
         this.token = token.trim();
         this.orgLogo = orgLogo.trim();
         this.isTempPass = isTempPass;
         this.clientStatus = status;
         this.id = id;
         this.currentProgramName = current_program;
         this.lastAssessmentName = lastAssessment.trim();
         this.lastAssessmentDate = lastAssessmentDate;
         this.nextAssessmentDate = nextAssessmentDate;
         this.lastCompletedWorkoutDate = lastCompletedWorkoutDate;
         this.currentProgramExpiryDate = currentProgramExpiryDate;
         this.profile = userProfile;
         this.settings = clientSettings;
         // An empty photo is stored as-is. Otherwise the second part of splitFilename is kept
         // unless it reads "default" in any case, in which case userPhoto remains null.
         if(!photo.isEmpty()) {
            String temp = TPUtility.splitFilename(photo)[1];
            // toLowerCase is redundant with equalsIgnoreCase; the comparison is case-insensitive
            // either way.
            if(! temp.toLowerCase().equalsIgnoreCase("default"))
               userPhoto = temp;
         }
         else
            userPhoto = photo;
      }

      /**
       * Creates the log in instance from the given JSON object.
       * @param json json with all the user info.
       */
      public TPLoginInfo(JSONObject json) throws JSONException{
         // first_name, token and is_temp_pass are required: getString and getBoolean throw
         // JSONException when they are absent.
         this.firstName = json.getString("first_name").trim();
         // A last name of "*" is treated like a missing one and stored as empty.
         this.lastName = TPUtility.checkJSONObjectForNull(json, "last_name") || json.getString("last_name").equalsIgnoreCase("*") ? "" : json.getString("last_name").trim();
         this.token = json.getString("token").trim();
         this.orgLogo = TPUtility.checkJSONObjectForNull(json, "org_logo") ? "" : json.getString("org_logo").trim();
         this.isTempPass = json.getBoolean("is_temp_pass");
         // A missing client_status defaults to ACTIVE.
         this.clientStatus = TPUtility.checkJSONObjectForNull(json, "client_status") ? ETPUserStatus.ACTIVE : ETPUserStatus.getUserStatus(json.getString("client_status").trim());
         // A missing id is stored as -1. getNumericID unboxes this Integer, so the value is never
         // null when built from JSON.
         this.id = TPUtility.checkJSONObjectForNull(json, "id") ? -1 : json.getInt("id");
         // Uses JSONObject.isNull directly rather than the utility check used for the other keys.
         this.currentProgramName = json.isNull(kCURRENT_PROGRAM) ? "" : json.getString(kCURRENT_PROGRAM).trim();
         this.lastAssessmentName = TPUtility.checkJSONObjectForNull(json, "last_assessment_name") ? "" : json.getString("last_assessment_name").trim();
         // Missing dates pass null into readDate. Whatever readDate returns for null becomes the
         // field value.
         this.lastAssessmentDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(json, "last_assessment_date") ? null : json.getString("last_assessment_date").trim());
         this.nextAssessmentDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(json, "next_assessment_date") ? null : json.getString("next_assessment_date").trim());
         this.lastCompletedWorkoutDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(json, "last_completed_workout") ? null : json.getString("last_completed_workout").trim());
         this.currentProgramExpiryDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(json, "current_program_expiry_date") ? null : json.getString("current_program_expiry_date").trim());
         this.currentProgramExpiryDate = TPUtility.readDate(TPUtility.checkJSONObjectForNull(json, "current_program_expiry_date") ? null : json.getString("current_program_expiry_date").trim());

         // Unlike the other constructor, a "default" photo keeps the full raw name here, because
         // userPhoto is preset before the split.
         String photo = TPUtility.checkJSONObjectForNull(json, "photo") ? "" : json.getString("photo");
         this.userPhoto = photo;
         if(! photo.isEmpty()) {
            String temp = TPUtility.splitFilename(photo)[1];
            if(! temp.toLowerCase().equalsIgnoreCase("default"))
               this.userPhoto = temp;
         }

         // A default profile is built every time, and kept only when the JSON has no profile
         // object.
         TPUserProfile profile = new TPUserProfile(TPUserProfile.UserType.none, TPEnums.PartnerCompany.none, null);
         JSONObject profile_json = TPUtility.checkJSONObjectForNull(json, "profile") ? null : json.getJSONObject("profile");
         this.profile = profile_json == null ? profile : new TPUserProfile(profile_json);

         // Default settings are imperial units with all three flags false.
         TPUserSettings settings = new TPUserSettings(TPUserSettings.UnitType.imperial, false, false, false);
         JSONObject settings_json = TPUtility.checkJSONObjectForNull(json, "settings") ? null : json.getJSONObject("settings");
         this.settings = settings_json == null ? settings : new TPUserSettings(settings_json);
      }

      /**
       * Get the temporary password flag
       * @return a temporary password flag
       */
      public Boolean getTempPass() {
         return isTempPass;
     }

      /**
       * Gets client status.
       * @return client status object.
       */
      public ETPUserStatus getClientStatus() {
         return clientStatus;
      }

      /**
       * Get the numeric id value according to log in json object.
       * @return the numeric id value.
       */
      public int getNumericID() {
         // Auto-unboxing throws NullPointerException if the object was built with a null id.
         return this.id;
      }

      /**
       * Returns the first name associated to the log in instance.
       * @return the first name
       */
      public String getFirstName(){
         return this.firstName;
      }

      /**
       * Returns the last name associated to the log in instance.
       * @return the last name
       */
      public String getLastName(){
         return this.lastName;
      }

      /**
       * If this value is true, it means that the trainer or the client has an temporary password associated.
       * @return isTempPass If this value is true, it means that the trainer or the client has an temporary password associated. If it is false, the password was changed.
       */
      public Boolean isTempPassword() {
         return this.isTempPass;
      }

      /**
       * Gets assigned token.
       * @return assigned token.
       */
      public String getToken(){
         return this.token;
      }

      /**
       * Gets current program's name.
       * @return current program's name.
       */
      public String getCurrentProgramName() {
         return currentProgramName;
      }

      /**
       * Gets last assessment's name.
       * @return last assessment's name.
       */
      public String getLastAssessmentName() { return lastAssessmentName; }

      /**
       * Gets last assessment's date.
       * @return last assessment's date.
       */
      public Date getLastAssessmentDate() { return lastAssessmentDate; }

      /**
       * Gets next assessment's date.
       * @return next assessment's date.
       */
      public Date getNextAssessmentDate() {
         return nextAssessmentDate;
      }

      /**
       * Gets last completed workout's date.
       * @return last completed workout's date.
       */
      public Date getLastCompletedWorkoutDate() {
         return lastCompletedWorkoutDate;
      }

      /**
       * Gets current program's expiry date.
       * @return current program's expiry date.
       */
      public Date getCurrentProgramExpiryDate() {
         return currentProgramExpiryDate;
      }

      /**
       * Gets user photo name.
       * @return user photo name.
       */
      public String getUserPhoto() { return userPhoto; }

      /**
       * Gets user profile.
       * @return user profile.
       */
      public TPUserProfile getProfile() { return profile; }

      /**
       * Gets user settings.
       * @return user settings.
       */
      public TPUserSettings getSettings() { return settings; }

      /**
       * Checks if login info objects are equal. Equality comparison is based on token values.
       * @param obj the object to be compared with.
       * @return the equality comparison result
       */
      public boolean equals(Object obj) {
         boolean areTheyEqual = false;
         if (obj instanceof TPLoginInfo) {
            TPLoginInfo tp = (TPLoginInfo) obj;
            areTheyEqual = token.equals(tp.token);
         }
         return areTheyEqual;
      }

      /**
       * Returns a hash code based on the token value, consistent with equals.
       * @return the hash code
       */
      public int hashCode() {
         return token.hashCode();
      }

      /**
       * Compares login info objects by their token values, consistent with equals.
       */
      public int compareTo(TPLoginInfo loginInfo) {
          return token.compareTo(loginInfo.token);
      }
   }
