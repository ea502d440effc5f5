package us.jalrinor.library.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.model.TPLoginInfo;
import us.jalrinor.library.utility.TPEnums;

/**
 * The client library as the app's Application sets it up (TrainerPlus.setUpController with the
 * bundled database), talking to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerPlusTest {

    private static List<String> names(List<TPExercise> exercises) {
        List<String> names = new ArrayList<>();
        for (TPExercise exercise : exercises) {
            names.add(exercise.getName());
        }
        return names;
    }

    private static TPExerciseMap named(List<TPExerciseMap> maps, String name) {
        for (TPExerciseMap map : maps) {
            if (name.equals(map.getName())) {
                return map;
            }
        }
        throw new AssertionError(name + " not among " + maps.size() + " options");
    }

    private static TPExercise exercise(String name) {
        for (TPExercise exercise : TrainerPlus.shared().cacheExercises()) {
            if (name.equals(exercise.getName())) {
                return exercise;
            }
        }
        throw new AssertionError(name + " not in the exercise list");
    }

    /** Loads the list as the exercise screen does and waits for the sync with the server to finish. */
    private static void loadAndSync() {
        TrainerPlus.shared().fetchExercises(false);
        AppRun.idleUntil(() -> TrainerPlus.shared().cacheExercises().size() == 16);
    }

    @Test
    public void exerciseSyncBringsServerExercisesAndTagsIntoTheList() {
        TrainerPlus.shared().fetchExercises(false);
        // The bundled database holds the first twelve exercises.
        assertEquals(12, TrainerPlus.shared().cacheExercises().size());
        assertEquals("Bodyweight Squat", TrainerPlus.shared().cacheExercises().get(0).getName());

        AppRun.idleUntil(() -> TrainerPlus.shared().cacheExercises().size() == 16);
        assertTrue(names(TrainerPlus.shared().cacheExercises()).containsAll(
                Arrays.asList("Medicine Ball Slam", "Pull-Up", "Dumbbell Farmer Carry", "Standing Side Bend Stretch")));
        // The tags that came with them are filter options now, and they find the new exercises.
        TrainerPlus.shared().addFilter(named(TrainerPlus.shared().getEquipmentFilterOptions(), "Medicine Ball"),
                TPEnums.FilterOptions.equipment, TPEnums.FilterType.NORMAL);
        assertEquals(Collections.singletonList("Medicine Ball Slam"), names(TrainerPlus.shared().cacheExercises()));
        TrainerPlus.shared().clearFilters();
        TrainerPlus.shared().addFilter(named(TrainerPlus.shared().getRootNameFilterOptions(), "Carry"),
                TPEnums.FilterOptions.coreMovement, TPEnums.FilterType.NORMAL);
        assertEquals(Collections.singletonList("Dumbbell Farmer Carry"), names(TrainerPlus.shared().cacheExercises()));
    }

    @Test
    public void freeFilterCombinesWithFocusKeywords() {
        loadAndSync();
        TPExerciseMap free = TrainerPlus.shared().company().freeMap();
        List<TPExerciseMap> focus = TrainerPlus.shared().getFocusFilterOptions();

        TrainerPlus.shared().addFilter(free, TPEnums.FilterOptions.miscellaneous, TPEnums.FilterType.NORMAL);
        assertEquals(Arrays.asList("Bodyweight Squat", "Front Plank", "Jumping Jacks", "Medicine Ball Slam", "Standing Side Bend Stretch"),
                names(TrainerPlus.shared().cacheExercises()));
        // Categories are ANDed: free and cardio.
        TrainerPlus.shared().addFilter(named(focus, "Cardio"), TPEnums.FilterOptions.focus, TPEnums.FilterType.NORMAL);
        assertEquals(Arrays.asList("Jumping Jacks", "Medicine Ball Slam"), names(TrainerPlus.shared().cacheExercises()));
        // Tags of one category are ORed: free and (cardio or flexibility).
        TrainerPlus.shared().addFilter(named(focus, "Flexibility"), TPEnums.FilterOptions.focus, TPEnums.FilterType.NORMAL);
        assertEquals(Arrays.asList("Jumping Jacks", "Medicine Ball Slam", "Standing Side Bend Stretch"),
                names(TrainerPlus.shared().cacheExercises()));
        TrainerPlus.shared().removeFilter(free, TPEnums.FilterOptions.miscellaneous, TPEnums.FilterType.NORMAL);
        assertEquals(Arrays.asList("Jumping Jacks", "Rowing Machine Intervals", "Kneeling Hip Flexor Stretch", "Medicine Ball Slam",
                "Standing Side Bend Stretch"), names(TrainerPlus.shared().cacheExercises()));
        TrainerPlus.shared().clearFilters();
        assertEquals(16, TrainerPlus.shared().cacheExercises().size());
    }

    @Test
    public void favouriteIsKeptUnsyncedUntilTheServerTakesIt() {
        loadAndSync();

        TrainerPlus.shared().addFavouriteExercise(exercise("Push-Up"));
        assertEquals(Collections.singletonList(new Pair<>(2, false)), TPFetchController.shared().getFavouriteExerciseIdList());
        // The favourite is posted when the ten-second timer runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppRun.idleUntil(() -> TPFetchController.shared().getFavouriteExerciseIdList().get(0).second);

        // A fresh load of the lists finds it among the favourites.
        TrainerPlus.shared().fetchExercises(false);
        assertEquals(Collections.singletonList("Push-Up"), names(TrainerPlus.shared().favouriteExercises()));
        TrainerPlus.shared().removeFavouriteExercise(exercise("Push-Up"));
        assertTrue(TPFetchController.shared().getFavouriteExerciseIdList().isEmpty());
    }

    @Test
    public void uploadedPhotoReachesTheServerIntact() throws Exception {
        TPLoginInfo[] login = new TPLoginInfo[1];
        TrainerPlus.shared().login("clara.client@mail.example", "clara-pass-101", new ITPLogin() {
            @Override
            public void onSuccess(TPLoginInfo info) {
                login[0] = info;
            }

            @Override
            public void onFail(TPEnums.TPErrors error) {
                throw new AssertionError(error.toString());
            }
        });
        AppRun.idleUntil(() -> login[0] != null);

        // A noisy picture, so its PNG bytes take every value, CR LF included.
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64 * 64; i++) {
            bitmap.setPixel(i % 64, i / 64, random.nextInt() | 0xff000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] photo = png.toByteArray();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.jpg");
        Files.write(file.toPath(), photo);
        TPEnums.TPErrors[] answer = new TPEnums.TPErrors[1];
        boolean[] done = new boolean[1];
        TrainerPlus.shared().updateClientPhoto(101, file, new ITPUpdatePhoto() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(TPEnums.TPErrors error) {
                answer[0] = error;
                done[0] = true;
            }
        });
        AppRun.idleUntil(() -> done[0]);

        assertNull(answer[0]);
        // The profile names the stored photo; the media bucket serves its bytes.
        String token = login[0].getToken();
        String photoPath = new JSONObject(new String(AppRun.serverGet("/api/v2/client_profile?client_id=101", token),
                StandardCharsets.UTF_8)).getString("photo");
        assertArrayEquals(photo, AppRun.serverGet("/fitcoach-media/" + photoPath.substring(photoPath.lastIndexOf('/') + 1), token));
    }

    @Test
    public void serverErrorBodiesBecomeTPErrors() {
        TPFetchController controller = TPFetchController.shared();
        assertEquals(TPEnums.TPErrors.parameterMissing, controller.parseVolleyError(serverError(400, "{\"errorCode\":1,\"errorMsg\":\"x\"}")));
        assertEquals(TPEnums.TPErrors.emailNotValid, controller.parseVolleyError(serverError(400, "{\"errorCode\":2,\"errorMsg\":\"x\"}")));
        assertEquals(TPEnums.TPErrors.clientIsInactive, controller.parseVolleyError(serverError(403, "{\"errorCode\":3}")));
        assertEquals(TPEnums.TPErrors.companyIdWrong, controller.parseVolleyError(serverError(400, "{\"errorCode\":98}")));
        TPEnums.TPErrors error = controller.parseVolleyError(serverError(400, "{\"errorCode\":4,\"errorMsg\":\" Plan expired \"}"));
        assertEquals(TPEnums.TPErrors.genericError, error);
        assertEquals("Plan expired", error.toString());
        assertEquals("[7] Busy", controller.parseVolleyError(serverError(400, "{\"errorCode\":7,\"errorMsg\":\"Busy\"}")).toString());
        assertEquals("Bad Gateway", controller.parseVolleyError(serverError(502, "Bad Gateway")).toString());
        assertEquals(TPEnums.TPErrors.unknown, controller.parseVolleyError(serverError(500, "{\"errorCode\":1}")));
        assertEquals(TPEnums.TPErrors.unknown, controller.parseVolleyError(serverError(404, "{\"detail\":\"Not found.\"}")));
        assertEquals(TPEnums.TPErrors.unknown, controller.parseVolleyError(new NoConnectionError()));
    }

    private static VolleyError serverError(int status, String body) {
        return new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), Collections.emptyMap(), false));
    }
}
