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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
import us.jalrinor.exerguide.TestExerGuideApplication;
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

    @Test
    public void signUpFromDrawerCreatesLeadAndSignsIn() throws Exception {
        main = (MainActivity) AppRun.launch();
        main.navigationViewDrawer.getMenu().performIdentifierAction(R.id.navigation_subscribe, 0);
        SignUpScreen signUp = (SignUpScreen) AppRun.follow();

        fill(signUp, "Nora", "Novak", "nora.new@mail.example", "nora-pass-1");
        click(signUp, R.id.signUpButton);
        AppRun.idleUntil(() -> signUp.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG) != null);

        JSONObject login = serverLogin("nora.new@mail.example", "nora-pass-1");
        assertEquals("LE", login.getJSONObject("profile").getString("user_type"));
        assertEquals("Novak", login.getString("last_name"));

        // Closing the offer returns to the main screen, whose drawer now shows the new account.
        View dialogView = ((DialogFragment) signUp.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG)).getView();
        dialogView.findViewById(R.id.subscribeCloseButton).performClick();
        AppRun.idle(0);
        assertTrue(signUp.isFinishing());
        assertEquals("Nora", drawerName(main));
    }

    @Test
    public void signUpRefusesEmptyAndInvalidFieldsAndShowsTakenEmail() throws Exception {
        main = (MainActivity) AppRun.launch();
        main.navigationViewDrawer.getMenu().performIdentifierAction(R.id.signInOption, 0);
        Activity signIn = AppRun.follow();
        click(signIn, R.id.signUpButton);
        SignUpScreen signUp = (SignUpScreen) AppRun.follow();

        Dialog before = ShadowDialog.getLatestDialog();
        fill(signUp, "Nora", "", "nora.new@mail.example", "nora-pass-1");
        click(signUp, R.id.signUpButton);
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());

        fill(signUp, "Nora", "Novak", "nora.new-at-mail", "nora-pass-1");
        click(signUp, R.id.signUpButton);
        assertEquals("Invalid email address", String.valueOf(((TextInputLayout) signUp.findViewById(R.id.textInputLayoutEmail)).getError()));
        assertSame(before, ShadowDialog.getLatestDialog());

        fill(signUp, "Nora", "Novak", "lena.lead@mail.example", "nora-pass-1");
        click(signUp, R.id.signUpButton);
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleTextDialog);
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("A user with this email address already exists."));
        assertFalse(ExerGuideController.shared().isLogged());
        assertEquals(400, serverLoginStatus("lena.lead@mail.example", "nora-pass-1"));
    }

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
        click(settings, R.id.saveButton);
        AppRun.idleUntil(() -> "Your settings have been saved.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject stored = serverLogin("ian.client@mail.example", "ian-pass-104").getJSONObject("settings");
        assertTrue(stored.getBoolean("email_promotions"));
        assertTrue(stored.getBoolean("email_reports"));
        assertFalse(stored.getBoolean("email_miscellaneous"));
    }

    @Test
    public void profileSavesNameAndPhotoAndDrawerShowsNewName() throws Exception {
        SettingsActivity settings = openSettings("lena.lead@mail.example", "lena-pass-103");
        click(settings, R.id.profileButton);
        ProfileActivity profile = (ProfileActivity) AppRun.follow();
        assertEquals("Lena", text(profile, R.id.firstNameEditText));
        assertEquals("Lead", text(profile, R.id.lastNameEditText));

        setText(profile, R.id.firstNameEditText, "Leonie");
        setText(profile, R.id.lastNameEditText, "Lang");
        click(profile, R.id.saveButton);
        AppRun.idleUntil(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = serverLogin("lena.lead@mail.example", "lena-pass-103");
        assertEquals("Leonie", stored.getString("first_name"));
        assertEquals("Lang", stored.getString("last_name"));

        click(profile, R.id.profileImageView);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppRun.idleUntil(() -> "Your photo has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        String photo = serverLogin("lena.lead@mail.example", "lena-pass-103").getString("photo");
        byte[] avatar = get("/fitcoach-media/" + photo.substring(photo.lastIndexOf('/') + 1));
        assertEquals((byte) 0x89, avatar[0]);
        assertEquals('P', avatar[1]);

        assertEquals("Leonie", drawerName(main));
    }

    @Test
    public void trainerProfileNameIsKeptForAnOfflineRestart() throws Exception {
        SettingsActivity settings = openSettings("trent.trainer@mail.example", "trent-pass-201");
        click(settings, R.id.profileButton);
        ProfileActivity profile = (ProfileActivity) AppRun.follow();
        setText(profile, R.id.firstNameEditText, "Trevor");
        click(profile, R.id.saveButton);
        AppRun.idleUntil(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));

        // The app starts again without a network, so the session comes from what the device saved.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("Trevor", drawerName((MainActivity) AppRun.launch()));
    }

    @Test
    public void changePasswordChecksCurrentAndReplacesItOnServer() throws Exception {
        SettingsActivity settings = openSettings("lena.lead@mail.example", "lena-pass-103");
        click(settings, R.id.changePasswordButton);
        ChangePasswordActivity change = (ChangePasswordActivity) AppRun.follow();

        setText(change, R.id.currentPasswordEditText, "not-my-password");
        setText(change, R.id.passwordEditText, "lena-new-pass");
        setText(change, R.id.confirmPasswordEditText, "lena-new-pass");
        click(change, R.id.saveButton);
        assertEquals("The current password is not correct",
                String.valueOf(((TextInputLayout) change.findViewById(R.id.textInputLayoutCurrentPassword)).getError()));
        assertFalse(change.isFinishing());
        assertEquals(200, serverLoginStatus("lena.lead@mail.example", "lena-pass-103"));

        setText(change, R.id.currentPasswordEditText, "lena-pass-103");
        setText(change, R.id.confirmPasswordEditText, "lena-new-pas");
        assertEquals("Passwords do not match",
                String.valueOf(((TextInputLayout) change.findViewById(R.id.textInputLayoutConfirmPassword)).getError()));
        click(change, R.id.saveButton);
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        setText(change, R.id.confirmPasswordEditText, "lena-new-pass");
        click(change, R.id.saveButton);
        AppRun.idleUntil(change::isFinishing);

        assertEquals(400, serverLoginStatus("lena.lead@mail.example", "lena-pass-103"));
        assertEquals(200, serverLoginStatus("lena.lead@mail.example", "lena-new-pass"));
        assertTrue(ExerGuideController.shared().verifyPassword("lena-new-pass"));
    }

    // Signed in as the given user, the app is started, and the drawer header opens the settings.
    private SettingsActivity openSettings(String email, String password) {
        boolean[] done = new boolean[1];
        ExerGuideController.shared().login(email, password, new IExerGuideController() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(ExerGuideController.ExerGuideErrors error) {
                throw new AssertionError(error.getMessage());
            }
        });
        AppRun.idleUntil(() -> done[0]);
        main = (MainActivity) AppRun.launch();
        main.navigationViewDrawer.getHeaderView(0).findViewById(R.id.userProfileHeader).performClick();
        return (SettingsActivity) AppRun.follow();
    }

    private static String drawerName(MainActivity main) {
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        AppRun.idle(0);
        return ((TextView) main.navigationViewDrawer.getHeaderView(0).findViewById(R.id.nameTextView)).getText().toString();
    }

    private static void fill(Activity screen, String first, String last, String email, String password) {
        setText(screen, R.id.firstNameEditText, first);
        setText(screen, R.id.lastNameEditText, last);
        setText(screen, R.id.emailEditText, email);
        setText(screen, R.id.passwordEditText, password);
    }

    private static void setText(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppRun.idle(0);
    }

    private static JSONObject serverLogin(String email, String password) throws Exception {
        HttpURLConnection http = post("/api/v2/user_login/", new JSONObject().put("username", email).put("password", password));
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static int serverLoginStatus(String email, String password) throws Exception {
        return post("/api/v2/user_login/", new JSONObject().put("username", email).put("password", password)).getResponseCode();
    }

    private static HttpURLConnection post(String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TestExerGuideApplication.server.url() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return http;
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TestExerGuideApplication.server.url() + path).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
