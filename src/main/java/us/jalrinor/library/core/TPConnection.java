/*
 * Builds Volley requests for the app's REST API and for fixed form and media hosts, but does not
 * send them. Each method picks an EndPoints constant, turns it into a URL with buildUrl and
 * String.format, and attaches a JSON or form body, a header callback and a retry policy. It
 * returns the request for the caller to enqueue, or null after reporting an error if the body
 * could not be built. The EndPoints enum holds the paths and the optional host override from the
 * exerguide.server system property, while the two getHeaders overloads decide per endpoint which
 * Accept, Content-Type, Authorization and If-Modified-Since headers go out. Replies and failures
 * are forwarded to the caller's listener, with empty or null bodies and some HTTP statuses mapped
 * to TPErrors values. The one mutable field is userToken, which getHeaders reads whenever Volley
 * asks a request for its headers, and fetchGifMedia differs from the rest by opening an
 * HttpURLConnection itself and blocking until the status arrives.
 */
package us.jalrinor.library.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import us.jalrinor.library.core.fetch.delegate.ITPConnectionFetchGifImage;
import us.jalrinor.library.core.fetch.delegate.ITPConnectionPostFavourite;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.model.TPCompletedAssessment;
import us.jalrinor.library.model.TPCompletedWorkout;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.model.TPUserSettings;
import us.jalrinor.library.utility.TPEnums.TPErrors;
import us.jalrinor.library.utility.TPUtility;

@SuppressWarnings("unused")
class TPConnection {
    /**
     * Session token sent as "token <value>" in the Authorization header for authenticated
     * endpoints. It starts empty and changes only through setUserToken. Because getHeaders reads
     * it when Volley performs the request, a request built earlier but dispatched after
     * setUserToken carries the new token, and one dispatched before it carries "token " with
     * nothing after it.
     */
    private String userToken = "";
    /**
     * Socket timeout in milliseconds (60 s) for most requests here. Volley's DefaultRetryPolicy
     * grows the timeout after each retry by the current timeout times the backoff multiplier. With
     * the default multiplier of 1 and two retries, the attempts wait 60 s, 120 s and 240 s, up to
     * 420 s in all.
     */
    private final int DEFAULT_TIMEOUT = 60000;

    /**
     * Protected no-argument constructor, so instances come from this package or a subclass. The
     * only per-instance state, userToken, stays empty until setUserToken is called.
     */
    protected TPConnection() {
    }

    //MARK: - Endpoint Enumeration
    protected enum EndPoints {
        /**
         * The server calls this class can make. Each constant maps to a path in buildUrl and to a
         * header set in getHeaders. A constant added here needs a case in both switches; otherwise
         * buildUrl returns only the host and getHeaders returns an empty map, sending neither
         * Accept nor Authorization.
         */
        login, logout, resetPassword, updatePassword, addFavourite, requestWorkout, signUpTrainer, signUpClientHaveTrainer,
        signUpClientNeedTrainer, inviteClient, clients, clientProgram, exerciseDetail, pastResult, listCompletedAssessments,
        listAssessmentTemplates, listProtocolGroups, completeWorkout, workoutFollowUpNote, exercises, customExercise, completeAssessment,
        clientAssessment, pushNotifications, latestExerciseAddition, newExercises, listWorkouts, newTags, updateNotifications,
        listExerGuideWorkouts, listShortExerGuideWorkouts, workoutDetails, mobileImage, mobileGif, clientAvatar, customMobileImage,
        customMobileGif, clientProfile, clientUpdatePhoto, clientUpdate, clientCheck, trainerProfile, trainerUpdate, trainerUpdatePhoto,
        signUpLead, subscribeLead, cancelLeadSubscription, updateLeadSubscription, coupons, applyCoupon, latestCompletedWorkout, completedWorkoutDetails;

        /**
         * The system property exerguide.server (e.g. "http://127.0.0.1:8123"), when set, replaces
         * the given prefix with its value followed by path; unset, the prefix stays.
         */
        private static String server(String prefix, String path) {
            String server = System.getProperty("exerguide.server");
            return server == null ? prefix : server + path;
        }

        /**
         * Shortcut for endpoints that need no tag type. Calling it for newTags passes a null
         * mapType, which leaves the path empty and logs an error, so fetchNewTags uses the
         * two-argument form instead.
         */
        public String buildUrl(Boolean isV2) {
            return buildUrl(isV2, null);
        }

        /**
         * Appends the list name for a tag type to url, which buildUrl passes in as the version
         * prefix. Example: primaryMuscle with "/api/v2/" gives "/api/v2/muscle_list". A type not
         * in the four cases leaves the result empty, so the final URL is the host alone. A null
         * type throws NullPointerException at the switch.
         */
        public String buildNewTagsUrl(TPExerciseMap.MapType type, String url) {
            String result = "";

            switch (type) {
                case keywords:
                    result = url.concat("keyword_list");
                    break;
                case environment:
                    result = url.concat("environment_list");
                    break;
                case medium:
                    result = url.concat("equipment_list");
                    break;
                case primaryMuscle:
                    result = url.concat("muscle_list");
                    break;
            }

            return result;
        }

