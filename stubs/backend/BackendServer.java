// Replacement for the app's backend server: an in-memory HTTP server (JDK httpserver) for the API, exercise media, avatars and forms, loaded fresh from data.json at each start.
package backend;

import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the paths the client builds under its server setting: /api/v1/... and /api/v2/...,
 * /img/exercises/mobile_jpgs|mobile_gifs/..., the media bucket /fitcoach-media/... and the forms
 * /forms/d/FORM_ID/formResponse. Users, exercises, tag lists and workouts come from data.json;
 * tokens, uploads, favourites, requests and plan changes live in memory until stop().
 * <p>
 * Error bodies carry errorCode/errorMsg and detail together, so both families of client parsers
 * find their message. Replies are never 304 and always say Cache-Control: no-cache.
 */
public class BackendServer {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MOBILE_MEDIA = Pattern.compile("/img/exercises/mobile_(jpg|gif)s/([A-Za-z0-9_-]+)\\.(jpg|gif)");
    private static final Pattern CUSTOM_MEDIA = Pattern.compile("/fitcoach-media/custom_video/processed/exv_([A-Za-z0-9_-]+)/mobile/([A-Za-z0-9_-]+)\\.(jpg|gif)");
    private static final Pattern AVATAR = Pattern.compile("/fitcoach-media/([A-Za-z0-9_-]+)\\.jpg");
    private static final Pattern FORM = Pattern.compile("/forms/d/([A-Za-z0-9_-]+)/formResponse");
    private static final List<String> PLANS = Arrays.asList("PremiumMonthly", "PremiumAnnual");
    /** Endpoints that need "Authorization: token <tok>"; the others are open. */
    private static final List<String> SIGNED_IN = Arrays.asList("user_logout", "update_user_password", "user_settings",
            "client_profile", "update_client", "update_client_photo", "trainer_profile", "update_trainer", "update_trainer_photo",
            "clients", "latest_exercise_addition", "new_exercises", "keyword_list", "environment_list", "equipment_list",
            "muscle_list", "exercise_detail", "custom_exercises", "subscribe_lead", "cancel_lead_plan");
    /** Exercise map kinds: key in an exercise's "maps", map list in data.json, map_type_id sent. */
    private static final String[] MAP_REFS = {"keywords", "primary_muscles", "supporting_muscles", "equipment", "environment"};
    private static final String[] MAP_LISTS = {"keywords", "muscles", "muscles", "equipment", "environment"};
    private static final int[] MAP_TYPES = {1, 2, 3, 4, 5};

