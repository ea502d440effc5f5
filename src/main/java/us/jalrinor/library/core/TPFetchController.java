/*
 * Serves as one shared gateway between the app's screens and four back ends: the local exercise
 * database, the image folders on disk, the preferences store, and the server reached through
 * TPConnection. Callers get the instance from shared() and must run setUpTPFetchController first,
 * because almost every method uses the fields it sets. Local reads go straight to
 * TPExerciseDatabase, and filter and tag lists are kept in in-memory lists that fill on first
 * request. Each network method builds a request with TPConnection and adds it to one Volley queue.
 * Its listener turns a JSON reply into model objects, often saving them, or turns a TPErrors,
 * VolleyError or other error object into a TPErrors value for the callback. Cardio set times
 * arrive in minutes and are multiplied by 60 before saving; outgoing workouts are divided by 60
 * again before upload.
 */
package us.jalrinor.library.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.core.fetch.delegate.IGifFetch;
import us.jalrinor.library.core.fetch.delegate.ITPConnectionFetchGifImage;
import us.jalrinor.library.core.fetch.delegate.ITPConnectionPostFavourite;
import us.jalrinor.library.model.ETPFeedback;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPAbstractSet;
import us.jalrinor.library.model.TPAppTraining;
import us.jalrinor.library.model.TPAssessmentProtocol;
import us.jalrinor.library.model.TPAssessmentTemplate;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPClientExercise;
import us.jalrinor.library.model.TPClientProgram;
import us.jalrinor.library.model.TPClientSet;
import us.jalrinor.library.model.TPClientWorkout;
import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.model.TPCompletedExercise;
import us.jalrinor.library.model.TPCompletedSet;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.model.TPProtocolGroup;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPTrainer;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.model.TPWorkoutTag.TagCategory;
import us.jalrinor.library.utility.TPCrashlytics;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPEnums.TPErrors;
import us.jalrinor.library.utility.TPEnums.TPExerciseControllerErrors;
import us.jalrinor.library.utility.TPEnums.TPExerciseErrors;
import us.jalrinor.library.utility.TPUtility;

/**
 * Manages exercise, workout and image caching for the app.
 *
 * Coordinates between the database and the server; fetching new programs or results from the
 * server and parsing them; reading workouts and programs from the database, including updating
 * the database when new data is fetched
 *
 * Turns each endpoint's raw JSON reply or error into model objects or a TPErrors value. Every
 * method calls its callback exactly once with either data or an error, and the other argument is
 * null.
 *
 * Wraps each server call in a Volley request and reports back through
 * ITPFetchController.onComplete with either a payload or a TPEnums.TPErrors value, never both.
 *
 * @hide
 */
class TPFetchController  {

    /**
     * Tag passed to the crash log by the database wrapper methods; many other methods pass the
     * same text as a literal string instead, so changing this constant does not change those
     * entries.
     */
    private static final String ERROR_TAG = "TPFetchController Class";

	// Singleton instance of TPFetchController
	private static TPFetchController instance;
	/**
	 * Stays null until setUpTPFetchController runs. Before then, hasInternetConnection throws
	 * inside its own try block and reports the device as offline, and getContext returns null.
	 */
	private Context context;
	/**
	 * Backs the screen name, user info and the first-run, terms and notification flags below. A
	 * new controller object is created on every setup call, so state is kept only in whatever that
	 * controller stores.
	 */
	private TPSharedPreferencesController tpSharedPreferencesController;
	/**
	 * Builds every server request in this class. setUser passes the login token to it, and
	 * fetchGifMedia is called on it directly instead of going through the Volley queue.
	 */
	private TPConnection connection;
	/**
	 * Single Volley queue for all JSON and image requests except the GIF download.
	 * Volley.newRequestQueue returns a queue that is already started, so adding a request is
	 * enough to send it. emptyImageCache also clears this queue's response cache.
	 */
	private RequestQueue requestQueue;

	/**
	 * Package-visible, so classes in the same package can reach the database without these
	 * wrappers. Only getExercises checks it for null; every other method assumes setup has already
	 * assigned it.
	 */
	TPExerciseDatabase exerciseDatabase;

    /**
     * Five folders under the app's internal files directory, one for each image kind: stock
     * exercise stills, stock GIFs, custom exercise stills, custom GIFs, and person avatars. The
     * GIF folder is chosen per download from exercise.isCustom() and the retry flag.
     */
    private File mediaJpegStorageDir;
    private File mediaGifStorageDir;
    private File customJpegStorageDir;
    private File customGifStorageDir;
    /**
     * Holds client avatars and trainer photos alike, each saved as <numeric id>.jpg, so a client
     * id and a trainer id with the same number map to the same file name here.
     */
    private File clientAvatarStorageDir;
	/**
	 * Starts as an empty string and changes only through setUser. isTokenEmpty,
	 * checkLatestExerciseAddition and sendWorkoutFollowUpNotes compare it with the empty string
	 * before they do anything else.
	 */
	private String userToken = "";
    /**
     * Measured in seconds against the time elapsed since the stored workout fetch in
     * listExerGuideWorkouts. 21600 = 6 × 3600, so a fetch stored 5 hours earlier is served from
     * the database and one stored 7 hours earlier triggers a server fetch.
     */
    private int kFETCH_NEW_WORKOUTS_WAIT_TIME = 21600; // 6 hours

    // constants for fetches
    private final String kLAST_WORKOUT_FETCH = "lastWorkoutFetch";

    // in-memory caches of filter options
    private ArrayList<TPExerciseMap> cacheExerciseMapMedium = new ArrayList<>();
    /**
     * Each filter cache starts as an empty list and is replaced by the database result on first
     * use. Because emptiness is the only "not loaded" signal, a query that returns an empty list
     * is not remembered, and the next call queries the database again.
     */
    private ArrayList<TPExerciseMap> cacheExerciseMapEnvironment = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseMapMuscles = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseMapKeywords = new ArrayList<>();

    /**
     * Focus, force, root-name and FMS options follow the same lazy fill, each with its own clear
     * method further down.
     */
    private ArrayList<TPExerciseMap> cacheExerciseFocus = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseForce = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseRootName = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseFMS = new ArrayList<>();

    /**
     * Filled for whichever partner company is passed on the first non-empty load. Later calls with
     * another company still receive that first list until clearFreeTagFilterOptions empties it,
     * because the cache does not record the company.
     */
    private ArrayList<TPExerciseMap> cacheExerciseFreeTag = new ArrayList<>();

    /**
     * Workout tag lists, one per tag use, filled lazily by the get…Filters methods below. No
     * method here clears them, so they keep their first non-empty load for the life of the
     * singleton.
     */
    private ArrayList<TPWorkoutTag> fitnessLevelTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> facilitiesTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutTimeTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutEquipmentTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutTypeTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutFreeTagList = new ArrayList<>();

	/**
	 * Protected rather than private, so code in this package or a subclass can still create a
	 * separate instance. shared() is the normal way in, and this constructor leaves every field at
	 * its default.
	 */
	protected TPFetchController() {}

	// Returns the shared instance of TPFetchController
	protected static TPFetchController shared() {
		// The first call creates the object and later calls return the same one. A fresh instance
		// has no context, database, connection or folders until setUpTPFetchController is called
		// on it.
		if (instance == null) {
			instance = new TPFetchController();
		}

		return instance;
	}

    /**
     * Returns the context given to setup. fetchClientProfile reaches it through shared() to get a
     * LocalBroadcastManager for the avatar broadcast.
     */
    protected Context getContext() {
        return context;
    }

	// Setup TPFetchController
	protected boolean setUpTPFetchController(Context context) {
		// Context and preferences are assigned before the try, so they remain set even when a
		// later step throws IOException and the method returns false.
		this.context = context;

		this.tpSharedPreferencesController = new TPSharedPreferencesController(context);

        try {
            // A repeated setup call replaces the database, connection and Volley queue with new
            // objects. userToken keeps its value, but setUser is not called on the new connection,
            // so the token has to be set again after a second setup.
            this.exerciseDatabase = new TPExerciseDatabase(context);
            this.connection = new TPConnection();
            this.requestQueue = Volley.newRequestQueue(context);

            // Paths are built by joining getFilesDir() with a relative name, e.g.
            // <files>/mobile_jpgs/. java.io.File drops the trailing slash when it normalizes the
            // path, so getPath() later returns it without one.
            this.mediaJpegStorageDir = new File(context.getFilesDir() + "/mobile_jpgs/");
            this.mediaGifStorageDir = new File(context.getFilesDir() + "/mobile_gifs/");
            this.customJpegStorageDir = new File(context.getFilesDir() + "/custom_jpgs/");
            this.customGifStorageDir = new File(context.getFilesDir() + "/custom_gifs/");
            this.clientAvatarStorageDir = new File(context.getFilesDir() + "/clients/");

            // checkDirectory creates any missing folder but only logs a failed mkdirs, so setup
            // can return true while a folder is absent. The IOException catch below can only be
            // reached through the TPExerciseDatabase or TPConnection constructors, since none of
            // the other calls in this block declare that exception.
            this.checkDirectory(this.mediaJpegStorageDir);
            this.checkDirectory(this.mediaGifStorageDir);
            this.checkDirectory(this.customJpegStorageDir);
            this.checkDirectory(this.customGifStorageDir);
            this.checkDirectory(this.clientAvatarStorageDir);

            return true;
        } catch (IOException iose) {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(iose);

            return false;
        }
	}

	/**
	 * Returns true when the active network is connected or still connecting, so a network that is
	 * coming up already counts as online. No active network gives false.
	 */
	protected boolean hasInternetConnection() {
		try {
			// Before setup the context is null, and the resulting NullPointerException is caught
			// below and treated as offline, like any other failure of the system service lookup.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			
			return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		} catch (Exception e) {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(e);

            return false;
        }
	}

    /**
     * Deletes the files directly inside each of the five image folders but keeps the folders
     * themselves. It then clears the Volley response cache, so cached replies are gone along with
     * the images on disk.
     */
    protected void emptyImageCache() {
        this.emptyDirectory(this.mediaJpegStorageDir);
        this.emptyDirectory(this.mediaGifStorageDir);
        this.emptyDirectory(this.customJpegStorageDir);
        this.emptyDirectory(this.customGifStorageDir);
        this.emptyDirectory(this.clientAvatarStorageDir);

        // also clear the Volley request cache
        this.requestQueue.getCache().clear();
    }

