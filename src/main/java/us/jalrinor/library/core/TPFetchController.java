package us.jalrinor.library.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import us.jalrinor.library.core.fetch.delegate.IGifFetch;
import us.jalrinor.library.core.fetch.delegate.ITPConnectionFetchGifImage;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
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
 */
class TPFetchController  {

    private static final String ERROR_TAG = "TPFetchController Class";

	// Singleton instance of TPFetchController
	private static TPFetchController instance;
	private Context context;
	private TPSharedPreferencesController tpSharedPreferencesController;
	private TPConnection connection;
	private RequestQueue requestQueue;

	TPExerciseDatabase exerciseDatabase;

    private File mediaJpegStorageDir;
    private File mediaGifStorageDir;
    private File customJpegStorageDir;
    private File customGifStorageDir;
    private File clientAvatarStorageDir;
	private String userToken = "";
    private int kFETCH_NEW_WORKOUTS_WAIT_TIME = 21600;

    // constants for fetches
    private final String kLAST_WORKOUT_FETCH = "lastWorkoutFetch";

    // in-memory caches of filter options
    private ArrayList<TPExerciseMap> cacheExerciseMapMedium = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseMapEnvironment = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseMapMuscles = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseMapKeywords = new ArrayList<>();

    private ArrayList<TPExerciseMap> cacheExerciseFocus = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseForce = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseRootName = new ArrayList<>();
    private ArrayList<TPExerciseMap> cacheExerciseFMS = new ArrayList<>();

    private ArrayList<TPExerciseMap> cacheExerciseFreeTag = new ArrayList<>();

    private ArrayList<TPWorkoutTag> fitnessLevelTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> facilitiesTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutTimeTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutEquipmentTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutTypeTagList = new ArrayList<>();
    private ArrayList<TPWorkoutTag> workoutFreeTagList = new ArrayList<>();

	protected TPFetchController() {}

	// Returns the shared instance of TPFetchController
	protected static TPFetchController shared() {
		if (instance == null) {
			instance = new TPFetchController();
		}

		return instance;
	}

    protected Context getContext() {
        return context;
    }

	// Setup TPFetchController
	protected boolean setUpTPFetchController(Context context) {
		this.context = context;

		this.tpSharedPreferencesController = new TPSharedPreferencesController(context);

        try {
            this.exerciseDatabase = new TPExerciseDatabase(context);
            this.connection = new TPConnection();
            this.requestQueue = Volley.newRequestQueue(context);

            this.mediaJpegStorageDir = new File(context.getFilesDir() + "/mobile_jpgs/");
            this.mediaGifStorageDir = new File(context.getFilesDir() + "/mobile_gifs/");
            this.customJpegStorageDir = new File(context.getFilesDir() + "/custom_jpgs/");
            this.customGifStorageDir = new File(context.getFilesDir() + "/custom_gifs/");
            this.clientAvatarStorageDir = new File(context.getFilesDir() + "/clients/");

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

	protected boolean hasInternetConnection() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			
			return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		} catch (Exception e) {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(e);

            return false;
        }
	}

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
     * Adds up file sizes recursively; a plain file passed in returns its own length, and a
     * directory whose listing fails counts as 0.
     */
    private long getCacheFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            // listFiles returns null on an I/O error or when access is denied, so it is checked
            // before iterating.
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
        // This guard also keeps Math.log10 away from 0 and negative sizes, which would give
        // -Infinity or NaN.
        if (size <= 0) return "Zero KB";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 below size, for example 1,572,864 bytes gives
        // log10(1572864)/log10(1024) = 2.06, which truncates to 2 and formats as "1.5 MB". A size
        // of 1024^5 or more would index past units.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        DecimalFormat numberFormat = new DecimalFormat("#,##0.#");
        return numberFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    protected String getTotalCacheFileSize() {
        // Only the standard jpeg and gif folders are counted; the custom and client avatar folders
        // are left out of the reported size.
        return readableFolderSize(getCacheFolderSize(this.mediaJpegStorageDir) + getCacheFolderSize(this.mediaGifStorageDir));
    }