        /**
         * Maps this endpoint to its URL. isV2 picks the v1 or v2 prefix and must not be null,
         * because it is unboxed. API paths are joined to the app host in the last line, while the
         * form, custom media and avatar endpoints return their own full URL early and never get a
         * version. Several paths keep %d or %s placeholders that callers fill with String.format;
         * a path used without formatting keeps the literal placeholder.
         */
        public String buildUrl(Boolean isV2, TPExerciseMap.MapType mapType) {
            String url = "";
            // Only the prefix differs between versions, and callers choose it per call. The same
            // endpoint can therefore be requested under v1 or v2, as fetchTrainerProfile and
            // fetchAppTraining do with trainerProfile.
            final String version = (isV2) ? "/api/v2/" : "/api/v1/";

            // Trailing slashes differ between cases ("user_login/" against "exercises") and are
            // sent exactly as written. Apart from the host in front, buildUrl adds nothing to a
            // case's text.
            switch (this) {
                case login:
                    url = version + "user_login/";
                    break;
                case clientCheck:
                    url = version + "client_check/";
                    break;
                case resetPassword:
                    url = version + "reset_password/";
                    break;
                case signUpTrainer:
                    url = version + "create_trainer/";
                    break;
                case exercises:
                    url = version + "exercises";
                    break;
                case addFavourite:
                    url = version + "add_favorite";
                    break;
                case requestWorkout:
                    url = version + "request_workout";
                    break;
                case signUpLead:
                    url = version + "create_lead";
                    break;
                case logout:
                    url = version + "user_logout/";
                    break;
                case clients:
                    url = version + "clients/";
                    break;
                case pastResult:
                    // The path already carries a query string, which is why fetchPastResult
                    // appends its optional prev parameter with & rather than ?. Example: clientId
                    // 7 with v1 formats to "/api/v1/completed_client_workouts?client_id=7".
                    url = version + "completed_client_workouts?client_id=%d";
                    break;
                case clientProgram:
                    url = version + "client_program?client_id=%d";
                    break;
                case listCompletedAssessments:
                    url = version + "completed_assessments?client_id=%d";
                    break;
                case listAssessmentTemplates:
                    url = version + "assessment_templates?owner_id=%d";
                    break;
                case listProtocolGroups:
                    url = version + "assessment_groups/";
                    break;
                case clientProfile:
                    url = version + "client_profile";
                    break;
                case trainerProfile:
                    // The id sits inside the path between two slashes, so trainerId 9 with v1
                    // formats to "/api/v1/trainer_profile/9/".
                    url = version + "trainer_profile/%d/";
                    break;
                case clientAssessment:
                    url = version + "client_assessments";
                    break;
                case customExercise:
                    url = version + "custom_exercises";
                    break;
                case exerciseDetail:
                    url = version + "exercise_detail?pk=%d";
                    break;
                case latestExerciseAddition:
                    url = version + "latest_exercise_addition";
                    break;
                case listWorkouts:
                    url = version + "workouts";
                    break;
                // This is the only endpoint whose path depends on mapType. With a null type the
                // error is logged and url stays empty, so the returned URL is the host with no
                // path, and a request built from it targets the host root.
                case newTags:
                    if (mapType != null) {
                        url = buildNewTagsUrl(mapType, version);
                    } else{
                        TPUtility.logErrorInCrashlytics("Bad app", "Unable to build the Url for newTags due to mapType being null");
                    }
                    break;
                case inviteClient:
                    url = version + "invite_client/";
                    break;
                case updatePassword:
                    url = version + "update_user_password/";
                    break;
                case completeWorkout:
                    url = version + "complete_workout/";
                    break;
                case workoutFollowUpNote:
                    url = version + "workout_followup_note/";
                    break;
                case completeAssessment:
                    url = version + "complete_assessment";
                    break;
                case clientUpdate:
                    url = version + "update_client";
                    break;
                case trainerUpdate:
                    url = version + "update_trainer/%d/";
                    break;
                case pushNotifications:
                    url = version + "register_push_notification";
                    break;
                case newExercises:
                    url = version + "new_exercises";
                    break;
                case updateNotifications:
                    url = version + "user_settings";
                    break;
                case subscribeLead:
                    url = version + "subscribe_lead";
                    break;
                case applyCoupon:
                    url = version + "discount";
                    break;
                case cancelLeadSubscription:
                    url = version + "cancel_lead_plan";
                    break;
                case updateLeadSubscription:
                    url = version + "update_plan";
                    break;
                case latestCompletedWorkout:
                    // Two placeholders are filled in order, clientId first and then workoutId.
                    // Example: 3 and 17 give "latest_complete_workout?client_id=3&workout_id=17"
                    // after the version prefix.
                    url = version + "latest_complete_workout?client_id=%d&workout_id=%d";
                    break;
                case completedWorkoutDetails:
                    url = version + "completed_workout_details?workout_id=%d";
                    break;
                case clientUpdatePhoto:
                    url = version + "update_client_photo";
                    break;
                case trainerUpdatePhoto:
                    url = version + "update_trainer_photo/";
                    break;
                case coupons:
                    url = version + "coupons";
                    break;
                case signUpClientNeedTrainer:
                    return server("https://docs.google.com/a/fitcoach.example/forms", "/forms") + "/d/FORM_ID_NEED_TRAINER/formResponse";
                case signUpClientHaveTrainer:
                    return server("https://docs.google.com/a/fitcoach.example/forms", "/forms") + "/d/FORM_ID_HAVE_TRAINER/formResponse";
                case listExerGuideWorkouts:
                    url = version + "eg_workouts?companyID=%d";
                    break;
                case listShortExerGuideWorkouts:
                    url = version + "short_eg_workouts?companyID=%d";
                    break;
                case workoutDetails:
                    url = version + "workout_details?workout_id=%d";
                    break;
                // Exercise images come from the app host without a /api version prefix. The %s
                // takes the exercise image name, so "squat" becomes
                // "/img/exercises/mobile_jpgs/squat.jpg" before the host is added.
                case mobileImage:
                    url = "/img/exercises/mobile_jpgs/%s.jpg";
                    break;
                case mobileGif:
                    url = "/img/exercises/mobile_gifs/%s.gif";
                    break;
                case customMobileImage:
                    // %<s reuses the previous argument, so one String.format argument fills both
                    // slots: "42" gives "/custom_video/processed/exv_42/mobile/42.jpg" after the
                    // media host. With exerguide.server set, the host part becomes the property
                    // value followed by the path given as the second argument to server.
                    return server("https://s3.amazonaws.com/fitcoach-media", "/fitcoach-media") + "/custom_video/processed/exv_%s/mobile/%<s.jpg";
                case customMobileGif:
                    return server("https://s3.amazonaws.com/fitcoach-media", "/fitcoach-media") + "/custom_video/processed/exv_%s/mobile/%<s.gif";
                case clientAvatar:
                    // Avatar URL built from the stored photo name. fetchClientAvatarImage passes
                    // client.getUserPhoto(), so "u17" yields "/u17.jpg" under the media host.
                    return server("https://s3.amazonaws.com/fitcoach-media", "/fitcoach-media") + "/%s.jpg";
            }

            return server("https://app.fitcoach.example", "") + url;
        }
    }