    /**
     * Sums file sizes recursively. A path that is not a directory contributes its own length,
     * which java.io.File reports as 0 for a missing path, so a missing folder counts as zero
     * bytes.
     */
    private long getCacheFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            // listFiles returns null for an unreadable folder or on an I/O error; checking it
            // first keeps the loop from iterating a null array.
            if (dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    if (file.isFile()) {
                        size += file.length();
                    } else {
                        size += getCacheFolderSize(file);
                    }
                }
            }
        } else {
            size = dir.length();
        }

        return size;
    }

    private String readableFolderSize(long size) {
        // Zero and negative sizes return the fixed text before the logarithm, which would be
        // undefined for them.
        if (size <= 0) return "Zero KB";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the unit from the base-1024 logarithm. For 1,536,000 bytes, log10 gives 6.186 /
        // 3.010 = 2.05, so digitGroups = 2 and the value is 1,536,000 / 1,048,576 = 1.46, which
        // the #,##0.# pattern prints as 1.5 MB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        DecimalFormat numberFormat = new DecimalFormat("#,##0.#");
        return numberFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Counts only the stock exercise JPEG and GIF folders. Custom exercise images and avatars are
     * left out of the reported total, although emptyImageCache deletes them too.
     */
    protected String getTotalCacheFileSize() {
        return readableFolderSize(getCacheFolderSize(this.mediaJpegStorageDir) + getCacheFolderSize(this.mediaGifStorageDir));
    }

    /**
     * Returns the cached list object itself rather than a copy, so changes a caller makes to it
     * also show up for later callers until one of the clear methods runs.
     */
    protected ArrayList<TPExerciseMap> getEquipmentFilterOptions() {
        if (this.cacheExerciseMapMedium.size() == 0) {
            this.cacheExerciseMapMedium = this.exerciseDatabase.getEquipmentFilters();
        }

        return this.cacheExerciseMapMedium;
    }

    /**
     * Same lazy fill as equipment. A non-empty database result is kept until
     * clearForceFilterOptions runs; an empty one makes every call go back to the database.
     */
    protected ArrayList<TPExerciseMap> getForceFilterOptions() {
        if (this.cacheExerciseForce.size() == 0) {
            this.cacheExerciseForce = this.exerciseDatabase.getForceFilters();
        }

        return this.cacheExerciseForce;
    }

    protected ArrayList<TPExerciseMap> getFocusFilterOptions() {
        if (this.cacheExerciseFocus.size() == 0) {
            this.cacheExerciseFocus = this.exerciseDatabase.getFocusFilters();
        }

        return this.cacheExerciseFocus;
    }

    protected ArrayList<TPExerciseMap> getRootNameFilterOptions() {
        if (this.cacheExerciseRootName.size() == 0) {
            this.cacheExerciseRootName = this.exerciseDatabase.getRootNameFilters();
        }

        return this.cacheExerciseRootName;
    }

    protected ArrayList<TPExerciseMap> getMusclesFilterOptions() {
        if (this.cacheExerciseMapMuscles.size() == 0) {
            this.cacheExerciseMapMuscles = this.exerciseDatabase.getMusclesFilters();
        }

        return this.cacheExerciseMapMuscles;
    }

    protected ArrayList<TPExerciseMap> getEnvironmentFilterOptions() {
        if (this.cacheExerciseMapEnvironment.size() == 0) {
            this.cacheExerciseMapEnvironment = this.exerciseDatabase.getEnvironmentFilters();
        }

        return this.cacheExerciseMapEnvironment;
    }

    /**
     * Keywords use the same lazy cache. clearKeywordsFilterOptions empties this very list, so the
     * next call reloads from the database.
     */
    protected ArrayList<TPExerciseMap> getKeywords() {
        if (this.cacheExerciseMapKeywords.size() == 0) {
            this.cacheExerciseMapKeywords = this.exerciseDatabase.getKeywordsFilters();
        }

        return this.cacheExerciseMapKeywords;
    }

    protected ArrayList<TPExerciseMap> getFMSFilterOptions() {
        if (this.cacheExerciseFMS.size() == 0) {
            this.cacheExerciseFMS = this.exerciseDatabase.getFMSFilters();
        }

        return this.cacheExerciseFMS;
    }

    /**
     * The company argument only matters on a call that actually loads the list. Once the cache is
     * filled, the argument is ignored.
     */
    protected ArrayList<TPExerciseMap> getFreeTagFilterOption(TPEnums.PartnerCompany partnerCompany) {
        if (this.cacheExerciseFreeTag.size() == 0) {
            this.cacheExerciseFreeTag = this.exerciseDatabase.getFreeTagFilter(partnerCompany);
        }

        return this.cacheExerciseFreeTag;
    }

    /**
     * Clears the list in place, so any reference a caller got earlier from
     * getEquipmentFilterOptions becomes empty as well. The next get call assigns a newly loaded
     * list to the field, and the old reference stays empty.
     */
    protected void clearEquipmentFilterOptions() {
        this.cacheExerciseMapMedium.clear();
    }

    protected void clearForceFilterOptions() {
        this.cacheExerciseForce.clear();
    }

    protected void clearFocusFilterOptions() {
        this.cacheExerciseFocus.clear();
    }

    protected void clearRootNameFilterOptions() {
        this.cacheExerciseRootName.clear();
    }

    protected void clearMusclesFilterOptions() {
        this.cacheExerciseMapMuscles.clear();
    }

    protected void clearEnvironmentFilterOptions() {
        this.cacheExerciseMapEnvironment.clear();
    }

    protected void clearKeywordsFilterOptions() {
        this.cacheExerciseMapKeywords.clear();
    }

    protected void clearFMSFilterOptions() {
        this.cacheExerciseFMS.clear();
    }

    /**
     * Needed before asking free tags for another partner company, because the cache itself does
     * not remember which company filled it.
     */
    protected void clearFreeTagFilterOptions() {
        this.cacheExerciseFreeTag.clear();
    }

    // *********** Tags Methods ***********
    protected String getWorkoutDescriptionBy(TagCategory tagCategory) {
        return this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);
    }

    /**
     * The tag list is cached after the first non-empty load, but the description is queried again
     * on each call. The Pair returns both, tags first and description second.
     */
    protected Pair<ArrayList<TPWorkoutTag>, String> getFitnessLevelFilters() {
        TagCategory tagCategory = TagCategory.fitnessLevel;

        if (this.fitnessLevelTagList.size() == 0) {
            this.fitnessLevelTagList = this.exerciseDatabase.getWorkoutTagsBy(tagCategory);
        }

        String description = this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);

        return new Pair<>(this.fitnessLevelTagList, description);
    }


    protected Pair<ArrayList<TPWorkoutTag>, String> getFacilitiesFilters() {
        TagCategory tagCategory = TagCategory.facility;

        if (this.facilitiesTagList.size() == 0) {
            this.facilitiesTagList = this.exerciseDatabase.getWorkoutTagsBy(tagCategory);
        }

        String description = this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);

        return new Pair<>(this.facilitiesTagList, description);
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutTimeFilters() {
        TagCategory tagCategory = TagCategory.workoutTime;

        if (this.workoutTimeTagList.size() == 0) {
            this.workoutTimeTagList = this.exerciseDatabase.getWorkoutTagsBy(tagCategory);
        }

        String description = this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);

        return new Pair<>(this.workoutTimeTagList, description);
    }

    /**
     * Both branches query the facility category. With isRequestWorkout true, the full list is read
     * fresh on each call and nothing is cached. Otherwise the overload that takes an id array is
     * called once with 17 and 18, and its result is cached in workoutEquipmentTagList, separate
     * from facilitiesTagList.
     */
    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutEquipmentFilters(boolean isRequestWorkout) {
        TagCategory tagCategory = TagCategory.facility;
        String description = this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);

        if (isRequestWorkout) {
            // Returns a list that is not stored, so callers requesting a workout always see the
            // current database contents.
            ArrayList<TPWorkoutTag> list = this.exerciseDatabase.getWorkoutTagsBy(tagCategory);
            return new Pair<>(list, description);
        } else {
            if (this.workoutEquipmentTagList.size() == 0) {
                int[] equipmentTagsIdException = {17, 18};
                this.workoutEquipmentTagList = this.exerciseDatabase.getWorkoutTagsBy(tagCategory, equipmentTagsIdException);
            }

            return new Pair<>(this.workoutEquipmentTagList, description);
        }
    }

    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutTypeFilters() {
        TagCategory tagCategory = TagCategory.workoutType;

        if (this.workoutTypeTagList.size() == 0) {
            this.workoutTypeTagList = this.exerciseDatabase.getWorkoutTagsBy(tagCategory);
        }

        String description = this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);

        return new Pair<>(this.workoutTypeTagList, description);
    }

    /**
     * Reads the free-workout tag id from the current company configuration on the first load only.
     * A later change of company does not reload the list, and the description in the returned Pair
     * is an empty string.
     */
    protected Pair<ArrayList<TPWorkoutTag>, String> getFreeWorkoutFilters() {
        if (this.workoutFreeTagList.size() == 0) {
            int freeWorkoutTagId = TrainerPlus.shared().company().freeWorkoutTag().getTagId();
            this.workoutFreeTagList = this.exerciseDatabase.getWorkoutTagsById(freeWorkoutTagId);
        }

        return new Pair<>(this.workoutFreeTagList, "");
    }

    /**
     * Downloads an exercise GIF into the stock or custom GIF folder and reports either the File or
     * an error to IGifFetch. The request is sent by fetchGifMedia directly and not through the
     * Volley queue. Offline, the failure callback runs at once without logging.
     */
    protected void fetchImageGifFor(TPAbstractExercise exercise, final Date lastFetchedAt, final IGifFetch callback, final boolean retry) {
		if (this.hasInternetConnection()) {
            Map<Object, Object> attributes = new HashMap<>();
            attributes.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());

            final File dir;
            TPConnection.EndPoints endPoint;
            // Retry forces both the folder and the endpoint to custom. Otherwise both follow
            // exercise.isCustom(), so a stock exercise on its first try reads mobileGif and writes
            // into mobile_gifs.
            if (retry) {
                dir = this.customGifStorageDir;
                endPoint = TPConnection.EndPoints.customMobileGif;
            } else {
                dir = exercise.isCustom() ? this.customGifStorageDir : this.mediaGifStorageDir;
                endPoint = exercise.isCustom() ? TPConnection.EndPoints.customMobileGif : TPConnection.EndPoints.mobileGif;
            }

            // The last-fetch date is passed on with the request. When the connection answers with
            // noFileChangeSinceLastFetch, the handler below keeps the existing file and still
            // reports success.
            this.connection.fetchGifMedia(endPoint, exercise, lastFetchedAt, new ITPConnectionFetchGifImage() {
                @Override
                public void getResult(InputStream result) {
                    // Data is written under a temp_ name first, so an interrupted copy never
                    // occupies the final file name, which is <imageName>.gif in the chosen folder.
                    File tempFile = new File(dir + File.separator + "temp_" + exercise.getImageName() + ".gif");
                    File finalFile = new File(dir + File.separator + exercise.getImageName() + ".gif");

                    // save the file
                    try {
                        OutputStream out = new FileOutputStream(tempFile.getPath());

                        // Copies the stream in 24,000-byte chunks. read returns -1 at the end of
                        // the stream, which ends the loop.
                        byte buf[] = new byte[24000];
                        int len;

                        while ((len = result.read(buf, 0, buf.length)) >= 0) {
                            out.write(buf, 0, len);
                        }

                        out.close();

                        // check if it's already in cache folder, if so delete temp otherwise rename temp
                        if (finalFile.exists()) {
                            tempFile.delete();
                        } else {
                            tempFile.renameTo(finalFile);
                        }

                        // getExerciseId returns -1 for exercise classes it does not handle, and
                        // then no fetch date is written. The GIF path passes true as the last
                        // argument; the JPEG path passes false.
                        int exerciseId = getExerciseId(exercise);
                        if (exerciseId != -1) {
                            updateLastImageFetch(exerciseId, exercise.isCustom(), true);
                        }

                        // The reported path is the final name, whether the new data was renamed
                        // into it or dropped in favour of the file that was already there.
                        callback.onComplete(null, finalFile);
                    } catch (Exception e) {
                        // Any exception while writing, renaming or updating the date, including a
                        // failed read of the stream, ends in the logged failure callback, which
                        // carries the exercise instead of a file.
                        logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,true);
                    }
                }

                @Override
                public void errorOccurred(Object errorType) {
                    // Only TPErrors values are examined case by case; any other error object, such
                    // as a raw Volley error, goes to the logged failure callback below.
                    if (errorType instanceof TPErrors) {
                        switch ((TPErrors) errorType) {

                            case noFileChangeSinceLastFetch:
                                // the image has not changed since the last fetch, so only the last fetch is updated
                                int exerciseId = getExerciseId(exercise);
                                if (exerciseId != -1) {
                                    updateLastImageFetch(exerciseId, exercise.isCustom(), true);
                                }
                                // Builds the expected path without checking the disk. For a stock
                                // exercise with image name X this is mobile_gifs/X.gif.
                                callback.onComplete(null, new File(dir + File.separator + exercise.getImageName() + ".gif"));
                                break;

                            case noFileFound: {
                                // retry once against the custom gif endpoint
                                if (retry) {
                                    logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,true);
                                } else {
                                    // The recursive call passes retry true, so a second
                                    // noFileFound takes the failure branch instead of looping. A
                                    // call that started with retry true already fails on its first
                                    // noFileFound.
                                    fetchImageGifFor(exercise, lastFetchedAt, callback, true);
                                }
                                break;
                            }

                            // Any TPErrors value other than the two handled above reports
                            // exerciseImageGifDownloadFail together with the exercise.
                            default:
                                logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,true);
                                break;
                        }
                    }  else {
                        logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,true);
                    }
                }
            });
		} else {
            // Offline failures pass false, so nothing is logged; the callback still receives the
            // error and the exercise.
            this.logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,false);
        }
	}

    // *********** Exercises Methods ***********

	// save an exercise into the TRAINER+ Exercise Database
	protected void saveExercise(TPExercise exercise) {
        // A failed save is logged with the exception message and then swallowed. Callers such as
        // fetchExerciseDetail go on as if the save had worked.
        try {
            exerciseDatabase.saveExercise(exercise);
        } catch (Exception e) {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(TPFetchController.ERROR_TAG, String.format(TPExerciseErrors.saveExercise.toString(), e.getMessage()));
        }
	}

    /**
     *
     * @param   customExerciseId - the custom exercise id you want to examine if exists in local database
     * @return  true if customExerciseId exists in local db
     *          false if customExerciseId does not exist in local db
     */
    protected boolean customExerciseExist(int customExerciseId) {
        // Starts as true so that a failed database query reports the exercise as present.
        // fetchExerciseDetail then skips saving it.
        boolean result = true; // default to true

        try {
            // Only the value from a successful query replaces the default; an exception leaves it
            // at true.
            result = exerciseDatabase.customExerciseExist(customExerciseId);
        } catch (Exception e) {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(TPFetchController.ERROR_TAG, String.format(TPExerciseErrors.customExerciseExist.toString(), e.getMessage() + "\nCustomExerciseId: " + customExerciseId));
        }

        return result;
    }

    /**
     *
     * @return ArrayList - exercises found in local database
     */
	protected ArrayList<TPExercise> getExercises() {
        // The result is an empty list when the database is missing. If the database query itself
        // returns null, that null is returned, because exercises is reassigned before the null
        // check.
        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();
        ArrayList<TPExercise> filteredExercises = new ArrayList<TPExercise>();

        if (this.exerciseDatabase != null) {

            // The partner company decides which query supplies the list; for the partner value
            // checked here, a separate database query is used.
            if (TrainerPlus.shared().company() == TPEnums.PartnerCompany.nationalHealthFitnessDay) {
                exercises = this.exerciseDatabase.getNHFDExercises();
            } else {
                exercises = exerciseDatabase.queryExercise();
            }

            if (exercises != null) {

                // For the two partner values below, exercises mapped to the company's organization
                // map go first and the rest follow, each group sorted by ascending objectId. For
                // example, ids [7 other, 3 org, 5 org, 2 other] come out as [3, 5, 2, 7]. Other
                // companies keep the database order.
                switch (TrainerPlus.shared().company()) {
                    case fitStudios:
                    case totum:
                        // exercises of the partner organization first, then all others
                        TPExerciseMap org = TrainerPlus.shared().company().organizationMap();

                        ArrayList<TPExercise> tmpOrgExercises = new ArrayList<TPExercise>();
                        ArrayList<TPExercise> tmpOtherExercises = new ArrayList<TPExercise>();

                        for (TPExercise e : exercises) {
                            // contains relies on TPExerciseMap.equals, so an exercise counts as
                            // belonging to the organization only when one of its maps equals the
                            // organization map object.
                            if (e.getExerciseMaps().contains(org)) {
                                tmpOrgExercises.add(e);
                            } else {
                                tmpOtherExercises.add(e);
                            }
                        }

                        // The original list is emptied and refilled because both groups were
                        // already copied into their own lists; the list object returned by the
                        // database is the one the caller receives.
                        exercises.clear();

                        // sort by objectId
                        Collections.sort(tmpOrgExercises, (one, two) -> Integer.compare(one.getObjectId(), two.getObjectId()));
                        Collections.sort(tmpOtherExercises, (one, two) -> Integer.compare(one.getObjectId(), two.getObjectId()));

                        // add the ordered exercises to exercises array
                        exercises.addAll(tmpOrgExercises);
                        exercises.addAll(tmpOtherExercises);
                        break;
                    default:
                        break;
                }

                // remove the exercises tagged with keyword 292
                TPExerciseMap hiddenKeyword = new TPExerciseMap(292, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.miscellaneous);
                // Exercises mapped to the hidden keyword are gathered in a second list and removed
                // afterwards. Removing them from exercises inside this for-each loop would throw
                // ConcurrentModificationException.
                for (TPExercise e : exercises) {
                    if (e.getExerciseMaps().contains(hiddenKeyword)) {
                        filteredExercises.add(e);
                    }
                }
                // removeAll compares with TPExercise.equals, so every element equal to a collected
                // one is removed as well.
                exercises.removeAll(filteredExercises);
            }
        }

        return exercises;
	}

    /**
     *
     * @param exerciseId - Exercise your are looking for in table Exercise based on the ObjectId
     * @return - the exercise found
     */
    protected TPExercise getExercise(int exerciseId) {
        // Looks the exercise up by objectId. A missing exercise is logged and null is returned, so
        // every caller must check the result for null.
        TPExercise result = this.exerciseDatabase.getExercise(exerciseId);

        if (result != null) {
            return result;
        } else {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(TPFetchController.ERROR_TAG, String.format(TPExerciseErrors.getExerciseById.toString(), "exerciseId: " + exerciseId));

            return null;
        }
    }

    /**
     * Same null contract as getExercise but read from the custom exercise table. The log line uses
     * the getExerciseById template with the custom id.
     */
    protected TPExercise getCustomExercise(int customExerciseId) {
        TPExercise result = this.exerciseDatabase.getCustomExercise(customExerciseId);

        if (result != null) {
            return result;
        } else {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(TPFetchController.ERROR_TAG, String.format(TPExerciseErrors.getExerciseById.toString(), "exerciseId: " + customExerciseId));

            return null;
        }
    }

	// save an exercise into the TRAINER+ Favourite Exercise Database
    protected void saveFavouriteExercise(int exerciseId) {
        // Only writes the id to the local favourite table. The not-synced query below and
        // postFavourite's sync-status update both work on this same table.
        exerciseDatabase.saveFavoriteExerciseIntoTable(exerciseId);
    }

    protected void deleteFavouriteExercise(int exerciseId) {
        exerciseDatabase.deleteFavoriteExerciseFromTable(exerciseId);
    }

    // save an exercise into the TRAINER+ Workout Request Exercise Database
    protected void saveRequestExercise(int exerciseId) {
        // Requested exercise ids collect here until postRequestWorkout succeeds and clears the
        // request tables.
        exerciseDatabase.saveWorkoutRequestExerciseIntoTable(exerciseId);
    }

    protected void deleteRequestExercise(int exerciseId) {
        exerciseDatabase.deleteWorkoutRequestExerciseFromTable(exerciseId);
    }

    // *********** Workouts Methods ***********

    // save an workout into the TRAINER+ Favourite Workout Database
    protected void saveFavouriteWorkout(int workoutId) {
        // Favourite workouts are kept in their own table, read back by getFavouriteWorkoutIdList
        // and by the not-synced variant.
        exerciseDatabase.saveFavoriteWorkoutIntoTable(workoutId);
    }

    protected void deleteFavouriteWorkout(int workoutId) {
        exerciseDatabase.deleteFavoriteWorkoutFromTable(workoutId);
    }

    // save an workout into the TRAINER+ Request Workout Database
    protected void saveRequestWorkout(int workoutId) {
        exerciseDatabase.saveRequestWorkoutIntoTable(workoutId);
    }

    protected void deleteRequestWorkout(int requestWorkoutId) {
        exerciseDatabase.deleteRequestWorkoutFromTable(requestWorkoutId);
    }

    /**
     * These folder getters throw NullPointerException if called before setUpTPFetchController has
     * assigned the folders.
     */
    protected String fetchMediaJpegStorageDir() {
        return mediaJpegStorageDir.getPath();
    }

    protected String fetchMediaGifStorageDir() {
        return mediaGifStorageDir.getPath();
    }

    protected String fetchCustomJpegStorageDir() {
        return customJpegStorageDir.getPath();
    }

    protected String fetchCustomGifStorageDir() {
        return customGifStorageDir.getPath();
    }

    protected String fetchClientsAvatarStorageDir() {
        return clientAvatarStorageDir.getPath();
    }

    /**
     * Sends the company value, the user and the requested exercise ids as a JSON array. On success
     * the local request tables are cleared before the callback receives the raw reply.
     */
    protected void postRequestWorkout(final TPUserInfo user,
                                      final ArrayList<Integer> requestExerciseIdList,
                                      final ITPFetchController callback) {
        requestQueue.add(connection.sendRequestWorkout(
                TrainerPlus.shared().company().getValue(),
                user,
                new JSONArray(requestExerciseIdList),
                new ITPConnection() {
                    @Override
                    public void getResult(JSONObject response) {
                        // Clearing happens only after the server accepts the request, so a failed
                        // post keeps the ids for another attempt.
                        exerciseDatabase.clearWorkoutRequestTables();
                        callback.onComplete(response, null);
                    }

                    @Override
                    public void errorOccurred(Object error) {
                        // On failure, the user's names, email, trainer email and the id list are
                        // attached to the crash log entry before the error is decoded.
                        HashMap<TPCrashlytics.CrashLyticsParameters, Object> params =
                                new HashMap<>();

                        params.put(TPCrashlytics.CrashLyticsParameters.userFirstName, user.getFirstName());
                        params.put(TPCrashlytics.CrashLyticsParameters.userLastName, user.getLastName());
                        params.put(TPCrashlytics.CrashLyticsParameters.userEmail, user.getEmail());
                        params.put(TPCrashlytics.CrashLyticsParameters.userTrainerEmail, user.getTrainerEmail());
                        params.put(TPCrashlytics.CrashLyticsParameters.requestIds,
                                requestExerciseIdList.toString());

                        TPUtility.logErrorInCrashlytics("TPFetchController Class",
                                "Error: occurred when posting requested exercises",
                                params);

                        //Logic to parse the possible errors:
                        TPEnums.TPErrors errorToReturn;
                        // A String error becomes genericError carrying that text through
                        // parseGenericError.
                        if (error instanceof String) {
                            errorToReturn = parseGenericError((String) error);
                        } else if (error instanceof TPEnums.TPErrors) {
                            errorToReturn = (TPEnums.TPErrors) error;
                        } else if (error instanceof VolleyError) {
                            VolleyError e = (VolleyError) error;
                            if (e.networkResponse != null &&
                                    e.networkResponse.data != null) {

                                // Status 500 is logged and mapped to unknown without reading the
                                // body. Any other status with a body is parsed as JSON with
                                // errorCode and an optional errorMsg.
                                if (e.networkResponse.statusCode != 500) {
                                    String responseBodyMessage = new String(e.networkResponse.data);
                                    try {
                                        JSONObject response = new JSONObject(responseBodyMessage);
                                        if (response.has("errorCode")) {
                                            int errorCode = response.getInt("errorCode");
                                            String errorMessage = "Unknown Error Message";
                                            if (response.has("errorMsg")) {
                                                errorMessage = response.getString("errorMsg").trim();
                                            }

                                            // Mapping for this endpoint: 1 → parameterMissing, 2 →
                                            // genericError with the server message, 98 →
                                            // companyIdWrong, any other code → genericError with
                                            // "[code] message". For example, code 7 with message
                                            // "x" yields "[7] x".
                                            switch (errorCode) {
                                                case 1: // parameter Missing
                                                    errorToReturn = TPEnums.TPErrors.parameterMissing;
                                                    break;
                                                case 2: // email not valid
                                                    errorToReturn = TPEnums.TPErrors.genericError;
                                                    errorToReturn.setErrorMessage(errorMessage);
                                                    break;
                                                case 98: // company Id Wrong
                                                    errorToReturn = TPEnums.TPErrors.companyIdWrong;
                                                    break;
                                                default:
                                                    errorToReturn = TPEnums.TPErrors.genericError;
                                                    String fullErrorMessage = "[" + errorCode + "] " + errorMessage;
                                                    errorToReturn.setErrorMessage(fullErrorMessage);
                                                    break;
                                            }

                                        } else // Missing errorCode !
                                        {
                                            TPUtility.logErrorInCrashlytics("Bad app",
                                                    "[errorCode] is missing in JSON.\n" +
                                                            response.toString());
                                            errorToReturn = TPEnums.TPErrors.unknown;
                                        }
                                    } catch (JSONException convertException) {
                                        errorToReturn = TPEnums.TPErrors.genericError;
                                        errorToReturn.setErrorMessage(responseBodyMessage);
                                    } catch (Exception otherException) {
                                        TPUtility.logErrorInCrashlytics(otherException);
                                        errorToReturn = TPEnums.TPErrors.unknown;
                                        errorToReturn.setUnknownException(otherException);
                                    }
                                } else { // Error code == 500
                                    TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                                    errorToReturn = TPEnums.TPErrors.unknown;
                                }
                            } else { // networkResponse or its data is null
                                errorToReturn = logEmptyNetworkResponse();
                            }
                        } else { // object error is not String, TPErrors or VolleyError
                            errorToReturn = logInvalidErrorObject();
                        }
                        // Every branch above assigns errorToReturn, so the callback always gets
                        // exactly one decoded value together with a null payload.
                        callback.onComplete(null, errorToReturn);
                    }
                }));
        requestQueue.start();
    }

    /**
     * Sends all the given favourite ids in one request. Success marks the favourite table as
     * synced and then calls back with both arguments null, so a null error is the only sign of
     * success.
     */
    protected void postFavourite(final ArrayList<Integer> favoriteExerciseIdLists,
                                 final ITPFetchController callback) {
        requestQueue.add(connection.addFavoriteExerciseToServer(
                TrainerPlus.shared().company().getValue(),
                new JSONArray(favoriteExerciseIdLists),
                new ITPConnectionPostFavourite() {
                    @Override
                    public void success() {
                        // The sync status is updated before the callback, so a caller that reads
                        // the not-synced list inside the callback already sees the change.
                        exerciseDatabase.updateFavoriteExerciseTableSyncStatus();
                        callback.onComplete(null, null);
                    }

                    @Override
                    public void failure(String errorMessage) {
                        HashMap<TPCrashlytics.CrashLyticsParameters, Object> params = new HashMap<>();
                        params.put(TPCrashlytics.CrashLyticsParameters.favouriteIds,
                                favoriteExerciseIdLists.toString());

                        TPUtility.logErrorInCrashlytics("TPFetchController Class",
                                "Error: " + errorMessage + "occurred when posting favourite exercises",
                                params);
                        // Every failure of this request becomes genericError carrying the
                        // connection's message string.
                        TPEnums.TPErrors errorToReturn = TPEnums.TPErrors.genericError;
                        errorToReturn.setErrorMessage(errorMessage);
                        callback.onComplete(null, errorToReturn);
                    }
                }));

        requestQueue.start();
    }

    /**
     * Each Pair holds an exercise id and a Boolean from the favourite table. The call without
     * arguments returns every row; the overload with true is the one used for rows not yet synced.
     */
    protected ArrayList<Pair<Integer, Boolean>> getFavouriteExerciseIdList() {
        return exerciseDatabase.queryFavoriteExerciseTable();
    }

    /**
     * Returns the ids collected by saveRequestExercise and not yet cleared by a successful
     * postRequestWorkout.
     */
    protected ArrayList<Integer> getRequestWorkoutExerciseIdList() {
        return exerciseDatabase.queryWorkoutRequestExerciseTable();
    }

    protected ArrayList<Pair<Integer, Boolean>> getNotSyncedFavouriteExerciseIdList() {
        return exerciseDatabase.queryFavoriteExerciseTable(true);
    }

    protected ArrayList<Pair<Integer, Boolean>> getFavouriteWorkoutIdList() {
        return exerciseDatabase.queryFavoriteWorkoutTable();
    }

    protected ArrayList<Integer> getRequestWorkoutIdList() {
        return exerciseDatabase.queryRequestWorkoutTable();
    }

    protected ArrayList<Pair<Integer, Boolean>> getNotSyncedFavouriteWorkoutIdList() {
        return exerciseDatabase.queryFavoriteWorkoutTable(true);
    }

    /**
     * The methods from here down to getUserInfo forward to TPSharedPreferencesController; none of
     * them keeps a copy of the value in this object.
     */
    protected String getActualScreen() {
        return tpSharedPreferencesController.getActualScreen();
    }

    protected void setActualScreen(String actualScreen) {
        tpSharedPreferencesController.setActualScreen(actualScreen);
    }

    protected void saveUserInfo(TPUserInfo userInfo) {
        tpSharedPreferencesController.saveUserInfo(userInfo);
    }

    protected Boolean isOnceRun() {
        return tpSharedPreferencesController.isOnceRun();
    }

    protected void setOnceRun(Boolean onceRun) {
        tpSharedPreferencesController.setOnceRun(onceRun);
    }

    protected void setTermsOfServiceScreenAsShown(Boolean termsOfServiceAsShown) {
        tpSharedPreferencesController.setTermsOfServiceScreenAsShown(termsOfServiceAsShown);
    }

    protected Boolean isTermsOfServiceScreenShown() {
        return tpSharedPreferencesController.isTermsOfServiceScreenShown();
    }

    protected void setDeviceRegisteredForNotification(Boolean deviceRegisteredForNotification) {
        tpSharedPreferencesController.setDeviceRegisteredForNotification(deviceRegisteredForNotification);
    }

    protected Boolean isDeviceRegisteredForNotification() {
        return tpSharedPreferencesController.isDeviceRegisteredForNotification();
    }

    protected TPUserInfo getUserInfo() {
        return tpSharedPreferencesController.getUserInfo();
    }

    /**
     * Creates the folder together with any missing parent folders. An existing folder
     * short-circuits before mkdirs, and a failed mkdirs is only logged, not reported to the
     * caller.
     */
    private void checkDirectory(File storageDirectory) {
        if ((!storageDirectory.exists()) && (!storageDirectory.mkdirs())) {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", "File Absent");
        }
    }

    /**
     * Wraps free text into the genericError constant so it can travel through the usual TPErrors
     * callback.
     */
    private TPEnums.TPErrors parseGenericError(String message) {
        TPEnums.TPErrors errorToReturn = TPEnums.TPErrors.genericError;
        errorToReturn.setErrorMessage(message);
        return errorToReturn;
    }

    /**
     * Shared decoder for Volley failures, used by listeners that do not decode the body
     * themselves. Order: no response or no body → unknown via logEmptyNetworkResponse; status 500
     * → unknown; otherwise the body is parsed as JSON.
     */
    final TPEnums.TPErrors parseVolleyError(VolleyError error) {
        TPEnums.TPErrors errorToReturn;
        // Volley leaves networkResponse null when no HTTP reply arrived at all, for example on a
        // timeout, which is why it is checked before the status.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            if (error.networkResponse.statusCode != 500) {
                String responseBodyMessage = new String(error.networkResponse.data);
                try {
                    JSONObject response = new JSONObject(responseBodyMessage);
                    if (response.has("errorCode")) {
                        int errorCode = response.getInt("errorCode");
                        // errorMsg is trimmed. Without it the placeholder "Unknown Error Message"
                        // is used, so code 5 with no message becomes "[5] Unknown Error Message".
                        String errorMessage = "Unknown Error Message";
                        if (response.has("errorMsg")) {
                            errorMessage = response.getString("errorMsg").trim();
                        }

                        // Mapping: 1 → parameterMissing, 2 → emailNotValid, 3 → clientIsInactive,
                        // 4 → genericError with the bare message, 98 → companyIdWrong, any other
                        // code → genericError prefixed with the code. For example, 12 with "Bad
                        // token" becomes "[12] Bad token".
                        switch (errorCode) {
                            case 1: // parameter Missing
                                errorToReturn = TPEnums.TPErrors.parameterMissing;
                                break;
                            case 2: // email not valid
                                errorToReturn = TPEnums.TPErrors.emailNotValid;
                                break;
                            case 3:
                                errorToReturn = TPEnums.TPErrors.clientIsInactive;
                                break;
                            case 4:
                                errorToReturn = TPEnums.TPErrors.genericError;
                                errorToReturn.setErrorMessage(errorMessage);
                                break;
                            case 98: // company Id Wrong
                                errorToReturn = TPEnums.TPErrors.companyIdWrong;
                                break;
                            default:
                                errorToReturn = TPEnums.TPErrors.genericError;
                                String fullErrorMessage = "[" + errorCode + "] " + errorMessage;
                                errorToReturn.setErrorMessage(fullErrorMessage);
                                break;
                        }

                    } else // Missing errorCode !
                    {
                        TPUtility.logErrorInCrashlytics("Bad app",
                                "[errorCode] is missing in JSON.\n" +
                                        response.toString());
                        errorToReturn = TPEnums.TPErrors.unknown;
                    }
                } catch (JSONException convertException) {
                    // A non-JSON body is logged with its text and passed to the caller as the
                    // genericError message.
                    TPUtility.logErrorInCrashlytics("Bad app",
                            "Unable to convert String to JSON\n" +
                                    "String: " + responseBodyMessage);
                    errorToReturn = TPEnums.TPErrors.genericError;
                    errorToReturn.setErrorMessage(responseBodyMessage);
                } catch (Exception otherException) {
                    TPUtility.logErrorInCrashlytics(otherException);
                    errorToReturn = TPEnums.TPErrors.unknown;
                    errorToReturn.setUnknownException(otherException);
                }
            } else { // Error 500
                TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                errorToReturn = TPEnums.TPErrors.unknown;
            }
        } else { // networkResponse or its data is null
            errorToReturn = logEmptyNetworkResponse();
        }
        return errorToReturn;
    }

    /**
     * Deletes direct children only. File.delete cannot remove a non-empty subfolder, so such a
     * folder and its contents remain. A path that is a plain file is deleted itself, and a missing
     * path is only logged.
     */
    private void emptyDirectory(File directoryFile) {
        if (directoryFile.isDirectory()) {
            String[] children = directoryFile.list();
            for (String child : children) {
                new File(directoryFile, child).delete();
            }
        } else if (directoryFile.isFile()) {
            directoryFile.delete();
        } else {
            TPUtility.logErrorInCrashlytics("TPFetchController Class",
                    "directoryFile is not a directory.");
        }
    }

    /**
     * Downloads the jpeg image of the exercise and stores it locally. Custom exercises and retries
     * use the custom image endpoint, other exercises the default one. When no file is found, the
     * download is retried once with the custom image endpoint.
     */
    protected void fetchImageJpeg(final TPAbstractExercise exercise,
                                  final Date currentDate,
                                  final IFetchImageTPExerciseController callback,
                                  final boolean isRetry) {
        // The exercise id is recorded here for the crash log entry written when saving the
        // downloaded image fails.
        final HashMap<TPCrashlytics.CrashLyticsParameters, Object> parameters = new HashMap<>();
        parameters.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());

        if (hasInternetConnection()) {

            // Retries and custom exercises use customMobileImage; only a stock exercise on its
            // first try uses mobileImage.
            TPConnection.EndPoints endPoints;
            if (isRetry) {
                endPoints = TPConnection.EndPoints.customMobileImage;
            } else if (exercise.isCustom()) {
                endPoints = TPConnection.EndPoints.customMobileImage;
            } else {
                endPoints = TPConnection.EndPoints.mobileImage;
            }

            // Unlike the GIF download, this request goes through the Volley queue and delivers a
            // decoded Bitmap instead of a raw stream.
            requestQueue.add(connection.fetchJpegImage(endPoints, exercise, currentDate,
                    new ITPConnectionFetchJpegImage() {
                        @Override
                        public void getResult(Bitmap image) {
                            if (image.getByteCount() > 0) {
                                //Save the new file image:
                                String localDirectoryPath = "";
                                // The folder follows the same rule as the endpoint, so a stock
                                // exercise found only on retry is stored under custom_jpgs.
                                if (isRetry) {
                                    localDirectoryPath = customJpegStorageDir.getPath();
                                } else if (exercise.isCustom()) {
                                    localDirectoryPath = customJpegStorageDir.getPath();
                                } else {
                                    localDirectoryPath = mediaJpegStorageDir.getPath();
                                }
                                // Saved as <imageName>.jpg, but the compress call below writes PNG
                                // data. Android's bitmap decoding detects the format from the
                                // content, not the name.
                                File file = new File(localDirectoryPath
                                        + File.separator
                                        + exercise.getImageName() + ".jpg");
                                try {
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // The quality value 100 has no effect for PNG, which is a
                                    // lossless format.
                                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.close();
                                    file.setLastModified(new Date().getTime());

                                    int exerciseId = getExerciseId(exercise);
                                    if (exerciseId != -1) {
                                        updateLastImageFetch(exerciseId,
                                                exercise.isCustom(),
                                                false);
                                    }

                                    // Success passes a null error and the exercise rather than a
                                    // File, unlike fetchImageGifFor.
                                    callback.onComplete(null, exercise);
                                } catch (Exception excep) {
                                    TPEnums.TPExerciseControllerErrors error =
                                            TPEnums.TPExerciseControllerErrors.saveDownloadedImage;
                                    TPUtility.logErrorInCrashlytics("Bad app",
                                            error.toString(),
                                            parameters);
                                    // A write failure reports saveDownloadedImage together with
                                    // the exercise, so the second argument is set even in the
                                    // error case.
                                    callback.onComplete(error, exercise);
                                }
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "Fetch Jpeg Image has " +
                                        "zero bytes");
                            }
                        }

                        @Override
                        public void errorOccurred(Object errorObject) {
                            // The last-fetch date is stored before the error is examined, so every
                            // failure, including a noFileFound that is about to be retried, moves
                            // the date forward.
                            int exerciseId = getExerciseId(exercise);
                            if (exerciseId != -1) {
                                updateLastImageFetch(exerciseId,
                                        exercise.isCustom(),
                                        false);
                            }

                            if (errorObject instanceof TPEnums.TPErrors) {

                                switch ((TPEnums.TPErrors) errorObject) {
                                    // An unchanged image counts as success, with the earlier file
                                    // left in place on disk.
                                    case noFileChangeSinceLastFetch:
                                        callback.onComplete(null, exercise);
                                        break;
                                    case noFileFound:
                                        // Retry once with the custom image endpoint
                                        if (isRetry) {
                                            logDefaultFailImageDownload(
                                                    TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                                                    exercise,
                                                    callback,
                                                    true);
                                        } else {
                                            // Runs the whole method again with isRetry true, so a
                                            // stock exercise is looked up on the custom endpoint
                                            // and, if found, saved under custom_jpgs.
                                            fetchImageJpeg(exercise, currentDate, callback, true);
                                        }
                                        break;
                                    default:
                                        logDefaultFailImageDownload(
                                                TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                                                exercise,
                                                callback,
                                                true);
                                        break;
                                }
                            } else {
                                logDefaultFailImageDownload(
                                        TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                                        exercise,
                                        callback,
                                        true);
                            }
                        }
                    })
            );
        } else {
            // Offline failures pass false, so nothing is logged; the callback still gets
            // exerciseImageJpegDownloadFail and the exercise.
            logDefaultFailImageDownload(
                    TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail,
                    exercise, callback, false);
        }
    }

    /**
     * Fetch the jpeg avatar from the server
     */
    protected void fetchAvatar(final TPClient userTPClient,
                               final Date currentDate,
                               final IFetchImageTPController callback) {
        // Downloads a client avatar into the clients folder as <numeric id>.jpg and stamps the
        // avatar fetch date. Offline it reports noNetworkConnection with the client; a client
        // whose photo field is empty gets exerciseImageJpegDownloadFail with null.
        if (hasInternetConnection()) {
            try {
                if (!userTPClient.getUserPhoto().isEmpty()) {
                    // The request is built for the clientAvatar endpoint and sent with the date
                    // given by the caller, which fetchClientProfile takes from the profile itself.
                    TPConnection.EndPoints endPoints = TPConnection.EndPoints.clientAvatar;
                    requestQueue.add(connection.fetchClientAvatarImage(endPoints,
                            userTPClient,
                            currentDate,
                            new ITPConnectionFetchJpegImage() {
                                @Override
                                public void getResult(Bitmap image) {
                                    if (image.getByteCount() > 0) {
                                        String localDirectoryPath =
                                                clientAvatarStorageDir.getPath();
                                        File file = new File(localDirectoryPath
                                                + File.separator
                                                + userTPClient.getNumericID() + ".jpg");
                                        try {
                                            FileOutputStream fos = new FileOutputStream(file);
                                            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.close();
                                            file.setLastModified(new Date().getTime());
                                            // The fetch date is written to the database by numeric
                                            // id, separately from the file's modification time set
                                            // just above.
                                            updateLastAvatarFetchFor(userTPClient.getNumericID());
                                            callback.onComplete(null, userTPClient);
                                        } catch (Exception excep) {
                                            TPEnums.TPExerciseControllerErrors error =
                                                    TPEnums.TPExerciseControllerErrors.saveDownloadedImage;
                                            TPUtility.logErrorInCrashlytics("Bad app",
                                                    error.toString());
                                            callback.onComplete(error, userTPClient);
                                        }
                                    } else {
                                        TPUtility.logErrorInCrashlytics("Bad app", "" +
                                                "Fetch Jpeg Image has zero bytes");
                                    }
                                }

                                @Override
                                public void errorOccurred(Object errorObject) {
                                    if (errorObject instanceof TPEnums.TPErrors) {

                                        switch ((TPEnums.TPErrors) errorObject) {
                                            // An unchanged avatar refreshes the stored date and
                                            // returns before the log below, so it is the only
                                            // TPErrors case handled here that is not logged.
                                            case noFileChangeSinceLastFetch:
                                                updateLastAvatarFetchFor(userTPClient.getNumericID());
                                                callback.onComplete(null, userTPClient);
                                                return;
                                            case noFileFound:
                                                // noFileFound reports saveDownloadedImage with a
                                                // null client, then leaves the switch and is logged
                                                // below.
                                                callback.onComplete(TPEnums.TPExerciseControllerErrors.saveDownloadedImage,
                                                        null);
                                                break;
                                        }
                                        // The error text is used as a format string with the
                                        // numeric id as its argument; text without a placeholder
                                        // is logged unchanged, since String.format ignores surplus
                                        // arguments.
                                        TPUtility.logErrorInCrashlytics("Bad app", String.format(errorObject.toString(),
                                                userTPClient.getNumericID()));
                                    } else {
                                        TPUtility.logErrorInCrashlytics("Bad app", String.format(errorObject.toString(),
                                                userTPClient.getNumericID()));
                                    }
                                }
                            })
                    );
                } else {
                    // The photo field is empty, so no request is made and the error arrives
                    // synchronously.
                    callback.onComplete(TPEnums.TPExerciseControllerErrors.exerciseImageJpegDownloadFail, null);
                }
            } catch (Exception e) {
                TPUtility.logErrorInCrashlytics("Bad app", String.format(
                        TPEnums.TPExerciseControllerErrors.saveDownloadedImage.toString(),
                        userTPClient.toString()));
            }
        } else {
            // Passes the client along with noNetworkConnection so the caller can still show the
            // avatar it already has.
            callback.onComplete(TPEnums.TPExerciseControllerErrors.noNetworkConnection, userTPClient);
        }
    }

    /**
     * Common failure exit for both exercise image downloads: an optional log entry, then the
     * callback is called according to its runtime type. Only IGifFetch and
     * IFetchImageTPExerciseController are recognized, and both receive the error code and the
     * exercise.
     */
    private void logDefaultFailImageDownload(TPEnums.TPExerciseControllerErrors errorCode,
                                             TPAbstractExercise tpAbstractExercise,
                                             Object callback,
                                             boolean shouldBeLogged) {
        if (shouldBeLogged) {
            // The error constant's text serves as the format template and the image name fills its
            // placeholder.
            TPUtility.logErrorInCrashlytics("Bad app",
                    String.format(errorCode.toString(),
                            tpAbstractExercise.getImageName()));
        }

        // Object is used as the parameter type so one method can serve both callback interfaces;
        // the instanceof checks pick the matching onComplete.
        if (callback instanceof IGifFetch) {
            ((IGifFetch) callback).onComplete(errorCode, tpAbstractExercise);
        } else if (callback instanceof IFetchImageTPExerciseController) {
            ((IFetchImageTPExerciseController) callback).onComplete(errorCode, tpAbstractExercise);
        }
    }

    /**
     * Fallback for error objects that are neither TPErrors nor VolleyError; it logs a fixed
     * message and returns unknown.
     */
    private TPEnums.TPErrors logInvalidErrorObject() {
        TPUtility.logErrorInCrashlytics("Bad app",
                "Object error isn't of either TPErrors or VolleyError");
        return TPEnums.TPErrors.unknown;
    }

    /**
     * Variant whose logMessage is a format template; its one placeholder is filled with the fixed
     * explanation text before logging.
     */
    final TPEnums.TPErrors logInvalidErrorObject(String logMessage) {
        TPUtility.logErrorInCrashlytics("Bad app", String.format(
                logMessage,
                "Object error isn't of either TPErrors or VolleyError"));
        return TPEnums.TPErrors.unknown;
    }

    /**
     * Used when Volley delivers no response or no body and maps that case to unknown.
     */
    private TPEnums.TPErrors logEmptyNetworkResponse() {
        TPUtility.logErrorInCrashlytics("Bad app",
                "Empty Network Response Data");
        return TPEnums.TPErrors.unknown;
    }

    /**
     * Same as above, with the operation's template wrapped around the fixed text, so the log shows
     * which request had the empty reply.
     */
    private TPEnums.TPErrors logEmptyNetworkResponse(String logMessage) {
        TPUtility.logErrorInCrashlytics("Bad app", String.format(
                logMessage,
                "Empty Network Response Data"));
        return TPEnums.TPErrors.unknown;
    }

    /**
     * Picks the server-side exercise id by concrete type: getServerId for TPExercise,
     * getExerciseId for client, completed and template exercises. Any other subclass of
     * TPAbstractExercise is logged and gives -1, which makes callers skip the date update.
     */
    private int getExerciseId(TPAbstractExercise exercise) {
        int exerciseId = -1;
        if (exercise instanceof TPExercise) {
            TPExercise tpExercise = ((TPExercise) exercise);
            exerciseId = tpExercise.getServerId();
        } else if (exercise instanceof TPClientExercise) {
            TPClientExercise tpClientExercise = ((TPClientExercise) exercise);
            exerciseId = tpClientExercise.getExerciseId();
        } else if (exercise instanceof TPCompletedExercise) {
            TPCompletedExercise tpCompletedExercise = ((TPCompletedExercise) exercise);
            exerciseId = tpCompletedExercise.getExerciseId();
        } else if (exercise instanceof TPTemplateExercise) {
            TPTemplateExercise tpTemplateExercise = ((TPTemplateExercise) exercise);
            exerciseId = tpTemplateExercise.getExerciseId();
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Exercise type not found");
        }
        return exerciseId;
    }

    /**
     * Writes the current time as the last image fetch of one exercise row, in the custom or stock
     * table depending on the flag.
     */
    private void updateLastImageFetch(int exerciseId, boolean custom, boolean generatesError) {
        try {
            int rowUpdated = exerciseDatabase.updateLastImageFetch(new Date(), exerciseId, custom, generatesError);
            // More than one updated row is logged as critical; zero updated rows passes without a
            // log entry.
            if (rowUpdated > 1) {
                TPUtility.logErrorInCrashlytics("Critical error", "more that one row updated, for exercise id: " + exerciseId);
            }
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", "Error: fail to update last image fetch");
        }
    }

    /**
     * This method is a public entrance to [login] functionality. It uses [connection] to get data
     * from server, sets the logged user and delivers TPLoginInfo or TPErrors to the caller in [callback]
     *
     * @param email    is an email address of the user
     * @param password is a password of the user
     * @param callback to handle parsed result of REST API request
     */
    protected void login(String email, String password, final ITPFetchController callback) {
        // Success parses TPLoginInfo and stores its token with setUser before the callback, so
        // requests started from inside the callback already use the new token.
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    TPLoginInfo loginInfo = new TPLoginInfo(result);
                    // setUser updates both the local field and the connection; nothing here writes
                    // the token to persistent storage.
                    setUser(loginInfo.getToken());
                    callback.onComplete(loginInfo, null);

                } catch (Exception e) {
                    // A reply that TPLoginInfo cannot parse, or a null token reaching setUser,
                    // becomes unknown with the exception attached.
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                    errorMessage.setUnknownException(e);
                    callback.onComplete(null, errorMessage);
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                String errorText;
                TPEnums.TPErrors errorMessage;
                // A TPErrors value produced by the connection is passed on unchanged and not
                // logged.
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        // Status 500 is logged and mapped to unknown without reading the body.
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "Unknown Error Message";

                                    // Login mapping: code 4 → loginInvalidData; every other code →
                                    // unknown carrying the trimmed server message. For example,
                                    // code 9 with "Locked" becomes unknown with "Locked".
                                    switch (code) {
                                        case 4:
                                            errorMessage = TPEnums.TPErrors.loginInvalidData;
                                            break;

                                        default:
                                            errorMessage = TPEnums.TPErrors.unknown;
                                            errorMessage.setErrorMessage(message);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJson.toString());
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", e.toString() + "\nError Response: " + errorText);
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();

                callback.onComplete(null, errorMessage);
            }
        };

        // Only queues the request; the queue was already started by Volley.newRequestQueue, so
        // nothing else is needed to send it.
        requestQueue.add(connection.login(email, password, responseListener));
    }


    //------------------------------------------------------------------------------------------------------------------

    /**
     * This method is a public entrance to [password recovery] functionality. It uses [connection]
     * to send a password recovery info to the server and delivers JSONObject or TPErrors to
     * the caller in [callback]
     *
     * @param email    is an email address of the user
     * @param callback to handle parsed result of REST API request
     */
    protected void forgotPassword(String email, final ITPFetchController callback) {
        // Success passes the raw JSON reply to the caller without reading any field from it.
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {

                String errorText;
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "Unknown Error Message";

                                    // The switch has only a default branch, so every errorCode
                                    // becomes genericError with the server message and the code
                                    // itself is dropped. For example, code 2 with "No such user"
                                    // yields just "No such user".
                                    switch (code) {

                                        default:
                                            errorMessage = TPEnums.TPErrors.genericError;
                                            errorMessage.setErrorMessage(message);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJson.toString());
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                // An unparseable body becomes the genericError message; unlike the
                                // login handler, nothing is logged in this case.
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();

                callback.onComplete(null, errorMessage);
            }
        };

        requestQueue.add(connection.forgotPassword(email, responseListener));
    }


    //------------------------------------------------------------------------------------------------------------------

    /**
     * Tries to register a new user as a trainer
     *
     * @param email     is an email address of the new trainer
     * @param password  is a password for a new trainer user
     * @param firstName is a name of a brand new coach
     * @param lastName  is a last name of the trainer
     * @param callback  is where the result of the registration is sent
     */
    protected void signUpAsTrainer(String email, String password, final String firstName, String lastName, Boolean isIndependent, final ITPFetchController callback) {
        // Success passes the raw reply; the token is not stored here, so a login is still needed
        // before authenticated calls.
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {
                String errorText;
                TPEnums.TPErrors errorMessage;
                // Here even a TPErrors value from the connection is written to the crash log
                // before it is returned.
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                    TPUtility.logErrorInCrashlytics("Bad app", errorMessage.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "Unknown Error Message";
                                    // Code 1 becomes emailAlreadyExist. Any other code gives
                                    // genericError with "[code] message", e.g. 2 with "Weak
                                    // password" yields "[2] Weak password".
                                    if (code == 1) errorMessage = TPEnums.TPErrors.emailAlreadyExist;
                                    else {
                                        errorMessage = TPEnums.TPErrors.genericError;
                                        errorMessage.setErrorMessage("[" + code + "] " + message);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON:\n" + errorJson.toString());
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\n" + errorText);
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorMessage = TPEnums.TPErrors.unknown;
                                errorMessage.setUnknownException(e);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        // The email string is passed both as the first and as the third argument of
        // signUpAsTrainerWith.
        requestQueue.add(connection.signUpAsTrainerWith(email, password, email, firstName, lastName, isIndependent, responseListener));
    }

    /**
     * Tries to register a new client as already having a trainer.
     *
     * @param clientName  is a full name of the new client
     * @param clientEmail is email address of a new client
     * @param trainerName is a full name of the trainer of a new client
     */
    protected void signUpAsClientHaveTrainer(String clientName, String clientEmail, String clientPhoneNumber, String trainerName, final ITPFetchController callback) {
        // Success passes the raw reply. Error handling does not read the body: every Volley
        // failure that carries a response becomes unknown, and only status 500 is logged.
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            // Any non-500 failure ends here as unknown without the server's
                            // message, so callers cannot tell these failures apart.
                            errorMessage = TPEnums.TPErrors.unknown;
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        // Pairs each fixed entry key with one caller value; all four values go out in a single
        // sendDataToForm call to the signUpClientHaveTrainer endpoint, exactly as given.
        Map<String, String> params = new HashMap<>();
        params.put("entry_1696723049", clientName);
        params.put("entry_985901523", clientEmail);
        params.put("entry_1696421300", clientPhoneNumber);
        params.put("entry_693241387", trainerName);

        requestQueue.add(connection.sendDataToForm(TPConnection.EndPoints.signUpClientHaveTrainer, params, responseListener));
    }

    /**
     * Checks if there is an existing client with the specified email, or not.
     *
     * @param emailAddress is email address to be checked if exist already or not
     * @param callback     is where the result is sent
     */
    protected void checkClientExistence(String emailAddress, final ITPFetchController callback) {
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    // A reply with a non-null exist field yields a Boolean as the payload; a
                    // missing or JSON-null field gives nullData.
                    if (result.has("exist") && result.isNull("exist") == false)
                        callback.onComplete(result.getBoolean("exist"), null);
                    else {
                        callback.onComplete(null, TPEnums.TPErrors.nullData);
                    }
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                    errorMessage.setUnknownException(e);
                    callback.onComplete(null, errorMessage);
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors)
                    errorMessage = (TPEnums.TPErrors) error;
                else if (error instanceof VolleyError) {
                    // Volley failures go through parseVolleyError, so for this request code 3
                    // comes back as clientIsInactive and code 2 as emailNotValid.
                    errorMessage = parseVolleyError((VolleyError) error);
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        requestQueue.add(connection.checkClientExistence(emailAddress, responseListener));
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Sends a request for a trainer to accept a new client.
     */
    protected void signUpAsClientNeedTrainer(String clientName, String clientEmail, String clientPhoneNumber,
                                             String clientAge, String clientHeight, String clientWeight, String clientGoals,
                                             String clientNotes, final ITPFetchController callback) {
        // Success passes the raw reply. As in the have-trainer request, every Volley failure with
        // a body is mapped to unknown without reading it.
        final ITPConnection responseListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(final Object error) {
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorMessage = TPEnums.TPErrors.unknown;
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                callback.onComplete(null, errorMessage);
            }
        };
        // Eight caller values, including age, height and weight as strings, are sent through one
        // sendDataToForm call without checks or conversion.
        Map<String, String> params = new HashMap<>();
        params.put("entry_871987714", clientName);
        params.put("entry_1421968599", clientEmail);
        params.put("entry_415800141", clientPhoneNumber);
        params.put("entry_431067877", clientAge);
        params.put("entry_2080969722", clientHeight);
        params.put("entry_2078870150", clientWeight);
        params.put("entry_834531722", clientGoals);
        params.put("entry_1780391880", clientNotes);
        requestQueue.add(connection.sendDataToForm(TPConnection.EndPoints.signUpClientNeedTrainer, params, responseListener));
    }

    /**
     * This method gets list of trainees (clients) for a currently logged trainer. The list of trainees
     * is in JSONArray format and is saved to the database and delivered back to the [callback].
     * Without internet connection the list saved in the database is delivered instead.
     *
     * @param callback will receive list of `TPClient` objects in onComplete function if there are no errors
     */
    protected void getClientList(final ITPFetchController callback) {

        // Online, each array item becomes a TPClient, the whole list is saved through saveTrainer
        // and then returned. Offline, the saved list is returned, or genericError "Empty client
        // list" when nothing is saved.
        if (hasInternetConnection()) {
            ITPConnectionList foundClientListener = new ITPConnectionList() {
                @Override
                public void getResult(JSONArray clientList) {
                    try {
                        ArrayList<TPClient> objectList = new ArrayList<>();
                        for (int i = 0; i < clientList.length(); i++) {
                            JSONObject clientJson = clientList.getJSONObject(i);
                            TPClient object = new TPClient(clientJson);
                            objectList.add(object);
                        }
                        // The save comes before the callback, so a database failure turns a valid
                        // reply into unknown and the caller gets no list.
                        exerciseDatabase.saveTrainer(objectList);
                        callback.onComplete(objectList, null);
                    } catch (Exception e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                        errorMessage.setUnknownException(e);
                        callback.onComplete(null, errorMessage);
                    }
                }

                @Override
                public void errorOccurred(final Object error) {
                    TPEnums.TPErrors errorMessage;
                    if (error instanceof TPEnums.TPErrors) {
                        errorMessage = (TPEnums.TPErrors) error;
                    } else if (error instanceof VolleyError) {
                        VolleyError error1 = (VolleyError) error;
                        if (error1.networkResponse != null && error1.networkResponse.data != null) {
                            if (error1.networkResponse.statusCode == 500) {
                                errorMessage = TPEnums.TPErrors.unknown;
                                TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            } else {
                                errorMessage = TPEnums.TPErrors.unknown;
                            }
                        } else
                            errorMessage = logEmptyNetworkResponse();
                    } else
                        errorMessage = logInvalidErrorObject();
                    callback.onComplete(null, errorMessage);
                }
            };
            requestQueue.add(connection.getClientList(foundClientListener));
        } else {
            // The offline list comes from the last successful online call, because that call saves
            // the whole list it received.
            ArrayList<TPClient> clients = exerciseDatabase.loadTrainerClientList();
            // An empty saved list is reported as an error, not as an empty success.
            if (clients.size() > 0)
                callback.onComplete(clients, null);
            else {
                TPUtility.logErrorInCrashlytics("Bad app", "Trainer with NO clients, even itself. Panic!");
                TPEnums.TPErrors errorMessage = TPEnums.TPErrors.genericError;
                errorMessage.setErrorMessage("Empty client list");
                callback.onComplete(null, errorMessage);
            }
        }
    }

    /**
     * This method allows a client to get their exercise program for the days of the week and exercises. It receives JSONObject
     * or TPErrors in [callback] if an error occurred.
     *
     * @param callback will receive TPClientProgram object in onComplete function if there are no errors
     */
    protected void fetchClientProgram(final int clientId, final ITPFetchController callback) {

        // A null or empty reply yields genericError "Program is not assigned yet". Otherwise the
        // program is parsed, cardio times are converted to seconds and NaN values repaired. It is
        // then saved when no program is stored yet, or merged into the database when the server
        // copy is newer.
        ITPConnection programListener = new ITPConnection() {
            @Override
            public void getResult(JSONObject serverProgramJson) {
                // An empty JSON object {} counts as "not assigned", the same as a null reply.
                if (serverProgramJson == null || serverProgramJson.length() == 0) {
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), "Program is not assigned yet"));
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.genericError;
                    errorMessage.setErrorMessage("Program is not assigned yet");
                    callback.onComplete(null, errorMessage);
                } else {
                    try {
                        TPClientProgram serverProgram = new TPClientProgram(serverProgramJson);
                        // fixCardioTime and fixNaNValue change the program in place and return the
                        // same object, so serverProgram and result refer to one object from here
                        // on.
                        TPClientProgram result = fixCardioTime(serverProgram);
                        result = fixNaNValue(result);

                        // A client without a stored program gets the whole program saved at once;
                        // otherwise the stored update time decides whether to merge.
                        if (!exerciseDatabase.isClientExist(result))
                            exerciseDatabase.saveClient(result);
                        else {
                            // Update only when the server program is newer than the saved one
                            Date savedProgramTime = exerciseDatabase.lastClientProgramUpdateFor(serverProgram.getObjectId());
                            // -1 when no update time is saved
                            long savedProgramTimeLong = savedProgramTime != null ? savedProgramTime.getTime() : -1;
                            // getLastUpdate() must not return null for a program that is already
                            // stored, since getTime() is called on it directly.
                            long newProgramTime = serverProgram.getLastUpdate().getTime();
                            // Compare whole seconds only
                            newProgramTime -= newProgramTime % 1000;
                            // Strictly newer only, in whole seconds. Saved 10:00:05.000 against
                            // server 10:00:05.730 rounds the server time down to 10:00:05.000,
                            // which is not newer, so nothing changes. A server time of
                            // 10:00:06.200 becomes 10:00:06.000, which is newer, so the merge
                            // runs. With no saved time, -1 is always lower.
                            if (savedProgramTimeLong < newProgramTime) {
                                // Incomplete local workouts of this client are deleted before the
                                // merge, so an unfinished session does not survive a program
                                // change.
                                exerciseDatabase.deleteIncompleteWorkouts(clientId);
                                updateClientProgram(result);
                            }
                        }
                        // The caller gets the repaired program whether the database was updated,
                        // skipped as not newer, or newly saved.
                        callback.onComplete(result, null);

                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), e.getMessage() + "\n" + serverProgramJson.toString()));
                        TPEnums.TPErrors errorMessage = TPEnums.TPErrors.jsonException;
                        callback.onComplete(null, errorMessage);
                    } catch (Exception e) {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), e.getMessage() + "\n" + serverProgramJson.toString()));
                        TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                        errorMessage.setUnknownException(e);
                        callback.onComplete(null, errorMessage);
                    }
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                // Check type of an error and proceed
                TPEnums.TPExerciseControllerErrors currentError = TPEnums.TPExerciseControllerErrors.clientProgramFetch;
                TPEnums.TPErrors errorMessage;
                String errorText;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(currentError.toString(), errorMessage.toString()));
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorText = new String(error1.networkResponse.data);
                            try {
                                JSONObject errorJson = new JSONObject(errorText);
                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String message = errorJson.has("errorMsg") ? errorJson.getString("errorMsg").trim() : "";
                                    // For this endpoint every errorCode becomes genericError
                                    // "[code] message". Without errorMsg the message part is
                                    // empty, giving for example "[3] ".
                                    errorMessage = TPEnums.TPErrors.genericError;
                                    errorMessage.setErrorMessage("[" + code + "] " + message);
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", String.format(currentError.toString(), "[errorCode] is missing in JSON.\n" + errorJson.toString()));
                                    errorMessage = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", String.format(currentError.toString(), "Unable to convert String to JSON.\n" + errorText));
                                errorMessage = TPEnums.TPErrors.genericError;
                                errorMessage.setErrorMessage(errorText);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorMessage = TPEnums.TPErrors.unknown;
                                errorMessage.setUnknownException(e);
                            }
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse(currentError.toString());
                } else
                    errorMessage = logInvalidErrorObject(currentError.toString());
                callback.onComplete(null, errorMessage);
            }
        };
        requestQueue.add(connection.fetchClientProgram(clientId, programListener));
    }



    /**
     * Delivers `TPClientProgram` object for a given client id from the local database to the [controller],
     * or an error if there is no program saved in the database for a given client
     *
     * @param clientId is identifier for a client that exercise program is fetching
     */
    protected void loadSavedProgram(int clientId, ITPFetchController controller) {
        // Purely local and synchronous: the callback runs on the caller's thread before this
        // method returns.
        TPClientProgram result = exerciseDatabase.loadClientProgram(clientId);

        // A null program from the database becomes genericError "clientProgram object is null"
        // after logging.
        if (result != null)
            controller.onComplete(result, null);
        else {
            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientProgramFetch.toString(), "clientProgram object is null"));
            TPEnums.TPErrors errorMessage = TPEnums.TPErrors.genericError;
            errorMessage.setErrorMessage("clientProgram object is null");
            controller.onComplete(null, errorMessage);
        }
    }



    /**
     * This method allows to download some past results from the server and return them to the caller
     *
     * @param clientId     is a key to download results
     * @param fromDaysAgo  selects which part of the history is downloaded
     * @param finalHandler is a place where results or errors are returned to the caller.
     */
    protected void getPastResult(int clientId, int fromDaysAgo, final ITPFetchController finalHandler) {
        // Each array item becomes a TPCompletedWorkout. All of them are converted to seconds, only
        // ids not yet in the database are saved, and the full converted list is returned.
        ITPConnectionList pastResultListener = new ITPConnectionList() {
            @Override
            public void getResult(JSONArray completedList) {
                try {
                    ArrayList<TPCompletedWorkout> objectList = new ArrayList<>();
                    for (int i = 0; i < completedList.length(); i++) {
                        JSONObject completedWorkoutJson = completedList.getJSONObject(i);
                        TPCompletedWorkout loadedObject = new TPCompletedWorkout(completedWorkoutJson);
                        objectList.add(loadedObject);
                    }

                    // Cardio times are corrected before saving, so the database and the caller
                    // get the same corrected values.
                    fixCardioTime(objectList);

                    // Save received workouts that are not in the database yet
                    for (TPCompletedWorkout object : objectList) {
                        // Workouts that are already stored are neither overwritten nor updated, so
                        // later server changes to a known completed workout are not saved by this
                        // method.
                        if (!exerciseDatabase.isCompletedWorkoutExist(object.getObjectId())) {
                            exerciseDatabase.saveCompleted(object);
                        }
                    }
                    // The callback receives every received workout, including those skipped by the
                    // save step above.
                    finalHandler.onComplete(objectList, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors errorMessage = TPEnums.TPErrors.unknown;
                    errorMessage.setUnknownException(e);
                    finalHandler.onComplete(null, errorMessage);
                }
            }

            @Override
            public void errorOccurred(final Object error) {
                // Only status 500 is logged; for other failures the body is not read and the
                // result is unknown.
                TPEnums.TPErrors errorMessage;
                if (error instanceof TPEnums.TPErrors) {
                    errorMessage = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError error1 = (VolleyError) error;
                    if (error1.networkResponse != null && error1.networkResponse.data != null) {
                        if (error1.networkResponse.statusCode == 500) {
                            errorMessage = TPEnums.TPErrors.unknown;
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        } else {
                            errorMessage = TPEnums.TPErrors.unknown;
                        }
                    } else
                        errorMessage = logEmptyNetworkResponse();
                } else
                    errorMessage = logInvalidErrorObject();
                finalHandler.onComplete(null, errorMessage);
            }
        };
        requestQueue.add(connection.fetchPastResult(clientId, fromDaysAgo, pastResultListener));
    }

    /**
     * Parses each array item into a TPCompletedAssessment and returns them without saving. One
     * item that fails to parse discards the whole list and yields unknown.
     */
    protected void getCompletedAssessment(final int clientID, final ITPFetchController completedAssessmentResult) {
        final Request<?> request = connection.fetchCompletedAssessment(clientID, new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<TPCompletedAssessment> data = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json = result.getJSONObject(i);
                        TPCompletedAssessment completedAssessment = new TPCompletedAssessment(json);
                        data.add(completedAssessment);
                    }
                    // The list keeps the server's order; an empty array gives an empty list as
                    // success.
                    completedAssessmentResult.onComplete(data,null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    completedAssessmentResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error)
            {
                // Any Volley failure that carries a body becomes unknown whatever its status; only
                // 500 is logged.
                TPErrors converterdError;
                if (error instanceof TPErrors)
                {
                    converterdError = (TPErrors)error;
                }
                else if(error instanceof VolleyError)
                {
                    VolleyError volleyError = (VolleyError)error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else
                        {
                            converterdError = TPErrors.unknown;
                        }
                    }
                    else
                    {
                        converterdError = logEmptyNetworkResponse();
                    }
                }
                else
                {
                    converterdError = logInvalidErrorObject();
                }
                completedAssessmentResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Same flow as getCompletedAssessment but for assessment templates: the client id goes to the
     * connection and the parsed templates are returned without saving.
     */
    protected void getAssessmentTemplate(final int clientID, final ITPFetchController assessmentResult) {
        final Request<?> request = connection.fetchAssessmentTemplate(clientID, new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<TPAssessmentTemplate> data = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject json = result.getJSONObject(i);
                        TPAssessmentTemplate template = new TPAssessmentTemplate(json);
                        data.add(template);
                    }
                    assessmentResult.onComplete(data,null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    assessmentResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error)
            {
                TPErrors converterdError;
                if (error instanceof TPErrors)
                {
                    converterdError = (TPErrors)error;
                }
                else if(error instanceof VolleyError)
                {
                    VolleyError volleyError = (VolleyError)error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else
                        {
                            converterdError = TPErrors.unknown;
                        }
                    }
                    else
                    {
                        converterdError = logEmptyNetworkResponse();
                    }
                }
                else
                {
                    converterdError = logInvalidErrorObject();
                }
                assessmentResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }


    /**
     * Success gives a TPAppTraining. Error bodies for this endpoint carry a detail field rather
     * than errorCode.
     */
    protected void fetchAppTraining(int trainingID, final ITPFetchController trainingResult) {
        final Request<?> request = connection.fetchAppTraining(trainingID, new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                try {
                    TPAppTraining appTraining = new TPAppTraining(result);
                    trainingResult.onComplete(appTraining,null);
                } catch (JSONException e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    trainingResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) {
                    converterdError = (TPErrors)error;
                }
                else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError)error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        if (volleyError.networkResponse.statusCode == 500) {//API returns 500.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else {//API returns an error message.

                            String responseError = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject jsonObject = new JSONObject(responseError);
                                TPErrors apiError;
                                // detail present → genericError with that text; valid JSON without
                                // detail → unknown, which is not logged.
                                if (jsonObject.has("detail")) {
                                    apiError = TPErrors.genericError;
                                    apiError.setErrorMessage(jsonObject.getString("detail"));
                                }
                                else {
                                    apiError = TPErrors.unknown;
                                }
                                converterdError = apiError;
                            } catch (JSONException j) {
                                // A body that is not JSON is logged with the parse error and
                                // returned as the genericError message.
                                TPUtility.logErrorInCrashlytics("Bad app", j.toString() + "\nError Response: " + responseError);//the response cannot be converted in JSON.
                                converterdError = TPErrors.genericError;
                                converterdError.setErrorMessage(responseError);
                            }
                            catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                converterdError = TPErrors.unknown;
                                converterdError.setUnknownException(e);
                            }
                        }
                    }
                    else {
                        converterdError = logEmptyNetworkResponse();
                    }
                }
                else {
                    converterdError = logInvalidErrorObject();
                }
                trainingResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }

    protected void clearLastFetchDateForDefaultExercises() {
        // true selects the standard exercise table.
        exerciseDatabase.clearFetchDatesFor(true);
    }

    protected void clearLastFetchDateForCustomExercises() {
        // false selects the custom exercise table.
        exerciseDatabase.clearFetchDatesFor(false);
    }

    /**
     * Empties both custom image folders before the custom tables. If emptying a folder throws, the
     * database step is skipped and only a log entry remains.
     */
    protected void deleteAllCustomData() {
        try {
            emptyDirectory(customJpegStorageDir); //Delete all the Custom Exercise Thumbnails.
            emptyDirectory(customGifStorageDir); //Delete all the Custom Exercise GIFs.
            exerciseDatabase.deleteAllCustomExerciseData(); //Delete all the data from Custom Exercise Tables.
        }
        catch (Exception e) {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(TPExerciseErrors.deleteAllCustomExercise.toString(), e.getMessage()));
        }
    }

    /**
     * Fetches the IDs of the custom exercises; requires an internet connection.
     */
    protected void fetchCustomExercises(final ITPFetchController fetchController) {
        // Checks connectivity through TrainerPlus.shared() instead of this object's own check.
        // Online, it returns the integer ids from the results array; offline it reports unknown at
        // once.
        if (TrainerPlus.shared().hasInternetConnection()) {
            Request<?> request;
            request = connection.fetchCustomExercises(new ITPConnection() {
                @Override
                public void getResult(JSONObject result) {
                    try {
                        ArrayList<Integer> customExercises = new ArrayList<>();
                        // True when results is absent or JSON null, e.g. {"results": null}; such a
                        // reply is logged and reported as unknown.
                        if (!(result.has("results") && !result.isNull("results"))) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server replied with 200 but no results attributes.");
                            fetchController.onComplete(null, TPErrors.unknown);
                            return;
                        }
                        final JSONArray jsonArray = result.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getInt throws JSONException for an entry that cannot be read as an
                            // int, and that single entry fails the whole list.
                            int execrciseID = jsonArray.getInt(i);
                            customExercises.add(execrciseID);
                        }
                        fetchController.onComplete(customExercises, null); //Return the result.
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPErrors error = TPErrors.unknown;
                        error.setUnknownException(e);
                        fetchController.onComplete(null, error);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPErrors errorType;
                    TPExerciseErrors errorAction = TPExerciseErrors.fetchCustomExercise;
                    // Already-decoded TPErrors values are logged with the fetchCustomExercise
                    // template; Volley errors are decoded by parseVolleyError first and then
                    // logged the same way.
                    if (error instanceof TPErrors) {
                        errorType = (TPErrors) error; //Already converted error.
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else if (error instanceof VolleyError) { //Its a network error. Check the errors.
                        errorType = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else { //This should never happen.
                        errorType = logInvalidErrorObject(errorAction.toString());
                    }
                    fetchController.onComplete(null, errorType);
                }
            });
            requestQueue.add(request); //Send the api request to the server.
        }
        else {
            fetchController.onComplete(null, TPErrors.unknown);
        }
    }

    /**
     * Fetches the details of an exercise. A custom exercise that is not stored yet gets saved.
     */
    protected void fetchExerciseDetail(final int exerciseID, final ITPFetchController fetchControllerControl) {
        // Online only; offline reports unknown without sending anything. Success parses a
        // TPExercise and hands it to the caller.
        if (hasInternetConnection()) {
            Request<?> request = connection.fetchExerciseDetail(exerciseID, new ITPConnection() {
                @Override
                public void getResult(JSONObject result) {
                    try {
                        TPExercise exercise = new TPExercise(result);

                        // Only custom exercises are saved, and only when customExerciseExist
                        // reports them missing; stock exercises are returned without touching the
                        // database.
                        if (exercise.isCustom() && !customExerciseExist(exerciseID)) {
                            saveExercise(exercise);
                        }
                        fetchControllerControl.onComplete(exercise, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPErrors error = TPErrors.unknown;
                        error.setUnknownException(e);
                        fetchControllerControl.onComplete(null, error); //Return the error back.
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPErrors errorType;
                    TPExerciseErrors errorAction = TPExerciseErrors.fetchExerciseDetail;

                    if (error instanceof TPErrors) {//Already converted error.
                        errorType = (TPErrors) error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else if (error instanceof VolleyError) { //Its a network error. Check the errors.
                        errorType = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(errorAction.toString(), errorType.toString()));
                    } else { //This should never happen.
                        errorType = logInvalidErrorObject(errorAction.toString());
                    }
                    fetchControllerControl.onComplete(null, errorType);
                }
            });
            requestQueue.add(request);
        }
        else { //No internet connection.
            fetchControllerControl.onComplete(null, TPErrors.unknown);
        }
    }


    /**
     * Success returns the new client's id as an Integer; a reply without a non-null id is logged
     * and reported as unknown.
     */
    protected void inviteClientWith(String clientName, String email, final ITPFetchController clientData) {

        final Request<?> request = connection.inviteClientWith(clientName, email, new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                try {
                    // isNull also catches a JSON null value, so {"id": null} is treated like a
                    // missing id.
                    if (result.has("id") && !result.isNull("id")) {
                        int clientId = result.getInt("id");
                        clientData.onComplete(clientId, null); //Return the clientId.

                    } else { //No client ID.
                        TPUtility.logErrorInCrashlytics("Bad app", "Server replied with 200 but no client ID.");
                        clientData.onComplete(null, TPErrors.unknown);
                    }
                } catch (JSONException e) { //if JSONOBject.getInt returns JSON error.
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    clientData.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) { // Already converted error.
                    converterdError = (TPErrors) error;
                }
                else if (error instanceof VolleyError) { // Network Error.
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        }
                        else {   //API returns an error message.
                            String responseError = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject jsonObject = new JSONObject(responseError);
                                String errorMessage;

                                if (jsonObject.has("errorCode")) {//API returns a [errorCode] error.
                                    int errorCode = jsonObject.getInt("errorCode");
                                    if (jsonObject.has("errorMsg"))
                                        errorMessage = jsonObject.getString("errorMsg").trim();
                                    else
                                        errorMessage = "Unknown Error Message";
                                    TPErrors specialError;

                                    // Code 3 becomes clientAlreadyExist; any other code gives
                                    // genericError with the trimmed message and no code prefix.
                                    switch (errorCode) {
                                        case 3:
                                            specialError = TPErrors.clientAlreadyExist; //Client already exists.
                                            break;
                                        default:
                                            specialError = TPErrors.genericError;
                                            specialError.setErrorMessage(errorMessage);
                                    }
                                    converterdError = specialError;
                                }
                                else { //Bad REST API [errorCode] is missing.
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    converterdError = TPErrors.unknown;
                                }
                            } catch (JSONException j) { //The response cannot be converted in JSON.
                                TPUtility.logErrorInCrashlytics("Bad app", j.toString() + "\nError Response: " + responseError);
                                converterdError = TPErrors.genericError;
                                converterdError.setErrorMessage(responseError); //Set the Error Message with volley callback.
                            }
                        }
                    } else {
                        converterdError = logEmptyNetworkResponse();
                    }
                } else {
                    converterdError = logInvalidErrorObject();
                }
                clientData.onComplete(null, converterdError);
            }
        });
        requestQueue.add(request);
    }


    /**
     * Success calls back with both arguments null. The stored token is left as it is here, so
     * isTokenEmpty does not change because of the logout call.
     */
    protected void doLogout(final ITPFetchController logoutCallback) {

        final Request<?> request = connection.doLogout(new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                logoutCallback.onComplete(null, null);
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) {//Already converted error.
                    converterdError = (TPErrors) error;
                } else if (error instanceof VolleyError) {//Network error.
                    converterdError = parseVolleyError((VolleyError) error);
                } else {
                    converterdError = logInvalidErrorObject();//this error should not happen.
                }
                logoutCallback.onComplete(null, converterdError);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Returns the parsed TPClient right away. If the client has a photo, an avatar fetch is also
     * started, and when it succeeds a local broadcast "newClientAvatar" carries the client with
     * the new avatar.
     */
    protected void fetchClientProfile(final int clientID, final ITPFetchController fetchController) {
        final Request<?> request = connection.fetchClientProfile(clientID, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                if (response != null) {
                    try {
                        //create the client instance and check for the update in the user photo
                        final TPClient clientProfile = new TPClient(response);
                        // The avatar fetch is given the last avatar fetch date carried in the
                        // parsed profile itself.
                        final Date lastFetchDate = clientProfile.getLastAvatarFetchDate();
                        if (!clientProfile.getUserPhoto().isEmpty()) {

                            // Only starts the avatar request. fetchController.onComplete below
                            // runs before that request finishes, so the new avatar reaches
                            // listeners only through the broadcast.
                            TPFetchController.shared().fetchAvatar(clientProfile, lastFetchDate, (error, client) -> {
                                if (error == null) { // client avatar updated
                                    //broadcast the client with the updated avatar
                                    Intent intent = new Intent("newClientAvatar");
                                    // putExtra with an object only compiles for Parcelable or
                                    // Serializable types, so TPClient must stay one of them for
                                    // this broadcast to work.
                                    intent.putExtra("clientObj", client); // Put the client object to send back
                                    LocalBroadcastManager.getInstance(TPFetchController.shared().getContext()).sendBroadcast(intent);
                                }
                            });
                        }
                        // The profile callback fires even when the client has no photo or the
                        // avatar fetch later fails.
                        fetchController.onComplete(clientProfile, null);
                    } catch (Exception e) {
                        TPUtility.logErrorInCrashlytics(e);
                        final TPErrors error = TPErrors.unknown;
                        error.setUnknownException(e);
                        fetchController.onComplete(null, error);
                    }
                } else
                    fetchController.onComplete(null, TPErrors.nullData);
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors mError;
                if (error instanceof TPErrors) {//Already converted error.
                    mError = (TPErrors) error;
                } else if (error instanceof VolleyError) { //Network error.
                    final VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) { //Error Response is not null.

                        if (volleyError.networkResponse.statusCode != 500) {
                            String responseError = new String(volleyError.networkResponse.data);
                            try {
                                final JSONObject jsonObject = new JSONObject(responseError);
                                // Error bodies here use detail. With it the result is genericError
                                // with that text; valid JSON without it is logged and becomes
                                // unknown.
                                if (jsonObject.has("detail")) { //API returns a [detail] error.
                                    mError = TPErrors.genericError;
                                    mError.setErrorMessage(jsonObject.getString("detail"));
                                } else { //Bad REST API [detail] is missing.
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + jsonObject.toString());
                                    mError = TPErrors.unknown;
                                }
                            } catch (JSONException j) { //The response cannot be converted in JSON.
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + responseError);
                                mError = TPErrors.genericError;
                                mError.setErrorMessage(responseError);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                mError = TPErrors.unknown;
                                mError.setUnknownException(e);
                            }
                        } else { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            mError = TPErrors.unknown;
                        }
                    } else //Empty network response.
                        mError = logEmptyNetworkResponse();
                } else //this error should not happen.
                    mError = logInvalidErrorObject();

                fetchController.onComplete(null, mError);
            }
        });
        this.requestQueue.add(request);
    }

    // Fills the template's protocols with the values of the matching protocols from the protocol groups.
    protected void getAssessmentTemplateDetail(final TPAssessmentTemplate assessmentTemplate, final ITPFetchController assessmentResult) {
        // Fetches every protocol group, flattens their protocols into one list, and copies values,
        // min, max, step and default from the matching protocol into each template protocol. The
        // template passed in is changed in place, and success is reported as null, null.
        final Request<?> request = connection.fetchProtocolGroup(new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<ArrayList<TPAssessmentProtocol>> protocols = new ArrayList<>();
                    ArrayList<TPAssessmentProtocol> data = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {

                        JSONObject json = result.getJSONObject(i);
                        TPProtocolGroup protocolGroup = new TPProtocolGroup(json);
                        protocols.add(protocolGroup.getProtocols());
                    }
                    // Flattening keeps group order, so when two groups hold the same objectId, the
                    // one in the earlier group wins the match below.
                    for (int i = 0; i < protocols.size(); i++) {
                        data.addAll(protocols.get(i));
                    }

                    for (int j = 0; j < assessmentTemplate.getProtocols().size(); j++) {
                        TPAssessmentProtocol protocol = assessmentTemplate.getProtocols().get(j);
                        for (int k = 0; k < data.size(); k++) {
                            TPAssessmentProtocol assessmentProtocol = data.get(k);
                            // Matches the template's protocolId with a flattened protocol's
                            // objectId. A template protocol with protocolId 12 takes its values
                            // from the protocol with objectId 12; one without a match keeps its
                            // old values.
                            if (assessmentProtocol.getObjectId() == protocol.getProtocolId()) {
                                protocol.setValues(assessmentProtocol.getValues());
                                protocol.setMinValue(assessmentProtocol.getMinValue());
                                protocol.setMaxValue(assessmentProtocol.getMaxValue());
                                protocol.setStepValue(assessmentProtocol.getStepValue());
                                protocol.setDefaultValue(assessmentProtocol.getDefaultValue());
                                // Stops at the first match, so later duplicates in the flattened
                                // list are ignored.
                                break;
                            }
                        }
                    }
                    // No data is passed back; the caller reads the updated values from the
                    // template it gave in.
                    assessmentResult.onComplete(null, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPErrors error = TPErrors.unknown;
                    error.setUnknownException(e);
                    assessmentResult.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPErrors converterdError;
                if (error instanceof TPErrors) {//Already converted error.
                    converterdError = (TPErrors) error;
                } else if (error instanceof VolleyError) { //Network error.
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode == 500) { //Unknown server error.
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            converterdError = TPErrors.unknown;
                        } else
                            converterdError = TPErrors.unknown;
                    } else //Empty network response.
                        converterdError = logEmptyNetworkResponse();
                } else //this error should not happen.
                    converterdError = logInvalidErrorObject();

                assessmentResult.onComplete(null, converterdError);
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Returns the parsed TPProtocolGroup list as it arrived, unlike getAssessmentTemplateDetail,
     * which merges the groups into a template.
     */
    protected void getProtocolGroup(final ITPFetchController fetchControllerCallback) {
        ITPConnectionList listCallback = new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                try {
                    ArrayList<TPProtocolGroup> protocolGroups = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject protocolObj = result.getJSONObject(i);
                        protocolGroups.add(new TPProtocolGroup(protocolObj));
                    }
                    fetchControllerCallback.onComplete(protocolGroups, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
                    error.setUnknownException(e);
                    fetchControllerCallback.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    // No response or body → unknown through the empty-response log; any status
                    // with a body → unknown, with only 500 logged.
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        }
                        errorToSend = TPEnums.TPErrors.unknown;
                    }
                } else {
                    errorToSend = logInvalidErrorObject();
                }

                fetchControllerCallback.onComplete(null, errorToSend);
            }
        };

        Request request = connection.fetchProtocolGroup(listCallback);
        requestQueue.add(request);
    }

    /**
     * Success passes the raw reply; no local copy of the assessment is stored by this method.
     */
    protected void submitAssessment(final TPCompletedAssessment assessment, final ITPFetchController updateListener) {
        ITPConnection responseCallback = new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                updateListener.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object errorObj) {

                TPEnums.TPErrors errorResponse;

                if (errorObj instanceof TPEnums.TPErrors) {
                    errorResponse = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;

                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorResponse = logEmptyNetworkResponse();
                    } else {

                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorResponse = TPEnums.TPErrors.unknown;

                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"errorCode": 2, "msg": "Error message"}
                             * Error code 1 = parameter missing
                             * Error code 2 = generic error, the message explains the problem
                             * Error Code 98 = email not valid
                             * Any other code = unknown
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {

                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("errorCode")) {
                                    int errorCode = errorJsonResponse.getInt("errorCode");
                                    // This endpoint's message field is msg, not errorMsg as read
                                    // by most other handlers in this class.
                                    String errorMessage = errorJsonResponse.has("msg") ? errorJsonResponse.getString("msg").trim() : "Unknown Error Message";
                                    switch (errorCode) {
                                        // Code 0 is mapped to unknown, the same as any code not
                                        // listed.
                                        case 0:
                                            errorResponse = TPEnums.TPErrors.unknown;
                                            break;
                                        case 1:
                                            errorResponse = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        case 2:
                                            errorResponse = TPEnums.TPErrors.genericError;
                                            errorResponse.setErrorMessage(errorMessage);
                                            break;
                                        case 98:
                                            errorResponse = TPEnums.TPErrors.emailNotValid;
                                            break;
                                        default:
                                            errorResponse = TPEnums.TPErrors.unknown;
                                            break;
                                    }
                                } else {
                                    errorResponse = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorResponse = TPEnums.TPErrors.genericError;
                                errorResponse.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", e.toString() + "\nError Response: " + errorStr);
                            } catch (Exception e) {
                                errorResponse = TPEnums.TPErrors.unknown;
                                errorResponse.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else
                    errorResponse = logInvalidErrorObject();

                updateListener.onComplete(null, errorResponse);
            }
        };

        Request request = connection.submitAssessment(assessment, responseCallback);
        requestQueue.add(request);
    }

    /**
     * Success parses a TPTrainer; error bodies use detail, handled the same way as in the photo
     * and sign-in updates below.
     */
    protected void fetchTrainerProfile(final int trainerId, final ITPFetchController trainerProfileCallback) {

        ITPConnection fetchTrainerProfileCallback = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    TPTrainer trainerToReturn = new TPTrainer(result);
                    // The caller's trainerId is written onto the parsed object, replacing whatever
                    // numeric id the parser set.
                    trainerToReturn.setNumericID(trainerId);
                    trainerProfileCallback.onComplete(trainerToReturn, null);

                } catch (JSONException e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
                    error.setUnknownException(e);
                    trainerProfileCallback.onComplete(null, error);
                }
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorToSend = TPEnums.TPErrors.unknown;
                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"detail" : "message from server"}
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("detail")) {
                                    errorToSend = TPEnums.TPErrors.genericError;
                                    errorToSend.setErrorMessage(errorJsonResponse.getString("detail"));
                                } else {
                                    errorToSend = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorToSend = TPEnums.TPErrors.genericError;
                                errorToSend.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorStr);
                            } catch (Exception e) {
                                errorToSend = TPEnums.TPErrors.unknown;
                                errorToSend.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else {
                    errorToSend = logInvalidErrorObject();
                }

                trainerProfileCallback.onComplete(null, errorToSend);
            }
        };

        Request request = connection.fetchTrainerProfile(trainerId, fetchTrainerProfileCallback);
        requestQueue.add(request);
    }

    /**
     * After the upload succeeds, the local image is decoded and written into the avatar folder as
     * <trainerId>.jpg, and the avatar fetch date is stamped, so the local copy matches the
     * uploaded one.
     */
    protected void updateTrainerPhoto(final int trainerId, final File imageData, final ITPFetchController fetchUpdateCallback) {
        ITPConnection profilePhotoUpdateCallback = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                // decodeFile returns null for a file it cannot decode; compress then throws, which
                // is caught below and reported as saveUploadedImage.
                Bitmap bitmap = BitmapFactory.decodeFile(imageData.getAbsolutePath());
                String path = clientAvatarStorageDir.getPath();
                File file = new File(path + File.separator + trainerId + ".jpg");
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    file.setLastModified(new Date().getTime());
                    updateLastAvatarFetchFor(trainerId);
                    fetchUpdateCallback.onComplete(null, null);
                } catch (Exception e) {
                    TPEnums.TPExerciseControllerErrors error = TPEnums.TPExerciseControllerErrors.saveUploadedImage;
                    TPUtility.logErrorInCrashlytics("Bad app", error.toString());
                    fetchUpdateCallback.onComplete(error, null);
                }
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorToSend = TPEnums.TPErrors.unknown;
                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"detail" : "message from server"}
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("detail")) {
                                    errorToSend = TPEnums.TPErrors.genericError;
                                    errorToSend.setErrorMessage(errorJsonResponse.getString("detail"));
                                } else {
                                    errorToSend = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorToSend = TPEnums.TPErrors.genericError;
                                errorToSend.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorStr);
                            } catch (Exception e) {
                                errorToSend = TPEnums.TPErrors.unknown;
                                errorToSend.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else {
                    errorToSend = logInvalidErrorObject();
                }

                fetchUpdateCallback.onComplete(null, errorToSend);
            }
        };

        Request request = connection.updateTrainerPhoto(trainerId, imageData, profilePhotoUpdateCallback);
        requestQueue.add(request);
    }

    /**
     * Failure bodies for this request are expected as {"detail": "..."}. The clientId parameter
     * is not sent with this request.
     */
    protected void updateClientFirstSignIn(final int clientId, final String firstName, final String lastName, final String password, final ITPFetchController updateListener) {
        // Success passes the raw reply. Failures use the detail format: detail present →
        // genericError with its text; JSON without it → unknown; non-JSON → genericError with the
        // raw body.
        ITPConnection clientSignInCallback = new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                updateListener.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object errorObj) {
                TPEnums.TPErrors errorToSend;
                if (errorObj instanceof TPEnums.TPErrors) {
                    errorToSend = (TPEnums.TPErrors) errorObj;
                } else if (errorObj instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) errorObj;
                    if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                        errorToSend = logEmptyNetworkResponse();
                    } else {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorToSend = TPEnums.TPErrors.unknown;
                        } else {
                            /**
                             * We're expecting a very specific structure in the error response:
                             * {"detail" : "message from server"}
                             */
                            String errorStr = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJsonResponse = new JSONObject(errorStr);
                                if (errorJsonResponse.has("detail")) {
                                    errorToSend = TPEnums.TPErrors.genericError;
                                    errorToSend.setErrorMessage(errorJsonResponse.getString("detail"));
                                } else {
                                    errorToSend = TPEnums.TPErrors.unknown;
                                    TPUtility.logErrorInCrashlytics("Bad app", "[detail] is missing in JSON.\n" + errorJsonResponse.toString());
                                }
                            } catch (JSONException e) {
                                errorToSend = TPEnums.TPErrors.genericError;
                                errorToSend.setErrorMessage(errorStr);
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorStr);
                            } catch (Exception e) {
                                errorToSend = TPEnums.TPErrors.unknown;
                                errorToSend.setUnknownException(e);
                                TPUtility.logErrorInCrashlytics(e);
                            }
                        }
                    }
                } else
                    errorToSend = logInvalidErrorObject();

                updateListener.onComplete(null, errorToSend);
            }
        };

        // Only names and password are sent; the server identifies the account through the request
        // itself.
        Request request = connection.updateClientFirstSignIn(firstName, lastName, password, clientSignInCallback);
        requestQueue.add(request);
    }




    /**
     * utility so that we dont get one column with nan after the dot.
     */
    private TPClientProgram fixNaNValue(TPClientProgram localCorrectedProgram) {
        // Walks every set of every exercise. A NaN weight becomes 0; a NaN time becomes 60 for
        // cardio and 1 for other types. Because this runs after fixCardioTime in
        // fetchClientProgram, the 60 is already in seconds and is not multiplied again.
        for (TPClientWorkout pw : localCorrectedProgram.getWorkoutList()) {
            for (TPClientExercise pe : pw.getExercises()) {
                for (TPClientSet prs : pe.getSetList()) {
                    if (Double.isNaN(prs.getAssignedWeight()))
                        prs.setAssignedWeight(0d);
                    if (Double.isNaN(prs.getAssignedTime())) {
                        if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) {
                            prs.setAssignedTime(60d); // set the default to 60 seconds for cardio exercise type
                        } else
                            prs.setAssignedTime(1d);

                    }
                    // Runs after the NaN repair, so a NaN time never reaches this check. A set
                    // with time 0 and reps 0 ends with 1 rep; for example a non-cardio set with
                    // NaN weight, time 0 and reps 0 becomes weight 0, time 0, reps 1.
                    if (prs.getAssignedTime() == 0 && prs.getAssignedReps() == 0) {
                        prs.setAssignedReps(1); // the default case
                    }
                }
            }
        }
        return localCorrectedProgram;
    }

    /**
     * Only cardio exercises are touched, and each of their sets goes once through
     * fixAssignedAndCompletedSetTime. It must run only once per fetched program, because a second
     * pass would multiply the times by 60 again.
     */
    private TPClientProgram fixCardioTime(TPClientProgram fetchedProgram) {
        for (TPClientWorkout pw : fetchedProgram.getWorkoutList()) {
            for (TPClientExercise pe : pw.getExercises()) {
                if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) { // only for cardio exercises.
                    for (TPClientSet ps : pe.getSetList()) {
                        fixAssignedAndCompletedSetTime(ps);
                    }
                }
            }
        }
        return fetchedProgram;
    }

    /**
     * List version for downloaded past results; each workout is changed in place and the same list
     * is returned.
     */
    private ArrayList<TPCompletedWorkout> fixCardioTime(ArrayList<TPCompletedWorkout> localCorrectedResults) {
        for (TPCompletedWorkout pw : localCorrectedResults) {
            for (TPCompletedExercise pe : pw.getExercises()) {
                if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) { // only for cardio exercises.
                    for (TPCompletedSet prs : pe.getSetList()) {
                        fixAssignedAndCompletedSetTime(prs);
                    }
                }
            }
        }
        return localCorrectedResults;
    }

    /**
     * Single-workout version, used after upload and for single completed-workout fetches, each of
     * which arrives in minutes.
     */
    private TPCompletedWorkout fixCardioTime(TPCompletedWorkout workout) {
        for (TPCompletedExercise pe : workout.getExercises()) {
            if (pe.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) { // only for cardio exercises.
                for (TPCompletedSet prs : pe.getSetList()) {
                    fixAssignedAndCompletedSetTime(prs);
                }
            }
        }
        return workout;
    }

    /**
     * Converts minutes to seconds in place for one set. Assigned 1.5 and completed 2.25 become
     * round(90) = 90 and round(135) = 135. A completed time is scaled only for TPCompletedSet
     * instances.
     */
    private void fixAssignedAndCompletedSetTime(TPAbstractSet ps) {
        // Sets with an assigned time of 0 or less are skipped entirely, so their completed time is
        // not converted either.
        if (ps.getAssignedTime() > 0) {
            if (ps instanceof TPCompletedSet) {
                TPCompletedSet completedSet = (TPCompletedSet) ps;
                completedSet.setCompletedTime(Math.round(completedSet.getCompletedTime() * 60));
            }

            ps.setAssignedTime(Math.round(ps.getAssignedTime() * 60)); // converts minutes into seconds basically
        }
    }

    protected void deleteAllClientPrograms() {
        exerciseDatabase.deleteAllClientPrograms();
    }

    /**
     * Merges the server program into the stored one level by level: the program row first, then
     * each workout, exercise and set is updated when an equal local object exists or saved when
     * new. Finally local items missing from the server copy are deleted.
     */
    private void updateClientProgram(TPClientProgram fixedResultProgram) {

        int affectedRows = exerciseDatabase.updateClient(fixedResultProgram); // update program
        if (affectedRows > 1)
            TPUtility.logErrorInCrashlytics("Critical error", "more that one row updated, for client program: " + fixedResultProgram);

        // Local workouts are loaded once before any write, so the deletion passes below compare
        // against the state before this merge.
        ArrayList<TPClientWorkout> localWorkouts = exerciseDatabase.loadLocalClientWorkouts(fixedResultProgram.getObjectId(), fixedResultProgram.getClientId());
        for (TPClientWorkout fetchedWorkout : fixedResultProgram.getWorkoutList()) {
            // contains and indexOf use TPClientWorkout.equals, so what counts as the same workout
            // is decided by that class.
            if (localWorkouts.contains(fetchedWorkout)) { // this workout exists in local storage
                TPClientWorkout dbWorkout = localWorkouts.get(localWorkouts.indexOf(fetchedWorkout));

                // The overload chosen by the argument type decides which table is updated; the
                // same name is used for the program, workouts, exercises and sets.
                exerciseDatabase.updateClient(fetchedWorkout); // update workout

                for (TPClientExercise fetchedExercise : fetchedWorkout.getExercises()) {
                    ArrayList<TPClientExercise> dbWorkoutExercises = dbWorkout.getExercises();
                    if (dbWorkoutExercises.contains(fetchedExercise)) { // if the local database contains this exercise
                        TPClientExercise dbExercise = dbWorkoutExercises.get(dbWorkoutExercises.indexOf(fetchedExercise));

                        exerciseDatabase.updateClient(fetchedExercise); // update exercise

                        for (TPClientSet fetchedSet : fetchedExercise.getSetList()) {
                            if (dbExercise.getSetList().contains(fetchedSet)) {
                                exerciseDatabase.updateClient(fetchedSet); // update the set
                            } else {
                                exerciseDatabase.saveClient(fetchedSet, fetchedExercise.getObjectId(), fetchedWorkout.getObjectId()); // save the new set
                            }
                        }

                        // Set deletion runs per exercise after its sets are written. If equality
                        // is by object id, local sets [1, 2, 3] and server sets [1, 3, 4] update 1
                        // and 3, save 4 and delete 2.
                        ArrayList<Integer> deletedSetsId = mountDeletionSetsIdListBased(dbExercise.getSetList(), fetchedExercise.getSetList());
                        if (deletedSetsId.size() > 0)
                            exerciseDatabase.deleteClientBySets(deletedSetsId);

                    } else {// this is a new exercise, that doesnt exist in local database
                        // A new exercise is saved under its workout and all its sets follow, so no
                        // deletion pass is needed for it.
                        exerciseDatabase.saveClient(fetchedExercise, fetchedWorkout.getObjectId()); // save it
                        // and its sets as well
                        for (TPClientSet fetchedSet : fetchedExercise.getSetList()) {
                            exerciseDatabase.saveClient(fetchedSet, fetchedExercise.getObjectId(), fetchedWorkout.getObjectId()); // save the set
                        }
                    }
                }

                // Now we have to take care of the exercise deletion.
                ArrayList<Integer> deletedExercisesId = mountDeletionExercisesIdListBased(dbWorkout.getExercises(), fetchedWorkout.getExercises());
                if (deletedExercisesId.size() > 0)
                    exerciseDatabase.deleteClientByExercises(deletedExercisesId);

            } else { // this workout is a new workout
                exerciseDatabase.saveClient(fetchedWorkout, fixedResultProgram.getObjectId()); // save it

                // and its exercises as well
                for (TPClientExercise pe : fetchedWorkout.getExercises()) {
                    exerciseDatabase.saveClient(pe, fetchedWorkout.getObjectId()); // save the exercise

                    // and the sets of each exercise
                    for (TPClientSet prs : pe.getSetList()) {
                        exerciseDatabase.saveClient(prs, pe.getObjectId(), fetchedWorkout.getObjectId()); // save the set
                    }
                }
            }
        }
        // at this point we have updated everything, so that the local database should contain all the updated workouts
        // and local workouts that have no match among the fetched workouts should be deleted.
        // This will delete not only workouts but the exercises/sets that they contain.
        ArrayList<Integer> deletedWorkoutsId = mountDeletionWorkoutsIdListBased(localWorkouts, fixedResultProgram.getWorkoutList());
        // Deleting whole workouts also gathers the ids of their exercises and sets from the
        // pre-merge local copy, so those rows are removed explicitly after the workout rows.
        if (deletedWorkoutsId.size() > 0) {
            exerciseDatabase.deleteClientByWorkouts(deletedWorkoutsId);
            ArrayList<Integer> deletedExercises = new ArrayList<Integer>();
            ArrayList<Integer> deletedSets = new ArrayList<Integer>();

            // Checks the same contains test used to build the workout id list, so exactly the
            // deleted workouts contribute exercise and set ids.
            for (TPClientWorkout dbWorkout : localWorkouts) {
                if (!fixedResultProgram.getWorkoutList().contains(dbWorkout)) { // if this workout gets deleted
                    for (TPClientExercise e : dbWorkout.getExercises()) { // then all the exercises withing this workout will get deleted
                        deletedExercises.add(e.getObjectId());
                        for (TPClientSet s : e.getSetList()) { // then all the sets withing this exercises will get deleted
                            deletedSets.add(s.getObjectId());
                        }
                    }
                }
            }
            if (deletedExercises.size() > 0)
                exerciseDatabase.deleteClientByExercises(deletedExercises);
            if (deletedSets.size() > 0)
                exerciseDatabase.deleteClientBySets(deletedSets);
        }
    }

    /**
     * Returns the objectIds of local workouts that have no equal workout in the server list, in
     * local order.
     */
    private ArrayList<Integer> mountDeletionWorkoutsIdListBased(ArrayList<TPClientWorkout> localWorkouts, ArrayList<TPClientWorkout> serverWorkouts) {
        ArrayList<Integer> deletedWorkoutsId = new ArrayList<Integer>();
        for (TPClientWorkout lw : localWorkouts) {
            if (!serverWorkouts.contains(lw)) {
                deletedWorkoutsId.add(lw.getObjectId());
            }
        }
        return deletedWorkoutsId;
    }

    /**
     * Same rule for sets, e.g. local [1, 2, 3] against server [1, 3] returns [2].
     */
    private ArrayList<Integer> mountDeletionSetsIdListBased(ArrayList<TPClientSet> localSets, ArrayList<TPClientSet> serverSets) {
        ArrayList<Integer> deletedSetIds = new ArrayList<Integer>();
        for (TPClientSet prs : localSets) {
            if (!serverSets.contains(prs)) {
                deletedSetIds.add(prs.getObjectId());
            }
        }
        return deletedSetIds;
    }

    /**
     * Same rule for exercises within one workout.
     */
    private ArrayList<Integer> mountDeletionExercisesIdListBased(ArrayList<TPClientExercise> localExercises, ArrayList<TPClientExercise> serverExercises) {
        ArrayList<Integer> deletedExercisesId = new ArrayList<Integer>();
        for (TPClientExercise pe : localExercises) {
            if (!serverExercises.contains(pe))
                deletedExercisesId.add(pe.getObjectId());
        }
        return deletedExercisesId;
    }

    protected ArrayList<TPCompletedWorkout> loadNotSyncedWorkouts(final int clientId, final boolean hasAssessment) {
        return exerciseDatabase.loadNotSyncedWorkouts(clientId, hasAssessment);
    }


    /**
     * Synchronous. A null list from the database is logged and becomes genericError; an empty list
     * is passed on as a success.
     */
    protected void loadLocalPastResults(int clientId, ITPFetchController callback) {
        ArrayList<TPCompletedWorkout> lastResults = exerciseDatabase.loadCompletedWorkouts(clientId);
        if (lastResults == null) {
            TPUtility.logErrorInCrashlytics("Bad app", "Loaded Completed Workouts is null");
            TPEnums.TPErrors error = TPEnums.TPErrors.genericError;
            error.setErrorMessage("loadCompletedWorkouts is null");
            callback.onComplete(null, error);

        } else {
            callback.onComplete(lastResults, null);
        }
    }

    protected void deleteAllPastResults() {
        exerciseDatabase.deleteAllPastResults();
    }

    protected void discardIncompleteWorkouts(int clientId) {
        exerciseDatabase.deleteIncompleteWorkouts(clientId);
    }

    protected void deleteCompletedWorkout(int objectId) {
        exerciseDatabase.deleteCompletedWorkout(objectId);
    }

    /**
     * Saves given workout completed by the client for internet connection issues.
     *
     * @param workout workout to save
     */
    protected void saveNotSynced(TPCompletedWorkout workout) {
        // The workout's own objectId is given as the key under which the unsynced copy is stored.
        exerciseDatabase.saveNotSynced(workout, workout.getObjectId());
    }

    /**
     * Saves given Set completed by the client for internet connection issues.
     *
     * @param set                 set to save.
     * @param completedExerciseId id of the completed exercise that owns the set.
     * @param workoutId           id of the workout that owns the exercise.
     */
    protected void saveNotSynced(TPCompletedSet set, int completedExerciseId, int workoutId) {
        exerciseDatabase.saveNotSynced(set, completedExerciseId, workoutId);
    }

    /**
     * Looks the client workout up by the completed workout's objectId and client id, so the two
     * objects share the workout's id.
     */
    protected TPClientWorkout loadClientWorkout(TPCompletedWorkout completedWorkout) {
        return exerciseDatabase.loadClientWorkout(completedWorkout.getObjectId(), completedWorkout.getClientId());
    }

    protected int updateCompleted(TPCompletedExercise exercise) {
        return exerciseDatabase.updateCompleted(exercise);
    }

    protected int updateClient(String note, ETPFeedback feedback, TPAbstractExercise exercise) {
        return exerciseDatabase.updateClient(note, feedback, exercise);
    }

    protected int completeLocalWorkout(TPCompletedWorkout localWorkout) {
        return exerciseDatabase.completeLocalWorkout(localWorkout);
    }

    protected void deleteNotSyncedWorkouts() {
        exerciseDatabase.deleteNotSyncedWorkouts();
    }

    protected boolean isNotSyncedWorkoutExist() {
        return exerciseDatabase.isNotSyncedWorkoutExist();
    }

    protected boolean isIncompleteWorkoutExist(int clientId) {
        return exerciseDatabase.isIncompleteWorkoutExist(clientId);
    }

    /**
     * Sends the given workout to Trainer Server.
     *
     * @param workout  a workout completed by client.
     * @param callback A protocol to respond after implementation.
     */
    public void sendWorkoutToServer(TPCompletedWorkout workout, final ITPFetchController callback) {
        // Divides the cardio assigned and completed times by 60 on the given object before
        // sending, e.g. 90 seconds becomes 1.5. The caller's workout stays in minutes after this
        // call.
        for (TPCompletedExercise exercise : workout.getExercises()) {
            if (exercise.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio) {
                for (TPCompletedSet set : exercise.getSetList()) {
                    set.setAssignedTime(set.getAssignedTime() / 60d);
                    set.setCompletedTime(set.getCompletedTime() / 60d);
                }
            }
        }

        ITPConnection itpConnection = new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                try {
                    // The saved copy is the server's reply converted back to seconds, not the
                    // object that was sent.
                    TPCompletedWorkout completedWorkout = new TPCompletedWorkout(result);

                    completedWorkout = fixCardioTime(completedWorkout);

                    //save workout with local database
                    exerciseDatabase.saveCompleted(completedWorkout);
                } catch (Exception e) {
                    // A parse or save failure is only logged; the callback below still reports
                    // null, null because the upload itself succeeded.
                    TPUtility.logErrorInCrashlytics(e);
                }
                callback.onComplete(null, null);
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors errorObj;
                if (error instanceof TPEnums.TPErrors) {
                    errorObj = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            String errorString = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJson = new JSONObject(errorString);

                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String msg = "Unknown Error Message";

                                    if (errorJson.has("message"))
                                        msg = errorJson.getString("message").trim();

                                    // This endpoint's message field is message. Codes 1 and 2 give
                                    // genericError and any other code unknown, both carrying that
                                    // message.
                                    switch (code) {
                                        case 1:
                                        case 2:
                                            errorObj = TPEnums.TPErrors.genericError;
                                            errorObj.setErrorMessage(msg);
                                            break;
                                        default:
                                            errorObj = TPEnums.TPErrors.unknown;
                                            errorObj.setErrorMessage(msg);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[message] is missing in JSON.\n" + errorJson.toString());
                                    errorObj = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorString);
                                errorObj = TPEnums.TPErrors.genericError;
                                errorObj.setErrorMessage(errorString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorObj = TPEnums.TPErrors.unknown;
                                errorObj.setUnknownException(e);
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorObj = TPEnums.TPErrors.unknown;
                        }
                    } else {
                        errorObj = logEmptyNetworkResponse();
                    }
                } else {
                    errorObj = logInvalidErrorObject();
                }

                callback.onComplete(null, errorObj);
            }
        };

        requestQueue.add(connection.saveWorkout(workout, itpConnection));
    }

    /**
     * Sends only when online and userToken is not empty; offline reports unknown at once.
     */
    protected void sendWorkoutFollowUpNotes(final int workoutId, final String note, final ITPFetchController callback) {
        if (hasInternetConnection()) {
            if (!userToken.isEmpty()) {
                ITPConnection itpConnection = new ITPConnection() {
                    @Override
                    public void getResult(JSONObject result) {
                        // The note is written to the local completed workout only after the server
                        // accepts it, so a failed send leaves the local note unchanged.
                        exerciseDatabase.updateCompletedWorkoutFollowUpNote(workoutId, note);
                        callback.onComplete(result, null);
                    }

                    @Override
                    public void errorOccurred(Object error) {
                        TPEnums.TPErrors errorObj;
                        String operationName = TPEnums.TPExerciseErrors.checkLatestExerciseAddition.toString();
                        if (error instanceof TPEnums.TPErrors) {
                            errorObj = (TPEnums.TPErrors) error;
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                        } else if (error instanceof VolleyError) {
                            VolleyError volleyError = (VolleyError) error;
                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                if (volleyError.networkResponse.statusCode != 500) {
                                    String errorJSONString = new String(volleyError.networkResponse.data);
                                    try {
                                        JSONObject errorJSON = new JSONObject(errorJSONString);
                                        if (errorJSON.has("errorCode")) {
                                            int code = errorJSON.getInt("errorCode");
                                            String msg = "Unknown Error Message";
                                            if (errorJSON.has("errorMsg"))
                                                msg = errorJSON.getString("errorMsg").trim();
                                            switch (code) {
                                                default:
                                                    errorObj = TPEnums.TPErrors.genericError;
                                                    errorObj.setErrorMessage(msg);
                                            }
                                        } else {
                                            TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJSON.toString());
                                            errorObj = TPEnums.TPErrors.unknown;
                                        }
                                    } catch (JSONException e) {
                                        TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorJSONString);
                                        errorObj = TPEnums.TPErrors.genericError;
                                        errorObj.setErrorMessage(errorJSONString);
                                    } catch (Exception e) {
                                        TPUtility.logErrorInCrashlytics(e);
                                        errorObj = TPEnums.TPErrors.unknown;
                                        errorObj.setUnknownException(e);
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                                    errorObj = TPEnums.TPErrors.unknown;
                                }
                            } else {
                                errorObj = logEmptyNetworkResponse();
                            }
                        } else {
                            errorObj = logInvalidErrorObject(operationName);
                        }
                        callback.onComplete(null, errorObj);
                    }
                };
                requestQueue.add(connection.workoutFollowUpNotes(workoutId, note, itpConnection));
            }
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Fetches the assessment templates assigned to the client.
     *
     * @param callback A protocol to respond after implementation.
     */
    protected void getClientAssessment(final ITPFetchController callback) {

        // A non-empty array gives a list of templates; an empty array gives an empty list as
        // success; a null array gives genericError "client assessment is not assigned yet".
        ITPConnectionList itpConnection = new ITPConnectionList() {
            @Override
            public void getResult(JSONArray result) {
                if (result != null) {
                    if (result.length() > 0) {
                        try {
                            ArrayList<TPAssessmentTemplate> templates = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject templateJson = result.getJSONObject(i);
                                TPAssessmentTemplate template = new TPAssessmentTemplate(templateJson);
                                templates.add(template);
                            }
                            callback.onComplete(templates, null);
                        } catch (Exception e) {
                            TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientAssessmentTemplatesFetch.toString(), e.getMessage() + "\n" + result.toString()));
                            TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                            errorObj.setUnknownException(e);
                            callback.onComplete(null, errorObj);
                        }
                    } else {
                        // An empty array is a normal outcome here, unlike a null reply.
                        ArrayList<TPAssessmentTemplate> temps = new ArrayList<>();
                        callback.onComplete(temps, null);
                    }
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.clientAssessmentTemplatesFetch.toString(), "client assessment is not assigned yet"));
                    TPEnums.TPErrors errorObj = TPEnums.TPErrors.genericError;
                    errorObj.setErrorMessage("client assessment is not assigned yet");
                    callback.onComplete(null, errorObj);


                }

            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors errorObj;
                if (error instanceof TPEnums.TPErrors) {
                    errorObj = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode == 500) {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                        }
                        // Any failure with a body is unknown; only status 500 is logged, and other
                        // bodies are not read.
                        errorObj = TPEnums.TPErrors.unknown;
                    } else {
                        errorObj = logEmptyNetworkResponse();
                    }
                } else {
                    errorObj = logInvalidErrorObject();
                }

                callback.onComplete(null, errorObj);
            }
        };

        requestQueue.add(connection.fetchClientAssessment(itpConnection));
    }

    /**
     * Inserts last exercise's UTC time into local database when workout complete.
     *
     * @param localWorkout workout to update
     * @param endSession   exercise end date in UTC style.
     */
    protected int endSessionForLocal(TPCompletedWorkout localWorkout, Date endSession) {
        // A null end date is logged and replaced with the current time, so the database always
        // receives a date from this method.
        if (endSession == null) {
            TPUtility.logErrorInCrashlytics("Bad app", "endSessionForLocal method called with NULL value to endSession variable.");
            endSession = new Date();
        }
        return exerciseDatabase.endSessionForLocal(localWorkout, endSession);
    }

    protected int updateTotalValuesForLocalWorkout(TPCompletedWorkout localWorkout) {
        return exerciseDatabase.updateTotalValuesForLocalWorkout(localWorkout);
    }

    /**
     * Removes the stored client list and then every file in the avatar folder, including trainer
     * photos saved there by updateTrainerPhoto.
     */
    protected void deleteTrainerClients() {
        exerciseDatabase.deleteTrainerClients();
        emptyDirectory(clientAvatarStorageDir);
    }

    /**
     * Stores the token both here, for isTokenEmpty and the token checks above, and on the
     * connection that builds the requests.
     */
    protected void setUser(String token) {
        userToken = token;
        connection.setUserToken(token);
    }

    /**
     * Same as userToken.isEmpty(). The field starts as an empty string, so this is true until
     * setUser stores a non-empty token.
     */
    protected boolean isTokenEmpty() {
        if (userToken.isEmpty())
            return true;
        return false;
    }

    /**
     * Sends the device token, name, id and platform; success passes the raw reply.
     */
    protected void registerForPushNotifications(String deviceToken, String deviceName, String deviceId, String platform, final ITPFetchController callback) {
        ITPConnection itpConnection = new ITPConnection() {

            @Override
            public void getResult(JSONObject result) {
                callback.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors errorObj;
                if (error instanceof TPEnums.TPErrors) {
                    errorObj = (TPEnums.TPErrors) error;
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        if (volleyError.networkResponse.statusCode != 500) {
                            String errorString = new String(volleyError.networkResponse.data);

                            try {
                                JSONObject errorJson = new JSONObject(errorString);

                                if (errorJson.has("errorCode")) {
                                    int code = errorJson.getInt("errorCode");
                                    String msg = "Unknown Error Message";

                                    if (errorJson.has("msg"))
                                        msg = errorJson.getString("msg").trim();

                                    // Mapping with the message read from msg: 1 →
                                    // parameterMissing, 2 → genericError with the message, 98 →
                                    // emailNotValid, any other code → unknown.
                                    switch (code) {
                                        case 1:
                                            errorObj = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        case 2:
                                            errorObj = TPEnums.TPErrors.genericError;
                                            errorObj.setErrorMessage(msg);
                                            break;
                                        case 98:
                                            errorObj = TPEnums.TPErrors.emailNotValid;
                                            break;
                                        default:
                                            errorObj = TPEnums.TPErrors.unknown;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + errorJson.toString());
                                    errorObj = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorString);
                                errorObj = TPEnums.TPErrors.genericError;
                                errorObj.setErrorMessage(errorString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                errorObj = TPEnums.TPErrors.unknown;
                                errorObj.setUnknownException(e);
                            }
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            errorObj = TPEnums.TPErrors.unknown;
                        }

                    } else {
                        errorObj = logEmptyNetworkResponse();
                    }
                } else {
                    errorObj = logInvalidErrorObject();
                }

                callback.onComplete(null, errorObj);
            }
        };

        requestQueue.add(connection.registerForPushNotifications(deviceToken, deviceName, deviceId, platform, itpConnection));
    }

    /**
     * Asks the server for the date and Id of the latest exercise addition.
     *
     * @param callback A protocol to respond after implementation.
     */
    protected void checkLatestExerciseAddition(final ITPFetchController callback) {
        // Online and with a token set, it asks for the newest exercise addition; offline it
        // reports unknown at once.
        if (hasInternetConnection()) {
            if (!userToken.isEmpty()) {
                ITPConnection itpConnection = new ITPConnection() {

                    @Override
                    public void getResult(JSONObject result) {
                        try {
                            // Success requires both last_date and ID to be present and non-null;
                            // otherwise the reply is logged and reported as unknown.
                            if (result.has("last_date") && !result.isNull("last_date") && result.has("ID") && !result.isNull("ID")) {
                                String date = result.getString("last_date");
                                int id = result.getInt("ID");

                                // A date TPUtility.readDate cannot parse, or an id of 0 or less,
                                // gives nullData. A valid reply yields a Pair of the date and the
                                // id.
                                Date modifyDate = TPUtility.readDate(date);
                                if (modifyDate != null) {
                                    if (id > 0) {
                                        Pair<Date, Integer> data = new Pair<>(modifyDate, id);
                                        callback.onComplete(data, null);
                                    } else {
                                        callback.onComplete(null, TPEnums.TPErrors.nullData);
                                    }
                                } else {
                                    callback.onComplete(null, TPEnums.TPErrors.nullData);
                                }

                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "Server replied with 200 but no results attributes.");
                                callback.onComplete(null, TPEnums.TPErrors.unknown);
                            }

                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                            errorObj.setUnknownException(e);
                            callback.onComplete(null, errorObj);
                        }
                    }

                    @Override
                    public void errorOccurred(Object error) {
                        TPEnums.TPErrors errorObj;
                        String operationName = TPEnums.TPExerciseErrors.checkLatestExerciseAddition.toString();
                        if (error instanceof TPEnums.TPErrors) {
                            errorObj = (TPEnums.TPErrors) error;
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                        } else if (error instanceof VolleyError) {
                            errorObj = parseVolleyError((VolleyError) error);
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                        } else {
                            errorObj = logInvalidErrorObject(operationName);
                        }

                        callback.onComplete(null, errorObj);
                    }

                };

                requestQueue.add(connection.checkLatestExerciseAddition(itpConnection));
            }
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Fetch new exercises from Trainer Server in case after the given exercise Id.
     *
     * @param offset   which returned as page->i
     * @param callback A protocol to respond after implementation.
     */
    protected void fetchNewExercises(int offset, final ITPFetchController callback) {
        // Parses the page at the given offset into TPExercise objects and returns them without
        // saving. One bad item fails the whole page with unknown.
        if (hasInternetConnection()) {
            ITPConnectionList itpConnection = new ITPConnectionList() {
                @Override
                public void getResult(JSONArray result) {
                    try {
                        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultObj = result.getJSONObject(i);
                            TPExercise exercise = new TPExercise(resultObj);

                            exercises.add(exercise);
                        }

                        callback.onComplete(exercises, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                        errorObj.setUnknownException(e);
                        callback.onComplete(null, errorObj);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPErrors errorObj;
                    String operationName = TPEnums.TPExerciseErrors.fetchNewExercises.toString();
                    if (error instanceof TPEnums.TPErrors) {
                        errorObj = (TPEnums.TPErrors) error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else if (error instanceof VolleyError) {
                        errorObj = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else {
                        errorObj = logInvalidErrorObject(operationName);
                    }

                    callback.onComplete(null, errorObj);
                }

            };

            requestQueue.add(connection.fetchNewExercises(offset, itpConnection));
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Fetch new Tags from Trainer Server in case list of any has changed.
     *
     * @param tagType  a tag that can be supersets, timings.
     * @param offset   which returned as page->i
     * @param callback A protocol with an Int value and an error object
     */
    protected void fetchNewTags(TPExerciseMap.MapType tagType, int offset, final ITPFetchController callback) {
        // Parses the page at the given offset into TPExerciseMap objects; offline it reports
        // unknown.
        if (hasInternetConnection()) {
            ITPConnectionList itpConnection = new ITPConnectionList() {
                @Override
                public void getResult(JSONArray result) {
                    try {
                        ArrayList<TPExerciseMap> maps = new ArrayList<TPExerciseMap>();

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject resultObj = result.getJSONObject(i);

                            TPExerciseMap map = new TPExerciseMap(resultObj);

                            // The requested tagType is set on every parsed map, replacing any type
                            // the JSON constructor assigned.
                            map.setMapTypeId(tagType);

                            maps.add(map);
                        }

                        callback.onComplete(maps, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorObj = TPEnums.TPErrors.unknown;
                        errorObj.setUnknownException(e);
                        callback.onComplete(null, errorObj);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPErrors errorObj;
                    String operationName = TPEnums.TPExerciseErrors.fetchNewTags.toString();

                    if (error instanceof TPEnums.TPErrors) {
                        errorObj = (TPEnums.TPErrors) error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else if (error instanceof VolleyError) {
                        errorObj = parseVolleyError((VolleyError) error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(operationName, errorObj.toString()));
                    } else {
                        errorObj = logInvalidErrorObject(operationName);
                    }

                    callback.onComplete(null, errorObj);
                }

            };

            requestQueue.add(connection.fetchNewTags(tagType, offset, itpConnection));
        } else {
            callback.onComplete(null, TPEnums.TPErrors.unknown);
        }
    }

    /**
     * Online, all template workouts are deleted before the reply is saved item by item, so a parse
     * failure part way through leaves only the items saved so far. Offline, the saved workouts are
     * returned, or genericError when none are stored.
     */
    protected void listWorkout(final ITPFetchController callback) {
        if (hasInternetConnection()) {
            requestQueue.add(connection.listWorkouts(new ITPConnectionList() {
                @Override
                public void getResult(final JSONArray response) {
                    try {
                        final ArrayList<TPWorkout> workouts = new ArrayList<>();
                        // Runs before the first item is parsed, so even a reply that fails to
                        // parse at its first item leaves no template workouts stored.
                        exerciseDatabase.cleanAllTemplateWorkouts();
                        for(int i = 0; i < response.length(); i++) {
                            JSONObject workoutData = response.getJSONObject(i);
                            TPWorkout newWorkout = new TPWorkout(workoutData);
                            workouts.add(newWorkout);
                            exerciseDatabase.saveWorkout(newWorkout);
                        }
                        callback.onComplete(workouts, null);
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(e);
                        callback.onComplete(null, errorCode);
                    } catch (Exception ex) {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.saveTemplateWorkout.toString(), ex.getMessage() + "\n" + response.toString()));
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(ex);
                        callback.onComplete(null, errorCode);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPExerciseErrors exError = TPEnums.TPExerciseErrors.listWorkouts;
                    TPEnums.TPErrors errorCode;
                    if(error instanceof TPEnums.TPErrors) {
                        errorCode = (TPEnums.TPErrors)error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else if(error instanceof VolleyError) {
                        errorCode = parseVolleyError((VolleyError)error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else {
                        errorCode = logInvalidErrorObject(exError.toString());
                    }
                    callback.onComplete(null, errorCode);
                }
            }));
        } else {
             // The offline path returns the plain list, while the ExerGuide variants wrap their
             // result in a Pair.
             final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
             if(workouts.size() > 0) {
                 callback.onComplete(workouts, null);
             } else {
                 TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                 genericError.setErrorMessage("No saved workouts in the database");
                 TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                 callback.onComplete(null, genericError);
             }
        }
    }

    /**
     * Chooses between database and server. For the partner value checked first, the database is
     * used whenever it has workouts. Otherwise the server is asked when no fetch time is stored,
     * the stored time cannot be read, it is kFETCH_NEW_WORKOUTS_WAIT_TIME seconds old or more, or
     * the database is empty. The preference key is the same text as kLAST_WORKOUT_FETCH, and the
     * two must stay equal.
     */
    protected void listExerGuideWorkouts(ITPFetchController callback) {
        // The date is stored as text through TPUtility.convertDateToString and read back through
        // TPUtility.readDate, so both must keep the same format.
        String lastFetch = Prefs.getString("lastWorkoutFetch", "");
        try {
            // This partner value bypasses the time check entirely and reads the database first,
            // falling back to the server only when it is empty.
            if(TrainerPlus.shared().company() == TPEnums.PartnerCompany.nationalHealthFitnessDay) {
                final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
                if (workouts.size() > 0) {
                    // Here the Pair's count is the number of stored workouts; the server path
                    // instead reports the raw length of the reply array.
                    callback.onComplete(new Pair<Object, Integer>(fixInvalidData(workouts), workouts.size()), null);
                } else {
                    TPUtility.logErrorInCrashlytics("TPFetchController Class", "Workout list is empty on DB, fetch workout list instead.");
                    fetchListExerGuideWorkouts(callback);
                }
                return;
            }
            if(!lastFetch.isEmpty()) {
                Date date = TPUtility.readDate(lastFetch);
                if(date != null) {
                    Date currentDate = new Date();
                    // Stored 08:00 and now 13:30 gives 19,800 seconds, which is under 21,600, so
                    // the database is used. At 14:00 the difference is exactly 21,600, which is
                    // not less, so the server is asked.
                    long differenceInMillis = currentDate.getTime() - date.getTime();
                    long differenceInSeconds = differenceInMillis / 1000;
                    if (differenceInSeconds < kFETCH_NEW_WORKOUTS_WAIT_TIME) {
                        final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
                        if (workouts.size() > 0) {
                            callback.onComplete(new Pair<Object, Integer>(fixInvalidData(workouts), workouts.size()), null);
                        } else {
                            TPUtility.logErrorInCrashlytics("TPFetchController Class", "Workout list is empty on DB, fetch workout list instead.");
                            fetchListExerGuideWorkouts(callback);
                        }
                    } else {
                        fetchListExerGuideWorkouts(callback);
                    }
                } else {
                    TPUtility.logErrorInCrashlytics("TPFetchController Class", "Not able to convert the saved last fetched workout date data.");
                    fetchListExerGuideWorkouts(callback);
                }
            } else {
                fetchListExerGuideWorkouts(callback);
            }
        } catch (Exception ex) {
            TPEnums.TPExerciseErrors exError = TPEnums.TPExerciseErrors.listWorkouts;
            TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
            errorCode.setUnknownException(ex);
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
            callback.onComplete(null, errorCode);
        }
    }

    protected void fetchListExerGuideWorkouts(final ITPFetchController callback) {
        if(hasInternetConnection()) {
            int companyId = TrainerPlus.shared().company().getValue();
            requestQueue.add(connection.listShortExerGuideWorkouts(companyId, new ITPConnectionList() {
                @Override
                public void errorOccurred(Object inError) {
                    TPEnums.TPExerciseErrors tempError = TPEnums.TPExerciseErrors.listWorkouts;
                    TPEnums.TPErrors fetchError;
                    if(inError instanceof TPEnums.TPErrors) {
                        fetchError = (TPEnums.TPErrors)inError;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(tempError.toString(), new Object[]{fetchError.toString()}));
                    } else if(inError instanceof VolleyError) {
                        fetchError = parseVolleyError((VolleyError)inError);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(tempError.toString(), new Object[]{fetchError.toString()}));
                    } else {
                        fetchError = logInvalidErrorObject(tempError.toString());
                    }

                    callback.onComplete(null, fetchError);
                }

                /**
                 * Handles the workout list response: it saves the template workouts and reports them as a
                 * Pair of the workouts and the raw item count. Parsing and saving run on a new background
                 * thread, so the callback arrives off the calling thread.
                 */
                @Override
                public void getResult(final JSONArray inResult) {
                    try {
                        final ArrayList<TPWorkout> workoutHolder = new ArrayList();
                        // Template workouts are cleared before saving except for the partner value
                        // checked here, whose stored workouts are left in place.
                        if(TrainerPlus.shared().company() != TPEnums.PartnerCompany.nationalHealthFitnessDay) {
                            exerciseDatabase.cleanAllTemplateWorkouts();
                        }

                        // An empty array still runs the thread, so the callback gets an empty list with a
                        // count of 0.
                        (new Thread(new Runnable() {
                            // The callback runs on this new thread, so any user interface work in
                            // it must be moved to the main thread by the caller.
                            public void run() {
                                for(int i = 0; i < inResult.length(); ++i) {
                                    try {
                                        JSONObject workoutJson = inResult.getJSONObject(i);
                                        TPWorkout aWorkout = new TPWorkout(workoutJson);
                                        // contains uses TPWorkout.equals, so a workout equal to
                                        // one already collected is skipped and saved only once.
                                        if(!workoutHolder.contains(aWorkout)) {
                                            exerciseDatabase.saveWorkout(aWorkout);
                                            // The fetch time is written after each newly saved
                                            // workout, so an empty reply array never updates it
                                            // and the next listExerGuideWorkouts call asks the
                                            // server again.
                                            Prefs.putString("lastWorkoutFetch", TPUtility.convertDateToString(new Date()));
                                            workoutHolder.add(aWorkout);
                                        }
                                    } catch (JSONException jsonException) {
                                        // A bad item is logged and skipped; the rest of the array
                                        // still loads.
                                        TPUtility.logErrorInCrashlytics(jsonException);
                                    }
                                }

                                Collections.sort(workoutHolder, new Comparator<TPWorkout>() {
                                    /**
                                     * Sorts workouts by descending order number. Subtracting o1 from o2 puts
                                     * larger order numbers first, so 5 and 2 give 2 - 5 = -3 and the workout
                                     * numbered 5 sorts before the one numbered 2.
                                     */
                                    public int compare(TPWorkout o1, TPWorkout o2) {
                                        return o2.getOrderNumber() - o1.getOrderNumber();
                                    }
                                });
                                // The count is inResult.length(), including skipped duplicates and
                                // bad items. For example, 10 items with one duplicate give 9
                                // workouts and a count of 10.
                                callback.onComplete(new Pair(fixInvalidData(workoutHolder), Integer.valueOf(inResult.length())), null);

                                // Empties the list once the callback has run; the callback got a copy from
                                // fixInvalidData.
                                workoutHolder.clear();
                            }
                        })).start();
                    } catch (Exception exception) {
                        // Exceptions thrown inside run() do not reach this catch, because they
                        // occur on the other thread; only failures before the thread starts end
                        // here.
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.saveTemplateWorkout.toString(), new Object[]{exception.getMessage() + "\n" + inResult.toString()}));
                        TPEnums.TPErrors error = TPEnums.TPErrors.unknown;
                        error.setUnknownException(exception);
                        callback.onComplete(null, error);
                    }

                }
            }));
        } else {
            // Offline, the stored workouts are wrapped the same way as the cached path in
            // listExerGuideWorkouts, with the stored count.
            final ArrayList<TPWorkout> workouts = exerciseDatabase.loadWorkouts();
            if(workouts.size() > 0) {
                callback.onComplete(new Pair<Object, Integer>(fixInvalidData(workouts), workouts.size()), null);
            } else {
                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                genericError.setErrorMessage("No saved workouts in the database");
                TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                callback.onComplete(null, genericError);
            }
        }
    }

    /**
     * For the partner value checked first, only the database is read, even when online. Otherwise
     * an online call fetches, saves and returns the workout, and offline the stored copy is
     * returned.
     */
    protected void fetchExerGuideWorkoutDetails(int workoutId, final ITPFetchController callback) {
        if(TrainerPlus.shared().company() == TPEnums.PartnerCompany.nationalHealthFitnessDay) {
            TPWorkout workout = exerciseDatabase.getWorkoutBy(workoutId);
            if (workout != null) {
                callback.onComplete(workout, null);
            } else {
                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                genericError.setErrorMessage("No saved workout in the database.\nWorkout Id: " + workoutId);
                TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                callback.onComplete(null, genericError);
            }
            return;
        }
        if(hasInternetConnection()) {
            requestQueue.add(connection.fetchWorkoutDetails(workoutId, new ITPConnection() {
                @Override
                public void getResult(final JSONObject response) {
                    try {
                        // An empty or null reply falls back to the stored workout, and only when
                        // that is missing too does the caller get genericError.
                        if(response != null && response.length() > 0) {
                            TPWorkout workout = new TPWorkout(response);
                            exerciseDatabase.saveWorkout(workout);
                            callback.onComplete(workout, null);
                        } else {
                            TPUtility.logErrorInCrashlytics("Bad app", "Response empty, attempt to load workout from DB. Workout Id: " + workoutId);
                            TPWorkout workout = exerciseDatabase.getWorkoutBy(workoutId);
                            if (workout != null) {
                                callback.onComplete(workout, null);
                            } else {
                                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage("Workout details not found");
                                callback.onComplete(null, genericError);
                            }
                        }
                    } catch (JSONException e) {
                        TPUtility.logErrorInCrashlytics(e);
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(e);
                        callback.onComplete(null, errorCode);
                    } catch (Exception ex) {
                        TPUtility.logErrorInCrashlytics("Bad app", String.format(TPEnums.TPExerciseControllerErrors.fetchTemplateWorkoutDetail.toString(), ex.getMessage() + "\n" + response.toString()));
                        TPEnums.TPErrors errorCode = TPEnums.TPErrors.unknown;
                        errorCode.setUnknownException(ex);
                        callback.onComplete(null, errorCode);
                    }
                }

                @Override
                public void errorOccurred(Object error) {
                    TPEnums.TPExerciseControllerErrors exError = TPEnums.TPExerciseControllerErrors.fetchTemplateWorkoutDetail;
                    TPEnums.TPErrors errorCode;
                    if(error instanceof TPEnums.TPErrors) {
                        errorCode = (TPEnums.TPErrors)error;
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    }
                    else if(error instanceof VolleyError) {
                        errorCode = parseVolleyError((VolleyError)error);
                        TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(exError.toString(), errorCode.toString()));
                    } else {
                        errorCode = logInvalidErrorObject(exError.toString());
                    }
                    callback.onComplete(null, errorCode);
                }
            }));
        } else {
            final TPWorkout workout = exerciseDatabase.getWorkoutBy(workoutId);
            if(workout != null) {
                callback.onComplete(workout, null);
            } else {
                TPEnums.TPErrors genericError = TPEnums.TPErrors.genericError;
                genericError.setErrorMessage("No saved workout in the database.\nWorkout Id: " + workoutId);
                TPUtility.logErrorInCrashlytics("Bad app", genericError.toString());
                callback.onComplete(null, genericError);
            }
        }
    }

    /**
     * Looks the workout up by id. A missing workout is logged and null is returned, so callers
     * must check for null.
     */
    protected TPWorkout getWorkout(int workoutId) {
        TPWorkout workout = exerciseDatabase.getWorkout(workoutId);
        if(workout != null) {
            return workout;
        } else {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(TPEnums.TPExerciseErrors.getWorkoutById.toString(), "workoutId: " + workoutId));
            return null;
        }
    }

    /**
     * Copies the list, not the workouts: tags are replaced on the same TPWorkout objects the input
     * list holds, so the caller's workouts change too.
     */
    final ArrayList<TPWorkout> fixInvalidData(ArrayList<TPWorkout> workouts) {
        // The new list lets the ExerGuide fetch clear its own holder after the callback without
        // emptying what the callback received.
        ArrayList<TPWorkout> subWorkouts = new ArrayList<>(workouts);
        for (TPWorkout workout: subWorkouts) {
            // Workout 15838: replace the fitness level tag 27 with "Advanced"
            if(workout.getServerId() == 15838) {
                for (TPWorkoutTag tag: workout.getWorkoutTags()) {
                    if(tag.getTagId() == 27) {
                        TPWorkoutTag newTag = new TPWorkoutTag(30, TPWorkoutTag.TagCategory.fitnessLevel, "Advanced", "", -1, -1);
                        // indexOf finds the first tag equal to the one being replaced, and the
                        // loop breaks right after set, so the for-each never continues over the
                        // changed list. Workout 15838 matches both rules and can get both
                        // replacements in one pass.
                        workout.getWorkoutTags().set(workout.getWorkoutTags().indexOf(tag), newTag);
                        break;
                    }
                }
            }

            // These workouts: replace the facility tag 19 with "Gym"
            final List<Integer> invalidWorkouts = Arrays.asList(15836, 15837, 15838);
            // The id list is rebuilt for every workout; it holds fixed server ids checked with
            // Integer equality through contains.
            if(invalidWorkouts.contains(workout.getServerId())) {
                for (TPWorkoutTag tag: workout.getWorkoutTags()) {
                    if(tag.getTagId() == 19) {
                        TPWorkoutTag newTag = new TPWorkoutTag(16, TPWorkoutTag.TagCategory.facility, "Gym", "", -1, -1);
                        workout.getWorkoutTags().set(workout.getWorkoutTags().indexOf(tag), newTag);
                        break;
                    }
                }
            }
        }
        return subWorkouts;
    }

    /**
     * Returns -1 when the database query throws, so callers must treat -1 as "no id known" rather
     * than as a real server id.
     */
    protected int getLatestExerciseServerId() {
        int maxIndex;
        try {
            maxIndex = exerciseDatabase.getLastExerciseServerId();
        } catch (Exception ex) {
            TPUtility.logErrorInCrashlytics(ex);
            maxIndex = -1;
        }
        return maxIndex;
    }

    /**
     * Failures are logged with the saveNewTags template and swallowed; callers are not told
     * whether the maps were stored.
     */
    protected void saveLocalNewMaps(ArrayList<TPExerciseMap> newMaps) {
        try {
            exerciseDatabase.saveLocalNewMaps(newMaps);
        } catch (Exception ex) {
            TPUtility.logErrorInCrashlytics("TPFetchController Class", String.format(TPEnums.TPExerciseErrors.saveNewTags.toString(), ex.getMessage()));
        }
    }

    /**
     * Success passes the raw reply. A TPErrors value is logged and passed on; a Volley body with
     * errorCode gives genericError with the message, and one without errorCode gives unknown.
     */
    protected void updateUser(TPUserSettings user, final ITPFetchController callback) {
        requestQueue.add(connection.updateUser(user, new ITPConnection() {
            @Override
            public void getResult(final JSONObject response) {
                callback.onComplete(response, null);
            }

            @Override
            public void errorOccurred(Object o) {
                if(o instanceof TPEnums.TPErrors) {
                    TPUtility.logErrorInCrashlytics("Bad app", o.toString());
                    callback.onComplete(null, (TPEnums.TPErrors)o);
                } else if(o instanceof VolleyError) {
                    VolleyError error = (VolleyError)o;
                    TPEnums.TPErrors genericError;
                    // The status code is not checked, so a 500 with a JSON body is read like any
                    // other failure.
                    if(error.networkResponse != null && error.networkResponse.data != null) {
                        int errorCode;
                        String errorMessage;
                        String dataString = new String(error.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            if(jsonObject.has("errorCode")){
                                errorCode = jsonObject.getInt("errorCode");
                                if(jsonObject.has("errorMsg")){
                                    errorMessage = jsonObject.getString("errorMsg").trim();
                                } else {
                                    errorMessage ="Unknown Error Message";
                                }
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(errorMessage);
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "Error Code is missing in JSON");
                                genericError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            genericError = TPEnums.TPErrors.genericError;
                            genericError.setErrorMessage(dataString);
                        }
                    } else {
                        TPUtility.logErrorInCrashlytics("Bad app", "Empty Network Response Data");
                        // No response or body gives nullData here, where most other handlers
                        // return unknown.
                        genericError = TPEnums.TPErrors.nullData;
                    }
                    callback.onComplete(null, genericError);
                }
            }
        }));
    }

    /**
     * Any errorCode becomes genericError with the server message. The status is not checked, and a
     * TPErrors value is passed on without logging.
     */
    protected void updateTrainerProfile(int trainerId, String firstName, String lastName, final ITPFetchController callback) {
        requestQueue.add(connection.updateTrainerProfile(trainerId, firstName, lastName, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                callback.onComplete(response, null);
            }

            @Override
            public void errorOccurred(Object error) {
                if(error instanceof TPEnums.TPErrors) {
                    callback.onComplete(null, (TPEnums.TPErrors)error);
                } else if(error instanceof VolleyError) {
                    VolleyError internetError = (VolleyError)error;
                    TPEnums.TPErrors genericError;
                    if(internetError.networkResponse != null && internetError.networkResponse.data != null) {
                        String dataString = new String(internetError.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            if(jsonObject.has("errorCode")){
                                int errorCode = jsonObject.getInt("errorCode");
                                String errorMessage;
                                if(jsonObject.has("errorMsg")){
                                    errorMessage = jsonObject.getString("errorMsg").trim();
                                } else {
                                    errorMessage ="Unknown Error Message";
                                }
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(errorMessage);
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app","[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                genericError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            genericError = TPEnums.TPErrors.genericError;
                            genericError.setErrorMessage(dataString);
                        }
                    } else {
                        genericError = logEmptyNetworkResponse();
                    }
                    callback.onComplete(null, genericError);
                }
            }
        }));
    }

    /**
     * Same handling as updateTrainerProfile, applied to the client profile request.
     */
    protected void updateClientProfile(int clientId, String firstName, String lastName, final ITPFetchController callback) {
        requestQueue.add(connection.updateClientProfile(clientId, firstName, lastName, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                callback.onComplete(response, null);
            }

            @Override
            public void errorOccurred(Object error) {
                if(error instanceof TPEnums.TPErrors) {
                    callback.onComplete(null, (TPEnums.TPErrors)error);
                } else if(error instanceof VolleyError) {
                    VolleyError internetError = (VolleyError)error;
                    TPEnums.TPErrors genericError;
                    if(internetError.networkResponse != null && internetError.networkResponse.data != null) {
                        String dataString = new String(internetError.networkResponse.data);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            if(jsonObject.has("errorCode")){
                                int errorCode = jsonObject.getInt("errorCode");
                                String errorMessage;
                                if(jsonObject.has("errorMsg")){
                                    errorMessage = jsonObject.getString("errorMsg").trim();
                                } else {
                                    errorMessage ="Unknown Error Message";
                                }
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(errorMessage);
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app","[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                genericError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            genericError = TPEnums.TPErrors.genericError;
                            genericError.setErrorMessage(dataString);
                        }
                    } else {
                        genericError = logEmptyNetworkResponse();
                    }
                    callback.onComplete(null, genericError);
                }
            }
        }));
    }

    /**
     * After a successful upload, the local image is re-saved into the avatar folder as
     * <clientId>.jpg, replacing the earlier file, and the avatar date is stamped.
     */
    protected void updateClientPhoto(final int clientId, final File imageData, final ITPFetchController callback) {
        requestQueue.add(connection.updateClientPhoto(clientId, imageData, new ITPConnection() {
            @Override
            public void getResult(JSONObject response) {
                //save file to the same path and name regardless of extension, overwrite old file
                Bitmap bitmap = BitmapFactory.decodeFile(imageData.getAbsolutePath());
                String path = clientAvatarStorageDir.getPath();
                File saveFile = new File(path + File.separator + clientId + ".jpg");
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(saveFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();

                    //update date of last modify since images are saved with an exact name to the clientId
                    saveFile.setLastModified(new Date().getTime());

                    //update last avatar fetch date.
                    updateLastAvatarFetchFor(clientId);
                    callback.onComplete(null, null);
                } catch (Exception e) {
                    TPEnums.TPExerciseControllerErrors internalError = TPEnums.TPExerciseControllerErrors.saveUploadedImage;
                    TPUtility.logErrorInCrashlytics("Bad app", internalError.toString());
                    callback.onComplete(internalError, null);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors genericError;
                if(error instanceof TPEnums.TPErrors) {
                    genericError = (TPEnums.TPErrors)error;
                } else if(error instanceof VolleyError) {
                    VolleyError internetError = (VolleyError)error;
                    if(internetError.networkResponse != null && internetError.networkResponse.data != null) {
                        int internalCode = internetError.networkResponse.statusCode;
                        // Only 500 skips body parsing; the logged text includes the status number.
                        if(internalCode != 500) {
                            String dataString = new String(internetError.networkResponse.data);
                            try {
                                JSONObject jsonObject = new JSONObject(dataString);
                                if(jsonObject.has("detail")){
                                    String errorMessage = jsonObject.getString("detail");
                                    genericError = TPEnums.TPErrors.genericError;
                                    genericError.setErrorMessage(errorMessage);
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app","[detail] is missing in JSON.\n" + jsonObject.toString());
                                    genericError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + dataString);
                                genericError = TPEnums.TPErrors.genericError;
                                genericError.setErrorMessage(dataString);
                            } catch (Exception ex) {
                                TPUtility.logErrorInCrashlytics(ex);
                                genericError = TPEnums.TPErrors.unknown;
                                genericError.setUnknownException(ex);
                            }
                        } else {
                            //Server Error, reported as unknown
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error " +
                                    internalCode);
                            genericError = TPEnums.TPErrors.unknown;
                        }
                    } else {
                        genericError = logEmptyNetworkResponse();
                    }
                } else {
                    genericError = logInvalidErrorObject();
                }
                callback.onComplete(null, genericError);
            }
        }));
    }

    /**
     * @param password : New password.
     */
    protected void updateUserPassword(final int userID, final String password, ITPFetchController interfaceController) {
        // Success passes the raw reply. A TPErrors value is passed on unchanged and the status
        // code is not checked.
        requestQueue.add(connection.updateUserPassword(userID, password, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                interfaceController.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object error) {
                // Pick the right error condition to send back.
                if (error instanceof TPEnums.TPErrors) {
                    interfaceController.onComplete(null, (TPEnums.TPErrors) error);
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    TPEnums.TPErrors tempError;
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        int errorCode;
                        String errorMsg;
                        String errorMsgString = new String(volleyError.networkResponse.data);

                        // Convert response string to JSON.
                        try {
                            JSONObject jsonObject = new JSONObject(errorMsgString);

                            // Make sure errorCode is present in the JSON.
                            if (jsonObject.has("errorCode")) {
                                errorCode = jsonObject.getInt("errorCode");
                                errorMsg = "Unknown Error Message";
                                if (jsonObject.has("errorMsg"))
                                    errorMsg = jsonObject.getString("errorMsg").trim();

                                // Only a default branch, so every errorCode becomes genericError
                                // with the trimmed errorMsg or the placeholder text.
                                switch (errorCode) {
                                    default:
                                        tempError = TPEnums.TPErrors.genericError;
                                        tempError.setErrorMessage(errorMsg);
                                        break;
                                }
                            } else {
                                TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                tempError = TPEnums.TPErrors.unknown;
                            }
                        } catch (JSONException e) {
                            TPUtility.logErrorInCrashlytics(e);
                            tempError = TPEnums.TPErrors.genericError;
                            tempError.setErrorMessage(errorMsgString);
                        }
                    } else
                        tempError = logEmptyNetworkResponse();

                    interfaceController.onComplete(null, tempError);
                }
            }
        }));
    }

    /**
     * @param firstName     : New lead first name.
     * @param lastName      : New lead last name.
     * @param email         : New lead email.
     * @param password      : New lead password.
     */
    protected void signUpAsLead(String firstName, String lastName, String email, String password, ITPFetchController interfaceController) {
        // Success passes the raw reply; nothing from it, such as a token, is stored by this
        // method.
        requestQueue.add(connection.signUpAsLead(firstName, lastName, email, password, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                interfaceController.onComplete(result, null);
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    // Code 1 gives parameterMissing with the server message
                                    // attached; every other code gives genericError with the
                                    // message.
                                    switch (errorCode) {
                                        case 1:
                                            tempError = TPEnums.TPErrors.parameterMissing;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = logEmptyNetworkResponse();
                } else
                    tempError = logInvalidErrorObject();

                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * @param token             : API token.
     * @param subscriptionID    : Subscription ID for the particular subscription plan the lead wants to join.
     * @param couponCode        : Discount code, if any.
     */
    protected void subscribeLeadToPlan(String token, int subscriptionID, String couponCode, ITPFetchController interfaceController) {
        // The token is passed explicitly to this request, independent of the one stored through
        // setUser. Success parses a TPUserProfile, and a parse failure becomes unknown.
        requestQueue.add(connection.subscribeLeadToPlan(token, subscriptionID, couponCode, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    TPUserProfile userProfile = new TPUserProfile(result);
                    interfaceController.onComplete(userProfile, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    switch (errorCode) {
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = logEmptyNetworkResponse();
                } else
                    tempError = logInvalidErrorObject();

                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * @param interfaceController : Trigger => onComplete() when inside this method there was an error or when [getResult()] is fired.
     */
    protected void cancelLeadSubscription(ITPFetchController interfaceController) {
        // Success also returns the updated TPUserProfile; errors are mapped the same way as in
        // subscribeLeadToPlan.
        requestQueue.add(connection.cancelLeadSubscription(new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    TPUserProfile userProfile = new TPUserProfile(result);
                    interfaceController.onComplete(userProfile, null);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    switch (errorCode) {
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = logEmptyNetworkResponse();
                } else
                    tempError = logInvalidErrorObject();

                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    //-Internal Methods--------------------------------------------------------------------------------------------------------------------------------------------------//

    private void updateLastAvatarFetchFor(int clientUserID) {
        // Uses the two-argument updateLastImageFetch overload, which returns a boolean rather than
        // a row count; false is logged but not reported to the caller.
        try {
            boolean successful = exerciseDatabase.updateLastImageFetch(new Date(), clientUserID);
            if (successful != true)
                TPUtility.logErrorInCrashlytics("Bad app", "Update last avatar image for client ID: " + clientUserID + " not updated.");
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
    }

    /**
     * Returns null both when the database finds nothing and when the query throws, so the two
     * cases look the same to the caller.
     */
    protected TPCompletedWorkout loadPreviousCompletedWorkout(int serverWorkoutID, int workoutPosition) {
        try {
            TPCompletedWorkout previousCompletedWorkout = exerciseDatabase.loadPreviousCompletedWorkout(serverWorkoutID, workoutPosition);
            return previousCompletedWorkout;
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
        return null;
    }


    /**
     * @param clientId  : Client whose completed workout is fetched.
     * @param workoutId : This is the [workoutID] from the REST API.
     */
    protected void fetchLatestCompletedWorkout(int clientId, final int workoutId, ITPFetchController interfaceController) {
        // A non-empty reply is parsed, converted to seconds, saved and returned; an empty object
        // {} gives nullData.
        requestQueue.add(connection.fetchLatestCompletedWorkout(clientId, workoutId, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    if (result.length() > 0) {
                        TPCompletedWorkout completedWorkout = new TPCompletedWorkout(result);
                        completedWorkout = fixCardioTime(completedWorkout);
                        exerciseDatabase.saveCompleted(completedWorkout);
                        interfaceController.onComplete(completedWorkout, null);
                    } else
                        interfaceController.onComplete(null, TPEnums.TPErrors.nullData);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    // Codes 2, 3, 4 and all others give genericError with the
                                    // message; only code 1 differs, as parameterMissing without a
                                    // message.
                                    switch (errorCode) {
                                        case 1:
                                            tempError = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        case 2:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        case 3:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        case 4:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = logEmptyNetworkResponse();
                } else
                    tempError = logInvalidErrorObject();

                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * Fetch the details of a completed workout.
     *
     * @param completedWorkoutID  This is the [completedWorkoutID] from the REST API.
     */
    protected void fetchCompletedWorkoutDetails(int completedWorkoutID, ITPFetchController interfaceController) {
        // Same flow as fetchLatestCompletedWorkout, addressed by the completed workout's id
        // instead of client and workout ids.
        requestQueue.add(connection.fetchCompletedWorkoutDetails(completedWorkoutID, new ITPConnection() {
            @Override
            public void getResult(JSONObject result) {
                try {
                    if (result.length() > 0) {
                        TPCompletedWorkout completedWorkout = new TPCompletedWorkout(result);
                        completedWorkout = fixCardioTime(completedWorkout);
                        exerciseDatabase.saveCompleted(completedWorkout);
                        interfaceController.onComplete(completedWorkout, null);
                    } else
                        interfaceController.onComplete(null, TPEnums.TPErrors.nullData);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics(e);
                    TPEnums.TPErrors unknownError = TPEnums.TPErrors.unknown;
                    unknownError.setUnknownException(e);
                    interfaceController.onComplete(null, unknownError);
                }
            }

            @Override
            public void errorOccurred(Object error) {
                TPEnums.TPErrors tempError;
                if (error instanceof TPEnums.TPErrors) {
                    tempError = (TPEnums.TPErrors) error;

                    TPUtility.logErrorInCrashlytics("Bad app", tempError.toString());
                } else if (error instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) error;

                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        if (volleyError.networkResponse.statusCode != 500) {
                            int errorCode;
                            String errorMsg;
                            String errorMsgString = new String(volleyError.networkResponse.data);

                            // Convert response string to JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(errorMsgString);

                                // Make sure errorCode is present in the JSON.
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.getInt("errorCode");
                                    errorMsg = "Unknown Error Message";
                                    if (jsonObject.has("errorMsg"))
                                        errorMsg = jsonObject.getString("errorMsg").trim();

                                    // Only code 1 differs from the rest: it becomes
                                    // parameterMissing, while every other code gives genericError
                                    // with the message.
                                    switch (errorCode) {
                                        case 1:
                                            tempError = TPEnums.TPErrors.parameterMissing;
                                            break;
                                        case 2:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                        default:
                                            tempError = TPEnums.TPErrors.genericError;
                                            tempError.setErrorMessage(errorMsg);
                                            break;
                                    }
                                } else {
                                    TPUtility.logErrorInCrashlytics("Bad app", "[errorCode] is missing in JSON.\n" + jsonObject.toString());
                                    tempError = TPEnums.TPErrors.unknown;
                                }
                            } catch (JSONException e) {
                                TPUtility.logErrorInCrashlytics("Bad app", "Unable to convert String to JSON.\nString: " + errorMsgString);
                                tempError = TPEnums.TPErrors.genericError;
                                tempError.setErrorMessage(errorMsgString);
                            } catch (Exception e) {
                                TPUtility.logErrorInCrashlytics(e);
                                tempError = TPEnums.TPErrors.unknown;
                                tempError.setUnknownException(e);
                            }
                        } else {
                            // 500 Server Error
                            TPUtility.logErrorInCrashlytics("Bad app", "Server Error 500");
                            tempError = TPEnums.TPErrors.unknown;
                        }
                    } else
                        tempError = logEmptyNetworkResponse();
                } else
                    tempError = logInvalidErrorObject();

                interfaceController.onComplete(null, tempError);
            }
        }));
    }

    /**
     * This is a public wrapper to search for exercises.
     *
     * @param searchKeywords List of keywords. Ex: "bench press"
     * @return matching exercises, or an empty list if the search failed.
     */
    public ArrayList<TPExercise> searchExercisesWith(String searchKeywords) {
        // Failures are logged with the keywords and turned into an empty list, so an empty result
        // can mean either no match or a failed query.
        try {
            return exerciseDatabase.searchExercisesWith(searchKeywords);
        } catch (Exception e) {
            String message = String.format(TPEnums.TPExerciseErrors.searchExerciseByNameKeywords.toString(),
                    "searchKeywords: " + searchKeywords);
            TPUtility.logErrorInCrashlytics("TPFetchController Class", message);
        }

        return new ArrayList<>();
    }
}
