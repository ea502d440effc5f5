/*
 * Groups the app's enumerations into three kinds. Error kinds have a toString that yields either a
 * finished message or a format template awaiting a value. Filter categories for exercises and
 * workouts carry display labels. Partner organizations are looked up by integer id. TPErrors is
 * the only error enum with state: two mutable fields let a caller attach detail before reading
 * toString. PartnerCompany links each partner to a contact address and to the exercise maps and
 * workout tag used for that partner, and the integer lookups scan values() in declaration order.
 */
package us.jalrinor.library.utility;

import android.util.Log;

import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPWorkoutTag;

public class TPEnums {

    /**
     * Error kinds with a display text per constant. Each constant is a single JVM-wide instance,
     * so an exception or message set on it stays attached for every later use of that constant,
     * from any caller or thread, until it is overwritten.
     */
    public static enum TPErrors {
        nullData,
        emailNotValid,
        parameterMissing,
        genericError,
        companyIdWrong,
        emailAlreadyExist,
        unknown,
        clientIsInactive,
        noFileChangeSinceLastFetch,
        noFileFound,
        jsonException,
        emptyNetworkResponse,
        clientAlreadyExist,
        emptyUserToken,
        loginInvalidData;

        /**
         * Read only by the unknown branch of toString.
         */
        Exception unknownException;
        /**
         * Appended for parameterMissing and used as the whole text for genericError; other
         * constants store it but never read it.
         */
        String errorMessage;

        /**
         * On any constant other than unknown this is a silent no-op, so the exception is dropped.
         */
        public void setUnknownException(Exception unknownException) {
            if (this == unknown) this.unknownException = unknownException;
        }

        /**
         * Unlike setUnknownException, this stores the value on whichever constant it is called on.
         */
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String toString() {
            // Constants with no case below, such as noFileChangeSinceLastFetch and noFileFound,
            // keep this empty string.
            String errorDescription = "";

            switch (this) {
                case nullData:
                    errorDescription = "Data received is null.";
                    break;
                case emailNotValid:
                    errorDescription = "The email provided is not valid.";
                    break;
                case unknown:
                    errorDescription = "Unknown error happened";
                    // With no exception set the text stops at the fixed sentence; with an
                    // exception whose getMessage is null, string concatenation appends "\nnull".
                    if (unknownException != null)
                        errorDescription +=  "\n" + unknownException.getMessage();
                    break;
                case emailAlreadyExist:
                    errorDescription = "The email address you have entered is already registered";
                    break;
                case parameterMissing:
                    errorDescription = "Parameter missing on request.";
                    // A null or empty detail adds nothing, so the result is just the fixed
                    // sentence.
                    if (errorMessage != null && !errorMessage.isEmpty())
                        errorDescription += "\n" + errorMessage;
                    break;
                case companyIdWrong:
                    errorDescription = "Company ID is wrong.\n" +
                            "Don't worry Trainer+ was notified about this error.\n" +
                            "Thank you for your patience.";
                    break;
                case clientIsInactive:
                    errorDescription = "You have been marked as inactive client. Please talk with your Trainer to change your status.";
                    break;
                case clientAlreadyExist:
                    errorDescription = "You are trying to invite a client that is already on Trainer+, please try another email or contact support@app-help.example.";
                    break;
                case loginInvalidData:
                    errorDescription = "Invalid user or password to do login.";
                    break;
                case genericError:
                    // Returns the stored message unchanged, so toString yields null if
                    // setErrorMessage was never called on genericError.
                    errorDescription = this.errorMessage;
                    break;
                case emptyNetworkResponse:
                    errorDescription = "Empty Network Response Data";
                    break;
                case emptyUserToken:
                    errorDescription = "User token is empty";
                    break;
                case jsonException:
                    errorDescription = "Bad format json.";
                    break;
            }

            return errorDescription;
        }
    }

    /**
     * Controller failures whose toString is a String.format template. Entries with %d expect an
     * integer exercise id, entries with %s expect a name or server message, and
     * noNetworkConnection is already complete text. For example,
     * String.format(exerciseNotFound.toString(), 42) gives "Exercise id 42 not found on exercise
     * list."
     */
    public static enum TPExerciseControllerErrors {
        exerciseNotFound,
        exerciseWithNoImageName,
        exerciseImageJpegDownloadFail,
        saveDownloadedImage,
        saveUploadedImage,
        exerciseNotFoundInExerciseList,
        exerciseImageGifDownloadFail,
        noNetworkConnection,
        objectNotConverted,
        clientProgramFetch,
        clientAssessmentTemplatesFetch,
        saveTemplateWorkout,
        fetchTemplateWorkoutDetail;

