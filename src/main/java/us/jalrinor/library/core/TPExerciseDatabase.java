/*
 * Stores and reads the app's local SQLite data: the exercise library with its environment, muscle,
 * equipment and keyword links, favorites and workout requests, a client's assigned program, a
 * trainer's client list, pending and completed workout results, template workouts and library
 * tags. Every method works through the single db handle. The constructor sets that handle while
 * carrying favorites and requests over from an outdated database file, so nothing else works until
 * construction has finished. Loaders go from parent to child: a build method turns a cursor row
 * into a model object, then child loaders fill in its exercises, sets, tags and exercise maps with
 * further queries. Savers walk the same tree in the other direction, writing each parent row
 * before its children and passing the parent ids down. Most readers catch exceptions, log them
 * through TPUtility and return whatever they had gathered before the failure.
 */
package us.jalrinor.library.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import us.jalrinor.library.model.ETPFeedback;
import us.jalrinor.library.model.ETPUserStatus;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAbstractUser;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPClientExercise;
import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.model.TPClientSet;
import us.jalrinor.library.model.TPClientWorkout;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPCompletedSet;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPTemplateSet;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPCrashlytics;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;

/**
 * Built on SQLiteAssetHelper, so the database file is supplied from the app's assets and is not
 * created with CREATE statements here. Table, view and column names are kept as constants because
 * many queries share them.
 */
class TPExerciseDatabase extends SQLiteAssetHelper {

    /**
     * File name passed to the helper. The constructor also uses it with Context.getDatabasePath to
     * find an existing copy on the device.
     */
    private static final String DatabaseName = "Exercises.sqlite";
    /**
     * Schema version given to the helper and compared with the version stored in an existing file.
     * An existing file with a lower version is replaced, and its favorites and requests are
     * carried into the fresh copy, so raising this number triggers that step on the next start.
     */
    private static int DatabaseVersion = 10;

    /**
     * Values of the synced column in Favorite and WorkoutFavorite. The unsynced filters further
     * down use the literal '0', so they match only while NOT_SYNCED_STATUS stays 0.
     */
    private static final int NOT_SYNCED_STATUS = 0;
    private static final int SYNCED_STATUS = 1;

    /**
     * Table names. The Client, NotSynced, Completed and Template/Workout groups each hold a
     * workout table, an exercise table and a set table, and each child row carries the ids of its
     * parents.
     */
    private static final String TableNameClient = "Client";
    private static final String TableNameClientExercise = "ClientExercise";
    private static final String TableNameClientProgram = "ClientProgram";
    private static final String TableNameClientSet = "ClientSet";
    private static final String TableNameClientWorkout = "ClientWorkout";
    private static final String TableNameCompletedExercise = "CompletedExercise";
    private static final String TableNameCompletedSet = "CompletedSet";
    private static final String TableNameCompletedWorkout = "CompletedWorkout";
    /**
     * Custom exercises mirror the standard Exercise table and its five join tables. A custom flag
     * passed around this class chooses which of the two table families a query uses.
     */
    private static final String TableNameCustomExercise = "CustomExercise";
    private static final String TableNameCustomExerciseHasEnvironment = "CustomExercise_has_Environment";
    private static final String TableNameCustomExerciseHasEquipment = "CustomExercise_has_Equipment";
    private static final String TableNameCustomExerciseHasKeywords = "CustomExercise_has_Keywords";
    private static final String TableNameCustomExerciseHasPrimaryMuscles = "CustomExercise_has_PrimaryMuscles";
    private static final String TableNameCustomExerciseHasSupportingMuscles = "CustomExercise_has_SupportingMuscles";
    private static final String TableNameEnvironment = "Environment";
    private static final String TableNameEquipment = "Equipment";
    private static final String TableNameExercise = "Exercise";
    /**
     * Join tables that link an exercise's local row id, stored as Exercise_id, to an environment,
     * equipment, keyword or muscle id. Each row also stores a Category_id.
     */
    private static final String TableNameExerciseHasEnvironment = "Exercise_has_Environment";
    private static final String TableNameExerciseHasEquipment = "Exercise_has_Equipment";
    private static final String TableNameExerciseHasKeywords = "Exercise_has_Keywords";
    private static final String TableNameExerciseHasPrimaryMuscles = "Exercise_has_PrimaryMuscles";
    private static final String TableNameExerciseHasSupportingMuscles = "Exercise_has_SupportingMuscles";
    private static final String TableNameFavorite = "Favorite";
    private static final String TableNameKeywords = "Keywords";
    private static final String TableNameLibraryTag = "LibraryTag";
    private static final String TableNameLibraryTagCategory = "LibraryTagCategory";
    private static final String TableNameMuscles = "Muscles";
    private static final String TableNameNotSyncedExercise = "NotSyncedExercise";
    private static final String TableNameNotSyncedSet = "NotSyncedSet";
    private static final String TableNameNotSyncedWorkout = "NotSyncedWorkout";
    private static final String TableNameTemplateExercise = "TemplateExercise";
    private static final String TableNameTemplateSet = "TemplateSet";
    private static final String TableNameWorkout = "Workout";
    private static final String TableNameWorkoutFavorite = "WorkoutFavorite";
    private static final String TableNameWorkoutHasLibraryTag = "Workout_has_LibraryTag";
    private static final String TableNameWorkoutRequest = "WorkoutRequest";
    private static final String TableNameWorkoutRequestExercise = "WorkoutRequestExercise";

    /**
     * Views read only through raw SELECTs. They put an exercise's name and shortName next to the
     * assignment columns, so one row is enough to build a client, completed, pending or template
     * exercise.
     */
    private static final String ViewNameAllClientExercisesInfo = "AllClientExercisesInfoView";
    private static final String ViewNameAllCompletedExercisesInfo = "AllCompletedExercisesInfoView";
    private static final String ViewNameAllNotSyncedExercisesInfo = "AllNotSyncedExercisesInfoView";
    private static final String ViewNameAllTemplateExercisesInfo = "AllTemplateExercisesInfoView";

    /**
     * Column names. Many of them are shared by several tables, so changing one constant changes
     * every query that uses it.
     */
    private static final String columnClientAvatarLastFetch = "avatarLastFetch";
    private static final String columnClientCurrentProgram = "currentProgram";
    private static final String columnClientCurrentProgramExpiryDate = "programExpiryDate";
    private static final String columnClientDOB = "dob";
    private static final String columnClientExerciseId = "idClientExercise";
    private static final String columnClientExerciseTotalAssignedWeight = "totalAssignedWeight";
    private static final String columnClientFirstName = "firstName";
    private static final String columnClientGender = "gender";
    private static final String columnClientHeight = "height";
    private static final String columnClientIsTemporaryPassword = "isTemporaryPassword";
    private static final String columnClientLastAssessmentDate = "lastAssessmentDate";
    private static final String columnClientLastAssessmentName = "lastAssessmentName";
    private static final String columnClientLastCompletedWorkoutDate = "lastCompletedWorkoutDate";
    private static final String columnClientLastName = "lastName";
    private static final String columnClientNextAssessmentDate = "nextAssessmentDate";
    private static final String columnClientPhoto = "photo";
    private static final String columnClientProgramExpiryDate = "expiryDate";
    private static final String columnClientProgramId = "idClientProgram";
    private static final String columnClientProgramLastUpdate = "lastUpdate";
    private static final String columnClientSetId = "idClientSet";
    private static final String columnClientStatus = "status";
    private static final String columnClientTrainerId = "trainerId";
    private static final String columnClientTrainerName = "trainerName";
    private static final String columnClientUsername = "username";
    private static final String columnClientWeight = "weight";
    private static final String columnClientWorkoutId = "idClientWorkout";
    private static final String columnCompletedExerciseId = "idCompletedExercise";
    private static final String columnCompletedSetId = "idCompletedSet";
    private static final String columnCompletedWorkoutId = "idCompletedWorkout";
    private static final String columnEnvironmentId = "Environment_id";
    private static final String columnEquipmentId = "Equipment_id";
    private static final String columnExerciseComments = "comments";
    private static final String columnExerciseImageName = "imageName";
    private static final String columnExerciseInstructions = "instructions";
    private static final String columnExerciseSetup = "setup";
    private static final String columnExerciseShortName = "shortName";
    private static final String columnFavouriteSynced = "synced";
    private static final String columnKeyword = "keyword";
    private static final String columnKeywordsId = "Keywords_id";
    private static final String columnMuscleId = "Muscles_id";
    private static final String columnNotSyncedExerciseId = "idNotSyncedExercise";
    private static final String columnNotSyncedSetId = "idNotSyncedSet";
    private static final String columnNotSyncedSetIsComplete = "isComplete";
    private static final String columnNotSyncedWorkoutCompleted = "completed";
    private static final String columnNotSyncedWorkoutEndSession = "endSession";
    private static final String columnNotSyncedWorkoutId = "idNotSyncedWorkout";
    private static final String columnReusableAssignedReps = "assignedReps";
    private static final String columnReusableAssignedTime = "assignedTime";
    private static final String columnReusableAssignedWeight = "assignedWeight";
    private static final String columnReusableCategoryId = "Category_id";
    private static final String columnReusableClientId = "clientId";
    private static final String columnReusableClientNote = "clientNote";
    private static final String columnReusableDescription = "description";
    private static final String columnReusableDetails = "details";
    private static final String columnReusableExerciseFeedback = "clientFeedback";
    private static final String columnReusableExerciseId = "Exercise_id";
    /**
     * Holds the same column name as columnReusableTotalAssignedSets. Pending and completed
     * exercise writes use this constant, while client and template exercise writes use the other
     * one.
     */
    private static final String columnReusableExerciseTotalAssignedSets = "totalAssignedSets";
    private static final String columnReusableExerciseTotalSets = "totalCompletedSets";
    private static final String columnReusableFollowUpNote = "followUpNote";
    private static final String columnReusableGifImageLastFetchDate = "gifImageLastFetchDate";
    /**
     * id is the local row id of exercise and lookup tables. For exercises, serverId holds the
     * object id given at save time, and lookups by exercise id match on serverId.
     */
    private static final String columnReusableId = "id";
    private static final String columnReusableIdClient = "idClient";
    private static final String columnReusableIdExercise = "idExercise";
    private static final String columnReusableIdLibraryTag = "idLibraryTag";
    private static final String columnReusableIdLibraryTagCategory = "idLibraryTagCategory";
    private static final String columnReusableIdWorkout = "idWorkout";
    private static final String columnReusableImageLastFetchDate = "jpegImageLastFetchDate";
    private static final String columnReusableLink = "link";
    private static final String columnReusableName = "name";
    private static final String columnReusableOrderNumber = "orderNumber";
    private static final String columnReusableOwnerId = "ownerId";
    private static final String columnReusableRestTime = "restTime";
    private static final String columnReusableServerId = "serverId";
    private static final String columnReusableSetReps = "completedReps";
    private static final String columnReusableSetTime = "completedTime";
    private static final String columnReusableSetWeight = "completedWeight";
    private static final String columnReusableSuperset = "superset";
    private static final String columnReusableTempo = "tempo";
    private static final String columnReusableTotalAssignedSets = "totalAssignedSets";
    private static final String columnReusableTrainerId = "trainerId";
    private static final String columnReusableTrainerNote = "trainerNote";
    private static final String columnReusableWorkoutCreateDate = "createDate";
    private static final String columnReusableWorkoutId = "Workout_id";
    private static final String columnReusableWorkoutTotalDuration = "totalDuration";
    private static final String columnReusableWorkoutTotalSets = "totalSets";
    private static final String columnReusableWorkoutTotalVolume = "totalVolume";
    private static final String columnTemplateExerciseId = "idTemplateExercise";
    private static final String columnTemplateSetId = "idTemplateSet";

    /**
     * The one connection every query uses. It is set only during construction: either to the
     * helper's writable database or, if the old file could not be deleted, to that file's open
     * handle. It is set back to null before a failure during construction is rethrown.
     */
    private SQLiteDatabase db;

    /**
     * super must run first so the helper knows the file name and version. The copy step follows
     * because it is what assigns db, and it may delete the file before the helper opens it for the
     * first time.
     */
    protected TPExerciseDatabase(Context context) throws IOException {
        super(context, DatabaseName, null, DatabaseVersion);
        // Carry favorites and requests over from an outdated database file
        copyInfoFromOldDatabaseToNewDatabase(DatabaseVersion, context);
    }



    /*
     *
     * Filters
     *
     */

