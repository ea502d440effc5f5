package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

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
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseViewController;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.library.core.TrainerPlus;

/** Sign in, first sign-in, forgot password, the saved session and the drawer header, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SignInTest {

    @Test
    public void signInFromDrawerShowsUserInDrawer() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);

        signIn(signIn, "lena.lead@mail.example", "lena-pass-103");
        // A free user is offered a plan first; closing the offer returns to the main screen.
        closeSubscribeDialog(signIn);

        assertTrue(signIn.isFinishing());
        View header = openDrawer(main);
        assertEquals(Arrays.asList("L", "Lena", "lena.lead@mail.example"), AppRun.visibleTexts(header));
        assertEquals("Sign Out", main.navigationViewDrawer.getMenu().findItem(R.id.signInOption).getTitle().toString());
    }

    @Test
    public void signInRefusesEmptyFieldAndWrongPassword() {
        MainActivity main = (MainActivity) AppRun.launch();
        // A premium exercise opens the premium dialog, whose sign-in button opens the sign-in screen.
        exerciseRow(main, "Push-Up").findViewById(R.id.exerciseImageView).performClick();
        AppRun.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSignIn).performClick();
        SignInScreen signIn = (SignInScreen) AppRun.follow();

        ((EditText) signIn.findViewById(R.id.emailEditText)).setText("clara.client@mail.example");
        View button = signIn.findViewById(R.id.signInButton);
        assertFalse(button.isEnabled());
        button.performClick();
        AppRun.idle(0);
        assertEquals(signIn.getString(R.string.signInErrorMissingFields), ShadowToast.getTextOfLatestToast());

        signIn(signIn, "clara.client@mail.example", "not-her-password");
        assertEquals(Arrays.asList("Invalid user or password to do login.", "OK"), dialogTexts());
        assertFalse(ExerGuideController.shared().isLogged());
        assertFalse(signIn.isFinishing());
        assertTrue(button.isEnabled());
    }

    @Test
    public void firstSignInStoresNameAndNewPassword() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        signIn(openSignInFromDrawer(main), "tom.temp@mail.example", "temp-pass-102");
        ClientFirstSignInActivity firstSignIn = (ClientFirstSignInActivity) AppRun.follow();
        assertEquals("tom.temp@mail.example", text(firstSignIn, R.id.emailEditText));
        assertEquals("Tom", text(firstSignIn, R.id.firstNameEditText));

        type(firstSignIn, R.id.lastNameEditText, "Thompson");
        type(firstSignIn, R.id.passwordEditText, "tom-new-pass");
        type(firstSignIn, R.id.confirmPasswordEditText, "tom-new-pass");
        firstSignIn.findViewById(R.id.saveButton).performClick();
        AppRun.idleUntil(() -> firstSignIn.getString(R.string.ClientFirstSignInValuesUpdated).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject login = serverLogin("tom.temp@mail.example", "tom-new-pass");
        assertEquals("Thompson", login.getString("last_name"));
        assertFalse(login.getBoolean("is_temp_pass"));
        assertEquals(400, serverLogin("tom.temp@mail.example", "temp-pass-102").getInt("status"));
    }

    @Test
    public void firstSignInRefusesMismatchedPasswords() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        signIn(openSignInFromDrawer(main), "tom.temp@mail.example", "temp-pass-102");
        ClientFirstSignInActivity firstSignIn = (ClientFirstSignInActivity) AppRun.follow();

        type(firstSignIn, R.id.lastNameEditText, "Thompson");
        type(firstSignIn, R.id.passwordEditText, "tom-new-pass");
        type(firstSignIn, R.id.confirmPasswordEditText, "tom-new-pasz");
        TextInputLayout confirm = firstSignIn.findViewById(R.id.textInputLayoutConfirmPassword);
        assertEquals(firstSignIn.getString(R.string.signUpErrorPasswordNotMatch), String.valueOf(confirm.getError()));
        View save = firstSignIn.findViewById(R.id.saveButton);
        assertFalse(save.isEnabled());
        save.performClick();
        AppRun.idle(500);

        assertEquals(firstSignIn.getString(R.string.ClientFirstSignPasswordDoNotMatch), ShadowToast.getTextOfLatestToast());
        assertTrue(serverLogin("tom.temp@mail.example", "temp-pass-102").getBoolean("is_temp_pass"));
    }

    @Test
    public void forgotPasswordSendsResetRequest() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn.findViewById(R.id.forgotPasswordButton).performClick();
        AppRun.idle(0);
        Dialog forgot = ShadowDialog.getLatestDialog();

        ((EditText) forgot.findViewById(R.id.email)).setText("nobody@mail.example");
        forgot.findViewById(R.id.sendButton).performClick();
        AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is no account with this email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isShowing());

        ((EditText) forgot.findViewById(R.id.email)).setText("clara.client@mail.example");
        forgot.findViewById(R.id.sendButton).performClick();
        AppRun.idleUntil(() -> !forgot.isShowing());
        assertEquals(signIn.getString(R.string.forgotPasswordSuccessfulSent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionIsRestoredAtNextStartUntilSignOut() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn(signIn, "lena.lead@mail.example", "lena-pass-103");
        closeSubscribeDialog(signIn);

        main = (MainActivity) restart();
        assertTrue(ExerGuideController.shared().isLogged());
        assertEquals(Arrays.asList("L", "Lena", "lena.lead@mail.example"), AppRun.visibleTexts(openDrawer(main)));

        main.navigationViewDrawer.getMenu().performIdentifierAction(R.id.signInOption, 0);
        AppRun.idle(0);
        assertEquals(View.GONE, openDrawer(main).getVisibility());
        assertEquals("Sign In", main.navigationViewDrawer.getMenu().findItem(R.id.signInOption).getTitle().toString());

        main = (MainActivity) restart();
        assertFalse(ExerGuideController.shared().isLogged());
        assertEquals(View.GONE, openDrawer(main).getVisibility());
    }

    @Test
    public void trainerSessionIsRestoredAtNextStart() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn(signIn, "trent.trainer@mail.example", "trent-pass-201");
        // A trainer on the basic plan is told so; OK returns to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextDialogOkButton).performClick();
        AppRun.idle(0);
        assertTrue(signIn.isFinishing());

        main = (MainActivity) restart();
        assertTrue(ExerGuideController.shared().isTrainer());
        assertEquals(Arrays.asList("T", "Trent", "trent.trainer@mail.example"), AppRun.visibleTexts(openDrawer(main)));
    }

    @Test
    public void drawerShowsFetchedAvatar() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn(signIn, "clara.client@mail.example", "clara-pass-101");
        closeSubscribeDialog(signIn);

        View header = openDrawer(main);
        ImageView avatar = header.findViewById(R.id.drawerProfileImageView);
        AppRun.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, header.findViewById(R.id.drawerProfileInitialTextView).getVisibility());
    }

    private static SignInScreen openSignInFromDrawer(MainActivity main) {
        main.navigationViewDrawer.getMenu().performIdentifierAction(R.id.signInOption, 0);
        AppRun.idle(0);
        return (SignInScreen) AppRun.follow();
    }

    /** Types the email and password, taps Sign In and waits for the answer. */
    private static void signIn(SignInScreen screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
        screen.findViewById(R.id.signInButton).performClick();
        AppRun.idleUntil(() -> screen.findViewById(R.id.signInButton).isEnabled() || screen.isFinishing()
                || screen.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG) != null);
    }

    private static void closeSubscribeDialog(Activity activity) {
        DialogFragment offer = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG);
        assertNotNull(offer);
        offer.getDialog().findViewById(R.id.subscribeCloseButton).performClick();
        AppRun.idle(0);
    }

    /** Closes the drawer if it is open, opens it and returns its header. */
    private static View openDrawer(MainActivity main) {
        main.drawerLayout.closeDrawer(GravityCompat.START, false);
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        AppRun.idle(0);
        return main.navigationViewDrawer.getHeaderView(0);
    }

    private static List<String> dialogTexts() {
        return AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void type(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(value);
        AppRun.idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the exercise list that shows the given exercise name. */
    private static View exerciseRow(MainActivity main, String name) {
        View label = findText(main.viewPager, name);
        View row = label;
        while (row.findViewById(R.id.exerciseImageView) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The next start of the app: the controllers are dropped and set up again as the Application
     * does, with the same preferences, database and server; then the launcher runs.
     */
    private static Activity restart() throws Exception {
        for (Class<?> singleton : new Class<?>[]{TrainerPlus.class, ExerGuideController.class, OnboardingController.class,
                DetailExerciseViewController.class, Class.forName("us.jalrinor.library.core.TPFetchController")}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        TrainerPlus.shared().setUpController(app, app.getString(R.string.analytics_token));
        ExerGuideController.shared().setUpExerGuideController(app);
        return AppRun.launch();
    }

    /** Signs in on the server directly; the reply with its HTTP status under "status". */
    private static JSONObject serverLogin(String email, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TestExerGuideApplication.server.url() + "/api/v2/user_login/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("username", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
        }
    }
}