        public String toString() {
            switch (this) {
                case exerciseWithNoImageName:
                    return "Exercise %d has no image name on mobile database.";
                case exerciseImageJpegDownloadFail:
                    return "Exercise %s failed to download the JPEG image from server.";
                case exerciseImageGifDownloadFail:
                    return "Exercise %s failed to download the GIF image from server.";
                case saveDownloadedImage:
                    return "Failed in save downloaded image.\nServer message: %s";
                case saveUploadedImage:
                    return "Failed in save uploaded image.\nServer message: %s";
                case exerciseNotFoundInExerciseList:
                    return "Exercise %d NOT found.";
                case noNetworkConnection:
                    return "No network connection -- will use any available cached data.";
                case exerciseNotFound:
                    return "Exercise id %d not found on exercise list.";
                case objectNotConverted:
                    return "Not able to convert TPAbstractExercise into one of 3 exercise object.\n" +
                            "Exercise Id: %d";
                case clientProgramFetch:
                    return "Client Program fetch error.\nServer Message: %s";
                case clientAssessmentTemplatesFetch:
                    return "Client Assessment Templates fetch error.\nServer Message: %s";
                case saveTemplateWorkout:
                    return "Save Template Workout error.\nServerMessage: %s";
                case fetchTemplateWorkoutDetail:
                    return "Fetch Template Workout Detail error.\nServerMessage: %s";
                // Every constant has a case, so this is reached only by a constant without one,
                // and then yields that constant's identifier.
                default:
                    return super.toString();
            }
        }
    }

    /**
     * Uses the same template scheme as the controller errors. Here exerciseImageJpegDownloadFail
     * takes %d, while the controller enum's constant of the same name takes %s, so the argument
     * type differs between the two.
     */
    public static enum TPExerciseErrors {
        exerciseImageJpegDownloadFail,
        noFileChangeSinceLastImageFetch,
        getExerciseById,
        getWorkoutById,
        searchExerciseByNameKeywords,
        fetchCustomExercise,
        fetchExerciseDetail,
        customExerciseExist,
        saveExercise,
        deleteAllCustomExercise,
        checkLatestExerciseAddition,
        fetchNewExercises,
        listWorkouts,
        fetchNewTags,
        saveNewTags;

        public String toString() {
            switch (this) {
                case exerciseImageJpegDownloadFail:
                    return "Exercise %d failed to download the JPEG image from server.";
                case noFileChangeSinceLastImageFetch:
                    return "No file change since last fetch";
                case getExerciseById:
                    return "Get exercise by ID error.\nServer Message: %s";
                case getWorkoutById:
                    return "Get workout by ID error.\nServer Message: %s";
                case searchExerciseByNameKeywords:
                    return "Search exercise by name keywords error.\nServer Message: %s";
                case fetchCustomExercise:
                    return "Fetch Custom Exercises error.\nServer Message: %s";
                case fetchExerciseDetail:
                    return "Fetch Exercise Detail error.\nServer Message: %s";
                case customExerciseExist:
                    return "Custom Exercise Exist error.\nServer Message: %s";
                case saveExercise:
                    return "Save Exercise error.\nServer Message: %s";
                case deleteAllCustomExercise:
                    return "Delete all Custom Exercise Data error.\nServer Message: %s";
                case checkLatestExerciseAddition:
                    return "Check latest exercise addition error.\nServer message: %s";
                case fetchNewExercises:
                    return "Fetch new exercises error.\nServer message: %s";
                case listWorkouts:
                    return "List Workouts error.\nServer message: %s";
                case fetchNewTags:
                    return "Fetch new tags error.\nServer message: %s";
                case saveNewTags:
                    return "Fetch new maps error.\nServer message: %s";
                // Reached only by a constant with no case; the empty string passes through
                // String.format unchanged.
                default:
                    return "";
            }
        }
    }

    /**
     * Exercise filter categories, each carrying an int equal to its declaration position, from 0
     * to 7.
     */
    public static enum FilterOptions {
        focus(0),
        force(1),
        muscle(2),
        equipment(3),
        environment(4),
        coreMovement(5),
        fms(6),
        miscellaneous(7);

        private final int value;

        private FilterOptions(int value) { this.value = value; }

        /**
         * Linear scan over values(). fromInt(6) returns fms, while any value outside 0 to 7
         * returns null, so callers must check the result.
         */
        public static FilterOptions fromInt(int i) {
            for (FilterOptions option: FilterOptions.values()) {
                if (option.getValue() == (i))
                    return option;
            }

            return null;
        }

        public int getValue() { return value; }

        /**
         * Display label, which can differ from the identifier: fms shows "Corrective" and
         * coreMovement shows "Movement". The "*" default remains only for a constant with no case.
         */
        public String getName() {
            String name = "*";
            switch(this) {
                case coreMovement: name = "Movement"; break;
                case environment: name = "Environment"; break;
                case equipment: name = "Equipment"; break;
                case focus: name = "Focus"; break;
                case fms: name = "Corrective"; break;
                case force: name = "Force"; break;
                case miscellaneous: name = "Miscellaneous"; break;
                case muscle: name = "Muscle"; break;
            }
            return name;
        }
    }

