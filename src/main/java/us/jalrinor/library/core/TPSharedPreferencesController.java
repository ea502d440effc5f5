/*
 * Stores a screen name, user details and three boolean flags under fixed string keys through the
 * static Prefs API of EasyPrefs. The constructor must run first, because every other method calls
 * Prefs statically and relies on the store it builds. Each getter pairs with a setter on the same
 * key and returns a default (empty string or false) when the key is absent.
 */
package us.jalrinor.library.core;

import android.content.Context;

import com.pixplicity.easyprefs.library.Prefs;

import us.jalrinor.library.model.TPUserInfo;

/**
 * Saves some data into the SharedPreferences.
 */
class TPSharedPreferencesController {
    /**
     * Builds the store named after the app package with the default SharedPreferences flag on; the
     * instance itself holds no state.
     */
    protected TPSharedPreferencesController(Context context) {
        Prefs.Builder builder = new Prefs.Builder();
        builder.setContext(context).setPrefsName(context.getPackageName()).setUseDefaultSharedPreference(true).build();

    }

    protected void setActualScreen(String value) {
        Prefs.putString("actual_screen", value);
    }

    protected String getActualScreen() {
        return Prefs.getString("actual_screen", "");
    }

    protected void saveUserInfo(TPUserInfo inInfo) {
        Prefs.putString("firstName", inInfo.getFirstName());
        Prefs.putString("lastName", inInfo.getLastName());
        Prefs.putString("email", inInfo.getEmail());
        Prefs.putString("trainerEmail", inInfo.getTrainerEmail());
    }

    /**
     * Absent keys read as empty strings, so before saveUserInfo has run this yields a TPUserInfo
     * with four empty fields.
     */
    protected TPUserInfo getUserInfo() {
        String firstName = Prefs.getString("firstName", "");
        String lastName = Prefs.getString("lastName", "");
        String email = Prefs.getString("email", "");
        String trainerEmail = Prefs.getString("trainerEmail", "");
        return new TPUserInfo(firstName, lastName, email, trainerEmail);
    }

    protected Boolean isOnceRun() {
        return Prefs.getBoolean("ranOnce", false);
    }

    protected void setOnceRun(Boolean ranOnce) {
        Prefs.putBoolean("ranOnce", ranOnce);
    }

    protected void setTermsOfServiceScreenAsShown(Boolean shown) {
        Prefs.putBoolean("TermsOfServiceShown", shown);
    }

    protected Boolean isTermsOfServiceScreenShown() {
        return Prefs.getBoolean("TermsOfServiceShown", false);
    }

    protected void setDeviceRegisteredForNotification(Boolean isDeviceRegistered) {
        Prefs.putBoolean("isDeviceRegistered", isDeviceRegistered);
    }

    protected Boolean isDeviceRegisteredForNotification() {
        return Prefs.getBoolean("isDeviceRegistered", false);
    }

}
