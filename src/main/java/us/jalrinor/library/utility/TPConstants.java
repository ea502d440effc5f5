/*
 * Collects app-wide constants other than the JSON field keys: the server and form addresses, a
 * company id, preference and request keys, error message sentences, HTTP header names and media
 * types, log tags, broadcast extra names, timer values, image folder and extension parts, and
 * analytics event and property names. Every member is public static final and set from a literal,
 * so each is a compile-time constant that callers read through the class name and that is inlined
 * where it is used. There are no methods and no state that changes at run time.
 */
package us.jalrinor.library.utility;

/**
 * Has only static constants and no methods; read each value through the class name.
 */
public class TPConstants {
	
	public static final int TP_COMPANY_ID = 0;
    /**
     * The base url location of the server on the cloud
     */
    public static final String TP_SERVER_BASE_URL = "https://builder.fitnessapp.example";
    /**
     * The two form addresses differ only in the form id path segment, and both end in
     * formResponse, the path a form posts its answers to.
     */
    public static final String TP_HAVE_TRAINER_FORM_URL = "https://docs.google.com/a/fitnessapp.example/forms/d/HAVE_TRAINER_FORM_ID/formResponse";
    public static final String TP_NEED_TRAINER_FORM_URL = "https://docs.google.com/a/fitnessapp.example/forms/d/NEED_TRAINER_FORM_ID/formResponse";


    /**
     * The KEY_ values mix camelCase such as firstName and deviceID with snake_case such as
     * client_id and plan_id and one hyphenated value, offline-content, so each has to be used
     * exactly as written.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_RUN_ONCE = "ranOnce";
    public static final String KEY_EXERCISES = "exercises";
    public static final String KEY_ID = "id";
    public static final String KEY_REQUEST = "requests";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_DEVICE_ID = "deviceID";
    public static final String KEY_PLAN = "plan";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_OFFLINE_CONTENT = "offline-content";
    public static final String KEY_TERMS_OF_SERVICE_SCREEN_SHOWN = "TermsOfServiceShown";
    public static final String KEY_DATABASE_VERSION = "DatabaseVersion";
    public static final String KEY_BODY = "body";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_COMPANY_ID = "companyID";
    public static final String KEY_EXIST = "exist";
    public static final String KEY_IS_DEVICE_REGISTERED_FOR_NOTIFICATION = "isDeviceRegistered";
    /**
     * Ends with a space, so it differs from ModelJsonConstants.kTOKEN; joined directly with a
     * value such as abc it gives token abc.
     */
    public static final String KEY_TOKEN = "token ";
    /**
     * Same string as ModelJsonConstants.kAUTHORIZATION.
     */
    public static final String KEY_AUTHORIZATION = "Authorization";
    public static final String PRIVATE_KEY = "exerciseKiosk";
    public static final String KEY_ERROR_CODE = "errorCode";
    /**
     * KEY_IS_INDEPENDENT and KEY_CLIENT_ID hold the same strings as
     * ModelJsonConstants.kIS_INDEPENDENT and kCLIENT_ID, so either class can name those fields.
     */
    public static final String KEY_IS_INDEPENDENT = "is_independent";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_PLAN_ID = "plan_id";
    public static final String KEY_ACTUAL_SCREEN = "actual_screen";
    public static final String KEY_TRAINER_EMAIL = "trainerEmail";

    /**
     * The ERROR_ values are whole sentences rather than field names, so editing their wording does
     * not change any key.
     */
    public static final String ERROR_EMAIL_NOT_VALID = "The email provided is not valid.";
    public static final String ERROR_EMAIL_ALREADY_EXIST = "The email address you have entered is already registered";