    /**
     * The filter getters below cache the database result and reload only while the cache is empty,
     * so an empty result is queried again on every call. The matching clear methods force a reload
     * on the next get.
     */
    protected ArrayList<TPExerciseMap> getEquipmentFilterOptions() {
        if (this.cacheExerciseMapMedium.size() == 0) {
            this.cacheExerciseMapMedium = this.exerciseDatabase.getEquipmentFilters();
        }

        return this.cacheExerciseMapMedium;
    }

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
     * The cache does not record which partnerCompany it was loaded for; once filled, later calls
     * return that list whatever company is passed.
     */
    protected ArrayList<TPExerciseMap> getFreeTagFilterOption(TPEnums.PartnerCompany partnerCompany) {
        if (this.cacheExerciseFreeTag.size() == 0) {
            this.cacheExerciseFreeTag = this.exerciseDatabase.getFreeTagFilter(partnerCompany);
        }

        return this.cacheExerciseFreeTag;
    }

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

    protected void clearFreeTagFilterOptions() {
        this.cacheExerciseFreeTag.clear();
    }

    // *********** Tags Methods ***********
    protected String getWorkoutDescriptionBy(TagCategory tagCategory) {
        return this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);
    }

    /**
     * The tag list is cached, but the description is read from the database on every call.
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
     * For a workout request the list is read fresh every call and not cached; otherwise tag ids 17
     * and 18 are excluded and the result is cached.
     */
    protected Pair<ArrayList<TPWorkoutTag>, String> getWorkoutEquipmentFilters(boolean isRequestWorkout) {
        TagCategory tagCategory = TagCategory.facility;
        String description = this.exerciseDatabase.getWorkoutDescriptionBy(tagCategory);

        if (isRequestWorkout) {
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
     * The free workout list carries an empty description, unlike the other tag getters.
     */
    protected Pair<ArrayList<TPWorkoutTag>, String> getFreeWorkoutFilters() {
        if (this.workoutFreeTagList.size() == 0) {
            int freeWorkoutTagId = TrainerPlus.shared().company().freeWorkoutTag().getTagId();
            this.workoutFreeTagList = this.exerciseDatabase.getWorkoutTagsById(freeWorkoutTagId);
        }

        return new Pair<>(this.workoutFreeTagList, "");
    }

    /**
     * Downloads an exercise gif into the custom or standard gif folder and reports the file or a
     * failure through callback; lastFetchedAt is passed on to the connection so an unchanged image
     * gives noFileChangeSinceLastFetch rather than new data.
     */
    protected void fetchImageGifFor(TPAbstractExercise exercise, final Date lastFetchedAt, final IGifFetch callback, final boolean retry) {
		if (this.hasInternetConnection()) {
            Map<Object, Object> attributes = new HashMap<>();
            attributes.put(TPCrashlytics.CrashLyticsParameters.exerciseId, exercise.getObjectId());

            final File dir;
            TPConnection.EndPoints endPoint;
            // A retry always targets the custom gif endpoint and folder, whatever isCustom says,
            // so a non-custom exercise whose standard gif was not found is stored among the custom
            // gifs.
            if (retry) {
                dir = this.customGifStorageDir;
                endPoint = TPConnection.EndPoints.customMobileGif;
            } else {
                dir = exercise.isCustom() ? this.customGifStorageDir : this.mediaGifStorageDir;
                endPoint = exercise.isCustom() ? TPConnection.EndPoints.customMobileGif : TPConnection.EndPoints.mobileGif;
            }

            this.connection.fetchGifMedia(endPoint, exercise, lastFetchedAt, new ITPConnectionFetchGifImage() {
                @Override
                public void getResult(InputStream result) {
                    // The gif is streamed to a "temp_" file first so an interrupted download never
                    // leaves a partial file under the final name that later lookups would pick up
                    // as a complete image.
                    File tempFile = new File(dir + File.separator + "temp_" + exercise.getImageName() + ".gif");
                    File finalFile = new File(dir + File.separator + exercise.getImageName() + ".gif");

                    // save the file
                    try {
                        OutputStream out = new FileOutputStream(tempFile.getPath());

                        byte buf[] = new byte[24000];
                        int len;

                        // read returns -1 at end of stream, so ">= 0" stops only there; a read of
                        // 0 bytes writes nothing and loops again.
                        while ((len = result.read(buf, 0, buf.length)) >= 0) {
                            out.write(buf, 0, len);
                        }

                        // The stream is closed only on the success path; if read or write throws,
                        // the catch below runs without closing out.
                        out.close();

                        // check if it's already in cache folder, if so delete temp otherwise rename temp
                        if (finalFile.exists()) {
                            tempFile.delete();
                        } else {
                            tempFile.renameTo(finalFile);
                        }

                        // A result of -1 means no id was found, and then the last-fetch time is
                        // not updated, so the next call fetches the same image again.
                        int exerciseId = getExerciseId(exercise);
                        if (exerciseId != -1) {
                            updateLastImageFetch(exerciseId, exercise.isCustom(), true);
                        }

                        callback.onComplete(null, finalFile);
                    } catch (Exception e) {
                        logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,true);
                    }
                }

                @Override
                public void errorOccurred(Object errorType) {
                    if (errorType instanceof TPErrors) {
                        switch ((TPErrors) errorType) {

                            case noFileChangeSinceLastFetch:
                                // the image has not changed since the last fetch, so only the last fetch is updated
                                int exerciseId = getExerciseId(exercise);
                                if (exerciseId != -1) {
                                    updateLastImageFetch(exerciseId, exercise.isCustom(), true);
                                }
                                break;

                            case noFileFound: {
                                // retry once against the custom gif endpoint
                                if (retry) {
                                    logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,true);
                                } else {
                                    fetchImageGifFor(exercise, lastFetchedAt, callback, true);
                                }
                                break;
                            }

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
            // With no connection nothing is requested, and the failure is reported with false as
            // the last flag, unlike the true passed from every failure after a request.
            this.logDefaultFailImageDownload(TPExerciseControllerErrors.exerciseImageGifDownloadFail, exercise, callback,false);
        }
	}

    // *********** Exercises Methods ***********

	// save an exercise into the TRAINER+ Exercise Database
	protected void saveExercise(TPExercise exercise) {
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
        // Any database error leaves the result as true, so a failed lookup is treated as an
        // existing exercise.
        boolean result = true; // default to true

        try {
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
        ArrayList<TPExercise> exercises = new ArrayList<TPExercise>();
        ArrayList<TPExercise> filteredExercises = new ArrayList<TPExercise>();

        if (this.exerciseDatabase != null) {

            if (TrainerPlus.shared().company() == TPEnums.PartnerCompany.nationalHealthFitnessDay) {
                exercises = this.exerciseDatabase.getNHFDExercises();
            } else {
                exercises = exerciseDatabase.queryExercise();
            }

            if (exercises != null) {

                switch (TrainerPlus.shared().company()) {
                    case fitStudios:
                    case totum:
                        // exercises of the partner organization first, then all others
                        TPExerciseMap org = TrainerPlus.shared().company().organizationMap();

                        ArrayList<TPExercise> tmpOrgExercises = new ArrayList<TPExercise>();
                        ArrayList<TPExercise> tmpOtherExercises = new ArrayList<TPExercise>();

                        for (TPExercise e : exercises) {
                            if (e.getExerciseMaps().contains(org)) {
                                tmpOrgExercises.add(e);
                            } else {
                                tmpOtherExercises.add(e);
                            }
                        }

                        // Clearing is safe here because every exercise has already been copied
                        // into one of the two temporary lists.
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
                for (TPExercise e : exercises) {
                    if (e.getExerciseMaps().contains(hiddenKeyword)) {
                        filteredExercises.add(e);
                    }
                }
                // Matching exercises are gathered first and removed afterward, because removing
                // inside the for-each loop would throw ConcurrentModificationException.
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
        TPExercise result = this.exerciseDatabase.getExercise(exerciseId);

        if (result != null) {
            return result;
        } else {
            // log crashlytics
            TPUtility.logErrorInCrashlytics(TPFetchController.ERROR_TAG, String.format(TPExerciseErrors.getExerciseById.toString(), "exerciseId: " + exerciseId));

            return null;
        }
    }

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
        exerciseDatabase.saveFavoriteExerciseIntoTable(exerciseId);
    }

    protected void deleteFavouriteExercise(int exerciseId) {
        exerciseDatabase.deleteFavoriteExerciseFromTable(exerciseId);
    }

    // save an exercise into the TRAINER+ Workout Request Exercise Database
    protected void saveRequestExercise(int exerciseId) {
        exerciseDatabase.saveWorkoutRequestExerciseIntoTable(exerciseId);
    }

    protected void deleteRequestExercise(int exerciseId) {
        exerciseDatabase.deleteWorkoutRequestExerciseFromTable(exerciseId);
    }

    // *********** Workouts Methods ***********

    // save an workout into the TRAINER+ Favourite Workout Database
    protected void saveFavouriteWorkout(int workoutId) {
        exerciseDatabase.saveFavoriteWorkoutIntoTable(workoutId);
    }

    protected void deleteFavouriteWorkout(int workoutId) {
        exerciseDatabase.deleteFavoriteWorkoutFromTable(workoutId);
    }

    // save an workout into the TRAINER+ Request Workout Database
    protected void saveRequestWorkout(int workoutId) {
        exerciseDatabase.saveRequestWorkoutIntoTable(workoutId);
    }
}
