package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.stripe.android.Stripe;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseScreen;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.SignUpScreen.SignUpScreen;

/** Premium content behind the premium dialog, and subscribing to a plan with a card through the subscribe dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SubscriptionTest {

    private static final String LEAD = "lena.lead@mail.example";
    private static final String LEAD_PASSWORD = "lena-pass-103";
    private static final String PREMIUM_EXERCISE = "Push-Up";

    @Test
    public void premiumDialogSendsSignedOutUserToSignInOrSignUp() {
        MainActivity main = start(null, null);

        Dialog premium = openPremiumDialog(main);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.buttonSignIn).getVisibility());
        click(premium.findViewById(R.id.buttonSignIn));
        assertFalse(premium.isShowing());
        assertEquals(SignInScreen.class.getName(), nextActivity());

        premium = openPremiumDialog(main);
        click(premium.findViewById(R.id.subscribeButton));
        assertFalse(premium.isShowing());
        assertEquals(SignUpScreen.class.getName(), nextActivity());

        premium = openPremiumDialog(main);
        click(premium.findViewById(R.id.cancelButton));
        assertFalse(premium.isShowing());
        assertNull(nextActivity());

        // The drawer's subscribe item also goes to sign-up first.
        drawerItem(main, R.id.navigation_subscribe);
        assertEquals(SignUpScreen.class.getName(), nextActivity());
    }

    @Test
    public void declinedCardLeavesTheLeadUnsubscribed() throws Exception {
        MainActivity main = start(LEAD, LEAD_PASSWORD);

        Dialog premium = openPremiumDialog(main);
        assertEquals(View.GONE, premium.findViewById(R.id.buttonSignIn).getVisibility());
        click(premium.findViewById(R.id.subscribeButton));
        View subscribe = subscribeDialogView(main);

        click(subscribe.findViewById(R.id.monthlySubscriptionButton));
        Dialog card = enterCard(subscribe);
        TextView refusal = card.findViewById(R.id.stripeError);
        assertEquals(View.VISIBLE, refusal.getVisibility());
        assertEquals("Your card was declined.", refusal.getText().toString());
        assertTrue(card.isShowing());
        card.cancel();
        AppRun.idle(0);

        assertFalse(subscribe.findViewById(R.id.subscribeStripeButton).isEnabled());
        assertEquals("", planOnServer(LEAD, LEAD_PASSWORD));
        click(subscribe.findViewById(R.id.subscribeCloseButton));
        assertTrue(openPremiumDialog(main).isShowing());
    }

    @Test
    public void approvedCardRecordsThePlanAndOpensPremiumContent() throws Exception {
        Stripe.setApproveCards(true);
        MainActivity main = start(LEAD, LEAD_PASSWORD);

        subscribe(main, R.id.annualSubscriptionButton);

        assertEquals("PremiumAnnual", planOnServer(LEAD, LEAD_PASSWORD));
        click(exerciseRow(main, PREMIUM_EXERCISE));
        assertEquals(DetailExerciseScreen.class.getName(), nextActivity());
    }

    @Test
    public void managedPlanIsUpdatedThenCancelled() throws Exception {
        Stripe.setApproveCards(true);
        MainActivity main = start(LEAD, LEAD_PASSWORD);
        subscribe(main, R.id.monthlySubscriptionButton);
        assertEquals("PremiumMonthly", planOnServer(LEAD, LEAD_PASSWORD));

        // Monthly to annual asks for the card again, then replaces the plan.
        drawerItem(main, R.id.navigation_subscribe);
        View upgrade = subscribeDialogView(main);
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.subscribeCancelButton).getVisibility());
        click(upgrade.findViewById(R.id.annualSubscriptionButton));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Backing out of the card entry keeps the monthly plan chosen.
        ShadowDialog.getLatestDialog().cancel();
        AppRun.idle(0);
        assertTrue(((TextView) upgrade.findViewById(R.id.monthlySubscriptionButton)).getText().toString().endsWith("\u2714"));
        click(upgrade.findViewById(R.id.annualSubscriptionButton));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        enterCard(upgrade);
        TextView update = upgrade.findViewById(R.id.subscribeStripeButton);
        assertEquals("Update", update.getText().toString());
        click(update);
        AppRun.idleUntil(() -> !isShown(upgrade));
        assertEquals("PremiumAnnual", planOnServer(LEAD, LEAD_PASSWORD));

        // Annual back to monthly is refused and the choice goes back to annual.
        drawerItem(main, R.id.navigation_subscribe);
        View manage = subscribeDialogView(main);
        click(manage.findViewById(R.id.monthlySubscriptionButton));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.visibleTexts(refused.getWindow().getDecorView())
                .contains(main.getString(R.string.annualToMonthlyUpdateError)));
        refused.cancel();
        AppRun.idle(0);
        assertTrue(((TextView) manage.findViewById(R.id.annualSubscriptionButton)).getText().toString().endsWith("\u2714"));

        click(manage.findViewById(R.id.subscribeCancelButton));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        AppRun.idleUntil(() -> !isShown(manage));
        assertEquals("Subscription Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("", planOnServer(LEAD, LEAD_PASSWORD));
        assertTrue(openPremiumDialog(main).isShowing());
    }

    // ---- helpers ----

    /** A user past the first-run screens, signed in on an earlier run when an email is given, starting the app. */
    private static MainActivity start(String email, String password) {
        ExerGuideController.shared().completeWelcomeScreen();
        ExerGuideController.shared().skipOnboarding();
        if (email != null) {
            boolean[] done = new boolean[1];
            ExerGuideController.shared().login(email, password, new IExerGuideController() {
                @Override
                public void onSuccess() {
                    done[0] = true;
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors error) {
                    throw new AssertionError("sign-in failed: " + error);
                }
            });
            AppRun.idleUntil(() -> done[0]);
        }
        MainActivity main = (MainActivity) AppRun.launch();
        AppRun.idleUntil(() -> exerciseRow(main, PREMIUM_EXERCISE) != null);
        return main;
    }

    /** Subscribes through the drawer's subscribe item with a card the payment service accepts. */
    private static void subscribe(MainActivity main, int planButton) {
        drawerItem(main, R.id.navigation_subscribe);
        View subscribe = subscribeDialogView(main);
        assertEquals(View.GONE, subscribe.findViewById(R.id.subscribeCancelButton).getVisibility());
        click(subscribe.findViewById(planButton));
        Dialog card = enterCard(subscribe);
        assertFalse(card.isShowing());
        assertEquals("**** **** **** 4242", ((TextView) subscribe.findViewById(R.id.subscriptionCardText)).getText().toString());
        View button = subscribe.findViewById(R.id.subscribeStripeButton);
        assertTrue(button.isEnabled());
        click(button);
        AppRun.idleUntil(() -> !isShown(subscribe));
    }

    /** Opens the card dialog from the subscribe dialog's card field, or takes the one already open, and pays. */
    private static Dialog enterCard(View subscribe) {
        Dialog card = ShadowDialog.getLatestDialog();
        if (card == null || card.findViewById(R.id.stripeCardNumber) == null || !card.isShowing()) {
            click(subscribe.findViewById(R.id.subscriptionCardText));
            card = ShadowDialog.getLatestDialog();
        }
        ((EditText) card.findViewById(R.id.stripeCardNumber)).setText("4242 4242 4242 4242");
        ((EditText) card.findViewById(R.id.stripeExpiryMonth)).setText("12");
        ((EditText) card.findViewById(R.id.stripeExpiryYear)).setText("2030");
        ((EditText) card.findViewById(R.id.stripeCvc)).setText("123");
        click(card.findViewById(R.id.stripePayButton));
        AppRun.idle(0);
        return card;
    }

    private static Dialog openPremiumDialog(MainActivity main) {
        click(exerciseRow(main, PREMIUM_EXERCISE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PremiumDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View subscribeDialogView(MainActivity main) {
        SubscribeDialog dialog = (SubscribeDialog) main.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG);
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static boolean isShown(View dialogView) {
        return dialogView.isAttachedToWindow();
    }

    /** The tappable part of the search list's row for the exercise, or null while it is not shown. */
    private static View exerciseRow(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.rec_list_exercises);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.exerciseNameLabel);
            if (label != null && name.contentEquals(label.getText())) {
                return row.findViewById(R.id.exerciseCellForegroundLayout);
            }
        }
        return null;
    }

    private static void drawerItem(MainActivity main, int id) {
        NavigationView drawer = main.findViewById(R.id.main_drawer);
        drawer.getMenu().performIdentifierAction(id, 0);
        AppRun.idle(0);
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        AppRun.idle(0);
    }

    private static String nextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The plan the server holds for the user, read by signing in again over plain HTTP ("" for none). */
    private static String planOnServer(String email, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(TestExerGuideApplication.server.url() + "/api/v2/user_login/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("username", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("profile").getJSONObject("data");
            return "active".equals(data.optString("status")) ? data.optString("plan") : "";
        }
    }
}