    /**
     * Contains two \n escapes, so it prints as three lines wherever line breaks are honoured.
     */
    public static final String ERROR_WRONG_COMPANY_ID = "Company ID is wrong.\nDon't worry Trainer+ was notified about this error.\nThank you for your patience.";
    public static final String ERROR_CLIENT_ALREADY_EXIST = "You are trying to invite a client that is already on Trainer+, please try another email or contact support@fitnessapp.example.";
    public static final String ERROR_UNKNOWN_ERROR = "Unknown error happened";
    public static final String ERROR_JSON_EXCEPTION = "Bad format json.";
    public static final String ERROR_PARAMETER_MISSING = "Parameter missing on request.";
    public static final String ERROR_INVALID_LOGIN_DATA = "Invalid user or password to do login.";
    public static final String ERROR_NULL_DATA = "Data received is null.";
    public static final String ERROR_CLIENT_INACTIVE = "You have been marked as inactive client. Please talk with your Trainer to change your status.";
    public static final String ERROR_EMPTY_NETWORK_RESPONSE = "Empty Network Response Data";
    public static final String ERROR_EMPTY_USER_TOKEN = "User token is empty";

    /**
     * Standard media types and HTTP header names; header names match without regard to case in
     * HTTP, while the media type strings are in their usual lower-case form.
     */
    public static final String KEY_MULTIPART_FORMDATA = "multipart/form-data";
    public static final String KEY_ACCEPT = "Accept";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_APPLICATION_JSON = "application/json";

    /**
     * TPCrashlytics writes a tag into its log line as E/ followed by the tag, a colon and the
     * message, so ERROR_TAG with the message x gives E/Bad app:x.
     */
    public static final String ERROR_TAG = "Bad app";
    public static final String CRITICAL_TAG = "Critical error";

    //Broadcast Extra Constants
    public static final String BROADCAST_RECEIVER_NEW_TAG_FETCHED_MAP_TYPE = "newTagFetchedMapType";
    /**
     * Each broadcast value is a distinct name except for the exercise pair below.
     */
    public static final String NOTIFY_NEW_TAG_FETCHED = "newTagFetched";
    public static final String BROADCAST_RECEIVER_CLIENT_INFO = "clientObj";
    public static final String BROADCAST_RECEIVER_EXERCISE_FETCH_IMG = "newFetchedImage";
    /**
     * Holds exercise, the same string as BROADCAST_RECEIVER_EXTRA_EXERCISE_INFO, so if both were
     * put into one Android Intent or Bundle only the value put last would remain.
     */
    public static final String NOTIFY_EXERCISE = "exercise";
    public static final String NOTIFY_REQUEST = "request";
    public static final String NOTIFY_REQUEST_WORKOUT = "notifyRequestWorkout";
    public static final String NOTIFY_FAVORITE = "favorite";
    public static final String NOTIFY_FAVORITE_WORKOUT = "notifyFavoriteWorkout";
    public static final String BROADCAST_RECEIVER_EXTRA_EXERCISE_INFO = "exercise";
    public static final String BROADCAST_RECEIVER_CLIENT_FETCH_AVATAR = "newClientAvatar";
    /**
     * A progress value and its maximum travel under two separate names, so a receiver reads both
     * to know how far along it is.
     */
    public static final String BROADCAST_PROGRESS_FETCH_NEW_EXERCISES = "fetchNewExerciseProgress";
    public static final String BROADCAST_PROGRESS_FETCH_NEW_EXERCISES_MAX = "fetchNewExerciseProgressMax";
    public static final String BROADCAST_RECEIVER_EXERCISE_FETCH_IMG_FAILED = "exerciseFetchedFailed";
    /**
     * Start, update and end each have their own name, three in all.
     */
    public static final String NOTIFY_START_FETCH_NEW_EXERCISES = "startFetchNewExercisesNotification";
    public static final String NOTIFY_UPDATE_FETCHING_NEW_EXERCISES = "updateFetchNewExercisesNotification";
    public static final String NOTIFY_END_FETCH_NEW_EXERCISES = "endFetchNewExercisesNotification";

    /**
     * snake_case and the same strings as ModelJsonConstants.kFIRST_NAME and kLAST_NAME, unlike
     * KEY_FIRST_NAME and KEY_LAST_NAME above.
     */
    public static final String TRAINER_EMAIL_KEY = "trainer_email";
    public static final String LAST_NAME_KEY = "last_name";
    public static final String FIRST_NAME_KEY = "first_name";

    public static final long FAVORITE_TIMER = 10;
    public static final long FAVORITE_TIMER_INTERVAL = 1;

