package us.jalrinor.exerguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseViewController;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.OnboardingController;
import us.jalrinor.library.core.TrainerPlus;

/** The launcher, started as Android starts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartTest {

    /** Opens the drawer and returns what its header shows, or null when the header is hidden. */
    private static List<String> drawerHeader(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.mainDrawerLayout)).openDrawer(GravityCompat.START);
        AppRun.idle(0);
        View header = ((NavigationView) activity.findViewById(R.id.main_drawer)).getHeaderView(0);
        return header.getVisibility() == View.VISIBLE ? AppRun.visibleTexts(header) : null;
    }

    /** A new process: fresh singletons set up as the Application does, with the prefs and database left as they were. */
    private static void restartProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{TrainerPlus.class, ExerGuideController.class, OnboardingController.class,
                DetailExerciseViewController.class, Class.forName("us.jalrinor.library.core.TPFetchController")}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        TrainerPlus.shared().setUpController(app, app.getString(R.string.analytics_token));
        ExerGuideController.shared().setUpExerGuideController(app);
    }

    @Test
    public void signedOutStartLandsOnMainScreen() {
        Activity activity = AppRun.launch();

        assertTrue(activity instanceof MainActivity);
        AppRun.idleUntil(() -> AppRun.visibleTexts(activity.getWindow().getDecorView()).contains("16 exercises"));
        assertTrue(AppRun.visibleTexts(activity.getWindow().getDecorView()).contains("Bodyweight Squat"));
        assertNull(drawerHeader(activity));
    }

    @Test
    public void savedSessionStartShowsTheUserOnMainScreen() throws Exception {
        boolean[] signedIn = new boolean[1];
        ExerGuideController.shared().login("clara.client@mail.example", "clara-pass-101", new IExerGuideController() {
            @Override
            public void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            public void onFail(ExerGuideController.ExerGuideErrors error) {
                throw new AssertionError(error.getMessage());
            }
        });
        AppRun.idleUntil(() -> signedIn[0]);
        restartProcess();

        Activity activity = AppRun.launch();

        assertTrue(activity instanceof MainActivity);
        assertTrue(ExerGuideController.shared().isLogged());
        assertEquals(Arrays.asList("Clara", "clara.client@mail.example"), drawerHeader(activity));
    }
}
