/*
 * Static helpers used across the library: device identity strings, Mixpanel event tracking, error
 * logging through one shared TPCrashlytics instance, lookup of exercise tag names from the filter
 * options held by TrainerPlus.shared(), and parsing and formatting of dates, mm:ss times, heights,
 * numbers, file names and name lists. All methods are static. The only state is the static
 * TPCrashlytics field, which each logErrorInCrashlytics overload uses and which helpers such as
 * readDate and the time converters call when input cannot be read. Every date formatter here is
 * set to UTC, so parsed and printed values do not depend on the device zone.
 */
package us.jalrinor.library.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.paukov.combinatorics3.Generator;

import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;

public class TPUtility {

    /**
     * The TPCrashlytics object to be used for logging and diagnosing error through crashlytics
     */
    private static TPCrashlytics tpCrashlytics = new TPCrashlytics();

    /**
     * Returns the platform's per-device ANDROID_ID string from secure settings, read through the
     * given resolver.
     */
    public static String getDeviceID(ContentResolver cr) {
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    /**
     * Joins brand and model with one space, so brand X and model Y give "X Y".
     */
    public static String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getDevicePlatform() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Sends the event with no properties by passing null to the three-argument overload.
     */
    public static void mpTrack(Context context, String eventName) {
        mpTrack(context, eventName, null);
    }

    /**
     * Gets the MixpanelAPI instance for the token held by TrainerPlus.shared(), records the event
     * and flushes at once, so the event is sent now instead of waiting for the library's batched
     * upload.
     */
    public static void mpTrack(Context context, String eventName, JSONObject properties) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, TrainerPlus.shared().getMixpanelToken());
        mixpanel.track(eventName, properties);
        mixpanel.flush();
    }

    /**
     * Starts Mixpanel's timer for eventName; a later mpTrack with the same name carries the
     * elapsed time. The token comes from TrainerPlus.shared(), so that object must be set up
     * before any of these tracking calls.
     */
    public static void mpTime(Context context, String eventName) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, TrainerPlus.shared().getMixpanelToken());
        mixpanel.timeEvent(eventName);
        mixpanel.flush();
    }

    /**
     * This overload and the two below forward to the single static TPCrashlytics instance, so all
     * error logging shares its setup.
     */
    public static void logErrorInCrashlytics(Throwable exception){
        tpCrashlytics.logErrorInCrashlytics(exception);
    }

    public static void logErrorInCrashlytics(String tag, String message, HashMap<TPCrashlytics.CrashLyticsParameters, Object> parameters){
        tpCrashlytics.logErrorInCrashlytics(tag, message, parameters);
    }

    public static void logErrorInCrashlytics(String tag, String message){
        tpCrashlytics.logErrorInCrashlytics(tag, message);
    }

    /**
     * Builds a comma-separated list of names for the exercise's maps of the given type. A map's
     * own non-empty name is used as is; otherwise its mapId is matched against the filter options
     * list that TrainerPlus.shared() holds for that type. Example: two matching maps named Chest
     * and Arms give "Chest, Arms, ", trimmed to "Chest, Arms"; no matching map gives "".
     */
    public static String getExerciseMapNameFor(TPExercise exercise, TPExerciseMap.MapType mapType){
        ArrayList<TPExerciseMap> mapList = null;
        String tagName = "";
        String tagNameValue = "";

        // Names come out in the order getExerciseMaps() returns the maps.
        for (TPExerciseMap exerciseMap : exercise.getExerciseMaps()){
            if (exerciseMap.getMapType() == mapType){
                if (exerciseMap.getName() == null || exerciseMap.getName().isEmpty()) {

                    switch (mapType) {

                        case primaryMuscle:
                        case supportingMuscle:
                            mapList = TrainerPlus.shared().getMusclesFilterOptions();
                            break;

                        case environment:
                            mapList = TrainerPlus.shared().getEnvironmentFilterOptions();
                            break;

                        case medium:
                            mapList = TrainerPlus.shared().getEquipmentFilterOptions();
                            break;

                        case keywords:
                            if (exerciseMap.getCategory() != TPExerciseMap.Category.miscellaneous) {
                                mapList = TrainerPlus.shared().getKeywordFilterOptions();
                            } else {
                                // This continue applies to the enclosing for loop, not the switch,
                                // so a miscellaneous keyword map is skipped entirely and adds no
                                // name or separator.
                                continue;
                            }
                            break;
                        default:
                            break;
                    }


                    // Takes the first option whose mapId equals this map's id; the break stops the
                    // scan there.
                    for (TPExerciseMap currentMap : mapList) {
                        if (currentMap != null) {
                            if (exerciseMap.getMapId() == currentMap.getMapId()) {
                                tagName = currentMap.getName();
                                break;
                            }
                        } else {
                            // A null entry is logged and blanks the name, but the scan goes on, so
                            // a later entry can still match.
                            logErrorInCrashlytics("Bad app", "Map name not found");
                            tagName = "";
                        }
                    }
                }
                else{
                    tagName = exerciseMap.getName();
                }

                tagNameValue += tagName + ", ";
            }
        }

        if (tagNameValue.isEmpty()){
            return "";
        }

        // Drops the ", " appended after the last name.
        return tagNameValue.substring(0, tagNameValue.length() - 2);
    }

    public static Boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Uses the last-modified time, since File exposes no creation time; a missing file gives 0,
     * the epoch.
     */
    public static Date getFileCreationDate(File file){
        return new Date(file.lastModified());
    }

    /**
     * Tries six patterns in turn and returns the first that parses. Null or blank input gives null
     * without logging, and only the last failure is logged. Order matters because
     * SimpleDateFormat.parse reads only a prefix of the text: a timestamp would also satisfy
     * yyyy-MM-dd and lose its time, so the date-only patterns follow those with time, and
     * yyyy-MM-dd HH:mm:ss is tried before yyyy-MM-dd.
     */
    public static Date readDate(String dateString) {
        Date date;
        if (dateString == null || dateString.trim().isEmpty()) {
            date = null;
        } else {
            dateString = dateString.trim();
            try {
                date = defaultDateFormatter().parse(dateString);
            } catch (ParseException e) {
                try {
                    date = defaultDateFormatterWithoutZ().parse(dateString);
                } catch (ParseException e2) {
                    try {
                        date = defaultDateFormatterWithoutMilliseconds().parse(dateString);
                    } catch (ParseException e3) {
                        try {
                            date = dateSlashFormatter().parse(dateString);
                        } catch (ParseException e4) {
                            try {
                                date = defaultDatabaseDateFormatter().parse(dateString);
                            } catch (ParseException e5) {
                                try {
                                    date = dateHyphenFormatter().parse(dateString);
                                } catch (ParseException e6) {
                                    logErrorInCrashlytics(e6);
                                    date = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        return date;
    }

    /**
     * A new formatter is built on each call, so callers never share one SimpleDateFormat, which is
     * not thread-safe. The 'Z' is a quoted literal: it must appear in the text but is not read as
     * a zone, and the time is taken as UTC through setTimeZone.
     */
    public static SimpleDateFormat defaultDateFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    /**
     * Same pattern without the trailing literal; since parse accepts a prefix, it also reads text
     * that does end in Z.
     */
    public static SimpleDateFormat defaultDateFormatterWithoutZ() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    /**
     * For timestamps with whole seconds and no fraction, ending in the literal Z.
     */
    public static SimpleDateFormat defaultDateFormatterWithoutMilliseconds() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    public static SimpleDateFormat dateSlashFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    public static SimpleDateFormat dateHyphenFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    /**
     * Space-separated date and time, read as UTC.
     */
    public static SimpleDateFormat defaultDatabaseDateFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    /**
     * Unlike the other formatters, zzz reads a zone name from the text, which takes precedence
     * over the UTC setting when parsing; day and month names are matched in the device's default
     * locale.
     */
    public static SimpleDateFormat defaultWebDateFormatter(){
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    /**
     * Parses "m:ss" into total seconds, e.g. "2:30" gives 2*60+30 = 150. Each half is parsed on
     * its own and a bad half only logs and adds nothing, so "x:30" gives 30. Input with no colon,
     * or with the colon at index 0 such as ":30", is logged and gives 0; parts after a second
     * colon are ignored.
     */
    public static int convertTimeFormatToSeconds(String minSec) {

        int minuteSeconds = 0;
        String minutes;
        String seconds;

        if (minSec.indexOf(":") > 0) {
            try {
                minutes = minSec.split(":")[0];
                minuteSeconds = (Integer.parseInt(minutes) * 60);
            } catch (NumberFormatException e1) {
                logErrorInCrashlytics("Bad app", "convertTimeFormatToSeconds: cannot convert minute to integer");
            }

            try {
                // The -1 limit keeps a trailing empty part, so "5:" yields "" at index 1, which
                // fails parseInt inside the try rather than indexing past the array.
                seconds = minSec.split(":", -1)[1];
                minuteSeconds += (Integer.parseInt(seconds));
            } catch (NumberFormatException e2) {
                logErrorInCrashlytics("Bad app", "convertTimeFormatToSeconds: cannot convert minute to integer");
            }

        } else {
            logErrorInCrashlytics("Bad app", "convertTimeFormatToSeconds: time string not in right format");
        }

        return minuteSeconds;
    }

    /**
     * Formats as zero-padded "mm:ss": 150 gives 2 and 30, so "02:30"; 45 gives "00:45". Zero or
     * negative input is logged and gives "00:00". Minutes are not capped, so 6000 gives "100:00".
     */
    public static String convertSecondsToTimeFormat(int seconds) {
        int minutes = 0;
        if (seconds > 0) {
            if (seconds > 59) {
                minutes = seconds / 60;
                seconds = seconds % 60;
            }
        } else {
            logErrorInCrashlytics("Bad app", "convertSecondsToTimeFormat: Incorrect seconds format");
            minutes = 0;
            seconds = 0;
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Uses the same pattern as defaultDateFormatter, so readDate can read the result back; null
     * gives null. No locale is passed, so the device default applies.
     */
    public static String convertDateToString(Date date){
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.format(date);
        } else {
            return null;
        }
    }

    /**
     * withTime true delegates to the full timestamp; false gives only the UTC day as yyyy-MM-dd,
     * which can differ from the local day near midnight.
     */
    public static String convertDateToString(Date date, boolean withTime){

        if (withTime){
            return convertDateToString(date);
        }
        else{

            if (date != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                return formatter.format(date);
            } else {
                return null;
            }
        }
    }

    /**
     * Trims, then WordUtils.capitalizeFully lower-cases each word and upper-cases its first
     * letter, so "  hELLO wORLD " becomes "Hello World". text must not be null.
     */
    public static String capitalizeName(String text){
        text = text.trim();

        text = WordUtils.capitalizeFully(text);

        return text;
    }

    /**
     * Builds a DecimalFormat pattern with one optional digit per decimal place: 2 gives "0.##", so
     * 3.14159 prints "3.14", 2.5 prints "2.5" and 2.0 prints "2". Zero or negative decimalPoints
     * gives pattern "0", a whole number. The separator follows the default locale. NaN is logged
     * and shown as "--".
     */
    public static String roundUpDecimalPointAndHideZeros(double doubleValue, int decimalPoints){
        if (!Double.isNaN(doubleValue)) {
            String decimal = "0";
            if (decimalPoints > 0) {
                decimal = "0.";
                for (int i = 0; i < decimalPoints; i++) {
                    decimal = decimal + "#";
                }
            }

            DecimalFormat df = new DecimalFormat(decimal);

            return df.format(doubleValue);
        }
        else{
            logErrorInCrashlytics("Bad app", "doubleValue (" + doubleValue + ") is NaN");
            return "--";
        }
    }

    /**
     * This method to analyse the text string for the max value and convert to double value
     */
    public static double[] convertToDoubleStringTimeMaxValue(String string){

        double[] minMax = new double[2]; // minMax[0] == minutes or plain number & minMax[1] == seconds from string
        double minutes = 1; // converted double value of the 1st value from string - either minutes or a plain number
        double seconds = 0;

        // Reads a range's upper bound from "m:ss" or a plain number and returns {minutes or
        // number, seconds}: "5:30" gives {5, 30} and "10" gives {10, 0}. Non-digits are stripped
        // from each time part, so "5m:30s" also gives {5, 30}.
        if (string.contains(":")) {
            String[] time = string.split(":");
            // split drops trailing empty parts, so "5:" has one part and, like "1:2:3", gives {0,
            // 0}.
            if (time.length == 2){// make sure it is a time string before splitting it into multiple string array
                seconds = 59;

                // If either part holds no digits, parseDouble("") throws before minutes is
                // assigned, so the result stays {1, 59}.
                try {
                    double minuteValue = convertStringNumbersInArrayToDouble(time[0]);
                    double secondValue = convertStringNumbersInArrayToDouble(time[1]);

                    if (secondValue != 0){//date value "01:00" will result in seconds being 0, keep 59 then
                        seconds = secondValue;
                    }
                    minutes = minuteValue;
                } catch (Exception ignored) {
                }
            }
            else{
                minutes = 0;
            }
        }
        else{
            // Unparseable plain text keeps the starting 1, giving {1, 0}.
            try {
                minutes = Double.parseDouble(string);
            } catch (Exception ignored) {
            }
        }

        minMax[0] = minutes;
        minMax[1] = seconds;
        return minMax;
    }

    /**
     * This method to analyse the text string for the min value and convert to double value
     */
    public static double[] convertToDoubleStringTimeMinValue(String string){

        double[] minMax = new double[2]; // minMax[0] == minutes or plain number & minMax[1] == seconds from string
        double minutes = 0; // converted double value of the 1st value from string - either minutes or a plain number
        double seconds = 0;

        // Lower-bound counterpart: "5:30" gives {5, 30} and "10" gives {10, 0}, but every failure
        // falls back to {0, 0} instead of 1 and 59, and a zero second part stays 0.
        if (string.contains(":")) {
            String[] time = string.split(":");
            if (time.length == 2){// make sure it is a time string before splitting it into multiple string array

                try {
                    double minuteValue = convertStringNumbersInArrayToDouble(time[0]);
                    seconds = convertStringNumbersInArrayToDouble(time[1]);
                    minutes = minuteValue;

                } catch (Exception e) {
                    seconds = 0;
                }
            }
            else{
                seconds = 0;
            }
        }
        else{
            try {
                minutes = Double.parseDouble(string);
            } catch (Exception ignored) {
            }
        }

        minMax[0] = minutes;
        minMax[1] = seconds;
        return minMax;
    }

    /**
     * Splits a height such as 5'11" into {feet, inches}; the feet and inches arguments are
     * fallbacks. The feet part keeps only digits and dots, so "5.5ft'" gives 5.5. With no
     * apostrophe, inches become 0 and feet is parsed as a plain number or keeps the fallback; an
     * empty feet part, as in "'11", keeps the fallback feet and sets inches to 0. A feet part with
     * no digits makes parseDouble throw out of this method.
     */
    public static double[] convertToDoubleStringHeightValue(String string, double feet, double inches){

        double[] heightMinMax = new double[2]; // minMax[0] == feet value & minMax[1] == inches value from string

        if (string.contains("'")) {
            String[] height = string.split("'");
            if (height[0] != null && !height[0].equals("")){// make sure it is the correct height string before splitting it into multiple string array

                feet = extractDigitsAndDecimalPointFromStringArray(height[0]);

                // For "5'" nothing follows the apostrophe, so the given inches are returned
                // unchanged.
                if (height.length > 1){

                    // A lone closing quote, as in 5'", splits to an empty array, so the given
                    // inches stay.
                    String[] inchesArray = height[1].split("\"");

                    if (inchesArray.length > 0){
                        double inchRoughValue = extractDigitsAndDecimalPointFromStringArray(inchesArray[0]);

                        // keep the given inches value when one is set and the parsed inches are 0
                        if ((inches > 0 && inchRoughValue == 0) == false){
                            // For example 5'0" with a given 3 keeps 3, while 5'7" gives 7.
                            inches = inchRoughValue;
                        }
                    }
                }
            }
            else{
                inches = 0;
            }
        }
        else{
            inches = 0;
            try{
                feet = Double.parseDouble(string);
            }catch (Exception e){}
        }

        heightMinMax[0] = feet;
        heightMinMax[1] = inches;
        return heightMinMax;
    }

    /**
     * Returns the parsed number or the fallback; null or non-numeric text is caught as Exception,
     * so ("abc", 4) gives 4.
     */
    public static double formatRangeStringValue(String string, double returnValue){

        try{
            returnValue = Double.parseDouble(string);
        }catch (Exception ignored){}

        return returnValue;
    }

    /**
     * Returns {folder path with its trailing separator, base name, extension}; only the last dot
     * splits off the extension, so "/a/b/report.tar.gz" gives {"/a/b/", "report.tar", "gz"}.
     */
    public static String[] splitFilename(String filename) {

        return new String[]{FilenameUtils.getFullPath(filename), FilenameUtils.getBaseName(filename), FilenameUtils.getExtension(filename)};
    }

    /**
     * True when the key is missing, holds JSON null, or holds a value whose string form is blank
     * after trimming; getString converts non-string values, so a stored 0 counts as present.
     */
    public static boolean checkJSONObjectForNull(JSONObject object, String key) throws JSONException {
        boolean isNull;

        if (object.isNull(key)){
            isNull = true;
        }
        else{
            isNull = !object.has(key) || object.getString(key).trim().isEmpty();
        }

        return isNull;
    }

    /**
     * Keeps digits and dots only, so "5.5ft" gives 5.5; text with no digits, or with two dots such
     * as "1.2.3", makes parseDouble throw NumberFormatException.
     */
    public static double extractDigitsAndDecimalPointFromStringArray(String value) {
        value = value.replaceAll("[^.0123456789]", "");//remove all non numeric character except '.'
        return Double.parseDouble(value);
    }

    /**
     * Strips every non-digit, including '.' and '-', so "-2.5" gives 25.0, and text with no digits
     * throws NumberFormatException.
     */
    public static double convertStringNumbersInArrayToDouble(String value) {
        value = TPUtility.removeAnyNonNumericCharacter(value);
        return Double.parseDouble(value);
    }

    public static String removeAnyNonNumericCharacter(String value) {
        return value.replaceAll("\\D+", "");//remove all non numeric characters
    }

    /**
     * Returns only the text between the first "(" and the first ")", e.g. "Press (optional)" gives
     * "optional"; text lacking either bracket is returned unchanged.
     */
    public static String removeOptionalFromString(String text){

        if (text.contains("(") && text.contains(")")) {
            int startIndex = text.indexOf("(");
            int endIndex = text.indexOf(")");
            text = text.substring(startIndex + 1, endIndex);

            //if the text contains a quoted part, keep only what is between the quotes
            if(text.contains("\"")){
                int firstOccurrence = text.indexOf("\"");
                int lastOccurrence = text.lastIndexOf("\"");
                // Needs at least one character between the outer quotes, so a lone quote or an
                // empty pair leaves the text as is.
                if (firstOccurrence + 1 < lastOccurrence){
                    text = text.substring(firstOccurrence + 1, lastOccurrence);
                }
            }
        }

        return text;
    }

    /**
     * Acts only when the text holds a backslash: takes the bracketed part, then removes every
     * backslash, so the literal (5'11\") becomes 5'11".
     */
    public static String removeOptionalFromHeightString(String text){
        if (!text.isEmpty() && text.contains("\\")){
            text = removeOptionalFromString(text);
            text = text.replace("\\", "");
        }

        return text;
    }

    /**
     * Lower-cases names longer than two characters, drops repeats, then lists every ordered
     * arrangement of every subset, longest first, each joined with "%". For {"ab", "Cat", "dog"},
     * "ab" is dropped and the list holds cat%dog, dog%cat, cat and dog. With n names the count is
     * the sum of n!/(n-k)! for k from 1 to n, e.g. 325 for five. An empty or all-short array gives
     * an empty list.
     */
    public static ArrayList<String> generateNameCombinations(String[] nameArray) {

        ArrayList<String> nameCombinations = new ArrayList<>();//holds all the possible combination of first or last name

        ArrayList<String> namesToBeUsed = new ArrayList<>();
        for (String name : nameArray) {
            // The repeat check uses the lower-cased form, so "Dog" and "dog" are kept once.
            if (name.length() > 2 && !namesToBeUsed.contains(name.toLowerCase())) {
                namesToBeUsed.add(name.toLowerCase());
            }
        }

        for (int i = namesToBeUsed.size(); i >= 1; i--) {
            Iterator<List<String>> iterator = Generator.combination(namesToBeUsed).simple(i).iterator();

            while (iterator.hasNext()) {
                List<String> combination = iterator.next();
                for (List<String> perm : Generator.permutation(combination).simple()) {
                    nameCombinations.add(TextUtils.join("%", perm));
                }
            }
        }

        return nameCombinations;
    }
}
