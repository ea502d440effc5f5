/*
 * Persists app state through the static Prefs facade over SharedPreferences. That state covers the
 * offline flag, an image index, onboarding flags, the welcome flag, settings, a purchase, the
 * version code, and the logged-in client or trainer. Prefs must be built before any method here is
 * used, and the constructor does that. Client and trainer records are flattened into separate
 * keys. Dates are stored as strings through TPUtility, while profile, settings and purchase are
 * stored as Gson JSON. An empty string marks an absent value and reads back as null, or as default
 * settings.
 */
package us.jalrinor.exerguide.View;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;

import us.jalrinor.library.model.ETPUserStatus;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPTrainer;
import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.utility.TPUtility;

public class ExerGuideSharePreferenceController {

    /**
     * With the default-preference flag set, Prefs uses the app's default SharedPreferences, and
     * the package-name file name is not the one in effect.
     */
    protected ExerGuideSharePreferenceController(Context ctx) {
        new Prefs.Builder()
                .setContext(ctx)
                .setPrefsName(ctx.getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }

    protected void setOfflineContent(Boolean offlineContent) {
        Prefs.putBoolean("offline-content", offlineContent);
    }

    /**
     * Defaults to true, so offline content counts as enabled until something stores false.
     */
    protected Boolean isOfflineContent() {
        return Prefs.getBoolean("offline-content", true);
    }

    protected void setJpegImageIndex(int index){
        Prefs.putInt("JpegImageIndex",index);
    }

    /**
     * Returns 0 until an index has been stored.
     */
    protected int getJpegImageIndex(){
        return Prefs.getInt("JpegImageIndex", 0);
    }

    /**
     * Onboarding state is one boolean per caller-chosen key, false until completed. skipOnboarding
     * writes five such keys directly, so screens must use those exact key strings for a skip to
     * mark them done.
     */
    protected boolean isOnboardingDoneFor(String key) {
        return Prefs.getBoolean(key, false);
    }

    protected void completeOnboardingFor(String key) {
        Prefs.putBoolean(key, true);
    }

    public boolean isOnboardingPrompted() {
        return Prefs.getBoolean("OnboardingPrompted", false);
    }

    /**
     * The stored flag is inverted. Passing true writes false, so isOnboardingPrompted returns
     * false and the prompt can show again. Passing false marks it as prompted.
     */
    public void promptOnboardingPopup(boolean promptAgain) {
        Prefs.putBoolean("OnboardingPrompted", !promptAgain);
    }

    /**
     * Marks the prompt as shown and completes all five screen flags in one go.
     */
    public void skipOnboarding() {
        Prefs.putBoolean("OnboardingPrompted", true);
        Prefs.putBoolean("ExerciseDetail", true);
        Prefs.putBoolean("SearchScreen", true);
        Prefs.putBoolean("FavoriteScreen", true);
        Prefs.putBoolean("WorkoutScreen", true);
        Prefs.putBoolean("WorkoutDetail", true);
    }

    /**
     * These pass-throughs share one key space with the fixed keys used in this class. A caller
     * passing, for example, "email" would overwrite the stored client email.
     */
    public void putString(String key, String value) {
        Prefs.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return Prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return Prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        Prefs.putBoolean(key, value);
    }

    /**
     * Rebuilds the client from the keys written by saveClientToPrefs. When nothing is stored, the
     * id reads -1 and the text fields read as empty strings.
     */
    public TPClient getClientFromPrefs()
    {
        int numericId = Prefs.getInt("numericId", -1);
        String email = Prefs.getString("email", "");
        String firstName = Prefs.getString("firstName", "");
        String lastName = Prefs.getString("lastName", "");
        String photoBase64 = Prefs.getString("userPhoto", "");
        String userStatus = Prefs.getString("userStatus", "");
        Prefs.getBoolean("independentTrainer", false);
        boolean tempPassword = Prefs.getBoolean("tempPassword", false);
        String userLastAssessmentName = Prefs.getString("userLastAssessmentName","");
        String currentProgram = Prefs.getString("currentProgram","");
        // Each date is parsed only when its stored string is non-empty. An empty string, which
        // saveClientToPrefs writes for a null date, leaves the field null.
        Date userNextAssessmentDate = null;
        if (!Prefs.getString("userNextAssessmentDate","").equals("")){
            userNextAssessmentDate = TPUtility.readDate(Prefs.getString("userNextAssessmentDate",""));
        }
        Date userLastAssessmentDate = null;
        if (!Prefs.getString("userLastAssessmentDate","").equals("")){
            userLastAssessmentDate = TPUtility.readDate(Prefs.getString("userLastAssessmentDate",""));
        }
        Date userLastCompletedWorkout = null;
        if (!Prefs.getString("userLastCompletedWorkout","").equals("")){
            userLastCompletedWorkout = TPUtility.readDate(Prefs.getString("userLastCompletedWorkout",""));
        }
        Date userCurrentProgramExpiryDate = null;
        if (!Prefs.getString("userCurrentProgramExpiryDate","").equals("")){
            userCurrentProgramExpiryDate = TPUtility.readDate(Prefs.getString("userCurrentProgramExpiryDate",""));
        }

        TPUserProfile profile;
        // An empty "profile" means none was saved, so profile is null. Otherwise the JSON from
        // saveClientToPrefs is parsed back with Gson.
        if (Prefs.getString("profile","").equals("")){
            profile = null;
        }else {
            String profileString = Prefs.getString("profile","");
            profile = new Gson().fromJson(profileString, TPUserProfile.class);
        }

        TPUserSettings settings;
        // "settings" is written only by saveSettings and is shared with getTrainerFromPrefs.
        // Without it, the client gets imperial units with all three flags false.
        String settingsString = Prefs.getString("settings", "");
        if (!settingsString.isEmpty()) {
            settings = new Gson().fromJson(settingsString, TPUserSettings.class);
        } else {
            settings = new TPUserSettings(TPUserSettings.UnitType.imperial, false, false, false);
        }

        return new TPClient (numericId, email, firstName, lastName, ETPUserStatus.getUserStatus(userStatus),
                photoBase64, currentProgram,userLastCompletedWorkout, userLastAssessmentName, userLastAssessmentDate, userNextAssessmentDate, tempPassword, userCurrentProgramExpiryDate, null, settings, profile);
    }

    /**
     * Id, email and names come from trainer-prefixed keys. Status and photo, however, read the
     * same "userStatus" and "userPhoto" keys as the client, so status reflects whichever of the
     * two save methods ran last.
     */
    public TPTrainer getTrainerFromPrefs()
    {
        TPUserProfile profile;
        if (Prefs.getString("trainerProfile","").equals("")){
            profile = null;
        }else {
            String profileString = Prefs.getString("trainerProfile","");
            profile = new Gson().fromJson(profileString, TPUserProfile.class);
        }

        TPUserSettings settings;
        String settingsString = Prefs.getString("settings", "");
        if (!settingsString.isEmpty()) {
            settings = new Gson().fromJson(settingsString, TPUserSettings.class);
        } else {
            settings = new TPUserSettings(TPUserSettings.UnitType.imperial, false, false, false);
        }

        TPTrainer tpTrainer = new TPTrainer(
                Prefs.getInt("trainerNumericId", -1),
                Prefs.getString("trainerEmail", ""),
                Prefs.getString("trainerFirstName", ""),
                Prefs.getString("trainerLastName", ""),
                ETPUserStatus.getUserStatus(Prefs.getString("userStatus", "")),
                Prefs.getString("userPhoto", ""),
                settings, profile);
        return tpTrainer;
    }
    /**
     * trainer and its status must be non-null, or the calls below throw NullPointerException. A
     * null profile is stored as an empty string, which getTrainerFromPrefs reads back as null.
     * Settings are not written here.
     */
    public void saveTrainerToPrefs(TPTrainer trainer){
        Prefs.putInt("trainerNumericId", trainer.getNumericID());
        Prefs.putString("trainerEmail", trainer.getEmail());
        Prefs.putString("trainerFirstName", trainer.getFirstName());
        Prefs.putString("trainerLastName", trainer.getLastName());
        Prefs.putString("userStatus", trainer.getStatus().toString());
        if (trainer.getProfile()!=null){
            String profileJsonStr = new Gson().toJson(trainer.getProfile());
            Prefs.putString("trainerProfile", profileJsonStr);
        } else {
            Prefs.putString("trainerProfile", "");
        }
    }
    /**
     * client and its status must be non-null, or the calls throw NullPointerException. Every
     * client save also resets "trainerName" to empty and "trainerId" to -1, and it overwrites the
     * "userStatus" key that the trainer record shares.
     */
    public void saveClientToPrefs(TPClient client) {
        Prefs.putInt("numericId", client.getNumericID());
        Prefs.putString("email", client.getEmail());
        Prefs.putString("firstName", client.getFirstName());
        Prefs.putString("lastName", client.getLastName());
        Prefs.putString("userStatus", client.getStatus().toString());
        Prefs.putBoolean("tempPassword", client.isTempPassword());

        Prefs.putString("currentProgram", client.getCurrentProgram());
        Prefs.putString("trainerName", "");
        Prefs.putInt("trainerId", -1);
        Prefs.putString("userLastAssessmentName",client.getUserLastAssessmentName());
        // Each nullable date is stored as a TPUtility string, or as an empty string when null.
        // That keeps getClientFromPrefs from parsing a value that was cleared.
        if(client.getUserNextAssessmentDate() != null) {
            Prefs.putString("userNextAssessmentDate",TPUtility.convertDateToString(client.getUserNextAssessmentDate()));
        } else {
            Prefs.putString("userNextAssessmentDate","");
        }
        if(client.getUserLastAssessmentDate() != null) {
            Prefs.putString("userLastAssessmentDate",TPUtility.convertDateToString(client.getUserLastAssessmentDate()));
        } else {
            Prefs.putString("userLastAssessmentDate","");
        }
        if (client.getUserLastCompletedWorkout() != null) {
            Prefs.putString("userLastCompletedWorkout", TPUtility.convertDateToString(client.getUserLastCompletedWorkout()));
        } else {
            Prefs.putString("userLastCompletedWorkout","");
        }
        if (client.getUserCurrentProgramExpiryDate() != null) {
            Prefs.putString("userCurrentProgramExpiryDate",TPUtility.convertDateToString(client.getUserCurrentProgramExpiryDate()));
        } else {
            Prefs.putString("userCurrentProgramExpiryDate","");
        }
        if (client.getProfile()!=null){
            String profileJsonStr = new Gson().toJson(client.getProfile());
            Prefs.putString("profile", profileJsonStr);
        } else {
            Prefs.putString("profile", "");
        }
    }

    /**
     * Removes the identity, token and trainer keys. It leaves "profile", "trainerProfile",
     * "settings", "purchase", the onboarding flags and the version code in place, so
     * getClientFromPrefs afterwards still returns the earlier profile and settings. Keys listed
     * twice are simply removed again, with no further effect.
     */
    public void clearLoginPrefs(){
        Prefs.remove("numericId");
        Prefs.remove("email");
        Prefs.remove("firstName");
        Prefs.remove("lastName");
        Prefs.remove("username");
        Prefs.remove("userPhoto");
        Prefs.remove("userStatus");
        Prefs.remove("userType");
        Prefs.remove("independentTrainer");
        Prefs.remove("tempPassword");
        Prefs.remove("userLastAssessmentName");
        Prefs.remove("currentProgram");
        Prefs.remove("userNextAssessmentDate");
        Prefs.remove("userLastAssessmentDate");
        Prefs.remove("userLastCompletedWorkout");
        Prefs.remove("userCurrentProgramExpiryDate");
        Prefs.remove("encryption");
        Prefs.remove("token");
        Prefs.remove("trainerId");
        Prefs.remove("trainerName");
        Prefs.remove("isOnWorkout");
        Prefs.remove("trainerNumericId");
        Prefs.remove("trainerEmail");
        Prefs.remove("trainerFirstName");
        Prefs.remove("trainerLastName");
        Prefs.remove("userPhoto");
        Prefs.remove("userStatus");
        Prefs.remove("independentTrainer");
    }

    /**
     * Stored as JSON under "settings", which both getClientFromPrefs and getTrainerFromPrefs read
     * back.
     */
    protected void saveSettings(TPUserSettings settings) {
        String settingsJsonStr = new Gson().toJson(settings);
        Prefs.putString("settings", settingsJsonStr);
    }
    /**
     * Gson writes the Purchase object's fields as JSON, and getPurchase parses them back into a
     * Purchase. A missing or empty value yields null.
     */
    protected void savePurchase(Purchase purchase) {
        String purchaseJsonStr = new Gson().toJson(purchase);
        Prefs.putString("purchase", purchaseJsonStr);
    }
    protected Purchase getPurchase() {
        String purchaseString = Prefs.getString("purchase","");
        if (!purchaseString.isEmpty()){
            return new Gson().fromJson(purchaseString,Purchase.class);
        } else {
            return null;
        }
    }
    /**
     * After removal, getPurchase finds an empty string and returns null.
     */
    public void clearPurchase() {
        Prefs.remove("purchase");
    }
    public boolean isWelcomeScreenShown() {
        return Prefs.getBoolean("isWelcomeScreenShown", false);
    }

    public void completeWelcomeScreen() {
        Prefs.putBoolean("isWelcomeScreenShown", true);
    }

    /**
     * Returns -1 until a code is stored, which lets callers tell that no version has been recorded
     * yet.
     */
    public int getCurrentVersionCode() {
        return Prefs.getInt("versionCode", -1);
    }

    public void setCurrentVersionCode(int code) {
        Prefs.putInt("versionCode", code);
    }
}