    //MARK: - Assessments
    protected JsonArrayRequest fetchClientAssessment(final ITPConnectionList connection){
        // GET of the v2 client assessments list, sent with the read-endpoint headers (Accept and
        // Authorization). The array goes to getResult as it arrives, even when empty; unlike
        // fetchAssessmentTemplate, there is no nullData check. A body that is not a JSON array
        // fails in Volley's parse and reaches errorOccurred as a ParseError.
        final EndPoints ep = EndPoints.clientAssessment;
        String url = ep.buildUrl(true);

        JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                connection.getResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        // The default timeout with no retries, as for the other calls here.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    /**
     * Lists a client's completed assessments by formatting clientId into the v2 query; 12 gives
     * "completed_assessments?client_id=12". The timeout is 10 s with no retry, shorter than
     * DEFAULT_TIMEOUT, so a slow server fails after one 10 s wait. An empty array passes straight
     * to getResult.
     */
    protected JsonArrayRequest fetchCompletedAssessment(int clientId, final ITPConnectionList connection){
        final EndPoints ep = EndPoints.listCompletedAssessments;
        String url = String.format(ep.buildUrl(true), clientId);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;

    }

    /**
     * Fetches the assessment templates owned by ownerId from the v1 API, not v2. An empty array is
     * turned into TPErrors.nullData, so getResult only ever sees a non-empty array, and a caller
     * that treats "no templates" as a normal case has to handle that error. The timeout is 10 s
     * with no retry.
     */
    protected JsonArrayRequest fetchAssessmentTemplate(int ownerId, final ITPConnectionList connection){
        final EndPoints ep = EndPoints.listAssessmentTemplates;
        String url = String.format(ep.buildUrl(false), ownerId);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response.length() == 0) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    /**
     * Applies the same empty-array rule as fetchAssessmentTemplate to the v2 protocol groups list:
     * zero groups arrives as nullData, and one or more as getResult. No id is formatted in,
     * because the path has no placeholder.
     */
    protected JsonArrayRequest fetchProtocolGroup(final ITPConnectionList connection){
        final EndPoints ep = EndPoints.listProtocolGroups;
        String url = ep.buildUrl(true);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response.length() == 0) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }


    //MARK: - Exercises
    protected JsonObjectRequest checkLatestExerciseAddition(final ITPConnection connection){
        // Delegates to getJson with the v2 path, so it shares that helper's single 60 s attempt
        // and its read-endpoint headers.
        return getJson(EndPoints.latestExerciseAddition, EndPoints.latestExerciseAddition.buildUrl(true), connection);
    }

    /** A GET of the url, signed for the endpoint; a null answer is reported as nullData. */
    private JsonObjectRequest getJson(final EndPoints ep, String url, final ITPConnection connection){
        final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        // This single-attempt 60 s policy applies to every caller of the helper:
        // checkLatestExerciseAddition, fetchCustomExercises and fetchExerciseDetail.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    protected JsonObjectRequest fetchCustomExercises(final ITPConnection connection){
        // Delegates to getJson. The customExercise path has no placeholder, so the URL is used
        // without formatting.
        return getJson(EndPoints.customExercise, EndPoints.customExercise.buildUrl(true), connection);
    }

    protected JsonObjectRequest fetchExerciseDetail(int exerciseId, final ITPConnection connection){
        // Formats exerciseId into the pk query before delegating; 305 gives
        // "exercise_detail?pk=305" under /api/v2/.
        return getJson(EndPoints.exerciseDetail, String.format(EndPoints.exerciseDetail.buildUrl(true), exerciseId), connection);
    }

