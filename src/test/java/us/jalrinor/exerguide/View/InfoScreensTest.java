/*
 * Opens the about screen, the legal and privacy screen and the what's-new dialog from the main
 * activity's drawer, and checks their text and the intents they start. The about and legal tests
 * begin with start, which marks the welcome screen done and skips onboarding on the shared
 * controller before launching, so no first-run dialog covers the drawer. The what's-new test
 * instead sets the stored version code one below the build's code, so the launch treats the device
 * as just updated. It then checks that closing the dialog stores the current code and that a later
 * launch does not show it again.
 */
package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.BuildConfig;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;

/** The drawer's about, legal and privacy, and what's new screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class InfoScreensTest {

    @Test
    public void aboutShowsTheTextAndVersionAndMailsSupport() {
        MainActivity main = start();
        AppRun.openDrawerItem(main, R.id.navigation_item_2);
        Activity about = AppRun.follow();
        assertTrue(about instanceof AboutViewActivity);

        List<String> texts = AppRun.visibleTexts(about.getWindow().getDecorView());
        assertTrue(texts.contains(about.getString(R.string.AboutTextInfo)));
        assertTrue(texts.contains(BuildConfig.VERSION_NAME));

        about.findViewById(R.id.textViewContactUs).performClick();
        // Lets the click's queued work run before the started activity is read.
        AppRun.idle(0);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the support address from resources as a mailto URI, with the subject
        // resource as an extra.
        assertEquals("mailto:" + about.getString(R.string.trainerSupportEmail), mail.getDataString());
        assertEquals(about.getString(R.string.emailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void legalListItemOpensItsPage() {
        MainActivity main = start();
        AppRun.openDrawerItem(main, R.id.navigation_item_1);
        Activity legal = AppRun.follow();
        assertTrue(legal instanceof LegalAndPrivacyViewActivity);

        ListView list = legal.findViewById(R.id.legalInfoList);
        List<String> texts = AppRun.visibleTexts(list);
        assertEquals(List.of("Terms of Service", "Privacy Policy", "Open Source Licenses"), texts);

        String[] pages = {legal.getString(R.string.termsofService), legal.getString(R.string.privacy), legal.getString(R.string.openSourceContributor)};
        for (int i = 0; i < pages.length; i++) {
            // Rows are clicked in order, and each must start a VIEW intent on its matching
            // resource URL: row 0 terms, row 1 privacy, row 2 open-source licenses.
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            // Each call takes the next started intent, so each loop pass reads the start made by
            // its own click.
            Intent page = shadowOf(legal).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    @Test
    public void whatsNewShowsFromTheDrawerAndOnceAfterAnUpdate() {
        // A device that ran an older build, already past the welcome pages.
        ExerGuideController.shared().completeWelcomeScreen();
        // One below the build's code, for example 11 when the build is 12, makes this launch count
        // as the first after an update.
        ExerGuideController.shared().setCurrentVersionCode(BuildConfig.VERSION_CODE - 1);
        MainActivity main = (MainActivity) AppRun.launch();

        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew instanceof ContentUpdateDialog);
        assertTrue(whatsNew.isShowing());
        whatsNew.findViewById(R.id.contentUpdateCloseButton).performClick();
        AppRun.idle(0);
        assertFalse(whatsNew.isShowing());
        // Closing stores the build's own code, which is what the last launch below relies on to
        // keep the dialog hidden.
        assertEquals(BuildConfig.VERSION_CODE, ExerGuideController.shared().getCurrentVersionCode());
        // The first-run chain goes on to the walkthrough prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Welcome", ((TextView) prompt.findViewById(R.id.alertDialogTitle)).getText().toString());
        prompt.findViewById(R.id.negativeButton).performClick();
        AppRun.idle(0);

        // From the drawer it shows again and closes with the top button.
        AppRun.openDrawerItem(main, R.id.navigation_item_whats_new);
        whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew instanceof ContentUpdateDialog);
        assertTrue(whatsNew.isShowing());
        // The dialog's text starts with the counts of new exercises and workouts.
        assertTrue(((TextView) whatsNew.findViewById(R.id.contentUpdateExerciseDescription)).getText().toString().startsWith("124 new exercises:"));
        assertTrue(((TextView) whatsNew.findViewById(R.id.contentUpdateWorkoutDescription)).getText().toString().startsWith("40 new workouts:"));
        whatsNew.findViewById(R.id.contentUpdateTopCloseButton).performClick();
        AppRun.idle(0);
        assertFalse(whatsNew.isShowing());

        // The next start after the update does not show it again.
        AppRun.launch();
        // Searches every dialog shown so far, including the ones closed earlier, for a what's-new
        // dialog that is still showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ContentUpdateDialog && d.isShowing()));
    }

    /** A user past the first-run screens starting the app. */
    private static MainActivity start() {
        ExerGuideController.shared().completeWelcomeScreen();
        ExerGuideController.shared().skipOnboarding();
        return (MainActivity) AppRun.launch();
    }
}