    /**
     * Extensions carry their leading dot and folders carry a slash at each end, so joining needs
     * no extra separators: MOBILE_JPEG_FOLDER + "12" + JPEG_EXTENSION gives /mobile_jpgs/12.jpg.
     */
    public static final String JPEG_EXTENSION = ".jpg";
    public static final String GIF_EXTENSION = ".gif";
    public static final String MOBILE_JPEG_FOLDER = "/mobile_jpgs/";
    public static final String MOBILE_GIF_FOLDER = "/mobile_gifs/";
    public static final String CUSTOM_JPEG_FOLDER = "/custom_jpgs/";
    public static final String CUSTOM_GIF_FOLDER = "/custom_gifs/";

    /**
     * Ends without a slash, so a folder constant with its leading slash joins straight on:
     * CUSTOM_IMAGE_URL + CUSTOM_GIF_FOLDER ends in /custom_gifs/.
     */
    public static final String CUSTOM_IMAGE_URL = "https://s3.amazonaws.com/fitnessapp-media-prod";

    /**
     * Has a slash at each end like the image folders, so it joins to a base and a file name the
     * same way.
     */
    public static final String CLIENT_AVATAR_DIR_NAME = "/clients/";

    //Mixpanel Parameters constants
    public static final String MP_PROPERTY_WORKOUT_ID = "Workout ID";
    /**
     * The MP_PROPERTY_ values are title-case phrases with spaces, unlike the snake_case and
     * camelCase keys elsewhere in this class.
     */
    public static final String MP_PROPERTY_WORKOUT_NAME = "Workout Name";
    public static final String MP_PROPERTY_EXERCISE_ID = "Exercise ID";
    public static final String MP_PROPERTY_EXERCISE_NAME = "Exercise Name";
    public static final String MP_PROPERTY_FILTER = "Filter";

    public static final String MP_TRACK_FILTER = "Search";
    public static final String MP_TRACK_REMOVE_SEARCH_FILTERS = "Remove Search Filter";
    public static final String MP_TRACK_CLEAN_FILTERS = "Clean Filters";
    public static final String MP_TRACK_FAVOURITE_FILTER = "Favourite Filter";
    public static final String MP_TRACK_REMOVE_FAVOURITE_FILTER = "Remove Favourite Filter";
    public static final String MP_TRACK_CLEAN_FAVOURITE_FILTERS = "Clean Favourite Filter";
    public static final String MP_TRACK_EXERCISE_DETAIL = "Exercise Detail";
    /**
     * Start and stop of list scrolling have one name each, as do the opened and closed times
     * below.
     */
    public static final String MP_TIME_STOP_SCROLL_EXERCISE_LIST = "Stop Time Scrolling Exercise List";
    public static final String MP_TIME_START_SCROLL_EXERCISE_LIST = "Start Time Scrolling Exercise List";
    public static final String MP_TIME_OPENED = "Time Opened";
    public static final String MP_TIME_CLOSED = "Time Closed";
    /**
     * Add and remove events come in pairs for favourites and requests, each for single exercises
     * and for workouts, eight names in all.
     */
    public static final String MP_TRACK_ADD_FAVOURITE_EXERCISE_ACTION = "Add Favourite";
    public static final String MP_TRACK_REMOVE_FAVOURITE_EXERCISE_ACTION = "Remove Favourite";
    public static final String MP_TRACK_ADD_REQUEST_EXERCISE_ACTION = "Add Request";
    public static final String MP_TRACK_REMOVE_REQUEST_EXERCISE_ACTION = "Remove Request";
    public static final String MP_TRACK_ADD_REQUEST_WORKOUT_ACTION = "Add Request Workout";
    public static final String MP_TRACK_REMOVE_REQUEST_WORKOUT_ACTION = "Remove Request Workout";
    public static final String MP_TRACK_ADD_FAVOURITE_WORKOUT_ACTION = "Add Favourite Workout";
    public static final String MP_TRACK_REMOVE_FAVOURITE_WORKOUT_ACTION = "Remove Favourite Workout";
}