    /**
     * POSTs {"exercise_id": lastExerciseId} to the v2 new_exercises path and expects a JSON array
     * back, which goes to getResult. The JSON-body headers with Authorization apply. If building
     * the body throws, the failure is reported through errorOccurred and null is returned, so
     * callers must check for null before adding the request to a queue.
     */
    protected JsonArrayRequest fetchNewExercises(int lastExerciseId, final ITPConnectionList connection){
        try {
            final EndPoints ep = EndPoints.newExercises;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            json.put("exercise_id", lastExerciseId);

            final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;

        } catch(Exception e) {
            // The same recovery runs across this class: the exception is handed to
            // TPErrors.unknown through setUnknownException, that constant is reported, and the
            // method returns null instead of a request.
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * Works like fetchNewExercises but for tag lists. mapType selects the path through
     * buildUrl(true, mapType), so keywords gives "/api/v2/keyword_list", and lastTagId is sent as
     * map_id. A null mapType does not throw here; it produces a host-only URL after logging.
     */
    protected JsonArrayRequest fetchNewTags(TPExerciseMap.MapType mapType, int lastTagId, final ITPConnectionList connection){
        try {
            final EndPoints ep = EndPoints.newTags;
            String url = ep.buildUrl(true, mapType);

            JSONObject json = new JSONObject();
            json.put("map_id", lastTagId);

            final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;

        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * GET of the v2 workouts list with the read-endpoint headers. A null array becomes nullData,
     * while an empty one is delivered as a result.
     */
    protected JsonArrayRequest listWorkouts(final ITPConnectionList connection){
        final EndPoints ep = EndPoints.listWorkouts;
        String url = ep.buildUrl(true);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response == null) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    /**
     * Lists workouts for companyId with two retries. After a timeout, the first 60 s attempt is
     * followed by waits of 120 s and then 240 s, up to 420 s before errorOccurred.
     * listExerGuideWorkouts has no case in getHeaders(ep), so the header map is empty and no
     * Authorization token is sent.
     */
    protected JsonArrayRequest listExerGuideWorkouts(int companyId, final ITPConnectionList connection){
        final EndPoints ep = EndPoints.listExerGuideWorkouts;
        String url = String.format(ep.buildUrl(true), companyId);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response == null) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    /**
     * Uses the same retry policy and empty header map as listExerGuideWorkouts, against the short
     * list path. companyId fills the companyID query, so 4 gives "short_eg_workouts?companyID=4".
     */
    protected JsonArrayRequest listShortExerGuideWorkouts(int companyId, final ITPConnectionList connection){
        final EndPoints ep = EndPoints.listShortExerGuideWorkouts;
        String url = String.format(ep.buildUrl(true), companyId);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response == null) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    /**
     * Fetches one workout by id with Volley's default retry policy: 2500 ms, then one retry at
     * 5000 ms, far shorter than the other calls here. workoutDetails has no case in
     * getHeaders(ep), so neither Accept nor Authorization is sent.
     */
    protected JsonObjectRequest fetchWorkoutDetails(int workoutId, final ITPConnection connection){
        final EndPoints ep = EndPoints.workoutDetails;
        String url = String.format(ep.buildUrl(true), workoutId);

        final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy());

        return mRequest;
    }

    //MARK: - Clients
    protected MultiPartRequest updateClientPhoto(int clientId, File fileToUpload, final ITPConnection connection){
        // Uploads fileToUpload by PUT to the v2 update_client_photo path through MultiPartRequest.
        // getHeaders sets Content-Type to multipart/form-data and adds Authorization. The URL
        // carries no id, and the response goes to getResult without a check.
        final EndPoints ep = EndPoints.clientUpdatePhoto;
        String url = ep.buildUrl(true);

        final MultiPartRequest mRequest = new MultiPartRequest(Request.Method.PUT, url, fileToUpload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        // Volley defaults apply here: 2500 ms and one retry. A retry sends the whole upload again.
        mRequest.setRetryPolicy(new DefaultRetryPolicy());

        return mRequest;
    }

    /**
     * PUTs first_name and last_name as JSON to the v2 update_client path with the JSON-body
     * headers. The URL carries no client id. On success the response object goes to getResult
     * without a null or empty check; if the body cannot be built, TPErrors.unknown is reported and
     * null is returned.
     */
    protected JsonObjectRequest updateClientProfile(int clientId, String firstName, String lastName, final ITPConnection connection){
        try {
            final EndPoints ep = EndPoints.clientUpdate;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            json.put("first_name", firstName);
            json.put("last_name", lastName);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy());

            return mRequest;

        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * Reads a client profile from the v2 API in a single 60 s attempt. An empty JSON object {} is
     * reported as nullData rather than delivered.
     */
    protected JsonObjectRequest fetchClientProfile(int clientId, final ITPConnection connection){
        final EndPoints ep = EndPoints.clientProfile;
        String url = ep.buildUrl(true);
        // A clientId of -1 leaves the query off. Any other value, including 0, is appended, so 12
        // gives "client_profile?client_id=12".
        if (clientId != -1) url += "?client_id=" + clientId;

        final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response.length() == 0) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mRequest;
    }

    /**
     * Downloads an avatar image. ep must be an endpoint whose URL has one %s, such as
     * clientAvatar, and client.getUserPhoto() fills it. When lastModifiedDate is given,
     * If-Modified-Since is the only header sent, so an unchanged image comes back as 304 and is
     * reported as noFileChangeSinceLastFetch instead of a bitmap. Max width and height of 0 tell
     * Volley's ImageRequest to decode at full size.
     */
    protected ImageRequest fetchClientAvatarImage(final EndPoints ep, final TPClient client, final Date lastModifiedDate, final ITPConnectionFetchJpegImage connection) {

        final String url = String.format(ep.buildUrl(false), client.getUserPhoto());

        final ImageRequest mRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

            @Override

            public void onResponse(Bitmap response) {

                if(response == null) {

                    connection.errorOccurred(TPErrors.nullData);

                } else {

                    connection.getResult(response);

                }

            }

        }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                // A VolleyError without networkResponse came from the connection itself, such as a
                // timeout or no network, so there is no status to map. It is logged as
                // emptyNetworkResponse, and the caller receives TPErrors.unknown rather than the
                // VolleyError.
                if(error.networkResponse != null) {

                    // 403 and 404 both mean noFileFound to the caller. A 304 arrives here because
                    // parseNetworkResponse turns it into an error. Any other status passes the
                    // VolleyError through.
                    switch(error.networkResponse.statusCode) {

                        case 403:

                        case 404:

                            connection.errorOccurred(TPErrors.noFileFound);

                            break;

                        case 304:

                            connection.errorOccurred(TPErrors.noFileChangeSinceLastFetch);

                            break;

                        default:

                            connection.errorOccurred(error);

                            break;

                    }

                } else {

                    TPUtility.logErrorInCrashlytics("Bad app", TPErrors.emptyNetworkResponse.toString());

                    connection.errorOccurred(TPErrors.unknown);

                }

            }

        }) {

            @Override

            public Map<String, String> getHeaders() {

                // Uses the two-argument overload, which adds only If-Modified-Since, so no
                // Authorization token goes with image requests.
                return TPConnection.this.getHeaders(ep, lastModifiedDate);

            }

            @Override

            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {

                // Without this check the superclass would try to decode the body of a 304 as an
                // image. Wrapping the response in a VolleyError carries the status to the error
                // listener, where it becomes noFileChangeSinceLastFetch.
                if(response.statusCode == 304) {

                    return Response.error(new VolleyError(response));

                }

                return super.parseNetworkResponse(response);

            }

        };

        // Volley defaults apply here, 2500 ms with one retry, unlike fetchJpegImage's single 60 s
        // attempt.
        mRequest.setRetryPolicy(new DefaultRetryPolicy());

        return mRequest;

    }

    /**
     * Lists clients from the v2 clients/ path with the read-endpoint headers. The timeout is 25 s
     * with two retries, so attempts time out at 25 s, 50 s and 100 s, up to 175 s in total. An
     * empty array is reported as nullData, so an empty client list never reaches getResult.
     */
    protected JsonArrayRequest getClientList(final ITPConnectionList connection) {
        final EndPoints ep = EndPoints.clients;
        final String url = ep.buildUrl(true);

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if(response.length() == 0) {
                    connection.errorOccurred(TPErrors.nullData);
                } else {
                    connection.getResult(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;
    }

    /**
     * POSTs {"username": username} to the v1 client_check/ path. clientCheck is in the getHeaders
     * group without Authorization, so this call does not depend on userToken. If the body cannot
     * be built, TPErrors.unknown is reported and the method falls through to return null.
     */
    protected JsonObjectRequest checkClientExistence(String username, final ITPConnection connection) {
        try {
            final EndPoints ep = EndPoints.clientCheck;
            final String url = ep.buildUrl(false);

            // Building JSON Object
            final JSONObject json = new JSONObject();
            json.put("username", username);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }

            };

            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;

        } catch(Exception e) {

            TPErrors watsonHappened = TPErrors.unknown;

            watsonHappened.setUnknownException(e);

            connection.errorOccurred(watsonHappened);

        }

        return null;
    }

    /**
     * POSTs the email and first name to invite_client/ with the token. The URL is built before the
     * try, so only building the body can lead to the null return. An empty {} reply is treated as
     * nullData, while any non-empty object is a result.
     */
    protected JsonObjectRequest inviteClientWith(String firstName, String email, final ITPConnection connection) {
        final EndPoints ep = EndPoints.inviteClient;
        final String url = ep.buildUrl(true);

        try {

            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("first_name", firstName);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response.length() == 0) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;

        } catch(Exception e) {

            TPErrors watsonHappened = TPErrors.unknown;

            watsonHappened.setUnknownException(e);

            connection.errorOccurred(watsonHappened);

        }

