package us.jalrinor.exerguide;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.jalrinor.exerguide.View.MainScreen.MainActivity;

/** The launcher, started as Android starts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartTest {

    /** Opens the drawer and returns what its header shows, or null when the header is hidden. */
    private static List<String> drawerHeader(Activity activity) {
        View header = AppRun.openDrawerHeader((MainActivity) activity);
        // A signed-in session shows the header; a signed-out start hides it.
        return header.getVisibility() == View.VISIBLE ? AppRun.visibleTexts(header) : null;
    }

    @Test
    public void signedOutStartLandsOnMainScreen() {
        Activity activity = AppRun.launch();

        assertTrue(activity instanceof MainActivity);
        // Waits for the list to load, shown by its count text, before the rows are read.
        AppRun.idleUntil(() -> AppRun.visibleTexts(activity.getWindow().getDecorView()).contains("16 exercises"));
        assertTrue(AppRun.visibleTexts(activity.getWindow().getDecorView()).contains("Bodyweight Squat"));
        // Signed out, so the drawer header must be hidden.
        assertNull(drawerHeader(activity));
    }
}
