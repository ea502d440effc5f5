package us.jalrinor.library.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

   /**
    * This class represents the trainer object.
    */
   public class TPTrainer extends TPAbstractUser implements Comparable<TPTrainer>{

      private ArrayList<TPClient> clients;
      private TPUserProfile profile;
      private TPUserSettings settings;

      /**
       * Creates a trainer from the given values.
       */
      public TPTrainer(int id,
                       String email,
                       String firstName,
                       String lastName,
                       ETPUserStatus status,
                       String photo,
                       TPUserSettings settings,
                       TPUserProfile profile) {
         super(id, email, firstName, lastName, status, photo);
         this.clients = new ArrayList<TPClient>();
         this.profile = profile;
         this.settings = settings;
      }

      /**
       * Creates a trainer instance from the given JSON object.
       * @param json json with trainer info.
       */
      public TPTrainer(JSONObject json) throws JSONException {
         // The photo is always empty in the JSON path. Placeholder settings and profile are passed
         // and then replaced below.
         this(TPUtility.checkJSONObjectForNull(json, "id") ? -1 : json.getInt("id"),
              TPUtility.checkJSONObjectForNull(json, "email") ? "" : json.getString("email").trim(),
              TPUtility.checkJSONObjectForNull(json, "first_name") ? "" :  json.getString("first_name").trim(),
              TPUtility.checkJSONObjectForNull(json, "last_name") || json.getString("last_name").equalsIgnoreCase("*") ? "" : json.getString("last_name").trim(),
              TPUtility.checkJSONObjectForNull(json, "client_status") ? ETPUserStatus.ACTIVE : ETPUserStatus.getUserStatus(json.getString("client_status").trim()),
              "",
              new TPUserSettings(TPUserSettings.UnitType.imperial, false, false, false),
              new TPUserProfile(TPUserProfile.UserType.none, TPEnums.PartnerCompany.none, null));
         // The profile and settings are rebuilt here. Defaults are kept only when the JSON lacks
         // profile or settings objects.
         TPUserProfile profile = new TPUserProfile(TPUserProfile.UserType.none, TPEnums.PartnerCompany.none, null);
         JSONObject profile_json = TPUtility.checkJSONObjectForNull(json, "profile") ? null : json.getJSONObject("profile");
         this.profile = profile_json == null ? profile : new TPUserProfile(profile_json);

         TPUserSettings settings = new TPUserSettings(TPUserSettings.UnitType.imperial, false, false, false);
         JSONObject settings_json = TPUtility.checkJSONObjectForNull(json, "settings") ? null : json.getJSONObject("settings");
         this.settings = settings_json == null ? settings : new TPUserSettings(settings_json);
      }

      /**
       * Returns person's full name.
       * @return person's full name.
       */
      public String getFullName() { return this.getFirstName() + " " + this.getLastName(); }

      /**
       * Adds a list of clients to array of existing trainer's clients.
       * @param clientsToBeAdded list of clients to be added to clients table.
       */
      public void add(ArrayList<TPClient> clientsToBeAdded) {
         for(TPClient client : clientsToBeAdded) {
               add(client);
         }
      }

      /**
       * Adds the client to the list.
       * If the client exists, it will simply be replaced by the passed client.
       * @param client the client to be added to the list
       */
      public void add(TPClient client) {
         // Uses TPClient.equals to detect an existing client and replaces that entry in place, so
         // each client keeps its position and the list has no duplicate under equals.
         if(clients.contains(client)) {
            int i = clients.indexOf(client);
            clients.set(i, client);
         }
         else
            clients.add(client);
      }

      /**
       * Checks if client exists
       * @param targetClient Client to be checked for existence in clients table/array.
       * @return Flag if true, client exists in clients table otherwise false.
       */
      public Boolean clientExist(TPClient targetClient) {
         for(TPClient client : clients) {
            if(targetClient.equalTo(client))
               return true;
         }
         return false;
      }

      /**
       * Returns clients array
       * @return clients array
       */
      public ArrayList<TPClient> getClients() {
         // Returns the internal list itself; changes made by callers bypass the
         // replace-on-duplicate rule in add.
         return clients;
      }

      /**
       * Returns profile object.
       * @return profile object.
       */
      public TPUserProfile getProfile() { return profile; }

      /**
       * Returns settings object.
       * @return settings object.
       */
      public TPUserSettings getSettings() { return settings; }

      /**
       * Replaces current settings with new settings.
       * @param userSettings new settings.
       */
      public void setSettings(TPUserSettings userSettings) { this.settings = userSettings; }

      /**
       * Replaces current profile with new profile.
       * @param userProfile new profile.
       */
      public void setProfile(TPUserProfile userProfile) { this.profile = userProfile; }

      /**
       * Checks if given object is equal to the current trainer object.
       * @param obj the object to be compared with.
       * @return the equality comparison result.
       */
      public boolean equals(Object obj) {
         boolean is_equal = false;
         if (obj instanceof TPTrainer) {
            TPTrainer object_to_compare = (TPTrainer) obj;
            is_equal = (this.getNumericID() == object_to_compare.getNumericID());
         }
         return is_equal;
      }

      @Override
      public int hashCode() {
         return getNumericID();
      }

      /**
       * Compares current trainer to the given trainer, ordering by numeric id.
       * @param object the object to be compared with current trainer.
       * @return the comparison result
       */
      public int compareTo(TPTrainer object) {
         return Integer.compare(this.getNumericID(), object.getNumericID());
      }
   }