        return null;
    }
    //MARK: - Trainers
    protected JsonObjectRequest fetchTrainerProfile(int trainerId, final ITPConnection connection){
        // Reads a trainer profile from the v1 path; trainerId 9 gives
        // "/api/v1/trainer_profile/9/". fetchAppTraining uses the same endpoint under v2. Both use
        // the read-endpoint headers and a single 60 s attempt.
        final EndPoints ep = EndPoints.trainerProfile;
        String url = String.format(ep.buildUrl(false), trainerId);

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null) {
                            connection.errorOccurred(TPErrors.nullData);
                        } else {
                            connection.getResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = TPConnection.this.getHeaders(ep);

                return headers;
            }
        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mRequest;
    }

    /**
     * Trainer photo upload, which works like updateClientPhoto but targets update_trainer_photo/,
     * with the same multipart headers and Volley's default retry. The URL carries no id.
     */
    protected MultiPartRequest updateTrainerPhoto(int trainerId, File fileToUpload, final ITPConnection connection){
        final EndPoints ep = EndPoints.trainerUpdatePhoto;
        String url = ep.buildUrl(true);

        final MultiPartRequest mRequest = new MultiPartRequest(Request.Method.PUT, url, fileToUpload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy());
        return mRequest;
    }

    /**
     * PUTs first_name and last_name to update_trainer/<id>/; 9 gives "/api/v2/update_trainer/9/".
     * The reply goes to getResult without a check. If the body cannot be built, null is returned
     * after TPErrors.unknown is reported.
     */
    protected JsonObjectRequest updateTrainerProfile(int trainerId, String firstName, String lastName, final ITPConnection connection){
        try {
            final EndPoints ep = EndPoints.trainerUpdate;
            String url = String.format(ep.buildUrl(true), trainerId);

            JSONObject json = new JSONObject();
            json.put("first_name", firstName);
            json.put("last_name", lastName);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy());

            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * POSTs {"new_password": password} with the current token. Only the new password and the
     * Authorization header are sent; userId appears in neither the URL nor the body.
     */
    protected JsonObjectRequest updateUserPassword(int userId, String password, final ITPConnection connection){
        try {
            final EndPoints ep = EndPoints.updatePassword;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            json.put("new_password", password);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy());
            return mRequest;

        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * PUTs the three email preferences from settings to user_settings: isEmailReports as
     * weekly_updates, isEmailMiscellaneous as feature_updates and isEmailPromotions as
     * promotion_updates. A null settings throws inside the try and is reported as
     * TPErrors.unknown, with a null return.
     */
    protected JsonObjectRequest updateUser(TPUserSettings settings, final ITPConnection connection){
        final EndPoints ep = EndPoints.updateNotifications;
        String url = ep.buildUrl(true);

        try {
            JSONObject json = new JSONObject();
            json.put("weekly_updates", settings.isEmailReports());
            json.put("feature_updates", settings.isEmailMiscellaneous());
            json.put("promotion_updates", settings.isEmailPromotions());

            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * Creates a lead account by PUT to create_lead, using the header group without Authorization.
     * With five retries a slow server can take 60, 120, 240, 480, 960 and 1920 s, up to 3780 s,
     * before errorOccurred, and each retry sends the same body again, password included.
     */
    protected JsonObjectRequest signUpAsLead(String firstName, String lastName, String email, String password, final ITPConnection connection){
        try {
            final EndPoints ep = EndPoints.signUpLead;
            String url = ep.buildUrl(true);
            JSONObject json = new JSONObject();
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("email", email);
            json.put("password", password);
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }
    /**
     * POSTs the user id, client id and plan id to subscribe_lead with the token. userId is a
     * String, so the id field holds text while client_id holds a number. The retry policy matches
     * signUpAsLead: five retries starting at 60 s.
     */
    protected JsonObjectRequest subscribeLeadToPlan(String userId, int clientId, String planId, final ITPConnection connection){
        try {
            final EndPoints ep = EndPoints.subscribeLead;
            String url = ep.buildUrl(true);
            JSONObject json = new JSONObject();
            json.put("id", userId);
            json.put("client_id", clientId);
            json.put("plan_id", planId);
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.getResult(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * POSTs to cancel_lead_plan without a JSON body, so the Authorization token is the only input
     * the client sends. Five retries starting at 60 s apply, so a timed-out cancel can be sent up
     * to six times.
     */
    protected JsonObjectRequest cancelLeadSubscription(final ITPConnection connection){
        final EndPoints ep = EndPoints.cancelLeadSubscription;
        String url = ep.buildUrl(true);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mRequest;
    }

    /**
     * GETs the latest completed run of workoutId for clientId; buildUrl shows the order of the two
     * placeholders. The reply reaches getResult without a check, after up to five retries.
     */
    protected JsonObjectRequest fetchLatestCompletedWorkout(int clientId, int workoutId, final ITPConnection connection){
        final EndPoints ep = EndPoints.latestCompletedWorkout;
        String url = String.format(ep.buildUrl(true), clientId, workoutId);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mRequest;
    }

    /**
     * completedWorkoutId fills the workout_id query of completed_workout_details, so 88 gives
     * "completed_workout_details?workout_id=88". The retry policy is the same five-retry one as
     * fetchLatestCompletedWorkout.
     */
    protected JsonObjectRequest fetchCompletedWorkoutDetails(int completedWorkoutId, final ITPConnection connection){
        final EndPoints ep = EndPoints.completedWorkoutDetails;
        String url = String.format(ep.buildUrl(true), completedWorkoutId);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mRequest;
    }

    //MARK: - Imagery
    protected ImageRequest fetchJpegImage(final EndPoints ep, final TPAbstractExercise exercise, final Date lastModifiedDate, final ITPConnectionFetchJpegImage connection) {

        // Builds the image URL from ep, such as mobileImage or customMobileImage, and the
        // exercise's image name. Apart from its single 60 s attempt, the request behaves like
        // fetchClientAvatarImage. If-Modified-Since is the only header, a 304 becomes
        // noFileChangeSinceLastFetch, and 403 and 404 become noFileFound. A missing network
        // response is logged and reported as TPErrors.unknown.
        final String url = String.format(ep.buildUrl(false), exercise.getImageName());

        final ImageRequest mRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

            @Override

            public void onResponse(Bitmap response) {

                if(response == null) {

                    connection.errorOccurred(TPErrors.nullData);

                } else {

                    connection.getResult(response);

                }

            }

        }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                if(error.networkResponse != null) {

                    switch(error.networkResponse.statusCode) {

                        case 403:

                        case 404:

                            connection.errorOccurred(TPErrors.noFileFound);

                            break;

                        case 304:

                            connection.errorOccurred(TPErrors.noFileChangeSinceLastFetch);

                            break;

                        default:

                            connection.errorOccurred(error);

                            break;

                    }

                } else {

                    TPUtility.logErrorInCrashlytics("Bad app", TPErrors.emptyNetworkResponse.toString());

                    connection.errorOccurred(TPErrors.unknown);

                }

            }

        }) {

            @Override

            public Map<String, String> getHeaders() {

                return TPConnection.this.getHeaders(ep, lastModifiedDate);

            }

            @Override

            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {

                // This is the same 304 conversion as in fetchClientAvatarImage, and the two must
                // match for the status mapping in the error listener to hold.
                if(response.statusCode == 304) {

                    return Response.error(new VolleyError(response));

                }

                return super.parseNetworkResponse(response);

            }

        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;

    }

    /**
     * Fetches a GIF synchronously with HttpURLConnection rather than Volley, blocking the calling
     * thread through connect and getResponseCode. On 200 the open InputStream goes to getResult
     * and the connection is not closed here, so the callback has to read and close the stream. Any
     * exception from building the URL, connecting or reading the status goes to errorOccurred
     * unchanged.
     */
    protected void fetchGifMedia(EndPoints ep, TPAbstractExercise exercise, Date lastModifiedDate, ITPConnectionFetchGifImage connection) {
        try {
            // String.format fills the image name as in fetchJpegImage; for an endpoint whose URL
            // has no %s, the extra argument is ignored.
            final URL url = new URL(String.format(ep.buildUrl(false), exercise.getImageName()));
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            // Add Modified since to header to verify if GIF has changed
            if (lastModifiedDate != null)
                urlConnection.setRequestProperty("If-Modified-Since", TPUtility.defaultWebDateFormatter().format(lastModifiedDate));

            urlConnection.connect();

            final int responseCode = urlConnection.getResponseCode();
            // The status mapping follows the Volley image requests: 304 means unchanged since
            // lastModifiedDate, and 403 and 404 mean noFileFound. Any other code is reported as
            // TPErrors.unknown without the status.
            switch (responseCode) {
                case 200:
                    final InputStream inputStream = urlConnection.getInputStream();
                    if (inputStream == null) connection.errorOccurred(TPErrors.nullData);
                    else connection.getResult(inputStream);
                    break;
                case 403:
                case 404:
                    connection.errorOccurred(TPErrors.noFileFound);
                    break;
                case 304:
                    connection.errorOccurred(TPErrors.noFileChangeSinceLastFetch);
                    break;
                default:
                    connection.errorOccurred(TPErrors.unknown);
                    break;
            }

        } catch (Exception e) {
            connection.errorOccurred(e);
        }
    }

    //MARK: - Favorite Exercises
    protected JsonObjectRequest addFavoriteExerciseToServer(int companyId, JSONArray exercises, final ITPConnectionPostFavourite connection){
        // POSTs the favourite exercises with the device id and companyId, without a token. Results
        // go through ITPConnectionPostFavourite: success() when the reply parses as a JSON object,
        // with the body ignored, and failure(message) with the VolleyError's or exception's
        // message, which can be null. Null is returned if the body cannot be built.
        try {
            final EndPoints ep = EndPoints.addFavourite;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            json.put("exercises", exercises);
            // The device id comes from TPUtility.getDeviceID, using the content resolver of the
            // context held by TPFetchController.shared(). That controller needs a context before
            // this runs; otherwise the call throws inside the try and failure() is called.
            json.put("deviceID", TPUtility.getDeviceID(TPFetchController.shared().getContext().getContentResolver()));
            json.put("companyID", companyId);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            connection.success();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.failure(error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);

                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy());

            return mRequest;

        } catch(Exception e) {
            connection.failure(e.getMessage());
        }
        return null;
    }

    //MARK: - Request Workouts
    protected JsonObjectRequest sendRequestWorkout(int companyId, TPUserInfo user, JSONArray requests, final ITPConnection connection){
        // POSTs a workout request without a token, carrying the device id, company id, the user's
        // names and emails, and the requests array. A reply without client_id is reported as
        // nullData, even though the HTTP call succeeded.
        try {
            final EndPoints ep = EndPoints.requestWorkout;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            String deviceId = TPUtility.getDeviceID(TPFetchController.shared().getContext().getContentResolver());
            json.put("companyID", companyId);
            json.put("deviceID", deviceId);
            json.put("first_name", user.getFirstName());

            // last_name is left out, rather than sent empty, when getLastName() returns an empty
            // string.
            if(!user.getLastName().isEmpty()) {
                json.put("last_name", user.getLastName());
            }

            json.put("email", user.getEmail());
            json.put("trainer_email", user.getTrainerEmail());
            json.put("requests", requests);

            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response.has("client_id")) {
                                connection.getResult(response);
                            } else {
                                connection.errorOccurred(TPErrors.nullData);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);

                }
            };

            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;

        } catch(Exception e) {
            // Unlike most methods here, this passes the exception's message string to
            // errorOccurred, not a TPErrors value.
            connection.errorOccurred(e.getMessage());
        }
        return null;
    }

    //MARK: Login
    protected JsonObjectRequest login(String username, String password, final ITPConnection connection) {
        // POSTs username and password to the v2 user_login/ path with the headers that carry no
        // Authorization. The reply object goes to getResult; this method does not call
        // setUserToken.
        try {
            final EndPoints ep = EndPoints.login;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("password", password);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);

                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;

        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;

            watsonHappened.setUnknownException(e);

            connection.errorOccurred(watsonHappened);
        }
        return null;
    }

    protected JsonObjectRequest forgotPassword(String email, final ITPConnection connection) {
        // POSTs {"email": email} to reset_password/ without a token. If the body cannot be built,
        // TPErrors.unknown is reported and null is returned.
        try {
            final EndPoints ep = EndPoints.resetPassword;
            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();
            json.put("email", email);

            final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);

                }
            };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;

        } catch(Exception e) {
        TPErrors watsonHappened = TPErrors.unknown;

        watsonHappened.setUnknownException(e);

        connection.errorOccurred(watsonHappened);
        }
        return null;
    }

    //MARK: - Create Accounts
    protected JsonObjectRequest signUpAsTrainerWith(String username, String password, String email, String firstName, String lastName, Boolean isIndependent, final ITPConnection connection){
        // PUTs the new trainer's account fields to create_trainer/ without a token, with
        // is_independent as a JSON boolean. JSONObject.put with a null isIndependent removes the
        // key instead of storing null. The reply goes through parseNetworkResponseString, so
        // getResult receives {"response": body text} rather than the server's own object.
        try {
            final EndPoints ep = EndPoints.signUpTrainer;

            String url = ep.buildUrl(true);
            JSONObject json = new JSONObject();
            json.put("username", username);
            json.put("password", password);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("email", email);
            json.put("is_independent", isIndependent);

            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return parseNetworkResponseString(response);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * Posts params as form fields to ep's URL, built with v1. Only the form endpoints return a
     * form URL; any other endpoint gives an API path. StringRequest sends getParams as a
     * URL-encoded form body by default, and no headers are added. The text reply is wrapped as
     * {"response": text} for getResult.
     */
    protected StringRequest sendDataToForm(final EndPoints ep, final Map<String, String> params, final ITPConnection connection){
        try {
            String url = ep.buildUrl(false);

            StringRequest mRequest = new StringRequest(Request.Method.POST, url,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                if(response == null) {
                                                                    connection.errorOccurred(TPErrors.nullData);
                                                                } else {
                                                                    JSONObject json;
                                                                    try {
                                                                        json = new JSONObject();
                                                                        json.put("response", response);
                                                                        connection.getResult(json);
                                                                    } catch (Exception e) {
                                                                        TPErrors watsonHappened = TPErrors.unknown;
                                                                        watsonHappened.setUnknownException(e);
                                                                        connection.errorOccurred(watsonHappened);
                                                                    }

                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                connection.errorOccurred(error);
                                                            }
                                                        }) {
                @Override
                protected Map<String, String> getParams(){
                    return params;
                }
            };

            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }
    //MARK: - Program Fetch
    protected JsonObjectRequest fetchClientProgram(int clientId, final ITPConnection connection) {
        // Fetches a client's program as one JSON object with the token; clientId 12 gives
        // "client_program?client_id=12". The reply is passed on without a check.
        final EndPoints ep = EndPoints.clientProgram;
        String url = String.format(ep.buildUrl(true), clientId);

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,

                new Response.Listener<JSONObject>() {

                        @Override

                        public void onResponse(JSONObject response) {

                            connection.getResult(response);

                        }

                }, new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        connection.errorOccurred(error);

                    }

        })
        {
                @Override

                public Map<String, String> getHeaders() {

                    return TPConnection.this.getHeaders(ep);

                }

        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;

    }

    //MARK: - Past Result Fetch
    protected JsonArrayRequest fetchPastResult(int clientId, int previousId, final ITPConnectionList connection) {

        // Reads past workout results from the v1 API, not v2, with read-endpoint headers and a
        // single 60 s attempt.
        final EndPoints ep = EndPoints.pastResult;

        String url = String.format(ep.buildUrl(false), clientId);

        // previousId pages the results. Any value above 0 is appended, so clientId 7 and
        // previousId 30 give "completed_client_workouts?client_id=7&prev=30"; 0 or less fetches
        // without it. The array, even when empty, goes straight to getResult.
        if(previousId > 0) {

            url += "&prev=" + previousId;

        }

        final JsonArrayRequest mRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override

            public void onResponse(JSONArray response) {

                connection.getResult(response);

            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                connection.errorOccurred(error);

            }

        }) {

            @Override

            public Map<String, String> getHeaders() {

                return TPConnection.this.getHeaders(ep);

            }

        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;

    }

    //MARK: - Completed Workouts and Assessments
    protected JsonObjectRequest submitAssessment(TPCompletedAssessment completedAssessment, final ITPConnection connection){

        // POSTs the assessment as serialised by convertToJSON. An exception thrown there is
        // reported as TPErrors.unknown, with a null return. The reply is parsed by
        // parseNetworkResponseString, so getResult gets {"response": text}.
        try {

            final EndPoints ep = EndPoints.completeAssessment;

            String url = ep.buildUrl(true);
            JSONObject json = completedAssessment.convertToJSON();
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return parseNetworkResponseString(response);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    /**
     * POSTs a completed workout built by convertToJSON to complete_workout/. Unlike
     * submitAssessment, Volley parses the reply as a JSON object, so a reply that is not a JSON
     * object reaches errorOccurred as a ParseError.
     */
    protected JsonObjectRequest saveWorkout(TPCompletedWorkout completedWorkout, final ITPConnection connection){

        try {

            final EndPoints ep = EndPoints.completeWorkout;

            String url = ep.buildUrl(true);
            JSONObject json = completedWorkout.convertToJSON();
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
        }
        return null;
    }

    /**
     * POSTs the note for workoutId using the keys workoutId and follow_up_note, spelled exactly
     * so, one in camel case and one with underscores. The reply is wrapped by
     * parseNetworkResponseString.
     */
    protected JsonObjectRequest workoutFollowUpNotes(int workoutId, String followUpNotes, final ITPConnection connection) {

        try {

            final EndPoints ep = EndPoints.workoutFollowUpNote;

            String url = ep.buildUrl(true);
            JSONObject json = new JSONObject();
            json.put("workoutId", workoutId);
            json.put("follow_up_note", followUpNotes);
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return parseNetworkResponseString(response);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            return mRequest;
        } catch (Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    //MARK: - Trainer Detail Fetch
    protected JsonObjectRequest fetchAppTraining(int trainerId, final ITPConnection connection) {

        // Uses the same trainer profile endpoint as fetchTrainerProfile but under v2, so 9 gives
        // "/api/v2/trainer_profile/9/". A null reply becomes nullData.
        final EndPoints ep = EndPoints.trainerProfile;

        String url = String.format(ep.buildUrl(true), trainerId);

        final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        if(response == null) {

                            connection.errorOccurred(TPErrors.nullData);

                        } else {

                            connection.getResult(response);

                        }

                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                connection.errorOccurred(error);

            }

        })

        {

            @Override

            public Map<String, String> getHeaders() {

                return TPConnection.this.getHeaders(ep);

            }

        };

        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mRequest;

    }

    //MARK: - Logout
    protected JsonObjectRequest doLogout(final ITPConnection connection) {
        // GETs v1 user_logout/ with the current token and wraps the reply text through
        // parseNetworkResponseString. userToken is not cleared here, so later requests keep
        // sending it until setUserToken replaces it with another non-blank token.
        final EndPoints ep = EndPoints.logout;
        String url = ep.buildUrl(false);
        final JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connection.getResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connection.errorOccurred(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return TPConnection.this.getHeaders(ep);
            }
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return parseNetworkResponseString(response);
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mRequest;
    }

    //MARK: - First Sign In
    protected JsonObjectRequest updateClientFirstSignIn(String firstName, String lastName, String password, final ITPConnection connection){
        // PUTs first_name, last_name and password to the same update_client path that
        // updateClientProfile uses, with the token. The reply goes through
        // parseNetworkResponseString before the empty check.
        try {
            final EndPoints ep = EndPoints.clientUpdate;

            String url = ep.buildUrl(true);

            JSONObject json = new JSONObject();

            json.put("first_name", firstName);

            json.put("last_name", lastName);

            json.put("password", password);

            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.PUT, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response.length() == 0) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(ep);
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return parseNetworkResponseString(response);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return mRequest;
        } catch (Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
            return null;
        }
    }

    //MARK: - Push Notifications
    public JsonObjectRequest registerForPushNotifications(String deviceToken, String deviceName, String deviceID, String devicePlatform, final ITPConnection connection) {
        // Registers the device for push messages: deviceToken is sent as device_reg_id next to the
        // device name, id and platform, with the token and JSON headers. Unlike the rest of the
        // class, this method is public. The reply is wrapped as {"response": text}.
        try {
            String url = EndPoints.pushNotifications.buildUrl(true);
            JSONObject json = new JSONObject();
            json.put("device_name", deviceName);
            json.put("device_id", deviceID);
            json.put("device_reg_id", deviceToken);
            json.put("device_platform", devicePlatform);
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if(response == null) {
                                connection.errorOccurred(TPErrors.nullData);
                            } else {
                                connection.getResult(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    connection.errorOccurred(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return TPConnection.this.getHeaders(EndPoints.pushNotifications);
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return parseNetworkResponseString(response);
                }
            };
            mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return mRequest;
        } catch(Exception e) {
            TPErrors watsonHappened = TPErrors.unknown;
            watsonHappened.setUnknownException(e);
            connection.errorOccurred(watsonHappened);
        }
        return null;
    }

    //MARK: - Headers and network responses
    private HashMap<String, String> getHeaders(EndPoints ep) {
        // Builds a new header map on each call, grouped by endpoint. "token " + userToken is read
        // at this moment, not when the request was built. Endpoints in none of the groups, such as
        // workoutDetails, listExerGuideWorkouts and the image and form endpoints, get an empty
        // map.
        HashMap<String, String> params = new HashMap<>();

        switch(ep) {
            // Calls in this group send Accept and Authorization but no Content-Type.
            case logout:
            case clients:
            case pastResult:
            case clientProgram:
            case listCompletedAssessments:
            case listAssessmentTemplates:
            case listProtocolGroups:
            case clientProfile:
            case trainerProfile:
            case clientAssessment:
            case customExercise:
            case exerciseDetail:
            case latestExerciseAddition:
            case listWorkouts:
                params.put("Accept", "application/json");
                params.put("Authorization", "token " + userToken);
                break;
            // The multipart uploads get multipart/form-data and the token; coupons is in this
            // group as well.
            case clientUpdatePhoto:
            case trainerUpdatePhoto:
            case coupons:
                params.put("Content-Type", "multipart/form-data");
                params.put("Authorization", "token " + userToken);
                break;
            // Authenticated JSON calls get all three headers. The group includes newExercises and
            // newTags, whose fetch methods POST a JSON body.
            case inviteClient:
            case updatePassword:
            case completeWorkout:
            case workoutFollowUpNote:
            case completeAssessment:
            case clientUpdate:
            case trainerUpdate:
            case pushNotifications:
            case newExercises:
            case newTags:
            case updateNotifications:
            case subscribeLead:
            case applyCoupon:
            case cancelLeadSubscription:
            case updateLeadSubscription:
            case latestCompletedWorkout:
            case completedWorkoutDetails:
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "token " + userToken);
                break;
            // These send no Authorization, so they do not depend on userToken being set.
            case login:
            case clientCheck:
            case resetPassword:
            case signUpTrainer:
            case exercises:
            case addFavourite:
            case requestWorkout:
            case signUpLead:
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                break;
        }

        return params;
    }

    /**
     * Header overload for image requests. Only the media endpoints get If-Modified-Since,
     * formatted by TPUtility.defaultWebDateFormatter(), and only when lastModifiedDate is not
     * null. With a null date or any other endpoint, the map is empty and no token is sent.
     */
    private HashMap<String, String> getHeaders(EndPoints ep, Date lastModifiedDate) {

        HashMap<String, String> params = new HashMap<>();
        switch(ep) {
            case mobileImage:
            case mobileGif:
            case customMobileImage:
            case customMobileGif:
            case clientAvatar:
                if(lastModifiedDate != null) {
                    params.put("If-Modified-Since", TPUtility.defaultWebDateFormatter().format(lastModifiedDate));
                }
                break;
        }
        return params;
    }

    /**
     * Replaces Volley's JSON parsing for replies that are taken as plain text. The body is decoded
     * as UTF-8, every double quote is removed, and the text is stored under "response". A body of
     * "ok" in quotes becomes {"response":"ok"}, {"id":5} becomes the string {id:5}, and an empty
     * body gives an empty string. The cache entry is parsed from a new NetworkResponse holding
     * only the result bytes, so the server's caching headers play no part. Any exception becomes a
     * ParseError.
     */
    private Response<JSONObject> parseNetworkResponseString(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, StandardCharsets.UTF_8);
            jsonString = jsonString.replace("\"", "");
            JSONObject result = new JSONObject();
            result.put("response", jsonString);

            return Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(new NetworkResponse(result.toString().getBytes())));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Trims newToken and stores it only when something remains. A blank value keeps the previous
     * token and logs emptyUserToken, so the token can never be cleared through this method. A null
     * argument throws NullPointerException at trim().
     */
    public void setUserToken(String newToken){
        newToken = newToken.trim();
        if(!newToken.isEmpty()){
            this.userToken = newToken;
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", TPErrors.emptyUserToken.toString());
        }
    }
}
