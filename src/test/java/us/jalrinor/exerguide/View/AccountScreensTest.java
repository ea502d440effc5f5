/*
 * Drives the sign-up, settings, profile and change-password screens through the AppRun helpers,
 * tapping and typing as a user does. Each outcome is checked in two places: on the screen (toasts,
 * field errors, dialogs, the drawer header) and on the server, by signing in over plain HTTP and
 * reading back the stored account. The field main keeps the first screen that was opened, so a
 * test can check that its drawer picks up a change made on a screen opened later. openSettings
 * signs in through the controller before the launch, so the app starts signed in.
 */
package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.SettingsScreen.ChangePasswordActivity;
import us.jalrinor.exerguide.View.SettingsScreen.ProfileActivity;
import us.jalrinor.exerguide.View.SettingsScreen.SettingsActivity;
import us.jalrinor.exerguide.View.SignUpScreen.SignUpScreen;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;

/** The account screens (sign up, settings, profile, change password) run against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AccountScreensTest {

    /** The main screen the test started on. */
    private MainActivity main;

    /**
     * Signs up from the drawer's subscribe item, then checks that the server account exists and
     * that the app is signed in as it.
     */
    @Test
    public void signUpFromDrawerCreatesLeadAndSignsIn() throws Exception {
        main = (MainActivity) AppRun.launch();
        AppRun.openDrawerItem(main, R.id.navigation_subscribe);
        SignUpScreen signUp = (SignUpScreen) AppRun.follow();

        fill(signUp, "Nora", "Novak", "nora.new@mail.example", "nora-pass-1");
        AppRun.click(signUp.findViewById(R.id.signUpButton));
        // Success shows up as the subscribe offer; waiting for it means the account has been
        // created.
        AppRun.idleUntil(() -> signUp.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG) != null);

        JSONObject login = successfulServerLogin("nora.new@mail.example", "nora-pass-1");
        // The server's reply to a sign-in shows the user type stored for the new account and the
        // last name that was typed.
        assertEquals("LE", login.getJSONObject("profile").getString("user_type"));
        assertEquals("Novak", login.getString("last_name"));

        // Closing the offer returns to the main screen, whose drawer now shows the new account.
        View dialogView = ((DialogFragment) signUp.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG)).getView();
        // Runs the close button's listener directly, and the idle that follows lets the sign-up
        // screen finish and the main screen refresh before the checks.
        dialogView.findViewById(R.id.subscribeCloseButton).performClick();
        AppRun.idle(0);
        assertTrue(signUp.isFinishing());
        // The main screen opened at the start now shows the new first name, so the sign-in reached
        // a screen that was already open.
        assertEquals("Nora", drawerName(main));
    }

    /**
     * Runs three submissions in turn: an empty last name is refused with a toast, a malformed
     * email is refused with a field error, and an email that already has an account gets the
     * server's message.
     */
    @Test
    public void signUpRefusesEmptyAndInvalidFieldsAndShowsTakenEmail() throws Exception {
        main = (MainActivity) AppRun.launch();
        AppRun.openDrawerItem(main, R.id.signInOption);
        Activity signIn = AppRun.follow();
        AppRun.click(signIn.findViewById(R.id.signUpButton));
        SignUpScreen signUp = (SignUpScreen) AppRun.follow();

        // Records the latest dialog, so that a later assertSame proves no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        fill(signUp, "Nora", "", "nora.new@mail.example", "nora-pass-1");
        AppRun.click(signUp.findViewById(R.id.signUpButton));
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());

        fill(signUp, "Nora", "Novak", "nora.new-at-mail", "nora-pass-1");
        AppRun.click(signUp.findViewById(R.id.signUpButton));
        assertEquals("Invalid email address", String.valueOf(((TextInputLayout) signUp.findViewById(R.id.textInputLayoutEmail)).getError()));
        // The same latest dialog as before means the malformed email was stopped before any
        // request could open one.
        assertSame(before, ShadowDialog.getLatestDialog());

        fill(signUp, "Nora", "Novak", "lena.lead@mail.example", "nora-pass-1");
        AppRun.click(signUp.findViewById(R.id.signUpButton));
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleTextDialog);
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("A user with this email address already exists."));
        assertFalse(ExerGuideController.shared().isLogged());
        // The existing account still refuses the password that was typed, so the failed sign-up
        // did not change it.
        assertEquals(400, AppRun.serverLogin("lena.lead@mail.example", "nora-pass-1").getInt("status"));
    }

    /**
     * Starts from this user's stored settings (promotions off, reports on, miscellaneous off),
     * flips only promotions, saves, and checks that the server now stores promotions on and the
     * other two unchanged.
     */
    @Test
    public void settingsShowAndSaveNotificationSettings() throws Exception {
        SettingsActivity settings = openSettings("ian.client@mail.example", "ian-pass-104");
        SwitchCompat promotions = settings.findViewById(R.id.emailPromotionsSwitch);
        SwitchCompat reports = settings.findViewById(R.id.emailReportsSwitch);
        SwitchCompat miscellaneous = settings.findViewById(R.id.emailMiscellaneousSwitch);
        assertFalse(promotions.isChecked());
        assertTrue(reports.isChecked());
        assertFalse(miscellaneous.isChecked());

        promotions.performClick();
        AppRun.click(settings.findViewById(R.id.saveButton));
        AppRun.idleUntil(() -> "Your settings have been saved.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject stored = successfulServerLogin("ian.client@mail.example", "ian-pass-104").getJSONObject("settings");
        assertTrue(stored.getBoolean("email_promotions"));
        assertTrue(stored.getBoolean("email_reports"));
        assertFalse(stored.getBoolean("email_miscellaneous"));
    }

    /**
     * Saves a new first and last name, then a new photo, and checks each of them on the server and
     * the new first name in the drawer of the first main screen.
     */
    @Test
    public void profileSavesNameAndPhotoAndDrawerShowsNewName() throws Exception {
        SettingsActivity settings = openSettings("lena.lead@mail.example", "lena-pass-103");
        AppRun.click(settings.findViewById(R.id.profileButton));
        ProfileActivity profile = (ProfileActivity) AppRun.follow();
        assertEquals("Lena", AppRun.text(profile, R.id.firstNameEditText));
        assertEquals("Lead", AppRun.text(profile, R.id.lastNameEditText));

        AppRun.type(profile, R.id.firstNameEditText, "Leonie");
        AppRun.type(profile, R.id.lastNameEditText, "Lang");
        AppRun.click(profile.findViewById(R.id.saveButton));
        AppRun.idleUntil(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = successfulServerLogin("lena.lead@mail.example", "lena-pass-103");
        assertEquals("Leonie", stored.getString("first_name"));
        assertEquals("Lang", stored.getString("last_name"));

        AppRun.click(profile.findViewById(R.id.profileImageView));
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // An 8x8 black PNG written into the app's files directory serves as the picked image,
        // returned by its file Uri.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppRun.idleUntil(() -> "Your photo has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        String photo = successfulServerLogin("lena.lead@mail.example", "lena-pass-103").getString("photo");
        // Only the last path segment of the stored photo is used, so a photo of "/media/a/b.png"
        // is fetched as "/fitcoach-media/b.png".
        byte[] avatar = AppRun.serverGet("/fitcoach-media/" + photo.substring(photo.lastIndexOf('/') + 1), null);
        // 0x89 followed by 'P' opens every PNG file, so the server holds the picked image and not
        // some other content.
        assertEquals((byte) 0x89, avatar[0]);
        assertEquals('P', avatar[1]);

        assertEquals("Leonie", drawerName(main));
    }

    /**
     * Saves a new first name, then restarts with no network, and checks that the drawer still
     * shows the new name.
     */
    @Test
    public void trainerProfileNameIsKeptForAnOfflineRestart() throws Exception {
        SettingsActivity settings = openSettings("trent.trainer@mail.example", "trent-pass-201");
        AppRun.click(settings.findViewById(R.id.profileButton));
        ProfileActivity profile = (ProfileActivity) AppRun.follow();
        AppRun.type(profile, R.id.firstNameEditText, "Trevor");
        AppRun.click(profile.findViewById(R.id.saveButton));
        AppRun.idleUntil(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));

        // The app starts again without a network, so the session comes from what the device saved.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // "Trevor" can only come from what the device saved, since the restarted app cannot reach
        // the server.
        assertEquals("Trevor", drawerName((MainActivity) AppRun.restart()));
    }

    /**
     * Tries a wrong current password, then a confirmation that does not match, then a valid
     * change, and checks after each step what the screen shows and which password the server
     * accepts.
     */
    @Test
    public void changePasswordChecksCurrentAndReplacesItOnServer() throws Exception {
        SettingsActivity settings = openSettings("lena.lead@mail.example", "lena-pass-103");
        AppRun.click(settings.findViewById(R.id.changePasswordButton));
        ChangePasswordActivity change = (ChangePasswordActivity) AppRun.follow();

        AppRun.type(change, R.id.currentPasswordEditText, "not-my-password");
        AppRun.type(change, R.id.passwordEditText, "lena-new-pass");
        AppRun.type(change, R.id.confirmPasswordEditText, "lena-new-pass");
        AppRun.click(change.findViewById(R.id.saveButton));
        assertEquals("The current password is not correct",
                String.valueOf(((TextInputLayout) change.findViewById(R.id.textInputLayoutCurrentPassword)).getError()));
        assertFalse(change.isFinishing());
        // After the refused attempt, the server still accepts the old password.
        assertEquals(200, AppRun.serverLogin("lena.lead@mail.example", "lena-pass-103").getInt("status"));

        AppRun.type(change, R.id.currentPasswordEditText, "lena-pass-103");
        AppRun.type(change, R.id.confirmPasswordEditText, "lena-new-pas");
        // The confirmation field shows its error as soon as it is typed, before save is tapped.
        assertEquals("Passwords do not match",
                String.valueOf(((TextInputLayout) change.findViewById(R.id.textInputLayoutConfirmPassword)).getError()));
        AppRun.click(change.findViewById(R.id.saveButton));
        // Tapping save with the mismatch still present shows a toast as well, and the screen stays
        // open.
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        AppRun.type(change, R.id.confirmPasswordEditText, "lena-new-pass");
        AppRun.click(change.findViewById(R.id.saveButton));
        // The screen finishes only once the change has gone through, so waiting for that also
        // waits for the server.
        AppRun.idleUntil(change::isFinishing);

        assertEquals(400, AppRun.serverLogin("lena.lead@mail.example", "lena-pass-103").getInt("status"));
        assertEquals(200, AppRun.serverLogin("lena.lead@mail.example", "lena-new-pass").getInt("status"));
        // The app checks the new password against what it saved on the device, both before and
        // after a restart.
        assertTrue(ExerGuideController.shared().verifyPassword("lena-new-pass"));
        // The next start keeps the device's key, so the saved password still checks.
        AppRun.restart();
        assertTrue(ExerGuideController.shared().verifyPassword("lena-new-pass"));
    }

    // Signed in as the given user, the app is started, and the drawer header opens the settings.
    private SettingsActivity openSettings(String email, String password) {
        // Signing in before the launch means the main screen starts with the drawer header shown
        // and filled in.
        AppRun.signInThroughController(email, password);
        main = (MainActivity) AppRun.launch();
        // Tapping the profile area of the drawer header opens the settings screen.
        main.navigationViewDrawer.getHeaderView(0).findViewById(R.id.userProfileHeader).performClick();
        return (SettingsActivity) AppRun.follow();
    }

    private static String drawerName(MainActivity main) {
        // The drawer is opened first, so the name is read from the header as it is freshly shown.
        return ((TextView) AppRun.openDrawerHeader(main).findViewById(R.id.nameTextView)).getText().toString();
    }

    private static void fill(Activity screen, String first, String last, String email, String password) {
        // Types into each field in turn, the way the sign-up screens take them, with the main
        // looper run after every field.
        AppRun.type(screen, R.id.firstNameEditText, first);
        AppRun.type(screen, R.id.lastNameEditText, last);
        AppRun.type(screen, R.id.emailEditText, email);
        AppRun.type(screen, R.id.passwordEditText, password);
    }

    /** The server's reply to signing in over plain HTTP, which must succeed. */
    private static JSONObject successfulServerLogin(String email, String password) throws Exception {
        JSONObject login = AppRun.serverLogin(email, password);
        // A failed sign-in stops the test here and not at a later read of a field that is missing.
        assertEquals(200, login.getInt("status"));
        return login;
    }
}