    /**
     * Workout filter categories labelled through toString. Unlike FilterOptions, they carry no
     * integer value, only their declaration order.
     */
    public static enum WorkoutFilterOptions {
        goal,
        fitnessLevel,
        equipment,
        facilities,
        workoutTime,
        workoutType,
        miscellaneous;

        public String toString() {
            switch (this) {
                case fitnessLevel:
                    return "Fitness Level";
                case goal:
                    return "Goal";
                case equipment:
                    return "Equipment";
                case facilities:
                    return "Facilities";
                case workoutTime:
                    // The label names the unit, minutes, for this category.
                    return "Workout Time (min)";
                case workoutType:
                    return "Workout Type";
                case miscellaneous:
                    return "Miscellaneous";
                default:
                    return "";
            }
        }
    }

    /**
     * toString gives a capitalized label; the trailing return only satisfies the compiler, since
     * both constants have a case.
     */
    public static enum FilterType {
        FAVOURITE,
        NORMAL;

        public String toString() {
            switch (this) {
                case FAVOURITE: return "Favourite";
                case NORMAL: return "Normal";
            }
            return "";
        }
    }

    /**
     * Partner organizations, each with an integer id and a display name. The ids are -1 and 1
     * through 13, with 12 unused.
     */
    public static enum PartnerCompany {
        none (-1, "None"),
        medcan (1, "Medcan"),
        totum(2, "Totum"),
        managerTest (3, "Manager Test"),
        unchainedAthletics (4, "Unchained Athletics"),
        myWellnessCenter(5, "My Wellness Center"),
        trackFitness(6, "Track Fitness"),
        fitnessPlans(7, "FitnessPlans.ca"),
        eMbodyFitness(8, "eMbody Fitness"),
        trainerPlus(9, "Trainer Plus"),
        machina(10, "Machina"),
        nationalHealthFitnessDay(11, "National Health & Fitness Day"),
        fitStudios(13, "FitStudios");

        private final int value;
        /**
         * Private display label, distinct from Enum.name(), which still returns the identifier,
         * such as managerTest.
         */
        private final String name;

        private PartnerCompany(int value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * An unmatched id, for example 0 or 12, falls back to the constant with value 9 rather
         * than to none; none is returned only for -1.
         */
        public static PartnerCompany fromValue(int value) {
            for (PartnerCompany pc : PartnerCompany.values()) {
                if (pc.getValue() == value)
                    return pc;
            }

            return PartnerCompany.trainerPlus;
        }

        /**
         * Two partners get their own contact address; every other constant, none included, gets
         * the shared support address.
         */
        public String email() {
            String email;

            switch(this){
                case totum:
                    email = "studio@partner-one.example";
                    break;
                case fitStudios:
                    email = "info@partner-two.example";
                    break;
                default:
                    email = "support@app-help.example";
            }

            return email;
        }

        /**
         * Builds an organization-category keyword map for the two partners that have one. Every
         * other constant logs at info level and returns null, so callers must null-check before
         * using the map.
         */
        public TPExerciseMap organizationMap() {
            TPExerciseMap map = null;

            switch (this) {
                case totum:
                    map = new TPExerciseMap(222, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.organization); break;
                case fitStudios:
                    map = new TPExerciseMap(312, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.organization); break;
                case medcan:
                    Log.i("Error", "Trainer+ still does not have an keyword id for Medcan.");
                    map = null;
                    break;
                default:
                    Log.i("Error", "Trainer+ does not have an ExerciseMap object.");
                    map = null;
                    break;
            }

            return map;
        }

        /**
         * Never returns null: the two partners get their own miscellaneous keyword map, and every
         * other constant gets the same default map.
         */
        public TPExerciseMap freeMap() {
            TPExerciseMap freeMap = null;

            switch (this) {
                case totum:
                    freeMap = new TPExerciseMap(294, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.miscellaneous); break;
                case fitStudios:
                    freeMap = new TPExerciseMap(324, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.miscellaneous); break;
                default:
                    freeMap = new TPExerciseMap(291, TPExerciseMap.MapType.keywords, TPExerciseMap.Category.miscellaneous); break;
            }

            return freeMap;
        }

        /**
         * The switch has only a default branch, so every constant gets an equal-valued tag, built
         * as a new object on each call.
         */
        public TPWorkoutTag freeWorkoutTag() {
            TPWorkoutTag freeTag = null;

            switch (this) {
                default:
                    freeTag = new TPWorkoutTag(48, TPWorkoutTag.TagCategory.miscellaneous); break;
            }

            return freeTag;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the label passed to the constructor, not the identifier from name().
         */
        public String getName() {
            return name;
        }
    }
}