    protected ArrayList<TPExercise> queryExercise() {
        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();

        String orderBy = columnReusableId;

        // use try and catch to avoid force close
        try {
            // order by column id
            Cursor cursor = db.query(TableNameExercise, null, null, null, null, null, orderBy);

            // An empty table is logged as an error and gives an empty list. If an exception is
            // thrown partway through the loop, the exercises built before it are returned.
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId))), false);
                    TPExercise exercise = buildExercise(cursor, mapList);
                    exercises.add(exercise);
                }

                cursor.close();

            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Cursor is null or cursor.getCount is less than 1.");
            }

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }


    /**
     * Runs one LIKE query per string that TPUtility.generateNameCombinations returns for the
     * search words, and keeps the first copy of each exercise found. Results follow the order of
     * the combinations, and within each combination the order of local id.
     */
    public ArrayList<TPExercise> searchExercisesWith(String textSearched) {
        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();

        try {
            // normalizeSpace trims the text and collapses runs of whitespace, so splitting on a
            // single space gives no empty words. Example: "  Bench   Press " becomes "bench
            // press", then the words bench and press. A null argument comes back null, toLowerCase
            // then throws, and the catch makes the result an empty list.
            textSearched = StringUtils.normalizeSpace(textSearched);
            textSearched = textSearched.toLowerCase();
            String[] textCombinations = textSearched.split(" ");

            ArrayList<String> allTextCombinations = TPUtility.generateNameCombinations(textCombinations);

            for (String name : allTextCombinations) {
                String searchQuery = "SELECT * FROM " + TableNameExercise + " WHERE name LIKE ? ORDER BY " + columnReusableId;
                // The search string is passed as a bound argument wrapped in % signs, so it
                // matches anywhere in the name. Any % or _ typed by the user keeps its LIKE
                // meaning.
                String[] searchArgs = {"%" + name + "%"};

                Cursor cursor = db.rawQuery(searchQuery, searchArgs);
                while (cursor.moveToNext()) {
                    ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId))), false);
                    TPExercise exercise = buildExercise(cursor, mapList);
                    // Duplicates across combinations are removed with ArrayList.contains, which
                    // compares with TPExercise.equals. Each duplicate check scans the whole list
                    // built so far.
                    if (!exercises.contains(exercise)) {
                        exercises.add(exercise);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }

    /**
     * Reads every row of one lookup table (Equipment, Muscles or Environment) into maps of the
     * type the caller chooses. For example, the Muscles table yields primaryMuscle maps when
     * called through getMusclesFilters.
     */
    protected ArrayList<TPExerciseMap> queryFor(TPExerciseMap.MapType mapClass, String table) {
        ArrayList<TPExerciseMap> equipmentList = new ArrayList<TPExerciseMap>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[]{columnReusableId, columnReusableName, columnReusableCategoryId};

            Cursor cursor = db.query(table, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer id = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
                String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
                Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));
                TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);


                // Lookup rows are loaded without a description here, so an empty string is passed
                // in its place.
                TPExerciseMap equipment = new TPExerciseMap(id, mapClass, category, name, "");
                equipmentList.add(equipment);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return equipmentList;
    }

    /**
     * Keywords stores its text in a keyword column, not a name column, which is why it has its own
     * reader. Every row becomes a keywords map with the category stored on that row.
     */
    protected ArrayList<TPExerciseMap> queryKeywords() {
        ArrayList<TPExerciseMap> keywordsList = new ArrayList<TPExerciseMap>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[]{columnReusableId, columnKeyword, columnReusableCategoryId};

            Cursor cursor = db.query(TableNameKeywords, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer id = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
                String keyword = validateString(cursor.getString(cursor.getColumnIndex(columnKeyword)));
                Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));
                TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);

                TPExerciseMap keywordObject = new TPExerciseMap(id, TPExerciseMap.MapType.keywords, category, keyword, "");
                keywordsList.add(keywordObject);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return keywordsList;
    }

    protected ArrayList<TPExerciseMap> querySpecificKeywordsByCategoryId(Integer searchedCategoryId) {
        ArrayList<TPExerciseMap> keywordsList = new ArrayList<TPExerciseMap>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[]{columnReusableId, columnKeyword, columnReusableCategoryId};

            String where = columnReusableCategoryId + " = '" + searchedCategoryId + "'";
            // The category id is placed into the WHERE text as a quoted literal. The id list
            // variant further down uses bound arguments instead.
            Cursor cursor = db.query(TableNameKeywords, columns, where, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer id = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
                String keyword = validateString(cursor.getString(cursor.getColumnIndex(columnKeyword)));
                // The category is taken from the argument, not from the row, because the WHERE
                // clause already fixes it.
                TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(searchedCategoryId);

                TPExerciseMap keywordObject = new TPExerciseMap(id, TPExerciseMap.MapType.keywords, category, keyword, "");
                keywordsList.add(keywordObject);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return keywordsList;
    }

    /**
     * Fetches the keywords whose id is in whereArgs, with one bound placeholder per id. There is
     * no try block here: an empty array makes prepareQueryArrayParams throw, and that error or any
     * query error reaches the caller. Rows come in the order SQLite returns them, not the order of
     * whereArgs.
     */
    protected ArrayList<TPExerciseMap> querySpecificKeywords(String[] whereArgs) {
        ArrayList<TPExerciseMap> keywordsList = new ArrayList<TPExerciseMap>();

        // With three ids the clause becomes id IN (?,?,?) and the array supplies the three values
        // in that order.
        String query = "SELECT * FROM " + TableNameKeywords
            + " WHERE " + columnReusableId + " IN ("
            + prepareQueryArrayParams(whereArgs.length)
            + " ) ";

        Cursor cursor;
        cursor = db.rawQuery(query, whereArgs);

        while (cursor.moveToNext()) {
            Integer id = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
            String keyword = validateString(cursor.getString(cursor.getColumnIndex(columnKeyword)));
            Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));
            TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);

            TPExerciseMap keywordObject = new TPExerciseMap(id, TPExerciseMap.MapType.keywords, category, keyword, "");
            keywordsList.add(keywordObject);
        }
        cursor.close();

        return keywordsList;
    }


    /**
     *
     *
     *      Favorite Functions
     *
     *
     */

    protected void saveFavoriteExerciseIntoTable(int exerciseId)
    {
        // Only Exercise_id is written, so synced takes its column default.
        // queryFavoriteExerciseTable(true) returns the new row only if that default is 0.
        ContentValues values = new ContentValues();
        values.put(columnReusableExerciseId, exerciseId);

        db.insert(TableNameFavorite, null, values);
    }

    protected void deleteFavoriteExerciseFromTable(int exerciseId)
    {
        // Removes every favorite row for this exercise id. Because the id is an int, the
        // concatenated condition is always a plain number comparison.
        db.delete(TableNameFavorite, "Exercise_id=" + exerciseId, null);
    }

    /**
     * Moves every row still at NOT_SYNCED_STATUS to SYNCED_STATUS in one UPDATE. It takes no list
     * of ids, so a favorite added after the caller read the unsynced rows is marked as synced too.
     */
    protected void updateFavoriteExerciseTableSyncStatus(){
        ContentValues values = new ContentValues();
        values.put(columnFavouriteSynced, SYNCED_STATUS);

        String where = columnFavouriteSynced + "=?";
        String[] whereArgs = {String.valueOf(NOT_SYNCED_STATUS)};
        db.update(TableNameFavorite, values, where, whereArgs);
    }

    /**
     * The form without arguments returns every favorite exercise together with its synced flag.
     */
    protected ArrayList<Pair<Integer, Boolean>> queryFavoriteExerciseTable(){
        return queryFavoriteExerciseTable(false);
    }

    /**
     * Returns pairs of exercise id and synced flag. With getOnlyNotSynced, only rows whose synced
     * value is 0 are selected. Any non-zero value reads back as true.
     */
    protected ArrayList<Pair<Integer, Boolean>> queryFavoriteExerciseTable(boolean getOnlyNotSynced){

        ArrayList<Pair<Integer, Boolean>> favoriteExerciseIdList = new ArrayList<Pair<Integer, Boolean>>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[] {columnReusableExerciseId, columnFavouriteSynced};

            Cursor cursor;

            if (getOnlyNotSynced) {
                String where = columnFavouriteSynced + " = '0'";

                cursor = db.query(TableNameFavorite, columns, where, null, null, null, null);
            }
            else {
                cursor = db.query(TableNameFavorite, columns, null, null, null, null, null);
            }


            while (cursor.moveToNext()) {
                Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableExerciseId)));
                Boolean synced = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnFavouriteSynced)));

                favoriteExerciseIdList.add(new Pair<Integer, Boolean>(exerciseId, synced));
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return favoriteExerciseIdList;
    }



    /**
     * Workout version of saveFavoriteExerciseIntoTable. It writes Workout_id into WorkoutFavorite
     * and leaves synced to its column default.
     */
    protected void saveFavoriteWorkoutIntoTable(int workoutId)
    {
        ContentValues values = new ContentValues();
        values.put(columnReusableWorkoutId, workoutId);

        db.insert(TableNameWorkoutFavorite, null, values);
    }

    protected void deleteFavoriteWorkoutFromTable(int workoutId)
    {
        // Removes every WorkoutFavorite row for this workout id.
        db.delete(TableNameWorkoutFavorite, "Workout_id=" + workoutId, null);
    }

    /**
     * Marks every unsynced workout favorite as synced in one UPDATE. Like the exercise version, it
     * also marks rows added after the caller's last read.
     */
    protected void updateFavoriteWorkoutTableSyncStatus(){
        ContentValues values = new ContentValues();
        values.put(columnFavouriteSynced, SYNCED_STATUS);

        String where = columnFavouriteSynced + "=?";
        String[] whereArgs = {String.valueOf(NOT_SYNCED_STATUS)};
        db.update(TableNameWorkoutFavorite, values, where, whereArgs);
    }

    protected ArrayList<Pair<Integer, Boolean>> queryFavoriteWorkoutTable(){
        return queryFavoriteWorkoutTable(false);
    }

    /**
     * Returns pairs of workout id and synced flag, optionally only the rows whose synced value is
     * 0.
     */
    protected ArrayList<Pair<Integer, Boolean>> queryFavoriteWorkoutTable(boolean getOnlyNotSynced){

        ArrayList<Pair<Integer, Boolean>> favoriteWorkoutIdList = new ArrayList<Pair<Integer, Boolean>>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[] {columnReusableWorkoutId, columnFavouriteSynced};

            Cursor cursor;

            if (getOnlyNotSynced) {
                // The literal '0' matches NOT_SYNCED_STATUS.
                String where = columnFavouriteSynced + " = '0'";

                cursor = db.query(TableNameWorkoutFavorite, columns, where, null, null, null, null);
            }
            else {
                cursor = db.query(TableNameWorkoutFavorite, columns, null, null, null, null, null);
            }


            while (cursor.moveToNext()) {
                Integer workoutId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableWorkoutId)));
                Boolean synced = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnFavouriteSynced)));

                favoriteWorkoutIdList.add(new Pair<Integer, Boolean>(workoutId, synced));
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return favoriteWorkoutIdList;
    }


    /**
     *
     *  Request Functions
     *
     */

    protected void saveWorkoutRequestExerciseIntoTable(int exerciseId)
    {
        // Each call inserts one row. Requesting the same exercise twice stores two rows, unless
        // the schema rejects the second, and the reader then returns both.
        ContentValues values = new ContentValues();
        values.put(columnReusableExerciseId, exerciseId);

        db.insert(TableNameWorkoutRequestExercise, null, values);
    }

    protected void deleteWorkoutRequestExerciseFromTable(int exerciseId)
    {
        // Deletes every request row for this exercise id.
        db.delete(TableNameWorkoutRequestExercise, "Exercise_id=" + exerciseId, null);
    }

    protected void clearWorkoutRequestTables()
    {
        // Only WorkoutRequestExercise is emptied here. WorkoutRequest is cleared by
        // clearRequestWorkoutTables.
        db.delete(TableNameWorkoutRequestExercise, null, null);
    }

    /**
     * Returns the requested exercise ids in table order. If a read fails partway, the ids read so
     * far are returned.
     */
    protected ArrayList<Integer> queryWorkoutRequestExerciseTable(){

        ArrayList<Integer> exerciseIdList = new ArrayList<Integer>();

        try {

            String[] columns = new String[] {columnReusableExerciseId};


            Cursor cursor = db.query(TableNameWorkoutRequestExercise, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableExerciseId)));

                exerciseIdList.add(exerciseId);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exerciseIdList;
    }


    /**
     * Workout counterpart of saveWorkoutRequestExerciseIntoTable. It writes Workout_id into
     * WorkoutRequest.
     */
    protected void saveRequestWorkoutIntoTable(int workoutId)
    {
        ContentValues values = new ContentValues();
        values.put(columnReusableWorkoutId, workoutId);

        db.insert(TableNameWorkoutRequest, null, values);
    }

    protected void deleteRequestWorkoutFromTable(int workoutId)
    {
        // Deletes every WorkoutRequest row for this workout id.
        db.delete(TableNameWorkoutRequest, "Workout_id=" + workoutId, null);
    }

    protected void clearRequestWorkoutTables()
    {
        // Empties WorkoutRequest only. The exercise requests are kept.
        db.delete(TableNameWorkoutRequest, null, null);
    }

    /**
     * Returns the requested workout ids in table order. If a read fails partway, the ids read so
     * far are returned.
     */
    protected ArrayList<Integer> queryRequestWorkoutTable(){

        ArrayList<Integer> workoutIdList = new ArrayList<Integer>();

        try {

            String[] columns = new String[] {columnReusableWorkoutId};


            Cursor cursor = db.query(TableNameWorkoutRequest, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer workoutId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableWorkoutId)));

                workoutIdList.add(workoutId);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workoutIdList;
    }


    /**
     *
     *  Get Filter Functions
     *
     */
    protected ArrayList<TPExerciseMap> getFocusFilters() {
        // A fixed list of keyword ids, passed as strings so they become bound arguments. The
        // result holds the matching Keywords rows.
        String[] values = new String[] { "65", "185", "186" };
        return querySpecificKeywords(values);
    }

    protected ArrayList<TPExerciseMap> getRootNameFilters() {
        // Selects keywords by category, not by id.
        return querySpecificKeywordsByCategoryId(TPExerciseMap.Category.rootName.getValue());
    }

    protected ArrayList<TPExerciseMap> getEquipmentFilters() {
        // Equipment rows come back as medium maps. medium is the map type that saveExercise and
        // buildExerciseMapFromExercise pair with Equipment_id.
        return queryFor(TPExerciseMap.MapType.medium, TableNameEquipment);
    }

    protected ArrayList<TPExerciseMap> getKeywordsFilters() {
        // Returns every keyword with the category stored on its row.
        return queryKeywords();
    }

    protected ArrayList<TPExerciseMap> getMusclesFilters() {
        // Muscles rows are typed as primaryMuscle here, although the same muscle ids are also used
        // for supportingMuscle links.
        return queryFor(TPExerciseMap.MapType.primaryMuscle, TableNameMuscles);
    }

    protected ArrayList<TPExerciseMap> getEnvironmentFilters() {
        // Environment rows come back as environment maps.
        return queryFor(TPExerciseMap.MapType.environment, TableNameEnvironment);
    }

    protected ArrayList<TPExerciseMap> getForceFilters() {
        // A second fixed list of keyword ids, resolved through the same bound IN query as
        // getFocusFilters.
        String[] values = new String[] { "60", "61", "63", "159", "160" };
        return querySpecificKeywords(values);
    }

    protected ArrayList<TPExerciseMap> getFMSFilters() {
        // Selects keywords by category, not by id.
        return querySpecificKeywordsByCategoryId(TPExerciseMap.Category.FMSTest.getValue());
    }

    public ArrayList<TPExerciseMap> getFreeTagFilter(TPEnums.PartnerCompany partnerCompany) {
        // Uses the map id from partnerCompany.freeMap() as the only keyword id. A null
        // partnerCompany throws before any query runs.
        String[] values = new String[] {String.valueOf(partnerCompany.freeMap().getMapId())};
        return querySpecificKeywords(values);
    }



    /*
     *
     * Private methods
     *
     */

    private String validateString(String value){
        // A SQL NULL read through getString becomes an empty string and other values are trimmed,
        // so callers never get null back.
        if (value == null)
            value = "";
        else value = value.trim();
        return value;
    }

    private Integer validateInteger(Integer value){
        // Null becomes -1. The callers pass the int returned by Cursor.getInt, which is autoboxed
        // and cannot be null, so for them the value passes through unchanged.
        if (value == null)
            value = -1;
        return value;
    }

    private Long validateLong(Long value){
        // Same -1 default for Long. getLong returns a primitive, so values read from a cursor pass
        // through unchanged.
        if (value == null)
            value = Long.valueOf(-1);
        return value;
    }

    private double validateDouble(Double value){
        // Same -1 default for Double. getDouble returns a primitive, so values read from a cursor
        // pass through unchanged.
        if (value == null)
            value = -1.0;
        return value;
    }

    private boolean validateBoolean(Integer value){
        // Any non-zero integer reads as true and 0 reads as false. The savers write booleans as 1
        // or 0 to match.
        if (value == null)
            return false;
        return (value != 0);
    }

    /**
     * Reads one exercise's rows from a join table and builds maps without names. Each map's id
     * comes from rightValue, the column that names the linked item. Both branches run the same
     * query; the keywords branch only assigns the same columns again.
     */
    private ArrayList<TPExerciseMap> fetchExerciseMapsFor(Integer exerciseId, String table, String rightValue, TPExerciseMap.MapType mapClass) {
        ArrayList<TPExerciseMap> exerciseMaps = new ArrayList<TPExerciseMap>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[]{columnReusableExerciseId, rightValue, columnReusableCategoryId};

            String where;
            if (mapClass == TPExerciseMap.MapType.keywords){
                columns = new String[]{columnReusableExerciseId, rightValue, columnReusableCategoryId};
                where = columnReusableExerciseId + " = '" + exerciseId + "'";
                Cursor cursor = db.query(table, columns, where, null, null, null, null);

                while (cursor.moveToNext()) {
                    Integer id = validateInteger(cursor.getInt(cursor.getColumnIndex(rightValue)));
                    Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));
                    TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);

                    TPExerciseMap equipment = new TPExerciseMap(id, mapClass, category, "", "");
                    exerciseMaps.add(equipment);
                }
                cursor.close();
            }
            else {
                where = columnReusableExerciseId + " = '" + exerciseId + "'";
                Cursor cursor = db.query(table, columns, where, null, null, null, null);

                while (cursor.moveToNext()) {
                    Integer id = validateInteger(cursor.getInt(cursor.getColumnIndex(rightValue)));
                    Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));
                    TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);

                    TPExerciseMap equipment = new TPExerciseMap(id, mapClass, category, "", "");
                    exerciseMaps.add(equipment);
                }
                cursor.close();
            }

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exerciseMaps;
    }

    /**
     * Builds the placeholder list for an IN clause. Example: length 4 gives "?,?,?,?", which is 7
     * characters, the 4*2-1 the builder is sized for. Length 0 or below throws a RuntimeException,
     * so callers must not pass an empty list.
     */
    private String prepareQueryArrayParams(int length) {
        if (length < 1) throw new RuntimeException("No placeholders");
        StringBuilder sb = new StringBuilder(length * 2 - 1);
        sb.append("?");
        for (int i = 1; i < length; i++) {
            sb.append(",?");
        }
        String str = sb.toString();
        return str;
    }

    /**
     *
     *      Old database migration
     *
     *
     */
    // If the database version has changed, these read the favorites and requests of the old database
    // so they can be copied into the new one.
    private ArrayList<Integer> queryFavoriteExerciseIdListFromOldDataBase(SQLiteDatabase oldDatabase){

        // Reads from the handle of the old file, not from db. On a failure it returns the ids read
        // so far, and only those are carried over.
        ArrayList<Integer> favoriteExerciseIdList = new ArrayList<Integer>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[] {columnReusableExerciseId};

            Cursor cursor = oldDatabase.query(TableNameFavorite, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableExerciseId)));

                favoriteExerciseIdList.add(exerciseId);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return favoriteExerciseIdList;
    }

    private ArrayList<Integer> queryWorkoutRequestExerciseIdListFromOldDataBase(SQLiteDatabase oldDatabase) {

        // Reads requested exercise ids from the old file. On a failure it returns what was read
        // before the error.
        ArrayList<Integer> requestExerciseIdList = new ArrayList<Integer>();

        try {

            String[] columns = new String[]{columnReusableExerciseId};


            Cursor cursor = oldDatabase.query(TableNameWorkoutRequestExercise, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableExerciseId)));

                requestExerciseIdList.add(exerciseId);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return requestExerciseIdList;
    }

    private ArrayList<Integer> queryFavoriteWorkoutIdListFromOldDataBase(SQLiteDatabase oldDatabase){

        // Reads favorite workout ids from the old file. On a failure it returns what was read
        // before the error.
        ArrayList<Integer> favoriteWorkoutIdList = new ArrayList<Integer>();

        // use try and catch to avoid force close
        try {

            String[] columns = new String[] {columnReusableWorkoutId};

            Cursor cursor = oldDatabase.query(TableNameWorkoutFavorite, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer workoutId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableWorkoutId)));

                favoriteWorkoutIdList.add(workoutId);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return favoriteWorkoutIdList;
    }

    private ArrayList<Integer> queryRequestWorkoutIdListFromOldDataBase(SQLiteDatabase oldDatabase) {

        // Reads requested workout ids from the old file. On a failure it returns what was read
        // before the error.
        ArrayList<Integer> requestWorkoutIdList = new ArrayList<Integer>();

        try {

            String[] columns = new String[]{columnReusableWorkoutId};


            Cursor cursor = oldDatabase.query(TableNameWorkoutRequest, columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Integer workoutId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableWorkoutId)));

                requestWorkoutIdList.add(workoutId);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return requestWorkoutIdList;
    }

    private void writeFavoriteAndRequestExerciseIntoNewDatabase(ArrayList<Integer>favoriteExerciseIdList,
                                                                ArrayList<Integer>requestExerciseIdList){

        // Writes the old ids back through the normal save methods, which insert through db, so db
        // must already point at the new database. The old synced flags are not carried over, so
        // every copied favorite starts at the column default.
        for (int i=0; i<favoriteExerciseIdList.size();i++)
        {
            Integer exerciseId = favoriteExerciseIdList.get(i);
            saveFavoriteExerciseIntoTable(exerciseId);
        }
        for (int i=0; i<requestExerciseIdList.size();i++)
        {
            Integer exerciseId = requestExerciseIdList.get(i);
            saveWorkoutRequestExerciseIntoTable(exerciseId);
        }

    }

    private void writeFavoriteAndRequestWorkoutIntoNewDatabase(ArrayList<Integer>favoriteWorkoutIdList,
                                                                ArrayList<Integer>requestWorkoutIdList){

        // Same re-insertion for favorite and requested workouts, also through db.
        for (int i=0; i<favoriteWorkoutIdList.size();i++)
        {
            Integer workoutId = favoriteWorkoutIdList.get(i);
            saveFavoriteWorkoutIntoTable(workoutId);
        }
        for (int i=0; i<requestWorkoutIdList.size();i++)
        {
            Integer workoutId = requestWorkoutIdList.get(i);
            saveRequestWorkoutIntoTable(workoutId);
        }

    }

    // If the database version has changed, copy the favorites and requests into the new database.
    private void copyInfoFromOldDatabaseToNewDatabase(int databaseVersion, Context context) {

        // The path where the helper keeps the file. If no file exists yet, there is nothing to
        // carry over and the helper is opened directly.
        File databaseFile = context.getDatabasePath(DatabaseName);

        try {
            if (databaseFile.exists()) {

                // The file is opened directly, outside the helper, so its stored version can be
                // read before the helper sees it.
                SQLiteDatabase oldDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
                // Example: a file written at version 9, with DatabaseVersion at 10, is copied and
                // replaced. A file already at version 10 is opened normally through the helper.
                if (oldDatabase.getVersion() < databaseVersion) {

                    // All four lists are read before the file is deleted, because the fresh copy
                    // will not contain the user's rows.
                    ArrayList<Integer> favoriteList = queryFavoriteExerciseIdListFromOldDataBase(oldDatabase);
                    ArrayList<Integer> requestList = queryWorkoutRequestExerciseIdListFromOldDataBase(oldDatabase);
                    ArrayList<Integer> favoriteWorkoutList = queryFavoriteWorkoutIdListFromOldDataBase(oldDatabase);
                    ArrayList<Integer> requestWorkoutList = queryRequestWorkoutIdListFromOldDataBase(oldDatabase);

                    // With the file gone, the helper copies a fresh database from the assets when
                    // getWritableDatabase runs. The old handle is closed only after the delete has
                    // succeeded.
                    if (databaseFile.delete()){
                        oldDatabase.close();
                        // db must be set before the write helpers run, because they insert through
                        // it.
                        db = getWritableDatabase();

                        writeFavoriteAndRequestExerciseIntoNewDatabase(favoriteList, requestList);
                        writeFavoriteAndRequestWorkoutIntoNewDatabase(favoriteWorkoutList, requestWorkoutList);

                    }else {
                        // If the file could not be deleted, its open handle becomes db, so the app
                        // keeps running on the old schema and the lists that were read are not
                        // used.
                        db = oldDatabase;
                        TPUtility.logErrorInCrashlytics("Bad app", ("old database file was not deleted"));
                    }

                }
                else {
                    db = getWritableDatabase();
                }
            }
            else {
                db = getWritableDatabase();
            }

        } catch (Exception e) {
            // db is cleared so no later call runs on a half-set handle, and the exception then
            // goes on to the constructor's caller.
            db = null;
            throw e;
        }
    }

    /**
     * Nothing runs here. The file replacement done during construction is the only version
     * handling in this class.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Write-ahead logging is turned off every time a connection opens, so this database uses the
     * rollback journal.
     */
    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }


    /**
     *
     *
     *  Get exercise rows
     *
     *
     */

    // Filters
    private ArrayList<TPExerciseMap> getExerciseMaps(String table, TPExerciseMap.MapType mapClass) {
        // Reads every row of a lookup table as filter maps. Names and descriptions are read by
        // buildExerciseMapFromFilter.
        ArrayList<TPExerciseMap> exerciseMaps = new ArrayList<TPExerciseMap>();
        // use try and catch to avoid force close

        try {
            Cursor cursor = db.query(table, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                TPExerciseMap exerciseMap = buildExerciseMapFromFilter(cursor, mapClass);
                exerciseMaps.add(exerciseMap);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exerciseMaps;
    }

    // Exercise Maps
    private ArrayList<TPExerciseMap> getExerciseMaps(String table , int exerciseId, TPExerciseMap.MapType mapClass) {
        // Reads one exercise's rows from a join table. exerciseId is the local row id that
        // saveExercise stored, not the server id.
        ArrayList<TPExerciseMap> exerciseMaps = new ArrayList<TPExerciseMap>();

        // use try and catch to avoid force close
        try {

            Cursor cursor = db.query(table, null, "Exercise_id=" + exerciseId, null, null, null, null);

            while (cursor.moveToNext()) {

                TPExerciseMap exerciseMap = buildExerciseMapFromExercise(cursor, mapClass);
                exerciseMaps.add(exerciseMap);
            }


            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exerciseMaps;
    }



    /*
     *
     * Builders
     *
     */

    private TPExercise buildExercise(Cursor cursor, ArrayList<TPExerciseMap> exerciseMaps){

        //"id" corresponds to the TPObject objectId
        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));

        Integer serverId = -1; // rows with 9 columns have no serverId column

        // The column count is the only thing telling the two row shapes apart. Any count other
        // than 9 is read as a row that includes serverId.
        if (cursor.getColumnCount() != 9) {
            serverId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableServerId)));
        }

        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        String shortName = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseShortName)));
        String setup = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseSetup)));
        String instruction = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseInstructions)));
        String comments = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseComments)));
        String imageName = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseImageName)));
        int ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));


        // Fetch dates are stored as text. Empty or NULL text becomes a null Date without being
        // logged, which is the state clearFetchDatesFor leaves behind.
        Date jpegImageLastFetchDate = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnReusableImageLastFetchDate))), false);

        Date gifImageLastFetchDate = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnReusableGifImageLastFetchDate))), false);


        // The exercise starts with an empty set list. Only the maps come from the caller.
        return new TPExercise(objectId , serverId,
                name, shortName, setup,
                instruction, comments, orderNumber,ownerId, imageName,
                exerciseMaps, new ArrayList<TPClientSet>(),
                jpegImageLastFetchDate, gifImageLastFetchDate
        );
    }

    private TPExerciseMap buildExerciseMapFromExercise(Cursor cursor,TPExerciseMap.MapType mapClass) {

        // The id column is chosen by map type. Primary and supporting muscles share Muscles_id,
        // and any type not listed keeps -1. Example: an Exercise_has_Equipment row with
        // Equipment_id 12, read as medium, gives a map with id 12 and the category stored on that
        // row.
        Integer objectId = -1;
        switch (mapClass){
            case environment:
                objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnEnvironmentId)));
                break;
            case primaryMuscle:
            case supportingMuscle:
                objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnMuscleId)));
                break;
            case medium:
                objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnEquipmentId)));
                break;
            case keywords:
                objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnKeywordsId)));
                break;
        }

        Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));
        TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);

        return new TPExerciseMap(objectId, mapClass, category);
    }


    /**
     * Keyword rows carry their text in keyword and have no description, so that case passes an
     * empty description. Other lookup rows supply both a name and a description.
     */
    private TPExerciseMap buildExerciseMapFromFilter(Cursor cursor, TPExerciseMap.MapType mapClass) {
        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
        Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableCategoryId)));

        TPExerciseMap.Category category = TPExerciseMap.Category.fromInt(categoryId);

        if (mapClass == TPExerciseMap.MapType.keywords){
            String name = validateString(cursor.getString(cursor.getColumnIndex(columnKeyword)));
            return new TPExerciseMap(objectId, mapClass, category, name, "");
        }
        else {
            String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
            String description = validateString(cursor.getString(cursor.getColumnIndex(columnReusableDescription)));
            return new TPExerciseMap(objectId, mapClass, category, name, description);
        }
    }

    /**
     * -----------------
     *
     * CLIENT PROGRAM
     *
     * -----------------
     */

    protected void deleteAllClientPrograms() {

        // Deletes the children first: sets, then exercises, then workouts, then programs. This
        // keeps every remaining child row's parent in place between the statements.
        db.delete(TableNameClientSet, null, null);
        db.delete(TableNameClientExercise, null, null);
        db.delete(TableNameClientWorkout, null, null);
        db.delete(TableNameClientProgram, null, null);

    }

    /**
     * True when a ClientProgram row has this program's id. A query failure is logged and gives
     * false.
     */
    protected boolean isClientExist(TPClientProgram clientProgram) {
        boolean result = false;
        try {
            Cursor cursor = db.query(TableNameClientProgram, null, columnClientProgramId + "=" + clientProgram.getObjectId(), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return result;
    }

    /**
     * Returns one program's stored lastUpdate as a Date, or null when it is absent. An empty
     * stored value is logged because the flag passed to the converter is true.
     */
    protected Date lastClientProgramUpdateFor(int clientProgramId) {
        Date programLastUpdated = null;
        String[] columnToSelect = {"lastUpdate"};

        try {

            Cursor cursor = db.query(TableNameClientProgram, columnToSelect, columnClientProgramId + "=" + clientProgramId, null, null, null, null, "1");
            while (cursor.moveToNext()) {
                programLastUpdated = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnClientProgramLastUpdate))), true);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return programLastUpdated;
    }

    /**
     * Loads the client's program with the greatest lastUpdate text, limited to one row, and
     * through buildClientProgram its whole tree of workouts, exercises, sets and maps. Returns
     * null if the client has none. The ORDER BY compares stored strings, so it is chronological
     * only as far as TPUtility's database date format sorts that way.
     */
    protected TPClientProgram loadClientProgram(int clientId) {

        TPClientProgram localClientProgram = null;
        try {
            Cursor cursor = db.query(TableNameClientProgram, null, columnReusableClientId + "=" + clientId, null, null, null, columnClientProgramLastUpdate+" DESC", "1");
            while (cursor.moveToNext()) {

                localClientProgram = buildClientProgram(cursor);

            }
            cursor.close();
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return localClientProgram;
    }

    protected ArrayList<TPClientWorkout> loadLocalClientWorkouts(int idClientProgram, int clientId) {
        ArrayList<TPClientWorkout> workouts = new ArrayList<TPClientWorkout>();

        try {
            // Workouts come in orderNumber order. Each one triggers a view query, a local id
            // lookup, five map queries and a set query for every exercise.
            Cursor cursor = db.query(TableNameClientWorkout, null, columnClientProgramId + "=" + idClientProgram, null, null, null, columnReusableOrderNumber + " ASC");

            while (cursor.moveToNext()) {
                TPClientWorkout workout = buildClientWorkout(cursor, clientId);
                workout.setExercises(loadLocalClientExercises(workout.getObjectId()));
                workouts.add(workout);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workouts;
    }

    /**
     * The view row supplies name and shortName next to the assignment columns. mountExerciseMapFor
     * takes the local row id of the standard or custom exercise whose serverId is the idExercise
     * stored in the row.
     */
    private ArrayList<TPClientExercise> loadLocalClientExercises(int idClientWorkout) {
        ArrayList<TPClientExercise> exercises = new ArrayList<TPClientExercise>();

        String querySearch = "SELECT * FROM " + ViewNameAllClientExercisesInfo
                + " WHERE " + columnClientWorkoutId + "=" + idClientWorkout + " ORDER BY " + columnReusableOrderNumber + " ASC";
        try {
            Cursor cursor = db.rawQuery(querySearch, null);
            while (cursor.moveToNext()) {
                TPClientExercise exercise = buildClientExercise(cursor);
                // When the library id has no local row, localExerciseIdFor returns -1, and the map
                // queries then match only rows stored with Exercise_id -1.
                ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(localExerciseIdFor(exercise.getExerciseId(), exercise.isCustom()), exercise.isCustom());
                exercise.setExerciseMap(mapList);

                // Sets are filtered by both the client exercise id and this workout id.
                exercise.setExerciseSetList(loadLocalClientSet(exercise.getObjectId(), idClientWorkout));
                exercises.add(exercise);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }

    private ArrayList<TPClientSet> loadLocalClientSet(int idClientExercise, int idClientWorkout) {
        ArrayList<TPClientSet> sets = new ArrayList<TPClientSet>();

        try {
            // Because both ids are used, a client exercise id that appears in two workouts still
            // gets only the sets of this one.
            Cursor cursor = db.query(TableNameClientSet, null, columnClientExerciseId + "=" + idClientExercise + " AND " + columnClientWorkoutId + "=" + idClientWorkout, null, null, null, null);

            while (cursor.moveToNext()) {
                TPClientSet set = buildClientSet(cursor);
                sets.add(set);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return sets;
    }

    /**
     * Updates the program row in place and returns the number of rows changed, which is 0 when the
     * id is not stored. Unlike saveClient, null dates are written as empty strings, so an earlier
     * expiry date is cleared. A missing lastUpdate is also logged.
     */
    protected int updateClient(TPClientProgram clientProgram) {
        ContentValues values = new ContentValues();

        values.put(columnReusableName, clientProgram.getName());
        values.put(columnReusableTrainerId, clientProgram.getTrainerId());
        values.put(columnReusableClientId, clientProgram.getClientId());

        String expiryDate = "";
        if (clientProgram.getExpiryDate() != null)
            expiryDate = TPUtility.defaultDatabaseDateFormatter().format(clientProgram.getExpiryDate());

        String lastUpdate = "";
        if (clientProgram.getLastUpdate() != null) {
            lastUpdate = TPUtility.defaultDatabaseDateFormatter().format(clientProgram.getLastUpdate());
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Client Programn without last update date.");
        }

        values.put(columnClientProgramExpiryDate, expiryDate);
        values.put(columnClientProgramLastUpdate, lastUpdate);

        int numRowUpdated = db.update(TableNameClientProgram, values, columnClientProgramId + "=" + clientProgram.getObjectId(), null);
        return  numRowUpdated;
    }

    /**
     * Updates the workout's editable columns. The program link and the id stay as they were saved.
     */
    protected int updateClient(TPClientWorkout clientWorkout) {
        ContentValues values = new ContentValues();

        values.put(columnReusableName, clientWorkout.getName());
        values.put(columnReusableOrderNumber, clientWorkout.getOrderNumber());
        values.put(columnReusableTrainerId, clientWorkout.getTrainerId());
        values.put(columnReusableTrainerNote, clientWorkout.getTrainerNotes());
        values.put(columnReusableLink, clientWorkout.getLink());


        int numRowUpdated = db.update(TableNameClientWorkout, values, columnClientWorkoutId + "=" + clientWorkout.getObjectId(), null);
        return  numRowUpdated;
    }

    /**
     * Only order, tempo, rest time, superset and trainer note change. The library exercise link,
     * the owner and the assigned totals keep their saved values.
     */
    protected int updateClient(TPClientExercise clientExercise) {
        ContentValues values = new ContentValues();

        values.put(columnReusableOrderNumber, clientExercise.getOrderNumber());
        values.put(columnReusableTempo, clientExercise.getTempo());
        values.put(columnReusableRestTime, clientExercise.getRestTime());
        values.put(columnReusableSuperset, clientExercise.isSuperSet() ? 1 : 0);
        values.put(columnReusableTrainerNote, clientExercise.getTrainerNotes());


        int numRowUpdated = db.update(TableNameClientExercise, values, columnClientExerciseId + "=" + clientExercise.getObjectId(), null);
        return  numRowUpdated;
    }

    /**
     * Only the three assigned values change. The details text keeps its saved value.
     */
    protected int updateClient(TPClientSet clientSet) {
        ContentValues values = new ContentValues();

        values.put(columnReusableAssignedReps, clientSet.getAssignedReps());
        values.put(columnReusableAssignedWeight, clientSet.getAssignedWeight());
        values.put(columnReusableAssignedTime, clientSet.getAssignedTime());


        int numRowUpdated = db.update(TableNameClientSet, values, columnClientSetId + "=" + clientSet.getObjectId(), null);
        return  numRowUpdated;
    }

    /**
     * Inserts the program, then walks its workouts, exercises and sets, inserting each with its
     * parent ids. A null expiry date is left out. Rows go in with plain insert, not replace; when
     * a program may already be stored, isClientExist and the updateClient overloads are the
     * methods that handle it.
     */
    protected void saveClient(TPClientProgram clientProgram) {
        ContentValues values = new ContentValues();
        values.put(columnClientProgramId, clientProgram.getObjectId());
        values.put(columnReusableName, clientProgram.getName());
        values.put(columnReusableTrainerId, clientProgram.getTrainerId());
        values.put(columnReusableClientId, clientProgram.getClientId());
        if (clientProgram.getExpiryDate() != null)
            values.put(columnClientProgramExpiryDate, TPUtility.defaultDatabaseDateFormatter().format(clientProgram.getExpiryDate()));
        if (clientProgram.getLastUpdate() != null) {
            values.put(columnClientProgramLastUpdate, TPUtility.defaultDatabaseDateFormatter().format(clientProgram.getLastUpdate()));
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Client Program without last update date.");
        }

        db.insert(TableNameClientProgram, null, values);


        for (TPClientWorkout clientWorkout : clientProgram.getWorkoutList()) {
            saveClient(clientWorkout, clientProgram.getObjectId());

            for (TPClientExercise clientExercise : clientWorkout.getExercises()) {
                saveClient(clientExercise, clientWorkout.getObjectId());

                for (TPClientSet clientSet : clientExercise.getSetList()) {
                    // Each set is tied to both its exercise and its workout, the same pair
                    // loadLocalClientSet filters on.
                    saveClient(clientSet, clientExercise.getObjectId(), clientWorkout.getObjectId());
                }
            }

        }
    }

    protected void saveClient(TPClientWorkout clientWorkout, int idClientProgram) {
        ContentValues values = new ContentValues();
        values.put(columnClientWorkoutId, clientWorkout.getObjectId());
        values.put(columnClientProgramId, idClientProgram);
        values.put(columnReusableName, clientWorkout.getName());
        values.put(columnReusableOrderNumber, clientWorkout.getOrderNumber());
        values.put(columnReusableTrainerId, clientWorkout.getTrainerId());
        values.put(columnReusableTrainerNote, clientWorkout.getTrainerNotes());
        values.put(columnReusableLink, clientWorkout.getLink());

        db.insert(TableNameClientWorkout, null, values);
    }

    protected void saveClient(TPClientExercise clientExercise, int idClientWorkout) {
        ContentValues values = new ContentValues();
        values.put(columnClientExerciseId, clientExercise.getObjectId());
        values.put(columnClientWorkoutId, idClientWorkout);
        values.put(columnReusableOwnerId, clientExercise.getOwnerId());
        // idExercise stores the library exercise's server id. Loaders later turn it into a local
        // row id with localExerciseIdFor.
        values.put(columnReusableIdExercise, clientExercise.getExerciseId());
        values.put(columnReusableOrderNumber, clientExercise.getOrderNumber());
        values.put(columnReusableTempo, clientExercise.getTempo());
        values.put(columnReusableRestTime, clientExercise.getRestTime());
        // The boolean is stored as 1 or 0, and validateBoolean reads any non-zero value back as
        // true.
        values.put(columnReusableSuperset, clientExercise.isSuperSet() ? 1 : 0);
        values.put(columnReusableTrainerNote, clientExercise.getTrainerNotes());
        // getSets is written to totalAssignedSets and getWeight to totalAssignedWeight.
        // buildClientExercise reads the weight back but not the set count.
        values.put(columnReusableTotalAssignedSets, clientExercise.getSets());
        values.put(columnClientExerciseTotalAssignedWeight, clientExercise.getWeight());

        db.insert(TableNameClientExercise, null, values);
    }

    protected void saveClient(TPClientSet clientSet, int idClientExercise, int idClientWorkout) {
        ContentValues values = new ContentValues();
        // The set row keeps its own id plus both parent ids, written from the arguments rather
        // than from the set.
        values.put(columnClientSetId, clientSet.getObjectId());
        values.put(columnClientExerciseId, idClientExercise);
        values.put(columnClientWorkoutId, idClientWorkout);
        values.put(columnReusableAssignedReps, clientSet.getAssignedReps());
        values.put(columnReusableAssignedWeight, clientSet.getAssignedWeight());
        values.put(columnReusableAssignedTime, clientSet.getAssignedTime());
        values.put(columnReusableDetails, clientSet.getDetails());

        db.insert(TableNameClientSet, null, values);
    }

    /**
     * Finds the client exercise in a given client workout that points at a library exercise id.
     * Returns -1 when none matches; the limit of one keeps the result to a single row.
     */
    protected int getClientExerciseIdThatMatches(int workoutId, int exerciseId) {

        int clientExerciseId = -1;
        try {

            Cursor cursor = db.query(TableNameClientExercise, null, columnClientWorkoutId + "=" + workoutId + " AND " + columnReusableIdExercise + "=" + exerciseId, null, null, null, null, "1");
            while (cursor.moveToNext()) {
                clientExerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientExerciseId)));
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return clientExerciseId;
    }

    protected void deleteClientBySets(ArrayList<Integer> setIdList) {
        // The ids are joined into the SQL as comma-separated numbers. Example: [3, 8, 15] gives
        // idClientSet IN (3,8,15).
        String setIdListInString = TextUtils.join(",", setIdList);
        String whereClause = columnClientSetId + " IN (" + setIdListInString + ")";
        db.delete(TableNameClientSet, whereClause, null);
    }

    /**
     * Removes only the exercise rows. Their sets are removed by deleteClientBySets.
     */
    protected void deleteClientByExercises(ArrayList<Integer> exerciseIdList) {
        String exerciseIdListInString = TextUtils.join(",", exerciseIdList);
        String whereClause = columnClientExerciseId + " IN (" + exerciseIdListInString + ")";
        db.delete(TableNameClientExercise, whereClause, null);
    }

    /**
     * Removes only the workout rows. The exercises and sets under them are deleted separately.
     */
    protected void deleteClientByWorkouts(ArrayList<Integer> workoutIdList) {
        String workoutIdListInString = TextUtils.join(",", workoutIdList);
        String whereClause = columnClientWorkoutId + " IN (" + workoutIdListInString + ")";
        db.delete(TableNameClientWorkout, whereClause, null);
    }

    /**
     * Loads one client workout by id, with its exercises, sets and maps. Returns null when the id
     * is not stored.
     */
    protected TPClientWorkout loadClientWorkout(int clientWorkoutId, int clientId) {

        TPClientWorkout workout = null;

        try {
            String limit = String.valueOf(1);

            Cursor cursor = db.query(TableNameClientWorkout, null, columnClientWorkoutId + "=" + clientWorkoutId, null, null, null, null, limit);
            while (cursor.moveToNext()) {
                workout = buildClientWorkout(cursor, clientId);
                workout.setExercises(loadLocalClientExercises(workout.getObjectId()));
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workout;
    }

    /**
     * Builders
     */

    private TPClientProgram buildClientProgram(Cursor cursor) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientProgramId)));
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        Integer trainerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableTrainerId)));
        Integer clientId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableClientId)));
        Date expiryDate = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnClientProgramExpiryDate))), false);
        Date lastUpdate = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnClientProgramLastUpdate))), false);
        // Building a program also loads its workouts, so this builder sets off the full chain of
        // child queries.
        ArrayList<TPClientWorkout> workoutList = loadLocalClientWorkouts(objectId, clientId);

        return new TPClientProgram(objectId, name, trainerId, clientId, lastUpdate, expiryDate, workoutList);
    }

    private TPClientWorkout buildClientWorkout(Cursor cursor, int clientId) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientWorkoutId)));
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));
        Integer trainerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableTrainerId)));
        String trainerNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTrainerNote)));
        String link = validateString(cursor.getString(cursor.getColumnIndex(columnReusableLink)));
        ArrayList<TPClientExercise> exercises = new ArrayList<TPClientExercise>();

        // The client id comes from the caller, not the row. The empty string fills a constructor
        // argument for which the row has no column.
        return new TPClientWorkout(objectId, name, orderNumber, trainerId, clientId, trainerNote, "", link, exercises);
    }

    private TPClientExercise buildClientExercise(Cursor cursor) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientExerciseId)));
        Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdExercise)));
        Integer ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));
        String tempo = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTempo)));
        boolean superset = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnReusableSuperset)));
        String trainerNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTrainerNote)));
        Integer restTime = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableRestTime)));
        double totalAssignedWeight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnClientExerciseTotalAssignedWeight)));
        // name, shortName and link come from the view's exercise columns. The set list and the
        // maps start empty and are filled by the loader.
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        String shortName = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseShortName)));
        String link = validateString(cursor.getString(cursor.getColumnIndex(columnReusableLink)));

        ArrayList<TPClientSet> setList = new ArrayList<TPClientSet>();
        ArrayList<TPExerciseMap> maps = new ArrayList<TPExerciseMap>();

        return new TPClientExercise(objectId, exerciseId, ownerId, name, shortName, orderNumber, totalAssignedWeight, tempo, restTime, superset, trainerNote, link, maps, setList);
    }

    private TPClientSet buildClientSet(Cursor cursor) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientSetId)));
        Integer assignedReps = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableAssignedReps)));
        double assignedWeight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnReusableAssignedWeight)));
        long assignedTime = validateLong(cursor.getLong(cursor.getColumnIndex(columnReusableAssignedTime)));
        String details = validateString(cursor.getString(cursor.getColumnIndex(columnReusableDetails)));

        return new TPClientSet(objectId, assignedReps, assignedWeight, assignedTime, details);
    }

    /**
     * -----------------
     *
     * Trainer Client
     *
     * -----------------
     */

    protected ArrayList<TPClient> loadTrainerClientList() {
        ArrayList<TPClient> clientList = new ArrayList<TPClient>();
        try {
            // Every stored client, ordered by idClient.
            Cursor cursor = db.query(TableNameClient, null, null, null, null, null, columnReusableIdClient);

            while (cursor.moveToNext()) {
                TPClient client = buildClient(cursor);
                clientList.add(client);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return clientList;
    }

    /**
     * Writes each client with replace. When replace runs into a uniqueness conflict, SQLite
     * deletes the old row and inserts a new one, so columns not among these values, such as
     * avatarLastFetch set by updateLastImageFetch, go back to their defaults.
     */
    protected void saveTrainer(ArrayList<TPClient> clients) {
        for (TPClient client : clients) {
            ContentValues values = new ContentValues();
            values.put(columnReusableIdClient, client.getNumericID());
            values.put(columnClientUsername, client.getUsername());
            values.put(columnClientFirstName, client.getFirstName());
            values.put(columnClientLastName, client.getLastName());
            // Status is stored by name and read back through ETPUserStatus.getUserStatus. Gender
            // is stored as its server value and read back through getUserGender.
            values.put(columnClientStatus, client.getStatus().getName());
            values.put(columnClientPhoto, client.getUserPhoto());
            values.put(columnClientCurrentProgram, client.getCurrentProgram());
            values.put(columnClientLastAssessmentName, client.getUserLastAssessmentName());
            values.put(columnClientGender, client.getUserGender().getServerValue());
            values.put(columnClientHeight, client.getUserHeight());
            values.put(columnClientWeight, client.getUserWeight());

            // A missing date is stored as an empty string. buildClient turns empty text back into
            // null, so a null date survives the round trip.
            String dob = "";
            if (client.getUserDob() != null)
                dob = TPUtility.defaultDatabaseDateFormatter().format(client.getUserDob());

            String lastCompletedWorkout = "";
            if (client.getUserLastCompletedWorkout() != null)
                lastCompletedWorkout = TPUtility.defaultDatabaseDateFormatter().format(client.getUserLastCompletedWorkout());

            String lastAssessmentDate = "";
            if (client.getUserLastAssessmentDate() != null)
                lastAssessmentDate = TPUtility.defaultDatabaseDateFormatter().format(client.getUserLastAssessmentDate());

            String nextAssessmentDate = "";
            if (client.getUserNextAssessmentDate() != null)
                nextAssessmentDate = TPUtility.defaultDatabaseDateFormatter().format(client.getUserNextAssessmentDate());

            String currentProgramExpiryDate = "";
            if (client.getUserCurrentProgramExpiryDate() != null)
                currentProgramExpiryDate = TPUtility.defaultDatabaseDateFormatter().format(client.getUserCurrentProgramExpiryDate());

            values.put(columnClientDOB, dob);
            values.put(columnClientLastCompletedWorkoutDate, lastCompletedWorkout);
            values.put(columnClientLastAssessmentDate, lastAssessmentDate);
            values.put(columnClientNextAssessmentDate, nextAssessmentDate);
            // ContentValues binds a Boolean as 1 or 0, which validateBoolean reads back correctly.
            values.put(columnClientIsTemporaryPassword, client.isTempPassword());
            values.put(columnClientTrainerName, client.getTrainerName());
            values.put(columnClientTrainerId, client.getTrainerId());
            values.put(columnClientCurrentProgramExpiryDate, currentProgramExpiryDate);

            // One replace per client with no surrounding transaction, so each client is committed
            // on its own.
            db.replace(TableNameClient, null, values);
        }
    }

    protected void deleteTrainerClients() {
        // Empties the whole client list.
        db.delete(TableNameClient, null, null);
    }

    private TPClient buildClient(Cursor cursor) {

        int idClient = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdClient)));
        String username = validateString(cursor.getString(cursor.getColumnIndex(columnClientUsername)));
        String firstName = validateString(cursor.getString(cursor.getColumnIndex(columnClientFirstName)));
        String lastName = validateString(cursor.getString(cursor.getColumnIndex(columnClientLastName)));
        String photo = validateString(cursor.getString(cursor.getColumnIndex(columnClientPhoto)));
        Date dob = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnClientDOB))), false);
        double height = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnClientHeight)));
        double weight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnClientWeight)));
        int gender = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientGender)));
        String status = validateString(cursor.getString(cursor.getColumnIndex(columnClientStatus)));
        ETPUserStatus clientStatus = ETPUserStatus.getUserStatus(status);
        String currentProgram = validateString(cursor.getString(cursor.getColumnIndex(columnClientCurrentProgram)));
        int trainerId = (validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientTrainerId))));
        String trainerName = validateString(cursor.getString(cursor.getColumnIndex(columnClientTrainerName)));
        // These date columns go to the converter without validateString. The converter trims and
        // null-checks the text itself, so a NULL column still gives a null Date.
        Date lastCompletedWorkoutDate = convertStringToDateWithCrashlyticsLogError(cursor.getString(cursor.getColumnIndex(columnClientLastCompletedWorkoutDate)), false);
        String lastAssessmentName = validateString(cursor.getString(cursor.getColumnIndex(columnClientLastAssessmentName)));
        Date lastAssessmentDate = convertStringToDateWithCrashlyticsLogError(cursor.getString(cursor.getColumnIndex(columnClientLastAssessmentDate)), false);
        Date nextAssessmentDate = convertStringToDateWithCrashlyticsLogError(cursor.getString(cursor.getColumnIndex(columnClientNextAssessmentDate)), false);
        boolean isTemporaryPassword = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnClientIsTemporaryPassword)));
        Date currentProgramExpiryDate = convertStringToDateWithCrashlyticsLogError(cursor.getString(cursor.getColumnIndex(columnClientCurrentProgramExpiryDate)), false);
        Date avatarLastFetch = convertStringToDateWithCrashlyticsLogError(cursor.getString(cursor.getColumnIndex(columnClientAvatarLastFetch)), false);

        return new TPClient(idClient, username, height, weight, TPAbstractUser.ETPUserGender.getUserGender(gender), currentProgram, firstName, lastName, clientStatus, photo, dob, isTemporaryPassword, lastCompletedWorkoutDate, trainerId, trainerName, lastAssessmentName, lastAssessmentDate, nextAssessmentDate, currentProgramExpiryDate, avatarLastFetch);
    }


    /*
     *
     *
     *          Completed Data
     *
     *
     */


    protected ArrayList<TPCompletedWorkout> loadNotSyncedWorkouts(int clientId, boolean completed) {
        // Loads pending workouts, newest createDate first, either for one client or, with a
        // clientId of -1 or lower, for all clients. completed selects finished rows (1) or
        // in-progress rows (0). Each workout's object id is read from its idClientWorkout column,
        // and that value is then used to look up exercises by idNotSyncedWorkout.
        ArrayList<TPCompletedWorkout> workouts = new ArrayList<TPCompletedWorkout>();
        String orderColumn = columnReusableWorkoutCreateDate + " DESC";

        try {
            Cursor cursor;
            if (clientId > -1)
                cursor = db.query(TableNameNotSyncedWorkout, null, columnReusableClientId + "=" + clientId + " AND " + columnNotSyncedWorkoutCompleted + "=" + (completed ? 1 : 0), null, null, null, orderColumn);
            else
                cursor = db.query(TableNameNotSyncedWorkout, null, columnNotSyncedWorkoutCompleted + "=" + (completed ? 1 : 0), null, null, null, orderColumn);

            while (cursor.moveToNext()) {
                TPCompletedWorkout workout = buildCompletedWorkout(cursor, true);
                workout.setExercises(loadLocalNotSyncedExercises(workout.getObjectId()));
                workouts.add(workout);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workouts;
    }

    /**
     * Replaces the pending workout row, then saves its exercises and their sets.
     * idNotSyncedWorkout gets the workout's object id and idClientWorkout gets the argument. The
     * loaders and the update methods match idClientWorkout against object ids, so a saved workout
     * can be found again when these two values are the same.
     */
    protected void saveNotSynced(TPCompletedWorkout workout, int idClientWorkout) {
        ContentValues values = new ContentValues();
        values.put(columnNotSyncedWorkoutId, workout.getObjectId());
        values.put(columnClientWorkoutId, idClientWorkout);
        values.put(columnReusableOwnerId, workout.getOwnerId());
        values.put(columnReusableClientId, workout.getClientId());
        values.put(columnReusableName, workout.getName());
        values.put(columnReusableWorkoutTotalDuration, workout.getTotalDuration());
        values.put(columnReusableWorkoutTotalVolume, workout.getTotalVolume());
        values.put(columnReusableWorkoutTotalSets, workout.getTotalSets());
        values.put(columnReusableOrderNumber, workout.getOrderNumber());
        values.put(columnReusableTrainerNote, workout.getTrainerNotes());
        values.put(columnReusableClientNote, workout.getClientNotes());

        String date;
        if (workout.getCreateDate() != null)
            date = TPUtility.defaultDatabaseDateFormatter().format(workout.getCreateDate());
        else {
            // A missing create date is replaced by the current time and logged, so the row still
            // sorts with the newest.
            date = TPUtility.defaultDatabaseDateFormatter().format(new Date());
            TPUtility.logErrorInCrashlytics("Bad app", "No create date for non-synced workout");
        }

        values.put(columnReusableWorkoutCreateDate, date);

        db.replace(TableNameNotSyncedWorkout, null, values);

        for (TPCompletedExercise exercise : workout.getExercises()) {

            // Looks up the client exercise in the client workout whose id equals this workout's
            // object id. -1 is stored when nothing matches.
            int idClientExercise = getClientExerciseIdThatMatches(workout.getObjectId(), exercise.getExerciseId());
            saveNotSynced(exercise, workout.getObjectId(), idClientExercise);

            for (TPCompletedSet set : exercise.getSetList()) {
                // Sets are saved under the exercise's and the workout's object ids, the pair
                // loadLocalNotSyncedSet filters on.
                saveNotSynced(set, exercise.getObjectId(), workout.getObjectId());
            }
        }

    }

    protected void deleteIncompleteWorkouts(int clientId) {

        // First loads the client's in-progress workouts to learn their exercise ids. It then
        // deletes the sets of each exercise, the exercises of each workout, and finally every
        // in-progress workout row of the client. When there is nothing to delete it only logs.
        ArrayList<TPCompletedWorkout> workouts = loadNotSyncedWorkouts(clientId, false);
        if (workouts.size() > 0) {

            for (TPCompletedWorkout workout : workouts) {
                for (TPCompletedExercise exercise : workout.getExercises()) {
                    db.delete(TableNameNotSyncedSet, columnNotSyncedExerciseId + "=" + exercise.getObjectId() + " AND " + columnNotSyncedWorkoutId + "=" + workout.getObjectId(), null);
                }
                db.delete(TableNameNotSyncedExercise, columnNotSyncedWorkoutId + "=" + workout.getObjectId(), null);
            }
            db.delete(TableNameNotSyncedWorkout, columnReusableClientId + "=" + clientId + " AND " + columnNotSyncedWorkoutCompleted + "=0", null);
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "No Incomplete workouts to delete");
        }

    }

    /**
     * Marks the pending workout as finished and stores the given notes. The row is matched by
     * idClientWorkout and owner, and the number of updated rows is returned.
     */
    protected int completeLocalWorkout(TPCompletedWorkout workout, String clientNotes) {
        ContentValues values = new ContentValues();
        values.put(columnReusableClientNote, clientNotes);
        values.put(columnNotSyncedWorkoutCompleted, 1);

        int numRowUpdated = db.update(TableNameNotSyncedWorkout, values, columnClientWorkoutId + "=" + workout.getObjectId() + " AND " + columnReusableOwnerId + "=" + workout.getOwnerId(), null);
        return numRowUpdated;
    }

    /**
     * Stores the formatted end time and the total duration on the pending row matched by
     * idClientWorkout and owner.
     */
    protected int endSessionForLocal(TPCompletedWorkout workout, Date date) {

        ContentValues values = new ContentValues();
        String formatedDate = TPUtility.defaultDatabaseDateFormatter().format(date);
        values.put(columnNotSyncedWorkoutEndSession, formatedDate);
        values.put(columnReusableWorkoutTotalDuration, workout.getTotalDuration());

        int numRowUpdated = db.update(TableNameNotSyncedWorkout, values, columnClientWorkoutId + "=" + workout.getObjectId() + " AND " + columnReusableOwnerId + "=" + workout.getOwnerId(), null);
        return numRowUpdated;
    }

    /**
     * Writes the three totals to the matched pending row. The method returns -1 in every case; the
     * row count from update is not passed on.
     */
    protected int updateTotalValuesForLocalWorkout(TPCompletedWorkout workout) {
        ContentValues values = new ContentValues();

        values.put(columnReusableWorkoutTotalSets, workout.getTotalSets());
        values.put(columnReusableWorkoutTotalVolume, workout.getTotalVolume());
        values.put(columnReusableWorkoutTotalDuration, workout.getTotalDuration());

        db.update(TableNameNotSyncedWorkout, values, columnClientWorkoutId + "=" + workout.getObjectId() + " AND " + columnReusableOwnerId + "=" + workout.getOwnerId(), null);
        return -1;
    }

    /**
     * Empties all three pending tables, starting with the workouts.
     */
    protected void deleteNotSyncedWorkouts() {
        db.delete(TableNameNotSyncedWorkout, null, null);
        db.delete(TableNameNotSyncedExercise, null, null);
        db.delete(TableNameNotSyncedSet, null, null);
    }

    /**
     * True when any finished pending workout exists, for any client.
     */
    protected boolean isNotSyncedWorkoutExist() {

        boolean result = false;
        try {
            Cursor cursor = db.query(TableNameNotSyncedWorkout, null, columnNotSyncedWorkoutCompleted + "=1", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return result;
    }

    /**
     * True when this client has an in-progress pending workout.
     */
    protected boolean isIncompleteWorkoutExist(int clientId) {

        boolean result = false;
        try {
            Cursor cursor = db.query(TableNameNotSyncedWorkout, null, columnNotSyncedWorkoutCompleted + "=0 AND " + columnReusableClientId + "=" + clientId, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
        return result;
    }

    /**
     * Stores the number of completed sets in the totalCompletedSets column of the pending exercise
     * row.
     */
    protected int updateCompleted(TPCompletedExercise exercise) {
        ContentValues values = new ContentValues();
        values.put(columnReusableExerciseTotalSets, exercise.getCompletedSets());

        int numRowUpdated = db.update(TableNameNotSyncedExercise, values, columnNotSyncedExerciseId + "=" + exercise.getObjectId(), null);
        return numRowUpdated;
    }

    /**
     * Stores a client note and feedback on a pending exercise. The feedback is stored as its
     * server value so buildCompletedExercise can map it back.
     */
    protected int updateClient(String note, ETPFeedback feed, TPAbstractExercise exercise) {
        ContentValues values = new ContentValues();
        values.put(columnReusableClientNote, note);
        values.put(columnReusableExerciseFeedback, feed.serverValue());

        int numRowUpdated = db.update(TableNameNotSyncedExercise, values, columnNotSyncedExerciseId + "=" + exercise.getObjectId(), null);
        return numRowUpdated;
    }

    /**
     * Same as the other completeLocalWorkout overload, but the notes come from the workout object.
     */
    protected int completeLocalWorkout(TPCompletedWorkout workout) {
        ContentValues values = new ContentValues();
        values.put(columnReusableClientNote, workout.getClientNotes());
        values.put(columnNotSyncedWorkoutCompleted, 1);

        int numRowUpdated = db.update(TableNameNotSyncedWorkout, values, columnClientWorkoutId + "=" + workout.getObjectId() + " AND " + columnReusableOwnerId + "=" + workout.getOwnerId(), null);
        return numRowUpdated;
    }

    /**
     * Deletes one pending workout: its sets and exercises by idNotSyncedWorkout, then the workout
     * row by idClientWorkout, using the same number for both.
     */
    protected void deleteCompletedWorkout(int completedWorkoutId) {
        db.delete(TableNameNotSyncedSet, columnNotSyncedWorkoutId + "=" + completedWorkoutId, null);
        db.delete(TableNameNotSyncedExercise, columnNotSyncedWorkoutId + "=" + completedWorkoutId, null);
        db.delete(TableNameNotSyncedWorkout, columnClientWorkoutId + "=" + completedWorkoutId, null);
    }

    protected void saveNotSynced(TPCompletedSet set, int idNotSyncedExercise, int idNotSyncedWorkout) {
        ContentValues values = new ContentValues();
        values.put(columnNotSyncedSetId, set.getObjectId());
        values.put(columnNotSyncedExerciseId, idNotSyncedExercise);
        values.put(columnNotSyncedWorkoutId, idNotSyncedWorkout);
        values.put(columnReusableAssignedReps, set.getAssignedReps());
        values.put(columnReusableAssignedWeight, set.getAssignedWeight());
        values.put(columnReusableAssignedTime, set.getAssignedTime());
        values.put(columnReusableDetails, set.getDetails());
        values.put(columnReusableSetReps, set.getCompletedReps());
        values.put(columnReusableSetWeight, set.getCompletedWeight());
        values.put(columnReusableSetTime, set.getCompletedTime());
        // The completion flag is stored as 1 or 0, so a set left unfinished is still unfinished
        // after a reload.
        values.put(columnNotSyncedSetIsComplete, set.isComplete()?1:0);

        db.replace(TableNameNotSyncedSet, null, values);
    }

    /**
     * Private NotSynced Functions
     */
    private Date convertStringToDateWithCrashlyticsLogError(String stringValue, boolean logErrorIfEmpty){

        Date convertedDate = null;
        String trimmedValue = validateString(stringValue).trim();

        // Empty or NULL text gives null without any parsing; only non-empty text reaches
        // TPUtility.readDate. When logErrorIfEmpty is set, the raw value is attached to the log
        // under dateToConvertFromStringValue.
        if (!trimmedValue.isEmpty()){
            convertedDate = TPUtility.readDate(trimmedValue);
        }
        else {
            if (logErrorIfEmpty) {
                HashMap<TPCrashlytics.CrashLyticsParameters, Object> extraInformation = new HashMap<>();
                extraInformation.put(TPCrashlytics.CrashLyticsParameters.dateToConvertFromStringValue, stringValue);

                String reasonMessage = "stringValue is empty after validation.";

                TPUtility.logErrorInCrashlytics("Bad app", reasonMessage, extraInformation);
            }
        }
        return convertedDate;
    }

    private TPCompletedWorkout loadNotSyncedCompletedWorkout(int objectId) {
        TPCompletedWorkout workout = null;
        try {
            // Finds a finished pending workout by idClientWorkout. If several rows match, the last
            // one read is returned; null means none.
            Cursor cursor = db.query(TableNameNotSyncedWorkout, null, columnClientWorkoutId + "=" + objectId + " AND " + columnNotSyncedWorkoutCompleted + "=1", null, null, null, null);

            while (cursor.moveToNext()) {
                workout = buildCompletedWorkout(cursor, true);
                workout.setExercises(loadLocalNotSyncedExercises(workout.getObjectId()));
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workout;
    }

    private ArrayList<TPCompletedExercise> loadLocalNotSyncedExercises(int idNotSyncedWorkout) {
        ArrayList<TPCompletedExercise> exercises = new ArrayList<TPCompletedExercise>();

        // Same shape as the client exercise loader, but reads the not-synced view and mounts maps
        // from the library id.
        String querySearch = "SELECT * FROM " + ViewNameAllNotSyncedExercisesInfo
                + " WHERE " + columnNotSyncedWorkoutId + "=" + idNotSyncedWorkout + " ORDER BY " + columnReusableOrderNumber + " ASC";
        try {
            Cursor cursor = db.rawQuery(querySearch, null);
            while (cursor.moveToNext()) {
                TPCompletedExercise exercise = buildCompletedExercise(cursor, true);
                ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(localExerciseIdFor(exercise.getExerciseId(), exercise.isCustom()), exercise.isCustom());
                exercise.setExerciseMap(mapList);

                exercise.setExerciseSetList(loadLocalNotSyncedSet(exercise.getObjectId(), idNotSyncedWorkout));
                exercises.add(exercise);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }

    private void saveNotSynced(TPCompletedExercise exercise, int idNotSyncedWorkout, int idClientExercise) {
        ContentValues values = new ContentValues();
        // The pending exercise row keeps both the not-synced workout id and the matched client
        // exercise id, which may be -1.
        values.put(columnNotSyncedExerciseId, exercise.getObjectId());
        values.put(columnNotSyncedWorkoutId, idNotSyncedWorkout);
        values.put(columnReusableIdExercise, exercise.getExerciseId());
        values.put(columnClientExerciseId, idClientExercise);
        values.put(columnReusableOwnerId, exercise.getOwnerId());
        values.put(columnReusableOrderNumber, exercise.getOrderNumber());
        values.put(columnReusableTempo, exercise.getTempo());
        values.put(columnReusableRestTime, exercise.getRestTime());
        values.put(columnReusableSuperset, exercise.isSuperSet() ? 1 : 0);
        values.put(columnReusableClientNote, exercise.getClientNotes());
        values.put(columnReusableExerciseTotalAssignedSets, exercise.getAssignedSets());
        values.put(columnReusableExerciseTotalSets, exercise.getCompletedSets());
        // getFeedback must not return null here, because serverValue is called on it.
        values.put(columnReusableExerciseFeedback, exercise.getFeedback().serverValue());

        db.replace(TableNameNotSyncedExercise, null, values);
    }

    private ArrayList<TPCompletedSet> loadLocalNotSyncedSet(int idNotSyncedExercise, int idNotSyncedWorkout) {
        ArrayList<TPCompletedSet> sets = new ArrayList<TPCompletedSet>();

        try {
            // Sets are filtered by both pending ids, the pair saveNotSynced wrote.
            Cursor cursor = db.query(TableNameNotSyncedSet, null, columnNotSyncedExerciseId + "=" + idNotSyncedExercise + " AND " + columnNotSyncedWorkoutId + "=" + idNotSyncedWorkout, null, null, null, null);
            while (cursor.moveToNext()) {
                TPCompletedSet set = buildCompletedSet(cursor, true);
                sets.add(set);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return sets;
    }

    protected void deleteAllPastResults() {

        // Deletes past results from the children upward: sets, then exercises, then workouts.
        db.delete(TableNameCompletedSet, null, null);
        db.delete(TableNameCompletedExercise, null, null);
        db.delete(TableNameCompletedWorkout, null, null);
    }

    /**
     * Loads a client's past workouts, newest first, with exercises and sets but without maps. An
     * empty result is logged as an error.
     */
    protected ArrayList<TPCompletedWorkout> loadCompletedWorkouts(int clientId) {
        ArrayList<TPCompletedWorkout> workouts = new ArrayList<TPCompletedWorkout>();
        String orderColumn = columnReusableWorkoutCreateDate + " DESC";

        try {
            Cursor cursor = db.query(TableNameCompletedWorkout, null, columnReusableClientId + "=" + clientId, null, null, null, orderColumn);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    TPCompletedWorkout workout = buildCompletedWorkout(cursor, false);
                    workout.setExercises(loadLocalCompletedExercise(workout.getObjectId()));
                    workouts.add(workout);
                }

                cursor.close();

            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Cursor is null or cursor.getCount is less than 1.");
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workouts;
    }

    private ArrayList<TPCompletedExercise> loadLocalCompletedExercise(int idCompletedWorkout) {
        ArrayList<TPCompletedExercise> exercises = new ArrayList<TPCompletedExercise>();

        String querySearch = "SELECT * FROM " + ViewNameAllCompletedExercisesInfo
                + " WHERE " + columnCompletedWorkoutId + "=" + idCompletedWorkout + " ORDER BY " + columnReusableOrderNumber + " ASC";
        try {
            Cursor cursor = db.rawQuery(querySearch, null);
            while (cursor.moveToNext()) {
                // Unlike the pending and client loaders, no exercise maps are mounted here, so
                // completed exercises keep empty map lists.
                TPCompletedExercise exercise = buildCompletedExercise(cursor, false);

                exercise.setExerciseSetList(loadLocalCompletedSet(exercise.getObjectId(), idCompletedWorkout));
                exercises.add(exercise);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }

    private ArrayList<TPCompletedSet> loadLocalCompletedSet(int idCompletedExercise, int idCompletedWorkout) {
        ArrayList<TPCompletedSet> sets = new ArrayList<TPCompletedSet>();

        try {
            // Sets are filtered by both completed ids.
            Cursor cursor = db.query(TableNameCompletedSet, null, columnCompletedExerciseId + "=" + idCompletedExercise + " AND " + columnCompletedWorkoutId + "=" + idCompletedWorkout, null, null, null, null);
            while (cursor.moveToNext()) {
                TPCompletedSet set = buildCompletedSet(cursor, false);
                sets.add(set);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return sets;
    }

    /**
     * Replaces the completed workout row, then saves its exercises and sets. A missing create date
     * is stored as an empty string and logged; reading it back through buildCompletedWorkout logs
     * again and gives null.
     */
    protected void saveCompleted(TPCompletedWorkout workout) {
        ContentValues values = new ContentValues();
        values.put(columnCompletedWorkoutId, workout.getObjectId());
        values.put(columnClientWorkoutId, workout.getClientWorkoutId());
        values.put(columnReusableOwnerId, workout.getOwnerId());
        values.put(columnReusableClientId, workout.getClientId());
        values.put(columnReusableName, workout.getName());
        values.put(columnReusableWorkoutTotalDuration, workout.getTotalDuration());
        values.put(columnReusableWorkoutTotalVolume, workout.getTotalVolume());
        values.put(columnReusableWorkoutTotalSets, workout.getTotalSets());
        values.put(columnReusableOrderNumber, workout.getOrderNumber());
        values.put(columnReusableTrainerNote, workout.getTrainerNotes());
        values.put(columnReusableClientNote, workout.getClientNotes());
        values.put(columnReusableFollowUpNote, workout.getFollowUpNotes());

        String date;
        if (workout.getCreateDate() != null) {
            date = TPUtility.defaultDatabaseDateFormatter().format(workout.getCreateDate());
        } else {
            date = "";
            TPUtility.logErrorInCrashlytics("Bad app", "No create date for completed workouts");
        }

        values.put(columnReusableWorkoutCreateDate, date);

        db.replace(TableNameCompletedWorkout, null, values);

        for (TPCompletedExercise exercise : workout.getExercises()) {
            // The completed workout's own id is used as the client workout id when looking up the
            // client exercise.
            int idClientExercise = getClientExerciseIdThatMatches(workout.getObjectId(), exercise.getExerciseId());
            saveCompleted(exercise, workout.getObjectId(), idClientExercise);

            for (TPCompletedSet set : exercise.getSetList()) {
                saveCompleted(set, exercise.getObjectId(), workout.getObjectId());
            }
        }

    }

    /**
     * True when a completed workout with this id is stored.
     */
    protected boolean isCompletedWorkoutExist(int completedWorkoutId) {

        boolean result = false;
        try {
            Cursor cursor = db.query(TableNameCompletedWorkout, null, columnCompletedWorkoutId + "=" + completedWorkoutId, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return result;
    }

    protected void saveCompleted(TPCompletedSet set, int idCompletedExercise, int idCompletedWorkout) {
        ContentValues values = new ContentValues();
        values.put(columnCompletedSetId, set.getObjectId());
        values.put(columnCompletedExerciseId, idCompletedExercise);
        values.put(columnCompletedWorkoutId, idCompletedWorkout);
        values.put(columnReusableAssignedReps, set.getAssignedReps());
        values.put(columnReusableAssignedWeight, set.getAssignedWeight());
        values.put(columnReusableAssignedTime, set.getAssignedTime());
        values.put(columnReusableDetails, set.getDetails());
        values.put(columnReusableSetReps, set.getCompletedReps());
        values.put(columnReusableSetWeight, set.getCompletedWeight());
        values.put(columnReusableSetTime, set.getCompletedTime());

        // Replace keeps one row per completed set as far as the table's keys allow, so saving the
        // same result twice does not double it.
        db.replace(TableNameCompletedSet, null, values);
    }

    /**
     * Updates only the follow-up note and returns the number of rows changed.
     */
    protected int updateCompletedWorkoutFollowUpNote(int idCompletedWorkout, String note) {
        ContentValues values = new ContentValues();
        values.put(columnReusableFollowUpNote, note);

        int numRowUpdated = db.update(TableNameCompletedWorkout, values, columnCompletedWorkoutId + "=" + idCompletedWorkout, null);
        return  numRowUpdated;
    }

    private TPCompletedWorkout buildCompletedWorkout(Cursor cursor, boolean isNotSynced) {

        String followUpNote = "";
        Date endSession = null;
        Integer objectId;
        // isNotSynced selects the row shape. Pending rows take the object id from idClientWorkout
        // and have an end session; completed rows take it from idCompletedWorkout and carry a
        // follow-up note.
        if (isNotSynced) {
            objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientWorkoutId)));
            endSession = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnNotSyncedWorkoutEndSession))), false);
        }
        else {
            objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnCompletedWorkoutId)));
            followUpNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableFollowUpNote)));
        }

        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        Integer ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));
        Integer clientId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableClientId)));
        Integer totalDuration = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableWorkoutTotalDuration)));
        double totalVolume = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnReusableWorkoutTotalVolume)));
        Integer totalSets = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableWorkoutTotalSets)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));
        String trainerNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTrainerNote)));
        String clientNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableClientNote)));

        // idClientWorkout is read again as clientWorkoutId, so for pending rows it equals the
        // object id.
        Integer clientWorkoutId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnClientWorkoutId)));

        // The create date is required, so an empty value is logged.
        Date createDate = convertStringToDateWithCrashlyticsLogError(validateString(cursor.getString(cursor.getColumnIndex(columnReusableWorkoutCreateDate))), true);

        ArrayList<TPCompletedExercise> exercises = new ArrayList<TPCompletedExercise>();

        return new TPCompletedWorkout(objectId, name, orderNumber, clientWorkoutId, ownerId, clientId, totalDuration, totalSets, totalVolume, trainerNote, clientNote, followUpNote, exercises, createDate, endSession);
    }

    private TPCompletedExercise buildCompletedExercise(Cursor cursor, boolean isNotSynced) {

        Integer objectId;
        if (isNotSynced)
            objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnNotSyncedExerciseId)));
        else
            objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnCompletedExerciseId)));

        Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdExercise)));
        Integer ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        String shortName = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseShortName)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));
        boolean superset = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnReusableSuperset)));
        Integer totalSets = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableExerciseTotalSets)));
        String tempo = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTempo)));
        String clientNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableClientNote)));
        Integer restTime = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableRestTime)));
        String feedbackTest = validateString(cursor.getString(cursor.getColumnIndex(columnReusableExerciseFeedback)));
        // No stored feedback text means NOFEEDBACK. Otherwise ETPFeedback.getFeedback maps the
        // stored server value back.
        ETPFeedback feedback = ETPFeedback.NOFEEDBACK;

        if (!feedbackTest.isEmpty()) {
            feedback = ETPFeedback.getFeedback(feedbackTest);
        }

        ArrayList<TPCompletedSet> setList = new ArrayList<TPCompletedSet>();
        ArrayList<TPExerciseMap> maps = new ArrayList<TPExerciseMap>();

        return new TPCompletedExercise(objectId, exerciseId, ownerId, name, shortName, orderNumber, superset, tempo, restTime, feedback, totalSets, clientNote, maps, setList);
    }

    private TPCompletedSet buildCompletedSet(Cursor cursor, boolean isNotSynced) {

        Integer objectId;
        // Completed sets are always treated as complete; only pending sets store the flag.
        boolean isCompleted = true;
        if (isNotSynced){
            objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnNotSyncedSetId)));
            isCompleted = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnNotSyncedSetIsComplete)));
        }
        else {
            objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnCompletedSetId)));
        }

        Integer assignedReps = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableAssignedReps)));
        double assignedWeight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnReusableAssignedWeight)));
        long assignedTime = validateLong(cursor.getLong(cursor.getColumnIndex(columnReusableAssignedTime)));
        String details = validateString(cursor.getString(cursor.getColumnIndex(columnReusableDetails)));
        Integer completedReps = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableSetReps)));
        double completedWeight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnReusableSetWeight)));
        long completedTime = validateLong(cursor.getLong(cursor.getColumnIndex(columnReusableSetTime)));

        return new TPCompletedSet(objectId, assignedReps, assignedWeight, assignedTime, details, completedReps, completedWeight, completedTime, isCompleted);
    }

    private void saveCompleted(TPCompletedExercise exercise, int idCompletedWorkout, int idClientExercise) {
        ContentValues values = new ContentValues();
        values.put(columnCompletedExerciseId, exercise.getObjectId());
        values.put(columnCompletedWorkoutId, idCompletedWorkout);
        values.put(columnReusableIdExercise, exercise.getExerciseId());
        values.put(columnReusableOwnerId, exercise.getOwnerId());
        // The completed exercise also keeps the id of the matched client exercise, which may be
        // -1.
        values.put(columnClientExerciseId, idClientExercise);
        values.put(columnReusableOrderNumber, exercise.getOrderNumber());
        values.put(columnReusableTempo, exercise.getTempo());
        values.put(columnReusableRestTime, exercise.getRestTime());
        values.put(columnReusableSuperset, exercise.isSuperSet()? 1 : 0);
        values.put(columnReusableClientNote, exercise.getClientNotes());
        values.put(columnReusableExerciseTotalAssignedSets, exercise.getAssignedSets());
        values.put(columnReusableExerciseTotalSets, exercise.getCompletedSets());
        values.put(columnReusableExerciseFeedback, exercise.getFeedback().serverValue());

        db.replace(TableNameCompletedExercise, null, values);
    }

    /**
     * Sets both image fetch dates to NULL on every row of the chosen table, so every exercise
     * there reads as never fetched.
     */
    protected void clearFetchDatesFor(boolean standardExercises) {
        String table;
        if (standardExercises)
            table = TableNameExercise;
        else
            table = TableNameCustomExercise;

        ContentValues values = new ContentValues();
        values.putNull(columnReusableImageLastFetchDate);
        values.putNull(columnReusableGifImageLastFetchDate);
        db.update(table, values, null, null);
    }

    /**
     * Records an image fetch time for the exercise with this serverId, in the custom or standard
     * table and in the GIF or JPEG column. A null date is stored as an empty string and logged,
     * and buildExercise reads it back as null. Returns the number of rows updated.
     */
    protected int updateLastImageFetch(Date lastFetch, int serverId, boolean custom, boolean gif) {

        String table;
        String dateColumn;
        if (custom)
            table = TableNameCustomExercise;
        else
            table = TableNameExercise;

        if (gif)
            dateColumn = columnReusableGifImageLastFetchDate;
        else
            dateColumn = columnReusableImageLastFetchDate;


        ContentValues values = new ContentValues();
        String fetchDate;
        if (lastFetch != null)
            fetchDate = TPUtility.defaultDatabaseDateFormatter().format(lastFetch);
        else {
            fetchDate = "";
            TPUtility.logErrorInCrashlytics("Bad app", "last image fetch date is null");
        }

        values.put(dateColumn, fetchDate);

        int numRowUpdated = db.update(table, values, columnReusableServerId + "=" + serverId, null);

        return numRowUpdated;
    }

    protected boolean updateLastImageFetch(Date lastFetch, int clientId) {

        ContentValues values = new ContentValues();
        String fetchDate;
        if (lastFetch != null)
            fetchDate = TPUtility.defaultDatabaseDateFormatter().format(lastFetch);
        else {
            fetchDate = "";
            TPUtility.logErrorInCrashlytics("Bad app", "last image fetch date for client avatar is null");
        }

        values.put(columnClientAvatarLastFetch, fetchDate);

        // True only when exactly one client row changed. No match, or several matches, gives
        // false.
        return db.update(TableNameClient, values, columnReusableIdClient + "=" + clientId, null) == 1;
    }

    protected ArrayList<TPExercise> getNHFDExercises() {
        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();

        String possibleError;

        ArrayList<Integer> exerciseIdArray = new ArrayList<>();

        try {
            // Collects the distinct library exercise ids used by any template exercise. The
            // ordering here does not carry into the result, because the second query sorts by
            // orderNumber.
            String queryOnAllTemplateExercisesInfoView = "SELECT DISTINCT " + columnReusableIdExercise
                    + " FROM " + ViewNameAllTemplateExercisesInfo
                    + " ORDER BY " + columnReusableOrderNumber + ", " + columnTemplateExerciseId + " DESC";

            Cursor cursor = db.rawQuery(queryOnAllTemplateExercisesInfoView, null);
            while (cursor.moveToNext()) {
                Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdExercise)));
                exerciseIdArray.add(exerciseId);
            }

            int exerciseIdsInStringLength = exerciseIdArray.size();

            String[] exerciseIdsInString = new String[exerciseIdsInStringLength];

            for (int i=0; i<exerciseIdArray.size(); i++) {
                exerciseIdsInString[i] = String.valueOf(exerciseIdArray.get(i));
            }

            // With no template exercises the second query is skipped and the case is logged, which
            // also keeps prepareQueryArrayParams from receiving a length of 0 and throwing.
            if (exerciseIdsInStringLength > 0) {

                // Only standard exercises are searched. The ids are matched against serverId
                // through one bound placeholder each.
                String searchQuery = "SELECT * FROM " + TableNameExercise
                        + " WHERE " + columnReusableServerId + " IN ("
                        + prepareQueryArrayParams(exerciseIdsInStringLength)
                        + " ) "
                        + " ORDER BY " + columnReusableOrderNumber;

                cursor = db.rawQuery(searchQuery, exerciseIdsInString);
                while (cursor.moveToNext()) {
                    ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId))), false);
                    TPExercise exercise = buildExercise(cursor, mapList);
                    exercises.add(exercise);
                }
            }
            else {
                possibleError = ", no idExercise found in AllTemplateExercisesInfoView";

                TPUtility.logErrorInCrashlytics("Bad app", "exerciseIdsInString length is less than 0" + possibleError);
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }

    protected void deleteAllCustomExerciseData() {

        // Join tables are emptied before CustomExercise itself.
        db.delete(TableNameCustomExerciseHasKeywords, null, null);

        db.delete(TableNameCustomExerciseHasEnvironment, null, null);

        db.delete(TableNameCustomExerciseHasEquipment, null, null);

        db.delete(TableNameCustomExerciseHasSupportingMuscles, null, null);

        db.delete(TableNameCustomExerciseHasPrimaryMuscles, null, null);

        db.delete(TableNameCustomExercise, null, null);
    }

    protected TPExercise getExercise(int serverId) {
        return getExercise(serverId, false);
    }

    protected TPExercise getCustomExercise(int serverId) {
        return getExercise(serverId, true);
    }

    /**
     * Finds an exercise by serverId in the chosen table and mounts its maps from the local id. If
     * several rows match, the last one wins; null means none.
     */
    protected TPExercise getExercise(int serverId, boolean getCustom) {

        TPExercise exercise = null;
        try {
            Cursor cursor;
            if (getCustom)
                cursor = db.query(TableNameCustomExercise, null, columnReusableServerId + "=" + serverId, null, null, null, null);
            else
                cursor = db.query(TableNameExercise, null, columnReusableServerId + "=" + serverId, null, null, null, null);

            while (cursor.moveToNext()) {
                ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId))), getCustom);
                exercise = buildExercise(cursor, mapList);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercise;
    }

    /**
     * Returns the local row id of the exercise with this serverId, or -1 when there is none.
     */
    private int localExerciseIdFor(int serverId, boolean custom) {
        int localId = -1;
        String table = custom ? TableNameCustomExercise : TableNameExercise;
        // There is no try block here, so a query error goes up to the calling loader, whose catch
        // logs it and ends that loader's list early.
        Cursor cursor = db.query(table, new String[]{columnReusableId}, columnReusableServerId + "=?", new String[]{String.valueOf(serverId)}, null, null, null, "1");
        if (cursor.moveToFirst()) {
            localId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableId)));
        }
        cursor.close();
        return localId;
    }

    /**
     * Gathers an exercise's maps from the five join tables of the standard or custom family, in
     * the order environment, primary muscles, supporting muscles, equipment, keywords. Each
     * getExerciseMaps call catches its own errors, so one failing table still leaves the maps from
     * the others.
     */
    private ArrayList<TPExerciseMap> mountExerciseMapFor(int idExerciseId, boolean getCustom) {

        ArrayList<TPExerciseMap> exerciseMaps = new ArrayList<TPExerciseMap>();

        String triEnviroment, triPrimary, triSupporting, triEquipment, triKeywords;

        if (getCustom) {
            triEnviroment = TableNameCustomExerciseHasEnvironment;
            triPrimary = TableNameCustomExerciseHasPrimaryMuscles;
            triSupporting = TableNameCustomExerciseHasSupportingMuscles;
            triEquipment = TableNameCustomExerciseHasEquipment;
            triKeywords = TableNameCustomExerciseHasKeywords;
        }
        else {
            triEnviroment = TableNameExerciseHasEnvironment;
            triPrimary = TableNameExerciseHasPrimaryMuscles;
            triSupporting = TableNameExerciseHasSupportingMuscles;
            triEquipment = TableNameExerciseHasEquipment;
            triKeywords = TableNameExerciseHasKeywords;
        }

        exerciseMaps.addAll(getExerciseMaps(triEnviroment, idExerciseId, TPExerciseMap.MapType.environment));
        exerciseMaps.addAll(getExerciseMaps(triPrimary, idExerciseId, TPExerciseMap.MapType.primaryMuscle));
        exerciseMaps.addAll(getExerciseMaps(triSupporting, idExerciseId, TPExerciseMap.MapType.supportingMuscle));
        exerciseMaps.addAll(getExerciseMaps(triEquipment, idExerciseId, TPExerciseMap.MapType.medium));
        exerciseMaps.addAll(getExerciseMaps(triKeywords, idExerciseId, TPExerciseMap.MapType.keywords));

        return exerciseMaps;
    }

    protected void saveExercise(TPExercise exercise) {
        ContentValues values = new ContentValues();
        // The object id goes into serverId. The local row id returned by insert becomes
        // Exercise_id for the map rows, which is the id mountExerciseMapFor reads by.
        values.put(columnReusableServerId, exercise.getObjectId());
        values.put(columnReusableOwnerId, exercise.getOwnerId());
        values.put(columnReusableName, exercise.getName());
        values.put(columnExerciseShortName, exercise.getShortName());
        values.put(columnReusableOrderNumber, exercise.getOrderNumber());
        values.put(columnExerciseSetup, exercise.getSetup());
        values.put(columnExerciseInstructions, exercise.getInstructions());
        values.put(columnExerciseComments, exercise.getComments());
        values.put(columnExerciseImageName, exercise.getImageName());

        String table;
        if (exercise.isCustom())
            table = TableNameCustomExercise;
        else
            table = TableNameExercise;

        long rowId = db.insert(table, null, values);

        saveExercise(exercise.getExerciseMaps(), rowId, exercise.isCustom());
    }


    private void saveExercise(ArrayList<TPExerciseMap> maps, long exerciseId, boolean isCustom) {

        // Writes one join row per map, choosing the table by map type and custom flag; any other
        // map type writes nothing. Example: a supportingMuscle map with id 5 on a custom exercise
        // goes to CustomExercise_has_SupportingMuscles with Muscles_id 5.
        for (TPExerciseMap map : maps) {
            ContentValues values = new ContentValues();

            values.put(columnReusableExerciseId, exerciseId);
            values.put(columnReusableCategoryId, map.getCategory().getValue());

            String table;

            switch (map.getMapType()) {
                case medium:
                    values.put(columnEquipmentId, map.getMapId());
                    if (isCustom)
                        table = TableNameCustomExerciseHasEquipment;
                    else
                        table = TableNameExerciseHasEquipment;

                    db.insert(table, null, values);
                    break;
                case environment:
                    values.put(columnEnvironmentId, map.getMapId());
                    if (isCustom)
                        table = TableNameCustomExerciseHasEnvironment;
                    else
                        table = TableNameExerciseHasEnvironment;

                    db.insert(table, null, values);
                    break;
                case primaryMuscle:
                    values.put(columnMuscleId, map.getMapId());
                    if (isCustom)
                        table = TableNameCustomExerciseHasPrimaryMuscles;
                    else
                        table = TableNameExerciseHasPrimaryMuscles;

                    db.insert(table, null, values);
                    break;
                case supportingMuscle:
                    values.put(columnMuscleId, map.getMapId());
                    if (isCustom)
                        table = TableNameCustomExerciseHasSupportingMuscles;
                    else
                        table = TableNameExerciseHasSupportingMuscles;

                    db.insert(table, null, values);
                    break;
                case keywords:
                    values.put(columnKeywordsId, map.getMapId());
                    if (isCustom)
                        table = TableNameCustomExerciseHasKeywords;
                    else
                        table = TableNameExerciseHasKeywords;

                    db.insert(table, null, values);
                    break;
            }
        }
    }

    protected boolean customExerciseExist(int exerciseId) {
        boolean result = false;
        try {
           // Checks CustomExercise by serverId.
           Cursor cursor = db.query(TableNameCustomExercise, null, columnReusableServerId + "=" + exerciseId, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return result;
    }

    protected int getLastExerciseServerId() {
        int lastExerciseId = -1;
        try {
            String[] columnToSelect = {columnReusableServerId};
            // Reads serverId from the last row of an unordered query on Exercise. If the table is
            // empty the result stays -1.
            Cursor cursor = db.query(TableNameExercise, columnToSelect, null, null, null, null, null, null);
            if (cursor.moveToLast()) {
                lastExerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableServerId)));
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return lastExerciseId;
    }

    protected String getWorkoutDescriptionBy(TPWorkoutTag.TagCategory category) {
        String workoutDescription = "";

        try {
            String[] columnToSelect = {columnReusableDescription};
            // Returns the description of a tag category, or an empty string when none is stored.
            // If several rows match, the last one wins.
            Cursor cursor = db.query(TableNameLibraryTagCategory, columnToSelect, columnReusableIdLibraryTagCategory + "=" + category.getValue(), null, null, null, null);
            while (cursor.moveToNext()) {
                workoutDescription = validateString(cursor.getString(cursor.getColumnIndex(columnReusableDescription)));
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workoutDescription;
    }



    protected ArrayList<TPWorkoutTag> getWorkoutTagsBy(TPWorkoutTag.TagCategory category) {
    // Without an exclusion list, every tag of the category is returned.
    return getWorkoutTagsBy(category, null);
    }

    protected ArrayList<TPWorkoutTag> getWorkoutTagsBy(TPWorkoutTag.TagCategory category, int[]toExcludeIdList) {
        String orderBy = columnReusableOrderNumber;

        String notInClause = null;

        Cursor cursor;

        // With an exclusion list, the ids are bound into a NOT IN clause and the category value is
        // placed into the text. Example: exclusions {4, 7} give idLibraryTagCategory=c AND
        // idLibraryTag NOT IN (?,?) with the arguments "4" and "7". An empty array makes
        // prepareQueryArrayParams throw, and there is no catch here.
        if (toExcludeIdList != null) {
            notInClause = " NOT IN (" + prepareQueryArrayParams(toExcludeIdList.length) + ")";

            String[] toExcludeIdListInString = new String[toExcludeIdList.length];


            for (int i=0; i<toExcludeIdList.length; i++) {
                toExcludeIdListInString[i] = String.valueOf(toExcludeIdList[i]);
            }

            String selection = columnReusableIdLibraryTagCategory + "=" + category.getValue() + " AND " + columnReusableIdLibraryTag + notInClause;

            cursor = db.query(TableNameLibraryTag, null, selection, toExcludeIdListInString, null, null, orderBy);
        }
        else {
            String selection = columnReusableIdLibraryTagCategory + "=" + category.getValue();

            cursor = db.query(TableNameLibraryTag, null, selection, null, null, null, orderBy);
        }

        ArrayList<TPWorkoutTag> tags = new ArrayList<>();

        // An empty result is logged as an error and gives an empty list.
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                tags.add(buildWorkoutTag(cursor));
            }

            cursor.close();
        }
        else {
            TPUtility.logErrorInCrashlytics("Bad app", "Cursor is null or cursor.getCount is less than 1.");
        }

        return tags;
    }

    protected ArrayList<TPWorkoutTag> getWorkoutTagsById(int id) {
        // Returns the tag rows stored under this id, logging when there are none.
        Cursor cursor = db.query(TableNameLibraryTag, null, columnReusableIdLibraryTag + "=" + id, null, null, null, null);

        ArrayList<TPWorkoutTag> tags = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                tags.add(buildWorkoutTag(cursor));
            }
            cursor.close();

        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Cursor is null or cursor.getCount is less than 1.");
        }

        return tags;
    }

    private TPWorkoutTag buildWorkoutTag(Cursor cursor) {
        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdLibraryTag)));
        Integer categoryId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdLibraryTagCategory)));
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        String description = validateString(cursor.getString(cursor.getColumnIndex(columnReusableDescription)));
        Integer ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));

        // An unknown category id becomes none rather than null.
        TPWorkoutTag.TagCategory category = TPWorkoutTag.TagCategory.fromInt(categoryId);
        if (category == null)
            category = TPWorkoutTag.TagCategory.none;

        return new TPWorkoutTag(objectId, category, name, description, ownerId, orderNumber);
    }



    protected TPWorkout getWorkout(int workoutId) {

        TPWorkout workout = null;

        try {
            String limit = String.valueOf(1);

            // Matches the local idWorkout, unlike getWorkoutBy, which matches serverId.
            String selection = columnReusableIdWorkout + "=" + workoutId;

            Cursor cursor = db.query(TableNameWorkout, null, selection, null, null, null, null, limit);
            while (cursor.moveToNext()) {
                workout = buildTemplateWorkout(cursor);
                workout.setExercises(loadLocalTemplateExercises(workout.getObjectId()));
                workout.setWorkoutTags(loadLocalWorkoutTags(workout.getObjectId()));
            }

            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workout;
    }

    /**
     * Replaces the workout row, then its tag links, then its template exercises and sets. The tag
     * saver and the exercise saver each catch their own errors, so a failure in one still lets the
     * other run.
     */
    protected void saveWorkout(TPWorkout workout) {

        try {

            ContentValues values = new ContentValues();
            values.put(columnReusableIdWorkout, workout.getObjectId());
            values.put(columnReusableServerId, workout.getServerId());
            values.put(columnReusableName, workout.getName());
            values.put(columnReusableOrderNumber, workout.getOrderNumber());
            values.put(columnReusableOwnerId, workout.getOwnerId());
            values.put(columnReusableTrainerNote, workout.getTrainerNotes());

            db.replace(TableNameWorkout, null, values);

            saveWorkoutTags(workout);

            saveTemplateExercises(workout);

        } catch (Exception e){
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    protected void saveTemplateExercises(TPWorkout workout) {

        try {

            // Each template exercise is replaced and its sets are saved right after it, under the
            // workout's object id.
            for (TPTemplateExercise exercise: workout.getExercises()) {
                ContentValues values = new ContentValues();
                values.put(columnTemplateExerciseId, exercise.getObjectId());
                values.put(columnReusableIdWorkout, workout.getObjectId());
                values.put(columnReusableIdExercise, exercise.getExerciseId());
                values.put(columnReusableOwnerId, exercise.getOwnerId());
                values.put(columnReusableOrderNumber, exercise.getOrderNumber());
                values.put(columnReusableTempo, exercise.getTempo());
                values.put(columnReusableRestTime, exercise.getRestTime());
                values.put(columnReusableSuperset, exercise.isSuperSet() ? 1 : 0);
                values.put(columnReusableTrainerNote, exercise.getTrainerNotes());
                values.put(columnReusableTotalAssignedSets, exercise.getTotalAssignedSets());
                values.put(columnClientExerciseTotalAssignedWeight, exercise.getTotalAssignedWeight());

                db.replace(TableNameTemplateExercise,null, values);

                saveTemplateSets(exercise, workout.getObjectId());
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    protected void saveTemplateSets(TPTemplateExercise exercise, int workoutId) {

        try {

            // Set rows keep both the template exercise id and the workout id, the pair
            // loadLocalTemplateSet filters on.
            for (TPTemplateSet set : exercise.getSetList()) {
                ContentValues values = new ContentValues();
                values.put(columnTemplateSetId, set.getObjectId());
                values.put(columnTemplateExerciseId, exercise.getObjectId());
                values.put(columnReusableIdWorkout, workoutId);
                values.put(columnReusableAssignedReps, set.getAssignedReps());
                values.put(columnReusableAssignedWeight, set.getAssignedWeight());
                values.put(columnReusableAssignedTime, set.getAssignedTime());
                values.put(columnReusableDetails, set.getDetails());

                db.replace(TableNameTemplateSet, null, values);
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    private void saveWorkoutTags(TPWorkout workout) {
        try {

            for (TPWorkoutTag tag : workout.getWorkoutTags()) {
                ContentValues values = new ContentValues();
                values.put(columnReusableIdWorkout, workout.getObjectId());
                values.put(columnReusableIdLibraryTag, tag.getTagId());
                // A tag without a category is logged and linked under none, so the link row still
                // gets a category value.
                if (tag.getCategory() != null) {
                    values.put(columnReusableIdLibraryTagCategory, tag.getCategory().getValue());
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", "Category is null for Workout Tag Id:" + tag.getTagId());
                    values.put(columnReusableIdLibraryTagCategory, TPWorkoutTag.TagCategory.none.getValue());
                }

                db.replace(TableNameWorkoutHasLibraryTag, null, values);
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    /**
     * Inserts new lookup entries by map type. No id column is written. Keywords go to the keyword
     * column; supportingMuscle and any other type write nothing.
     */
    protected void saveLocalNewMaps(ArrayList<TPExerciseMap> newMaps){

        for (TPExerciseMap map : newMaps) {

            switch (map.getMapType()){

                case keywords:
                    ContentValues values = new ContentValues();
                    values.put(columnKeyword, map.getName());
                    values.put(columnReusableCategoryId, map.getCategory().getValue());
                    db.insert(TableNameKeywords, null, values);
                    break;
                case medium:
                    saveIntoMapTypeTable(map, TableNameEquipment);
                    break;
                case primaryMuscle:
                    saveIntoMapTypeTable(map, TableNameMuscles);
                    break;
                case environment:
                    saveIntoMapTypeTable(map, TableNameEnvironment);
                    break;
            }
        }
    }

    private void saveIntoMapTypeTable(TPExerciseMap map, String tableName) {

        ContentValues values = new ContentValues();
        values.put(columnReusableName, map.getName());
        values.put(columnReusableCategoryId, map.getCategory().getValue());
        db.insert(tableName, null, values);
    }

    /**
     * Loads all template workouts, highest orderNumber first, each with its exercises, sets, maps
     * and tags.
     */
    protected ArrayList<TPWorkout> loadWorkouts() {

        ArrayList<TPWorkout> workouts = new ArrayList<TPWorkout>();

        try {
            String orderColumn = columnReusableOrderNumber + " DESC";
            Cursor cursor = db.query(TableNameWorkout, null, null, null, null, null, orderColumn);

            while (cursor.moveToNext()) {
                TPWorkout workout = buildTemplateWorkout(cursor);
                workout.setExercises(loadLocalTemplateExercises(workout.getObjectId()));
                workout.setWorkoutTags(loadLocalWorkoutTags(workout.getObjectId()));
                workouts.add(workout);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workouts;

    }

    /**
     * Matches on serverId, and loads exercises and tags by the matched row's idWorkout. With no
     * match it returns null and logs an error.
     */
    protected TPWorkout getWorkoutBy(int serverId) {
        try {
            Cursor cursor = db.query(TableNameWorkout, null, columnReusableServerId + "=" + serverId, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                TPWorkout workout = null;

                // If several rows share one serverId, each is built and the last one is returned.
                while (cursor.moveToNext()) {
                    workout = buildTemplateWorkout(cursor);
                    workout.setExercises(loadLocalTemplateExercises(workout.getObjectId()));
                    workout.setWorkoutTags(loadLocalWorkoutTags(workout.getObjectId()));
                }

                cursor.close();
                return workout;

            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Cursor is null or cursor.getCount is less than 1.");
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
        return null;
    }

    private ArrayList<TPTemplateExercise> loadLocalTemplateExercises(int idTemplateWorkout) {
        ArrayList<TPTemplateExercise> exercises = new ArrayList<TPTemplateExercise>();

        // There is no ORDER BY, so exercises come in the view's row order. Sets are filtered by
        // both the exercise id and the workout id.
        String querySearch = "SELECT * FROM " + ViewNameAllTemplateExercisesInfo
                + " WHERE " + columnReusableIdWorkout + "=" + idTemplateWorkout;
        try {
            Cursor cursor = db.rawQuery(querySearch, null);
            exercises = new ArrayList<TPTemplateExercise>();
            while (cursor.moveToNext()) {
                TPTemplateExercise exercise = buildTemplateExercise(cursor);
                ArrayList<TPExerciseMap> mapList = mountExerciseMapFor(localExerciseIdFor(exercise.getExerciseId(), exercise.isCustom()), exercise.isCustom());
                exercise.setMaps(mapList);

                exercise.setSetList(loadLocalTemplateSet(exercise.getObjectId(), idTemplateWorkout));
                exercises.add(exercise);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return exercises;
    }

    private ArrayList<TPTemplateSet> loadLocalTemplateSet(int idTemplateExercise, int idTemplateWorkout) {
        ArrayList<TPTemplateSet> sets = new ArrayList<TPTemplateSet>();

        try {
            Cursor cursor = db.query(TableNameTemplateSet, null, columnTemplateExerciseId + "=" + idTemplateExercise + " AND " + columnReusableIdWorkout + "=" + idTemplateWorkout, null, null, null, null);

            while (cursor.moveToNext()) {
                TPTemplateSet set = buildTemplateSet(cursor);
                sets.add(set);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return sets;
    }

    private TPTemplateSet buildTemplateSet(Cursor cursor) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnTemplateSetId)));
        Integer assignedReps = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableAssignedReps)));
        double assignedWeight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnReusableAssignedWeight)));
        long assignedTime = validateLong(cursor.getLong(cursor.getColumnIndex(columnReusableAssignedTime)));
        String details = validateString(cursor.getString(cursor.getColumnIndex(columnReusableDetails)));

        return new TPTemplateSet(objectId, assignedReps, assignedWeight, assignedTime, details);
    }

    protected void cleanAllTemplateWorkouts() {
        // Deletes sets, then exercises, then workouts.
        db.delete(TableNameTemplateSet, null, null);
        db.delete(TableNameTemplateExercise, null, null);
        db.delete(TableNameWorkout, null, null);
    }

    private TPWorkout buildTemplateWorkout(Cursor cursor) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdWorkout)));
        Integer serverId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableServerId)));
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));
        Integer ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));
        String trainerNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTrainerNote)));

        ArrayList<TPTemplateExercise> exercises = new ArrayList<TPTemplateExercise>();
        ArrayList<TPWorkoutTag> workoutTags = new ArrayList<TPWorkoutTag>();

        // Exercises and tags start empty and are filled by the loaders. The empty string fills a
        // constructor argument for which the row has no column.
        return new TPWorkout(objectId, serverId, name, orderNumber, ownerId, trainerNote, "", exercises, workoutTags);
    }

    private TPTemplateExercise buildTemplateExercise(Cursor cursor) {

        Integer objectId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnTemplateExerciseId)));
        Integer exerciseId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableIdExercise)));
        Integer ownerId = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOwnerId)));
        Integer orderNumber = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableOrderNumber)));
        String tempo = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTempo)));
        Boolean superset = validateBoolean(cursor.getInt(cursor.getColumnIndex(columnReusableSuperset)));
        String trainerNote = validateString(cursor.getString(cursor.getColumnIndex(columnReusableTrainerNote)));
        Integer restTime = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableRestTime)));
        Integer totalAssignedSets = validateInteger(cursor.getInt(cursor.getColumnIndex(columnReusableTotalAssignedSets)));
        double totalAssignedWeight = validateDouble(cursor.getDouble(cursor.getColumnIndex(columnClientExerciseTotalAssignedWeight)));
        String name = validateString(cursor.getString(cursor.getColumnIndex(columnReusableName)));
        String shortName = validateString(cursor.getString(cursor.getColumnIndex(columnExerciseShortName)));

        ArrayList<TPTemplateSet> setList = new ArrayList<TPTemplateSet>();
        ArrayList<TPExerciseMap> maps = new ArrayList<TPExerciseMap>();

        // name and shortName come from the view. Maps and sets start empty and are filled by the
        // loader.
        return new TPTemplateExercise(objectId, exerciseId, ownerId, name, shortName, orderNumber,totalAssignedSets, totalAssignedWeight, tempo, restTime, superset, trainerNote, maps, setList);
    }

    private ArrayList<TPWorkoutTag> loadLocalWorkoutTags(int workoutId) {
        ArrayList<TPWorkoutTag> tags = new ArrayList<TPWorkoutTag>();

        try {
            // The inner join keeps only the tags linked to this workout. buildWorkoutTag reads
            // idLibraryTag, which has the same value on both sides of the join.
            String query = "SELECT * FROM " + TableNameLibraryTag
                    + " INNER JOIN " + TableNameWorkoutHasLibraryTag
                    + " ON " + TableNameLibraryTag +"." + columnReusableIdLibraryTag + " = " + TableNameWorkoutHasLibraryTag + "." + columnReusableIdLibraryTag
                    + " WHERE " + columnReusableIdWorkout + " = " + workoutId;

            Cursor cursor = db.rawQuery(query,null);

            while (cursor.moveToNext()) {
                TPWorkoutTag tag = buildWorkoutTag(cursor);
                tags.add(tag);
            }
            cursor.close();

        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return tags;
    }

    /**
     * Returns the most recent completed result for one client workout of a client, by createDate.
     * Returns null, after logging, when there is none.
     */
    protected TPCompletedWorkout loadPreviousCompletedWorkout(int clientId, int idClientWorkout) {

        TPCompletedWorkout workout = null;
        String orderColumn = columnReusableWorkoutCreateDate + " DESC";
        String limit = String.valueOf(1);

        try {
            String selection = columnReusableClientId + "=" + clientId + " AND " + columnClientWorkoutId + "=" + idClientWorkout ;

            Cursor cursor = db.query(TableNameCompletedWorkout, null, selection, null, null, null, orderColumn, limit);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    workout = buildCompletedWorkout(cursor, false);
                    workout.setExercises(loadLocalCompletedExercise(workout.getObjectId()));
                }
                cursor.close();

            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Cursor is null or cursor.getCount is less than 1.");
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        return workout;
    }

}
