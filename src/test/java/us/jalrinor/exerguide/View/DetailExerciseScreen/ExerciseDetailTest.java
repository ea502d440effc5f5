/*
 * Drives the app under Robolectric from its main screen to the exercise list and tests two ways
 * into an exercise. Tapping a row opens the detail screen, and long-pressing a row's picture opens
 * the picture dialog. Each test first calls start, which finds the list fragment among the main
 * activity's fragments and waits until the counter reads 16 exercises, so later row lookups see
 * the full list. The detail test goes through the sections, then sharing through the permission
 * request and the chooser, then the favourite toggle. The dialog test checks that once the GIF
 * file is on disk, a second dialog skips the loading state.
 */
package us.jalrinor.exerguide.View.DetailExerciseScreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseImageDialog;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.SearchExerciseScreen.ExercisesViewHolder;
import us.jalrinor.exerguide.View.SearchExerciseScreen.SearchExerciseListScreen;

/** An exercise opened from the exercise list: its detail screen and its picture dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ExerciseDetailTest {

    /**
     * Controller of the launched main activity, kept so the detail test can pause the main screen
     * before taking the detail activity.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by start; row and the waits read it, so start must run before anything else in a test.
     */
    private SearchExerciseListScreen screen;

    /** Starts the app from its launcher, keeping the main screen's controller; waits for the full list. */
    private void start() {
        main = AppRun.launchController();
        // Looks through every attached fragment; if more than one were a list screen, the last one
        // found would be kept.
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof SearchExerciseListScreen) {
                screen = (SearchExerciseListScreen) page;
            }
        }
        // Waits for the counter text to reach 16 exercises, so later lookups run against the full
        // list and not a partly loaded one.
        AppRun.idleUntil(() -> screen.textViewExerciseCounter.getText().toString().equals("16 exercises"));
    }

    /**
     * Advances the main looper's clock by 50 ms and runs any queued or delayed work that falls
     * due, such as work posted by a click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Finds the laid-out row whose text holds the name and returns its view holder; a missing row
     * fails here with the name in the message rather than as a null pointer later.
     */
    private ExercisesViewHolder row(String name) {
        View row = AppRun.rowWith(screen.exerciseListRecyclerView, name);
        assertNotNull(name + " is not on the screen", row);
        return (ExercisesViewHolder) screen.exerciseListRecyclerView.getChildViewHolder(row);
    }

    /**
     * Expected location of the GIF for an image name, <filesDir>/mobile_gifs/<name>.gif, so 1
     * gives mobile_gifs/1.gif; the tests use it to check that a download was saved.
     */
    private static File gif(String imageName) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "mobile_gifs/" + imageName + ".gif");
    }

    @Test
    public void detailShowsTheSectionsAndTheGifSharesItAndTogglesTheFavourite() throws Exception {
        start();
        row("Bodyweight Squat").viewForeground.performClick();
        idle();
        // The main screen is paused as it would be when another activity comes to the front;
        // follow then yields the activity the click started.
        main.pause();
        Activity detail = AppRun.follow();
        assertTrue(detail instanceof DetailExerciseScreen);
        // The share item turning visible is the cue that the detail has loaded, and the GIF file
        // check on the next line relies on that wait.
        AppRun.idleUntil(() -> shadowOf(detail).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        assertTrue(gif("1").exists());
        assertEquals("Exercise Detail", AppRun.text(detail, R.id.toolbar_text));
        assertEquals("Bodyweight Squat", AppRun.text(detail, R.id.exerciseNameTextView));
        // Glide decodes on background threads, so the image is polled until its drawable is a
        // GifDrawable.
        AppRun.idleUntil(() -> ((ImageView) detail.findViewById(R.id.exerciseImageView)).getDrawable() instanceof GifDrawable);

        ExpandableListView sections = detail.findViewById(R.id.detailExerciseExpanded);
        // Group 0 is skipped, so headers holds groups 1 to count-1; with nine groups that is the
        // eight titled sections asserted below.
        String[] headers = new String[sections.getExpandableListAdapter().getGroupCount() - 1];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = (String) sections.getExpandableListAdapter().getGroup(i + 1);
        }
        assertArrayEquals(new String[]{"Setup", "Instructions", "Comments", "Primary Muscles", "Supporting Muscles", "Equipment",
                "Environment", "Keywords"}, headers);
        // Flat position 1 is group 1, Setup, while group 0 is collapsed; clicking it expands the
        // section so its child line becomes visible.
        sections.performItemClick(sections.getChildAt(1), 1, 1);
        idle();
        assertTrue(AppRun.visibleTexts(sections).contains("Stand with your feet shoulder-width apart and your arms in front of you."));

        // Sharing asks for the storage permission first; granted, it hands the GIF to a chooser.
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        // The request made by the share click is read back so its code and names can be replayed
        // as a grant.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The grant is recorded on the shadow application before the callback runs, so any
        // permission check the handler makes agrees with the granted result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is given out through the app's content provider, whose authority must resolve
        // on this device, rather than as a raw file path.
        assertEquals("us.jalrinor.exerguide.provider", stream.getAuthority());
        assertTrue(detail.getPackageManager().resolveContentProvider(stream.getAuthority(), 0) != null);
        // The shared copy is named after the exercise, so the space in Bodyweight Squat appears as
        // %20 in the encoded path under /cache.
        assertEquals("/cache/Bodyweight%20Squat.gif", stream.getEncodedPath());
        // The cached copy must match the downloaded GIF byte for byte.
        assertArrayEquals(Files.readAllBytes(gif("1").toPath()), Files.readAllBytes(new File(detail.getCacheDir(), "Bodyweight Squat.gif").toPath()));

        View favourite = detail.findViewById(R.id.favoriteButton);
        // The first click adds the exercise as the first favourite, and the second removes it
        // again.
        favourite.performClick();
        idle();
        assertEquals("Bodyweight Squat", ExerGuideController.shared().getFavouriteExerciseList().get(0).getName());
        favourite.performClick();
        idle();
        assertTrue(ExerGuideController.shared().getFavouriteExerciseList().isEmpty());
    }

    @Test
    public void longPressedRowImageShowsTheExercisesGif() {
        start();
        // A long press on the row's picture opens the dialog; a tap on the row opens the detail
        // screen.
        row("Front Plank").exerciseImageView.performLongClick();
        idle();
        // The latest shown dialog is taken to be the one the long press opened.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ExerciseImageDialog);
        // No GIF yet: the loading picture and spinner show until the GIF has arrived.
        assertEquals(View.VISIBLE, first.findViewById(R.id.progressBar).getVisibility());
        // Waits for the spinner to leave the visible state; the file 4.gif must exist by then.
        AppRun.idleUntil(() -> first.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertTrue(gif("4").exists());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.loadingImageView).getVisibility());
        ImageView image = first.findViewById(R.id.exerciseImageView);
        AppRun.idleUntil(() -> image.getDrawable() instanceof GifDrawable);
        // A non-zero size shows the picture was laid out in the dialog and not only assigned.
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        first.dismiss();

        // Saved now, so the next dialog shows it at once.
        row("Front Plank").exerciseImageView.performLongClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // Each long press makes a new dialog; its spinner and loading picture start invisible
        // because the file is already on disk.
        assertFalse(first == second);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.loadingImageView).getVisibility());
    }
}
