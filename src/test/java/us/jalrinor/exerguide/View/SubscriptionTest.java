/*
 * Robolectric tests drive MainActivity through the AppRun helpers. They cover three things: how
 * the premium exercise is gated, how the subscribe dialog reacts to declined and accepted cards,
 * and what plan the server holds afterwards. Before launch, start() marks the welcome and
 * onboarding steps done and, when an email is given, signs in. Most dialogs come from
 * ShadowDialog.getLatestDialog(). The subscribe dialog comes from the fragment manager by
 * SubscribeDialog.TAG. Started activities are read one at a time from the application shadow's
 * queue.
 */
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
import android.widget.TextView;

import com.stripe.android.Stripe;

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
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseScreen;
import us.jalrinor.exerguide.View.MainScreen.MainActivity;
import us.jalrinor.exerguide.View.SignUpScreen.SignUpScreen;

/** Premium content behind the premium dialog, and subscribing to a plan with a card through the subscribe dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SubscriptionTest {

    /**
     * Account used both for the controller sign-in and for the direct server login in
     * planOnServer, which asserts status 200, so the server must know it.
     */
    private static final String LEAD = "lena.lead@mail.example";
    private static final String LEAD_PASSWORD = "lena-pass-103";
    /**
     * Row the tests tap. It must open PremiumDialog while no plan is active and
     * DetailExerciseScreen once one is.
     */
    private static final String PREMIUM_EXERCISE = "Push-Up";

    @Test
    public void premiumDialogSendsSignedOutUserToSignInOrSignUp() {
        // Signed out, so the premium dialog is expected to show its sign-in button.
        MainActivity main = start(null, null);

        Dialog premium = openPremiumDialog(main);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.buttonSignIn).getVisibility());
        AppRun.click(premium.findViewById(R.id.buttonSignIn));
        assertFalse(premium.isShowing());
        // nextActivity removes the intent it reads, so each assertion sees only what the preceding
        // click started.
        assertEquals(SignInScreen.class.getName(), nextActivity());

        // The dialog is reopened before each button because every button dismisses it.
        premium = openPremiumDialog(main);
        AppRun.click(premium.findViewById(R.id.subscribeButton));
        assertFalse(premium.isShowing());
        assertEquals(SignUpScreen.class.getName(), nextActivity());

        premium = openPremiumDialog(main);
        AppRun.click(premium.findViewById(R.id.cancelButton));
        assertFalse(premium.isShowing());
        // Cancel starts nothing, so the queue is empty and nextActivity gives null.
        assertNull(nextActivity());

        // The drawer's subscribe item also goes to sign-up first.
        AppRun.openDrawerItem(main, R.id.navigation_subscribe);
        assertEquals(SignUpScreen.class.getName(), nextActivity());
    }

    @Test
    public void declinedCardLeavesTheLeadUnsubscribed() throws Exception {
        // Signed in as a lead without a plan. Stripe.setApproveCards(true) is not called here, and
        // the test expects the card to be refused.
        MainActivity main = start(LEAD, LEAD_PASSWORD);

        Dialog premium = openPremiumDialog(main);
        // A signed-in user gets no sign-in button, and subscribe opens the subscribe dialog
        // instead of sign-up.
        assertEquals(View.GONE, premium.findViewById(R.id.buttonSignIn).getVisibility());
        AppRun.click(premium.findViewById(R.id.subscribeButton));
        View subscribe = subscribeDialogView(main);

        AppRun.click(subscribe.findViewById(R.id.monthlySubscriptionButton));
        // No card dialog is showing yet, so enterCard opens one by tapping the card field.
        Dialog card = enterCard(subscribe, "4242 4242 4242 4242");
        TextView refusal = card.findViewById(R.id.stripeError);
        assertEquals(View.VISIBLE, refusal.getVisibility());
        assertEquals("Your card was declined.", refusal.getText().toString());
        assertTrue(card.isShowing());
        // Cancelling the refused card dialog and idling the looper lets the subscribe dialog react
        // before its pay button is checked.
        card.cancel();
        AppRun.idle(0);

        // With no accepted card the pay button stays disabled and the server still holds no active
        // plan.
        assertFalse(subscribe.findViewById(R.id.subscribeStripeButton).isEnabled());
        assertEquals("", planOnServer(LEAD, LEAD_PASSWORD));
        AppRun.click(subscribe.findViewById(R.id.subscribeCloseButton));
        assertTrue(openPremiumDialog(main).isShowing());
    }

    @Test
    public void approvedCardSubscribesAndThePlanIsManagedUpdatedThenCancelled() throws Exception {
        // Makes the card side accept cards, so enterCard's dialog closes itself and the subscribe
        // button becomes enabled.
        Stripe.setApproveCards(true);
        MainActivity main = start(LEAD, LEAD_PASSWORD);
        subscribe(main, R.id.monthlySubscriptionButton);
        assertEquals("PremiumMonthly", planOnServer(LEAD, LEAD_PASSWORD));
        // With a plan active, the premium row opens the detail screen instead of the dialog.
        AppRun.click(exerciseRow(main, PREMIUM_EXERCISE));
        assertEquals(DetailExerciseScreen.class.getName(), nextActivity());

        // Monthly to annual asks for the card again, then replaces the plan.
        AppRun.openDrawerItem(main, R.id.navigation_subscribe);
        View upgrade = subscribeDialogView(main);
        // With an active plan the dialog shows the saved card by its last four digits and offers
        // the cancel button, which a first subscription hides.
        assertEquals("**** **** **** 4242", cardText(upgrade));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.subscribeCancelButton).getVisibility());
        AppRun.click(upgrade.findViewById(R.id.annualSubscriptionButton));
        // Choosing annual raises a confirmation AlertDialog. Its positive button leads on to card
        // entry.
        AppRun.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Backing out of the card entry keeps the monthly plan chosen.
        ShadowDialog.getLatestDialog().cancel();
        AppRun.idle(0);
        // The trailing check mark marks the selected plan button. Backing out must leave it on
        // monthly.
        assertTrue(((TextView) upgrade.findViewById(R.id.monthlySubscriptionButton)).getText().toString().endsWith("\u2714"));
        AppRun.click(upgrade.findViewById(R.id.annualSubscriptionButton));
        AppRun.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // A second card number, so the later card field shows 4444 instead of 4242.
        enterCard(upgrade, "5555 5555 5555 4444");
        TextView update = upgrade.findViewById(R.id.subscribeStripeButton);
        // While a plan is active the pay button is labelled Update.
        assertEquals("Update", update.getText().toString());
        AppRun.click(update);
        // isShown turns false once the dialog view is detached, so this waits until the update has
        // closed the dialog.
        AppRun.idleUntil(() -> !isShown(upgrade));
        assertEquals("PremiumAnnual", planOnServer(LEAD, LEAD_PASSWORD));

        // Annual back to monthly is refused and the choice goes back to annual.
        AppRun.openDrawerItem(main, R.id.navigation_subscribe);
        View manage = subscribeDialogView(main);
        assertEquals("**** **** **** 4444", cardText(manage));
        // Picking monthly on an annual plan is expected to open a dialog containing the
        // annualToMonthlyUpdateError text.
        AppRun.click(manage.findViewById(R.id.monthlySubscriptionButton));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.visibleTexts(refused.getWindow().getDecorView())
                .contains(main.getString(R.string.annualToMonthlyUpdateError)));
        refused.cancel();
        AppRun.idle(0);
        assertTrue(((TextView) manage.findViewById(R.id.annualSubscriptionButton)).getText().toString().endsWith("\u2714"));

        // Cancelling asks for confirmation first. Afterwards the dialog closes, a toast confirms,
        // the server holds no plan, the row is gated again and the card field is empty.
        AppRun.click(manage.findViewById(R.id.subscribeCancelButton));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        AppRun.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        AppRun.idleUntil(() -> !isShown(manage));
        assertEquals("Subscription Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("", planOnServer(LEAD, LEAD_PASSWORD));
        assertTrue(openPremiumDialog(main).isShowing());
        AppRun.openDrawerItem(main, R.id.navigation_subscribe);
        assertEquals("", cardText(subscribeDialogView(main)));
    }

    // ---- helpers ----

    /** A user past the first-run screens, signed in on an earlier run when an email is given, starting the app. */
    private static MainActivity start(String email, String password) {
        // Both first-run steps are marked done before launch. The wait below expects the exercise
        // list to appear.
        ExerGuideController.shared().completeWelcomeScreen();
        ExerGuideController.shared().skipOnboarding();
        if (email != null) {
            // Signing in before launch makes the app start with an existing session.
            AppRun.signInThroughController(email, password);
        }
        MainActivity main = (MainActivity) AppRun.launch();
        // Waits until the list shows the premium exercise, so every caller can tap it at once.
        AppRun.idleUntil(() -> exerciseRow(main, PREMIUM_EXERCISE) != null);
        return main;
    }

    /** Subscribes through the drawer's subscribe item with a card the payment service accepts. */
    private static void subscribe(MainActivity main, int planButton) {
        AppRun.openDrawerItem(main, R.id.navigation_subscribe);
        View subscribe = subscribeDialogView(main);
        // This helper assumes no active plan, since a first subscription offers no cancel button.
        assertEquals(View.GONE, subscribe.findViewById(R.id.subscribeCancelButton).getVisibility());
        AppRun.click(subscribe.findViewById(planButton));
        Dialog card = enterCard(subscribe, "4242 4242 4242 4242");
        // An accepted card closes the card dialog and fills the card field with the masked number.
        assertFalse(card.isShowing());
        assertEquals("**** **** **** 4242", cardText(subscribe));
        View button = subscribe.findViewById(R.id.subscribeStripeButton);
        assertTrue(button.isEnabled());
        AppRun.click(button);
        AppRun.idleUntil(() -> !isShown(subscribe));
    }

    /** Opens the card dialog from the subscribe dialog's card field, or takes the one already open, and pays. */
    private static Dialog enterCard(View subscribe, String number) {
        // Reuses a card dialog already showing, such as the one opened by the annual confirmation;
        // otherwise it taps the card field. The latest dialog may be stale or a different dialog,
        // hence the stripeCardNumber and isShowing checks.
        Dialog card = ShadowDialog.getLatestDialog();
        if (card == null || card.findViewById(R.id.stripeCardNumber) == null || !card.isShowing()) {
            AppRun.click(subscribe.findViewById(R.id.subscriptionCardText));
            card = ShadowDialog.getLatestDialog();
        }
        AppRun.type(card, R.id.stripeCardNumber, number);
        AppRun.type(card, R.id.stripeExpiryMonth, "12");
        AppRun.type(card, R.id.stripeExpiryYear, "2030");
        AppRun.type(card, R.id.stripeCvc, "123");
        AppRun.click(card.findViewById(R.id.stripePayButton));
        // Idling runs the pay result on the main looper before the caller reads the error label or
        // the card field.
        AppRun.idle(0);
        return card;
    }

    private static Dialog openPremiumDialog(MainActivity main) {
        AppRun.click(exerciseRow(main, PREMIUM_EXERCISE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when the tap did anything but show PremiumDialog, for example when the
        // detail screen opened instead.
        assertTrue(dialog instanceof PremiumDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View subscribeDialogView(MainActivity main) {
        // SubscribeDialog is a fragment, so it is looked up by tag. Its content view is returned
        // so callers can find its buttons.
        SubscribeDialog dialog = (SubscribeDialog) main.getFragmentManager().findFragmentByTag(SubscribeDialog.TAG);
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static String cardText(View subscribe) {
        return ((TextView) subscribe.findViewById(R.id.subscriptionCardText)).getText().toString();
    }

    private static boolean isShown(View dialogView) {
        // A dismissed dialog's view is no longer attached to a window. idleUntil polls this.
        return dialogView.isAttachedToWindow();
    }

    /** The tappable part of the search list's row for the exercise, or null while it is not shown. */
    private static View exerciseRow(MainActivity main, String name) {
        View row = AppRun.rowWith(main.findViewById(R.id.rec_list_exercises), name);
        // The foreground layout is the part of the row the tests click; null passes through while
        // the row is absent.
        return row == null ? null : row.findViewById(R.id.exerciseCellForegroundLayout);
    }

    private static String nextActivity() {
        // getNextStartedActivity consumes the intent, so repeated calls walk the start order. It
        // gives null once nothing else was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The plan the server holds for the user, read by signing in again over plain HTTP ("" for none). */
    private static String planOnServer(String email, String password) throws Exception {
        JSONObject login = AppRun.serverLogin(email, password);
        assertEquals(200, login.getInt("status"));
        JSONObject data = login.getJSONObject("profile").getJSONObject("data");
        // A plan counts only while data.status is "active". Any other status, or none, gives "".
        return "active".equals(data.optString("status")) ? data.optString("plan") : "";
    }
}
