/*
 * Runs sign-in, first sign-in, password reset, session restore and the drawer header through
 * Robolectric with AppRun. Each test launches the main activity and reaches SignInScreen from the
 * drawer or from a premium dialog. It then checks the drawer header, dialogs and toasts, and for
 * password changes the account as AppRun.serverLogin reports it. signIn types both fields and
 * waits for whichever outcome appears. closeSubscribeDialog must follow any sign-in that offers a
 * plan. Native graphics mode gives text layouts real measured sizes, which the refusal-dialog test
 * compares.
 */
package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;

/** Sign in, first sign-in, forgot password, the saved session and the drawer header, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SignInTest {

    @Test
    public void signInFromDrawerShowsUserInDrawer() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);

        // A free user ends in the subscribe offer, so the offer is closed before the drawer is
        // inspected.
        signIn(signIn, "lena.lead@mail.example", "lena-pass-103");
        // A free user is offered a plan first; closing the offer returns to the main screen.
        closeSubscribeDialog(signIn);

        assertTrue(signIn.isFinishing());
        View header = AppRun.openDrawerHeader(main);
        // The header shows the first name's initial, the first name and the email, in that order.
        assertEquals(Arrays.asList("L", "Lena", "lena.lead@mail.example"), AppRun.visibleTexts(header));
        assertEquals("Sign Out", main.navigationViewDrawer.getMenu().findItem(R.id.signInOption).getTitle().toString());
    }

    @Test
    public void signInRefusesEmptyFieldAndWrongPassword() {
        MainActivity main = (MainActivity) AppRun.launch();
        // A premium exercise opens the premium dialog, whose sign-in button opens the sign-in screen.
        AppRun.clickInRow(main.findViewById(R.id.rec_list_exercises), "Push-Up", R.id.exerciseImageView);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSignIn).performClick();
        SignInScreen signIn = (SignInScreen) AppRun.follow();

        ((EditText) signIn.findViewById(R.id.emailEditText)).setText("clara.client@mail.example");
        View button = signIn.findViewById(R.id.signInButton);
        // The button stays disabled while the password is empty. performClick still runs its
        // listener on a disabled view, so the missing-fields toast can be checked.
        assertFalse(button.isEnabled());
        button.performClick();
        AppRun.idle(0);
        assertEquals(signIn.getString(R.string.signInErrorMissingFields), ShadowToast.getTextOfLatestToast());

        signIn(signIn, "clara.client@mail.example", "not-her-password");
        assertEquals(Arrays.asList("Invalid user or password to do login.", "OK"), dialogTexts());
        // The whole message shows, wrapped, as wide as the app's other dialogs.
        Dialog refusal = ShadowDialog.getLatestDialog();
        TextView message = refusal.findViewById(R.id.simpleTextDialogMessage);
        // A layout height no greater than the view's height means the wrapped message is not
        // clipped.
        assertTrue(message.getLayout().getHeight() <= message.getHeight());
        assertTrue(refusal.getWindow().getDecorView().getWidth() > main.getWindow().getDecorView().getWidth() / 2);
        assertFalse(ExerGuideController.shared().isLogged());
        assertFalse(signIn.isFinishing());
        // After the refusal the button is enabled again and the screen stays open, so the user can
        // retry.
        assertTrue(button.isEnabled());
    }

    @Test
    public void firstSignInStoresNameAndNewPassword() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        signIn(openSignInFromDrawer(main), "tom.temp@mail.example", "temp-pass-102");
        // A temporary password leads to the first sign-in screen, prefilled with the account's
        // email and first name.
        ClientFirstSignInActivity firstSignIn = (ClientFirstSignInActivity) AppRun.follow();
        assertEquals("tom.temp@mail.example", AppRun.text(firstSignIn, R.id.emailEditText));
        assertEquals("Tom", AppRun.text(firstSignIn, R.id.firstNameEditText));

        AppRun.type(firstSignIn, R.id.lastNameEditText, "Thompson");
        AppRun.type(firstSignIn, R.id.passwordEditText, "tom-new-pass");
        AppRun.type(firstSignIn, R.id.confirmPasswordEditText, "tom-new-pass");
        firstSignIn.findViewById(R.id.saveButton).performClick();
        // The toast marks the save as finished; the server is queried only after it appears.
        AppRun.idleUntil(() -> firstSignIn.getString(R.string.ClientFirstSignInValuesUpdated).equals(ShadowToast.getTextOfLatestToast()));

        // The new password logs in, the last name is stored and the temporary flag is cleared,
        // while the old temporary password now returns status 400.
        JSONObject login = AppRun.serverLogin("tom.temp@mail.example", "tom-new-pass");
        assertEquals("Thompson", login.getString("last_name"));
        assertFalse(login.getBoolean("is_temp_pass"));
        assertEquals(400, AppRun.serverLogin("tom.temp@mail.example", "temp-pass-102").getInt("status"));
    }

    @Test
    public void firstSignInRefusesMismatchedPasswords() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        signIn(openSignInFromDrawer(main), "tom.temp@mail.example", "temp-pass-102");
        ClientFirstSignInActivity firstSignIn = (ClientFirstSignInActivity) AppRun.follow();

        AppRun.type(firstSignIn, R.id.lastNameEditText, "Thompson");
        AppRun.type(firstSignIn, R.id.passwordEditText, "tom-new-pass");
        AppRun.type(firstSignIn, R.id.confirmPasswordEditText, "tom-new-pasz");
        TextInputLayout confirm = firstSignIn.findViewById(R.id.textInputLayoutConfirmPassword);
        // The confirm field shows the mismatch error and save is disabled as soon as the passwords
        // differ.
        assertEquals(firstSignIn.getString(R.string.signUpErrorPasswordNotMatch), String.valueOf(confirm.getError()));
        View save = firstSignIn.findViewById(R.id.saveButton);
        assertFalse(save.isEnabled());
        // Clicking anyway still reaches the listener, which shows the mismatch toast; the account
        // keeps its temporary password.
        save.performClick();
        AppRun.idle(500);

        assertEquals(firstSignIn.getString(R.string.ClientFirstSignPasswordDoNotMatch), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.serverLogin("tom.temp@mail.example", "temp-pass-102").getBoolean("is_temp_pass"));
    }

    @Test
    public void forgotPasswordSendsResetRequest() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn.findViewById(R.id.forgotPasswordButton).performClick();
        AppRun.idle(0);
        Dialog forgot = ShadowDialog.getLatestDialog();

        ((EditText) forgot.findViewById(R.id.email)).setText("nobody@mail.example");
        // An unknown email shows the server's message in a toast and leaves the dialog open for
        // another try.
        forgot.findViewById(R.id.sendButton).performClick();
        AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is no account with this email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isShowing());

        ((EditText) forgot.findViewById(R.id.email)).setText("clara.client@mail.example");
        forgot.findViewById(R.id.sendButton).performClick();
        // A known email closes the dialog, then the success toast is shown.
        AppRun.idleUntil(() -> !forgot.isShowing());
        assertEquals(signIn.getString(R.string.forgotPasswordSuccessfulSent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionIsRestoredAtNextStartUntilSignOut() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn(signIn, "lena.lead@mail.example", "lena-pass-103");
        closeSubscribeDialog(signIn);

        // After a restart the saved session is restored and the header shows the same user.
        main = (MainActivity) AppRun.restart();
        assertTrue(ExerGuideController.shared().isLogged());
        assertEquals(Arrays.asList("L", "Lena", "lena.lead@mail.example"), AppRun.visibleTexts(AppRun.openDrawerHeader(main)));

        // While signed in, the drawer item signs out, hides the header and turns its title back to
        // Sign In; a further restart stays signed out.
        AppRun.openDrawerItem(main, R.id.signInOption);
        assertEquals(View.GONE, AppRun.openDrawerHeader(main).getVisibility());
        assertEquals("Sign In", main.navigationViewDrawer.getMenu().findItem(R.id.signInOption).getTitle().toString());

        main = (MainActivity) AppRun.restart();
        assertFalse(ExerGuideController.shared().isLogged());
        assertEquals(View.GONE, AppRun.openDrawerHeader(main).getVisibility());
    }

    @Test
    public void trainerSessionIsRestoredAtNextStart() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn(signIn, "trent.trainer@mail.example", "trent-pass-201");
        // A trainer on the basic plan is told so; OK returns to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextDialogOkButton).performClick();
        AppRun.idle(0);
        assertTrue(signIn.isFinishing());

        main = (MainActivity) AppRun.restart();
        assertTrue(ExerGuideController.shared().isTrainer());
        assertEquals(Arrays.asList("T", "Trent", "trent.trainer@mail.example"), AppRun.visibleTexts(AppRun.openDrawerHeader(main)));
    }

    @Test
    public void drawerShowsFetchedAvatar() {
        MainActivity main = (MainActivity) AppRun.launch();
        SignInScreen signIn = openSignInFromDrawer(main);
        signIn(signIn, "clara.client@mail.example", "clara-pass-101");
        closeSubscribeDialog(signIn);

        View header = AppRun.openDrawerHeader(main);
        ImageView avatar = header.findViewById(R.id.drawerProfileImageView);
        // The avatar arrives asynchronously; once it is a bitmap, the initial's text view is
        // hidden.
        AppRun.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, header.findViewById(R.id.drawerProfileInitialTextView).getVisibility());
    }

    private static SignInScreen openSignInFromDrawer(MainActivity main) {
        AppRun.openDrawerItem(main, R.id.signInOption);
        return (SignInScreen) AppRun.follow();
    }

    /** Types the email and password, taps Sign In and waits for the answer. */
    private static void signIn(SignInScreen screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
        screen.findViewById(R.id.signInButton).performClick();
        // Waits for any outcome: the button re-enabled after a refusal, the screen finishing, the
        // subscribe offer attached, or a SimpleTextDialog showing. A wrong password, for example,
        // ends the wait on the dialog.
        AppRun.idleUntil(() -> screen.findViewById(R.id.signInButton).isEnabled() || screen.isFinishing()
                || screen.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG) != null
                || ShadowDialog.getLatestDialog() instanceof SimpleTextDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void closeSubscribeDialog(Activity activity) {
        // The offer is found by SubscribeDialog.TAG on the platform fragment manager; the
        // assertion fails when the sign-in did not show it.
        DialogFragment offer = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG);
        assertNotNull(offer);
        offer.getDialog().findViewById(R.id.subscribeCloseButton).performClick();
        AppRun.idle(0);
    }

    private static List<String> dialogTexts() {
        // Visible texts of the newest dialog, such as the refusal message and its OK button.
        return AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