    private final HttpServer server;
    private final ExecutorService executor;
    private final int companyId;
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONObject maps;
    private final List<JSONObject> exercises = new ArrayList<>();
    private final Map<Integer, JSONObject> workoutTags = new HashMap<>();
    private final List<JSONObject> workouts = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> uploadedPhotos = new HashMap<>();
    private final Map<String, JSONArray> favourites = new HashMap<>();
    private final List<JSONObject> workoutRequests = new ArrayList<>();
    /** The catalogue (with exercises 13..16) counts as added when the data is loaded. */
    private final Date loadedAt = new Date();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId;
    private int photoUploads;

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(resource("/backend/data.json"), StandardCharsets.UTF_8));
        companyId = data.getInt("company_id");
        maps = data.getJSONObject("maps");
        addAll(users, data.getJSONArray("users"));
        addAll(exercises, data.getJSONArray("exercises"));
        addAll(workouts, data.getJSONArray("workouts"));
        JSONArray tags = data.getJSONArray("workout_tags");
        for (int i = 0; i < tags.length(); i++) {
            workoutTags.put(tags.getJSONObject(i).getInt("id"), tags.getJSONObject(i));
        }
        for (JSONObject u : users) {
            nextUserId = Math.max(nextUserId, u.getInt("id") + 1);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port with the data from data.json. */
    public static BackendServer start() {
        try {
            return new BackendServer(0);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The backend replacement could not start", e);
        }
    }

    /** "http://127.0.0.1:<port>", the value for the exerguide.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    //MARK: - Dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (this) {
                reply = route(ex, body);
            }
            send(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, detail(500, "Server error."));
            } catch (Exception ignored) {
                // The reply was already under way.
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] body) throws JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());

        if (path.startsWith("/api/v1/") || path.startsWith("/api/v2/")) {
            boolean v2 = path.charAt(6) == '2';
            String[] parts = path.substring(8).split("/");
            return api(ex, v2, parts[0], parts.length > 1 ? parts[1] : "", query, body);
        }
        Matcher m = MOBILE_MEDIA.matcher(path);
        if (m.matches() && m.group(1).equals(m.group(3))) {
            return exerciseMedia(m.group(2), m.group(3), false);
        }
        m = CUSTOM_MEDIA.matcher(path);
        if (m.matches() && m.group(1).equals(m.group(2))) {
            return exerciseMedia(m.group(2), m.group(3), true);
        }
        m = AVATAR.matcher(path);
        if (m.matches()) {
            return avatar(m.group(1));
        }
        m = FORM.matcher(path);
        if (m.matches()) {
            return form();
        }
        return detail(404, "Not found.");
    }

    private Reply api(HttpExchange ex, boolean v2, String name, String pathArg, Map<String, String> query, byte[] bytes) throws JSONException {
        JSONObject body = jsonBody(bytes);
        switch (name) {
            case "user_login":
                return login(body);
            case "reset_password":
                return resetPassword(body);
            case "create_lead":
                return createLead(body);
            case "client_check":
                return ok(new JSONObject().put("exist", userByEmail(body.optString("username")) != null));
            case "short_eg_workouts":
                return workoutList(false);
            case "eg_workouts":
                return workoutList(true);
            case "workout_details":
                return workoutDetails(query);
            case "request_workout":
                return requestWorkout(body);
            case "add_favorite":
                return addFavourite(body);
        }
        if (!SIGNED_IN.contains(name)) {
            return detail(404, "Not found.");
        }
        JSONObject me = tokenUser(ex);
        if (me == null) {
            return detail(401, "Invalid token.");
        }
        switch (name) {
            case "user_logout":
                tokens.values().removeIf(id -> id == me.optInt("id"));
                return ok(new JSONObject().put("detail", "Successfully logged out."));
            case "update_user_password":
                return updatePassword(me, body);
            case "user_settings":
                return userSettings(me, body);
            case "client_profile":
                return clientProfile(me, query);
            case "update_client":
                return updateClient(me, body);
            case "update_client_photo":
            case "update_trainer_photo":
                return updatePhoto(me, ex.getRequestHeaders(), bytes);
            case "trainer_profile":
                return trainerProfile(me, number(pathArg, -1), v2);
            case "update_trainer":
                return updateTrainer(me, number(pathArg, -1), body);
            case "clients":
                return clients(me);
            case "latest_exercise_addition":
                return latestExerciseAddition();
            case "new_exercises":
                return newExercises(body);
            case "keyword_list":
                return newMaps("keywords", 1, body);
            case "muscle_list":
                return newMaps("muscles", 2, body);
            case "equipment_list":
                return newMaps("equipment", 4, body);
            case "environment_list":
                return newMaps("environment", 5, body);
            case "exercise_detail":
                return exerciseDetail(me, query);
            case "custom_exercises":
                return customExercises(me);
            case "subscribe_lead":
                return subscribeLead(me, body);
            default: // cancel_lead_plan
                return cancelLeadPlan(me);
        }
    }

    //MARK: - Accounts

    private Reply login(JSONObject body) throws JSONException {
        String email = body.optString("username").trim();
        String password = body.optString("password");
        if (email.isEmpty() || password.isEmpty()) {
            return error(400, 1, "Username and password are required.");
        }
        JSONObject user = userByEmail(email);
        if (user == null || !user.getString("password").equals(password)) {
            return error(400, 4, "Unable to log in with provided credentials.");
        }
        return ok(loginJson(user));
    }

    private Reply resetPassword(JSONObject body) throws JSONException {
        String email = body.optString("email").trim();
        if (email.isEmpty()) {
            return error(400, 1, "Email is required.");
        }
        if (userByEmail(email) == null) {
            return error(400, 2, "There is no account with this email address.");
        }
        return ok(new JSONObject().put("detail", "Password reset e-mail has been sent."));
    }

    private Reply createLead(JSONObject body) throws JSONException {
        String firstName = body.optString("first_name").trim();
        String lastName = body.optString("last_name").trim();
        String email = body.optString("email").trim();
        String password = body.optString("password");
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return error(400, 1, "First name, last name, email and password are required.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return error(400, 2, "Enter a valid email address.");
        }
        if (userByEmail(email) != null) {
            return error(400, 2, "A user with this email address already exists.");
        }
        JSONObject lead = new JSONObject()
                .put("id", nextUserId++)
                .put("user_type", "LE")
                .put("email", email)
                .put("password", password)
                .put("first_name", firstName)
                .put("last_name", lastName)
                .put("status", "active")
                .put("is_temp_pass", false)
                .put("settings", new JSONObject().put("units", 0).put("email_promotions", false)
                        .put("email_reports", false).put("email_miscellaneous", false))
                .put("data", new JSONObject());
        users.add(lead);
        return ok(clientJson(lead));
    }

    private Reply updatePassword(JSONObject me, JSONObject body) throws JSONException {
        String password = body.optString("new_password");
        if (password.isEmpty()) {
            return error(400, 1, "A new password is required.");
        }
        me.put("password", password);
        me.put("is_temp_pass", false);
        return ok(new JSONObject().put("detail", "Password updated."));
    }

    private Reply userSettings(JSONObject me, JSONObject body) throws JSONException {
        JSONObject settings = me.getJSONObject("settings");
        String[][] keys = {{"weekly_updates", "email_reports"}, {"feature_updates", "email_miscellaneous"}, {"promotion_updates", "email_promotions"}};
        for (String[] key : keys) {
            if (body.has(key[0])) {
                settings.put(key[1], body.getBoolean(key[0]));
            }
        }
        return ok(copy(settings));
    }

    //MARK: - Profiles and photos

    private Reply clientProfile(JSONObject me, Map<String, String> query) throws JSONException {
        JSONObject client = userById(number(query.get("client_id"), me.getInt("id")));
        if (client == null || isTrainer(client)) {
            return detail(404, "Not found.");
        }
        if (client != me && client.optInt("trainer_id", -1) != me.getInt("id")) {
            return detail(403, "You do not have permission to perform this action.");
        }
        return ok(clientJson(client));
    }

    /** Profile edit sends first and last name; the first sign-in also sends the new password. */
    private Reply updateClient(JSONObject me, JSONObject body) throws JSONException {
        String firstName = body.optString("first_name").trim();
        if (firstName.isEmpty()) {
            return error(400, 1, "First name is required.");
        }
        if (body.has("password")) {
            if (body.optString("password").isEmpty()) {
                return error(400, 1, "A password is required.");
            }
            me.put("password", body.getString("password"));
            me.put("is_temp_pass", false);
        }
        me.put("first_name", firstName);
        me.put("last_name", body.optString("last_name").trim());
        return ok(userJson(me));
    }

    private Reply updateTrainer(JSONObject me, int trainerId, JSONObject body) throws JSONException {
        if (!isTrainer(me) || trainerId != me.getInt("id")) {
            return error(403, 2, "You can only update your own trainer profile.");
        }
        String firstName = body.optString("first_name").trim();
        if (firstName.isEmpty()) {
            return error(400, 1, "First name is required.");
        }
        me.put("first_name", firstName);
        me.put("last_name", body.optString("last_name").trim());
        return ok(trainerJson(me));
    }

    /** Stores the uploaded file part as the user's avatar; the profile then names it in "photo". */
    private Reply updatePhoto(JSONObject me, Headers headers, byte[] body) throws JSONException {
        byte[] file = filePart(headers.get("Content-Type"), body);
        if (file == null || file.length == 0) {
            return detail(400, "No file was submitted.");
        }
        String name = "avatar_" + me.getInt("id") + "_" + (++photoUploads);
        uploadedPhotos.put(name, file);
        me.put("photo", "avatars/" + name + ".jpg");
        return ok(userJson(me));
    }

    /** v1 answers the trainer; v2 (the app-training call) answers the onboarding state. */
    private Reply trainerProfile(JSONObject me, int trainerId, boolean v2) throws JSONException {
        JSONObject trainer = userById(trainerId);
        if (trainer == null || !isTrainer(trainer)) {
            return detail(404, "Not found.");
        }
        if (trainer != me && me.optInt("trainer_id", -1) != trainerId) {
            return detail(403, "You do not have permission to perform this action.");
        }
        if (!v2) {
            return ok(trainerJson(trainer));
        }
        int clientCount = clientsOf(trainer).size();
        JSONObject data = trainer.getJSONObject("data");
        boolean paid = "active".equals(data.optString("status")) && !"basic".equalsIgnoreCase(data.optString("plan"));
        JSONObject onboarding = new JSONObject()
                .put("id", trainerId)
                .put("phase_1", new JSONObject().put("workout_saved", false).put("program_saved", false)
                        .put("invite_first_client", clientCount >= 1))
                .put("phase_2", new JSONObject().put("assign_program_client", false).put("complete_workout_client", false)
                        .put("update_program_client", false))
                .put("phase_3", new JSONObject().put("assessment_template_saved", false).put("client_assessment_saved", false)
                        .put("invite_third_client", clientCount >= 3).put("payment_info_entered", paid).put("consult", false));
        return ok(new JSONObject().put("onboarding", onboarding));
    }

    private Reply clients(JSONObject me) throws JSONException {
        if (!isTrainer(me)) {
            return detail(403, "Only trainers have clients.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject client : clientsOf(me)) {
            list.put(clientJson(client));
        }
        return ok(list);
    }

    //MARK: - Subscriptions

    /** The wire carries the card token in "id", the signed-in user in "client_id", the plan in "plan_id". */
    private Reply subscribeLead(JSONObject me, JSONObject body) throws JSONException {
        String cardToken = body.optString("id").trim();
        String plan = body.optString("plan_id").trim();
        if (cardToken.isEmpty() || plan.isEmpty()) {
            return error(400, 1, "A card token and a plan are required.");
        }
        if (!PLANS.contains(plan)) {
            return error(400, 2, "Unknown plan: " + plan);
        }
        if (body.optInt("client_id", -1) != me.getInt("id")) {
            return error(400, 2, "The client does not match the signed-in user.");
        }
        if (isTrainer(me)) {
            return error(400, 2, "Only leads and clients can subscribe to a plan.");
        }
        JSONObject data = me.getJSONObject("data");
        if ("active".equals(data.optString("status"))) {
            return error(400, 2, "A plan is already active. Cancel it first.");
        }
        // The payment service tells which card the token stands for.
        Card card = Stripe.retrieveCard(cardToken);
        if (card == null) {
            return error(400, 2, "No such card token: " + cardToken);
        }
        data.put("status", "active");
        data.put("plan", plan);
        data.put("default_source", card.getLast4());
        return ok(profileJson(me));
    }

    private Reply cancelLeadPlan(JSONObject me) throws JSONException {
        JSONObject data = me.getJSONObject("data");
        if (isTrainer(me) || !"active".equals(data.optString("status"))) {
            return error(400, 2, "There is no active plan to cancel.");
        }
        data.remove("status");
        data.remove("plan");
        data.remove("default_source");
        return ok(profileJson(me));
    }

    //MARK: - Exercise catalogue

    private Reply latestExerciseAddition() throws JSONException {
        int latest = 0;
        for (JSONObject e : exercises) {
            if (!isCustom(e)) {
                latest = Math.max(latest, e.getInt("id"));
            }
        }
        return ok(new JSONObject().put("ID", latest).put("last_date", isoDate(loadedAt)));
    }

    private Reply newExercises(JSONObject body) throws JSONException {
        int after = body.optInt("exercise_id", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : exercises) {
            if (!isCustom(e) && e.getInt("id") > after) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparingInt(e -> e.optInt("id")));
        JSONArray list = new JSONArray();
        for (JSONObject e : found) {
            list.put(exerciseJson(e));
        }
        return ok(list);
    }

    /** Maps of one list with an id above the posted map_id, lowest id first (the client numbers them in that order). */
    private Reply newMaps(String listName, int mapType, JSONObject body) throws JSONException {
        int after = body.optInt("map_id", 0);
        JSONArray all = maps.getJSONArray(listName);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") > after) {
                found.add(all.getJSONObject(i));
            }
        }
        found.sort(Comparator.comparingInt(m -> m.optInt("id")));
        JSONArray list = new JSONArray();
        for (JSONObject m : found) {
            list.put(mapJson(m, mapType));
        }
        return ok(list);
    }

    private Reply exerciseDetail(JSONObject me, Map<String, String> query) throws JSONException {
        JSONObject exercise = exerciseById(number(query.get("pk"), -1));
        if (exercise == null || (isCustom(exercise) && !ownsCustom(me, exercise))) {
            return detail(404, "Not found.");
        }
        return ok(exerciseJson(exercise));
    }

    /** Custom exercises of the signed-in trainer, or of a client's trainer. */
    private Reply customExercises(JSONObject me) throws JSONException {
        JSONArray ids = new JSONArray();
        for (JSONObject e : exercises) {
            if (isCustom(e) && ownsCustom(me, e)) {
                ids.put(e.getInt("id"));
            }
        }
        return ok(new JSONObject().put("results", ids));
    }

    private Reply exerciseMedia(String imageName, String extension, boolean custom) throws JSONException {
        JSONObject exercise = null;
        for (JSONObject e : exercises) {
            if (imageName(e).equals(imageName)) {
                exercise = e;
            }
        }
        byte[] bytes = exercise == null || isCustom(exercise) != custom ? null : resource("/backend/media/" + imageName + "." + extension);
        if (bytes == null) {
            return detail(404, "Not found.");
        }
        return new Reply(200, extension.equals("gif") ? "image/gif" : "image/jpeg", bytes);
    }

    private Reply avatar(String name) throws JSONException {
        byte[] bytes = uploadedPhotos.get(name);
        if (bytes == null) {
            for (JSONObject u : users) {
                if (name.equals(baseName(u.optString("photo")))) {
                    bytes = resource("/backend/avatars/" + name + ".jpg");
                }
            }
        }
        if (bytes == null) {
            return detail(404, "Not found.");
        }
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Reply(200, png ? "image/png" : "image/jpeg", bytes);
    }

    //MARK: - Workouts, favourites, requests, forms

    private Reply workoutList(boolean withExercises) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject w : workouts) {
            JSONObject json = workoutJson(w, withExercises);
            list.put(json.put("workoutId", w.getInt("id")));
        }
        return ok(list);
    }

    private Reply workoutDetails(Map<String, String> query) throws JSONException {
        int id = number(query.get("workout_id"), -1);
        for (JSONObject w : workouts) {
            if (w.getInt("id") == id) {
                return ok(workoutJson(w, true));
            }
        }
        return detail(404, "Not found.");
    }

    /** Requested exercise ids, stored with the requester; client_id names the account with that email, if any. */
    private Reply requestWorkout(JSONObject body) throws JSONException {
        String firstName = body.optString("first_name").trim();
        String email = body.optString("email").trim();
        String trainerEmail = body.optString("trainer_email").trim();
        JSONArray requests = body.optJSONArray("requests");
        if (firstName.isEmpty() || email.isEmpty() || requests == null) {
            return error(400, 1, "First name, email and requests are required.");
        }
        if (!body.has("companyID")) {
            return error(400, 98, "The company id is wrong.");
        }
        if (!EMAIL.matcher(email).matches() || (!trainerEmail.isEmpty() && !EMAIL.matcher(trainerEmail).matches())) {
            return error(400, 2, "Enter a valid email address.");
        }
        JSONObject account = userByEmail(email);
        JSONObject request = new JSONObject()
                .put("id", workoutRequests.size() + 1)
                .put("client_id", account == null ? JSONObject.NULL : account.get("id"))
                .put("deviceID", body.optString("deviceID"))
                .put("first_name", firstName)
                .put("last_name", body.optString("last_name").trim())
                .put("email", email)
                .put("trainer_email", trainerEmail)
                .put("requests", requests);
        workoutRequests.add(request);
        return ok(copy(request));
    }

    /** The client resends its whole list each time, so the list replaces the device's previous one. */
    private Reply addFavourite(JSONObject body) throws JSONException {
        String device = body.optString("deviceID").trim();
        JSONArray list = body.optJSONArray("exercises");
        if (device.isEmpty() || list == null) {
            return error(400, 1, "deviceID and exercises are required.");
        }
        favourites.put(device, list);
        return ok(new JSONObject().put("deviceID", device).put("exercises", list));
    }

    private Reply form() {
        return new Reply(200, "text/html; charset=utf-8",
                "<html><body>Your response has been recorded.</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    //MARK: - JSON the client reads

    /** LoginInfo (TPLoginInfo). */
    private JSONObject loginJson(JSONObject u) throws JSONException {
        String token = null;
        for (Map.Entry<String, Integer> entry : tokens.entrySet()) {
            if (entry.getValue() == u.getInt("id")) {
                token = entry.getKey();
            }
        }
        if (token == null) {
            byte[] raw = new byte[20];
            random.nextBytes(raw);
            StringBuilder hex = new StringBuilder();
            for (byte b : raw) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            tokens.put(token, u.getInt("id"));
        }
        return new JSONObject()
                .put("id", u.getInt("id"))
                .put("token", token)
                .put("first_name", u.getString("first_name"))
                .put("last_name", u.getString("last_name"))
                .put("is_temp_pass", u.getBoolean("is_temp_pass"))
                .put("client_status", u.getString("status"))
                .put("org_logo", "")
                .put("photo", u.optString("photo"))
                .put("current_program", u.optString("current_program"))
                .put("profile", profileJson(u))
                .put("settings", copy(u.getJSONObject("settings")));
    }

    /** Profile (TPUserProfile): a paid plan shows as data.status "active" with data.plan. */
    private JSONObject profileJson(JSONObject u) throws JSONException {
        return new JSONObject()
                .put("org", new JSONObject().put("id", companyId))
                .put("user_type", u.getString("user_type"))
                .put("data", copy(u.getJSONObject("data")));
    }

    /** Client (TPClient). */
    private JSONObject clientJson(JSONObject u) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", u.getInt("id"))
                .put("email", u.getString("email"))
                .put("first_name", u.getString("first_name"))
                .put("last_name", u.getString("last_name"))
                .put("status", u.getString("status"))
                .put("is_temp_pass", u.getBoolean("is_temp_pass"))
                .put("current_routine", u.optString("current_program"))
                .put("photo", u.optString("photo"))
                .put("profile", profileJson(u))
                .put("settings", copy(u.getJSONObject("settings")));
        for (String key : new String[]{"gender", "dob", "height", "weight"}) {
            if (u.has(key)) {
                json.put(key, u.get(key));
            }
        }
        JSONObject trainer = userById(u.optInt("trainer_id", -1));
        if (trainer != null) {
            json.put("trainer_id", trainer.getInt("id"));
            json.put("trainer_name", (trainer.getString("first_name") + " " + trainer.getString("last_name").replace("*", "")).trim());
        }
        return json;
    }

    /** Trainer (TPTrainer). */
    private JSONObject trainerJson(JSONObject u) throws JSONException {
        return new JSONObject()
                .put("id", u.getInt("id"))
                .put("email", u.getString("email"))
                .put("first_name", u.getString("first_name"))
                .put("last_name", u.getString("last_name"))
                .put("client_status", u.getString("status"))
                .put("profile", profileJson(u))
                .put("settings", copy(u.getJSONObject("settings")));
    }

    private JSONObject userJson(JSONObject u) throws JSONException {
        return isTrainer(u) ? trainerJson(u) : clientJson(u);
    }

    /** Exercise (TPExercise). */
    private JSONObject exerciseJson(JSONObject e) throws JSONException {
        JSONObject json = new JSONObject().put("id", e.getInt("id"));
        if (isCustom(e)) {
            json.put("trainer_id", e.getInt("trainer_id"));
        }
        return json.put("name", e.getString("name"))
                .put("short_name", e.getString("short_name"))
                .put("order_num", e.getInt("order_num"))
                .put("setup", e.getString("setup"))
                .put("instructions", e.getString("instructions"))
                .put("comments", e.getString("comments"))
                .put("image", e.getString("image"))
                .put("exercise_maps", exerciseMaps(e));
    }

    private JSONArray exerciseMaps(JSONObject e) throws JSONException {
        JSONObject refs = e.getJSONObject("maps");
        JSONArray list = new JSONArray();
        for (int k = 0; k < MAP_REFS.length; k++) {
            JSONArray ids = refs.optJSONArray(MAP_REFS[k]);
            JSONArray all = maps.getJSONArray(MAP_LISTS[k]);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                for (int j = 0; j < all.length(); j++) {
                    if (all.getJSONObject(j).getInt("id") == ids.getInt(i)) {
                        list.put(mapJson(all.getJSONObject(j), MAP_TYPES[k]));
                    }
                }
            }
        }
        return list;
    }

    /** Map (TPExerciseMap). */
    private static JSONObject mapJson(JSONObject m, int mapType) throws JSONException {
        return new JSONObject()
                .put("id", m.getInt("id"))
                .put("map_id", m.getInt("id"))
                .put("name", m.getString("name"))
                .put("map_type_id", mapType)
                .put("category_id", m.getInt("category"));
    }

    /**
     * Workout (TPWorkout) with its tags and, when asked, its TemplateExercise list. Template
     * exercise ids are workout id * 100 + position, set ids template exercise id * 100 + set.
     */
    private JSONObject workoutJson(JSONObject w, boolean withExercises) throws JSONException {
        int workoutId = w.getInt("id");
        JSONArray tags = new JSONArray();
        JSONArray tagIds = w.getJSONArray("tags");
        for (int i = 0; i < tagIds.length(); i++) {
            JSONObject tag = workoutTags.get(tagIds.getInt(i));
            tags.put(new JSONObject().put("tag", tag.getInt("id")).put("category", tag.getInt("category")).put("name", tag.getString("name")));
        }
        JSONObject json = new JSONObject()
                .put("id", workoutId)
                .put("name", w.getString("name"))
                .put("order_num", w.getInt("order_num"))
                .put("owner_id", 0)
                .put("trainer_workout_note", w.getString("trainer_workout_note"))
                .put("tags", tags);
        if (!withExercises) {
            return json;
        }
        JSONArray list = new JSONArray();
        JSONArray entries = w.getJSONArray("exercises");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject exercise = exerciseById(entry.getInt("exercise_id"));
            int templateId = workoutId * 100 + i + 1;
            JSONArray sets = new JSONArray();
            for (int s = 1; s <= entry.getInt("sets"); s++) {
                sets.put(new JSONObject()
                        .put("id", templateId * 100 + s)
                        .put("rep", entry.getInt("reps"))
                        .put("weight", entry.getDouble("weight"))
                        .put("time", entry.getDouble("time"))
                        .put("details", ""));
            }
            list.put(new JSONObject()
                    .put("id", templateId)
                    .put("owner_id", exercise.optInt("trainer_id", 0))
                    .put("order_num", i + 1)
                    .put("exercise_id", exercise.getInt("id"))
                    .put("name", exercise.getString("name"))
                    .put("short_name", exercise.getString("short_name"))
                    .put("sets", entry.getInt("sets"))
                    .put("reps", entry.getInt("reps"))
                    .put("superset", entry.getBoolean("superset"))
                    .put("tempo", entry.getString("tempo"))
                    .put("rest_time", entry.getString("rest_time"))
                    .put("weight", String.valueOf(entry.getDouble("weight")))
                    .put("notes", entry.getString("notes"))
                    .put("exercise_maps", exerciseMaps(exercise))
                    .put("set_list", sets));
        }
        return json.put("exercise_list", list);
    }

    //MARK: - Lookups

    private JSONObject tokenUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("token ")) {
            return null;
        }
        Integer id = tokens.get(auth.substring(6).trim());
        return id == null ? null : userById(id);
    }

    private JSONObject userById(int id) {
        for (JSONObject u : users) {
            if (u.optInt("id") == id) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users) {
            if (u.optString("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private List<JSONObject> clientsOf(JSONObject trainer) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users) {
            if (!isTrainer(u) && u.optInt("trainer_id", -1) == trainer.optInt("id")) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt(u -> u.optInt("id")));
        return list;
    }

    private JSONObject exerciseById(int id) {
        for (JSONObject e : exercises) {
            if (e.optInt("id") == id) {
                return e;
            }
        }
        return null;
    }

    /** Client kinds are CL and LE; every other user type is a trainer of some kind. */
    private static boolean isTrainer(JSONObject u) {
        String type = u.optString("user_type");
        return !type.equals("CL") && !type.equals("LE");
    }

    private static boolean isCustom(JSONObject exercise) {
        return exercise.optInt("trainer_id", 0) > 0;
    }

    private static boolean ownsCustom(JSONObject me, JSONObject exercise) {
        int owner = exercise.optInt("trainer_id", 0);
        return owner == me.optInt("id") || owner == me.optInt("trainer_id", -1);
    }

    private static String imageName(JSONObject exercise) {
        return baseName(exercise.optString("image"));
    }

    /** "avatars/avatar_1.jpg" gives "avatar_1". */
    private static String baseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    //MARK: - HTTP helpers

    private static Reply ok(Object json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Error body for both parser families: errorCode/errorMsg and detail. */
    private static Reply error(int status, int code, String message) throws JSONException {
        JSONObject json = new JSONObject().put("errorCode", code).put("errorMsg", message).put("detail", message);
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply detail(int status, String message) throws JSONException {
        JSONObject json = new JSONObject().put("detail", message);
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static JSONObject jsonBody(byte[] bytes) {
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    private static void addAll(List<JSONObject> to, JSONArray from) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            to.add(from.getJSONObject(i));
        }
    }

    private static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] resource(String path) {
        try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file part of a multipart body. The request has two Content-Type values (the first
     * without a boundary), so every value is searched, and failing that the boundary is taken from
     * the body's first line. A part with a filename wins; otherwise the first non-empty part. A
     * body that is not multipart at all is taken as the file itself.
     */
    private static byte[] filePart(List<String> contentTypes, byte[] body) {
        String boundary = null;
        for (String type : contentTypes == null ? new ArrayList<String>() : contentTypes) {
            int at = type.indexOf("boundary=");
            if (at >= 0) {
                boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
            }
        }
        String head = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1);
        if (boundary == null && head.startsWith("--") && head.indexOf("\r\n") > 2) {
            boundary = head.substring(2, head.indexOf("\r\n"));
        }
        if (boundary == null) {
            return body;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] firstPart = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                break;
            }
            int end = indexOf(body, next, headersEnd + 4);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end < 0 ? body.length : end);
            String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (partHeaders.contains("filename=")) {
                return content;
            }
            if (firstPart == null && content.length > 0) {
                firstPart = content;
            }
            at = end < 0 ? -1 : end + 2;
        }
        return firstPart;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
