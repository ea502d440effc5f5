/*
 * Sends error reports to Firebase Crashlytics through three overloads of logErrorInCrashlytics:
 * one records a Throwable, one writes a single text line built from a tag and a message, and one
 * first copies a map of user and exercise details into Crashlytics custom keys and then writes the
 * same kind of line. The nested CrashLyticsParameters enum lists which details may be passed, and
 * its getKeyTitle gives the key name each value is stored under. The class keeps no state; every
 * call goes straight to FirebaseCrashlytics.getInstance().
 */
package us.jalrinor.library.utility;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

public class TPCrashlytics {

    /**
     * Method to log any error:Exception types in the Crashlytics.
     *
     * @param throwable : given an Exception.
     */
    public void logErrorInCrashlytics(Throwable throwable) {
        // Recorded as a non-fatal exception, so the app keeps running after the call.
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * Method to log any string error in the Crashlytics.
     *
     * @param tag     : Crashlytics tag, if its a tag issue set the TPConstants.ERROR_TAG, otherwise TPConstants.CRITICAL_TAG.
     * @param message : error message
     */
    public void logErrorInCrashlytics(String tag, String message) {
        // With tag Bad app and message timeout the line is E/Bad app:timeout; a null tag or
        // message becomes the text null through string concatenation.
        FirebaseCrashlytics.getInstance().log("E/" + tag + ":" + message);
    }

    /**
     * Method to log a string error in the Crashlytics, setting the given parameters as custom keys first.
     *
     * @param tag        : Crashlytics tag, if its a tag issue set the TPConstants.ERROR_TAG, otherwise TPConstants.CRITICAL_TAG.
     * @param message    : error message
     */
    public void logErrorInCrashlytics(String tag, String message, HashMap<CrashLyticsParameters, Object> lyticsParameters) {
        // Each key is set on its own, so the unspecified HashMap order does not matter; an empty
        // map sets no keys and only writes the line, and a null map throws NullPointerException
        // before anything is logged.
        for (CrashLyticsParameters param : lyticsParameters.keySet()) {
            // The switch has no default but covers all eleven constants; a constant added to the
            // enum without a branch here would have its value skipped without notice.
            switch (param) {
                case userFirstName:
                case userLastName:
                case userEmail:
                case userTrainerEmail:
                    // A null value for any key makes toString throw NullPointerException, and then
                    // no log line is written for this call.
                    String stringValue = lyticsParameters.get(param).toString();
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), stringValue);
                    break;
                case requestIds:
                case favouriteIds:
                    stringValue = lyticsParameters.get(param).toString();
                    // id lists are cut to their first 1024 characters
                    if (stringValue.length() > 1024) {
                        stringValue = stringValue.substring(0, 1024);
                    }
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), stringValue);
                    break;
                case exerciseMapId:
                    // The value has to be an Integer; a Long or String throws ClassCastException,
                    // and null throws NullPointerException when unboxed.
                    int intValue = (Integer) lyticsParameters.get(param);
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), intValue);
                    break;
                case exerciseMapName:
                    stringValue = lyticsParameters.get(param).toString();
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), stringValue);
                    break;
                case exerciseName:
                    stringValue = lyticsParameters.get(param).toString();
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), stringValue);
                    break;
                case exerciseId:
                    intValue = (Integer) lyticsParameters.get(param);
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), intValue);
                    break;
                case dateToConvertFromStringValue:
                    stringValue = lyticsParameters.get(param).toString();
                    FirebaseCrashlytics.getInstance().setCustomKey(param.getKeyTitle(), stringValue);
                    break;

            }
        }
        // Written after the loop, so the custom keys from this call are set before the line is
        // logged.
        FirebaseCrashlytics.getInstance().log("E/" + tag + ":" + message);
    }

    /**
     * Each constant pairs a fixed number with a key title; both logErrorInCrashlytics and
     * getKeyTitle switch over every constant, so a new one needs a case in each.
     */
    public enum CrashLyticsParameters {
        userFirstName(0),
        userLastName(1),
        userEmail(2),
        userTrainerEmail(3),
        requestIds(4),
        favouriteIds(5),
        exerciseId(6),
        exerciseMapId(7),
        exerciseMapName(8),
        exerciseName(9),
        dateToConvertFromStringValue(10);

        /**
         * Numbered 0 to 10 in declaration order, the same as ordinal() today; reordering the
         * constants changes ordinal() but not this value.
         */
        private final int value;

        CrashLyticsParameters(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The switch covers all eleven constants, so every one gets a non-empty title and the
         * starting empty string stays only for a constant added without a case; titles differ in
         * style, one even containing spaces.
         */
        public String getKeyTitle() {
            String toReturn = "";
            switch (this) {
                case userFirstName:
                    toReturn = "User-First-Name";
                    break;

                case userLastName:
                    toReturn = "User-Last-Name";
                    break;
                case userEmail:
                    toReturn = "User-Email";
                    break;
                case userTrainerEmail:
                    toReturn = "User-Trainer-Email";
                    break;
                case requestIds:
                    toReturn = "User-Request-Ids";
                    break;
                case favouriteIds:
                    toReturn = "User-favourite-Ids";
                    break;
                case exerciseMapId:
                    toReturn = "ExerciseMap-Id";
                    break;
                case exerciseMapName:
                    toReturn = "ExerciseMap-Name";
                    break;
                case exerciseName:
                    toReturn = "Exercise-Name";
                    break;
                case exerciseId:
                    toReturn = "Exercise-Id";
                    break;
                case dateToConvertFromStringValue:
                    toReturn = "Date to Convert from String Value";
                    break;
            }
            return toReturn;
        }
    }
}
