/*
 * Full-screen dialog that lets a user pick a monthly or annual plan, supply a card token, and
 * subscribe to, change or cancel a plan through ExerGuideController. onCreateView reads the
 * account's plan from the controller. A known plan switches on manage mode and is recorded in
 * currentSubscriptionPlan, the baseline that changes are compared with and reverted to. Plan and
 * card handlers update subscriptionPlan and cardToken, then restyle the plan buttons and re-gate
 * the subscribe button. On success the dialog either closes itself or finishes the hosting
 * activity, depending on how display was called.
 */
package us.jalrinor.exerguide.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.model.Token;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.SignUpScreen.StripeDialog;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.utility.TPUtility;

public class SubscribeDialog extends DialogFragment {

    public static final String TAG = "SubscribeDialog";

    /**
     * Set in onAttach and nulled in onDetach; refreshSubscriptionPlanButton and dismissDialog read
     * it, so they rely on the fragment being attached.
     */
    private Context context;

    // Bound by SubscribeDialog$$ViewBinder
    TextInputLayout subscriptionCardTextLayout;
    TextInputEditText subscriptionCardText;
    Button monthlySubscriptionButton;
    Button annualSubscriptionButton;
    Button subscribeButton;
    TextInputEditText subscriptionPromo;
    Button subscribeCancelButton;
    Guideline subscribeGuideline;

    /**
     * Token from the card-entry dialog. It is null until the user enters a card in this session,
     * even in manage mode, which keeps the subscribe button disabled until then.
     */
    Token cardToken;

    /**
     * Plan currently selected on screen; it can differ from currentSubscriptionPlan while the user
     * is choosing.
     */
    SubscriptionPlanChoice subscriptionPlan = SubscriptionPlanChoice.NONE;
    /**
     * Plan the account had when the view was created, NONE for a new subscriber. Handlers restore
     * subscriptionPlan to it when a change is refused or abandoned.
     */
    SubscriptionPlanChoice currentSubscriptionPlan = SubscriptionPlanChoice.NONE;

    /**
     * True when the account already had a plan; it also switches the subscribe button label to
     * Update.
     */
    private boolean manageSubscriptionMode;

    /**
     * Chooses between dismissing only this dialog and finishing the host activity; it also makes
     * the dialog cancelable only when true.
     */
    private boolean isFromMainScreen;

    /**
     * Pairs each plan with the ID string exchanged with the controller.
     */
    enum SubscriptionPlanChoice {
        NONE(""),
        MONTHLY("PremiumMonthly"),
        ANNUAL("PremiumAnnual");

        private String id;

        SubscriptionPlanChoice(String id) {
            this.id = id;
        }

        /**
         * Case-insensitive match on the ID. A string that matches no ID, including null, falls
         * through to NONE, e.g. "premiumannual" gives ANNUAL and "Gold" gives NONE.
         */
        public static SubscriptionPlanChoice getEnum(String id) {
            for (SubscriptionPlanChoice v : values()) {
                if (v.id.equalsIgnoreCase(id))
                    return v;
            }
            return NONE;
        }
    }

    public void display(FragmentManager fragmentManager) {
        display(fragmentManager, false);
    }

    /**
     * The flag is stored before show because onCreate reads it when the fragment is created;
     * calling show directly leaves it false.
     */
    public void display(FragmentManager fragmentManager, boolean isFromMainScreen) {
        this.isFromMainScreen = isFromMainScreen;

        show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built, so it belongs in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        // When opened outside the main screen, back presses and outside taps cannot dismiss the
        // dialog, so the user leaves through the close or subscribe paths.
        setCancelable(isFromMainScreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window may be absent, so the size is only forced when it exists; MATCH_PARENT in
        // both directions makes the dialog fill the screen.
        if (dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_subscribe, container, false);
        ButterKnife.bind(this, v);

        // The controller's plan ID decides the mode; an unknown ID counts as no plan.
        subscriptionPlan = SubscriptionPlanChoice.getEnum(ExerGuideController.shared().getCurrentPlan());
        manageSubscriptionMode = subscriptionPlan != SubscriptionPlanChoice.NONE;

        if (manageSubscriptionMode) {
            // Shows the stored card's last four digits as a masked number, but cardToken stays
            // null, so a new card is still needed to submit.
            subscriptionCardText.setText(String.format("**** **** **** %s", ExerGuideController.shared().getCardLast4()));

            // Manage mode puts the guideline at 35% of the parent and shows the cancel button; a
            // new subscriber gets 40% and no cancel button.
            subscribeGuideline.setGuidelinePercent(0.35f);
            subscribeCancelButton.setVisibility(View.VISIBLE);

            currentSubscriptionPlan = subscriptionPlan;
        } else {
            // Only new subscribers have the card field layout made visible here; in manage mode it
            // keeps the visibility set by the layout file.
            subscriptionCardTextLayout.setVisibility(View.VISIBLE);

            subscribeCancelButton.setVisibility(View.GONE);

            subscribeGuideline.setGuidelinePercent(0.4f);
        }

        // toggleSubscribeButton reads manageSubscriptionMode for the label, so the mode must be
        // set above first; the button starts disabled either way.
        refreshSubscriptionPlanButton();
        checkSubscriptionButtonEnabled();
        toggleSubscribeButton(false);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Opens card entry. A new card replaces the token, shows its last four digits and re-checks
     * the button; cancelling keeps the previous token and plan.
     */
    public void onSubscriptionCardClicked(View v) {
        new StripeDialog(getActivity(), new StripeDialog.StripeDialogListener() {
            @Override
            public void onCardEntered(Token token) {
                cardToken = token;
                subscriptionCardText.setText(String.format("**** **** **** %s", cardToken.getCard().getLast4()));
                checkSubscriptionButtonEnabled();
            }

            @Override
            public void onDialogCancelled() {

            }
        }).show();
    }

    /**
     * Choosing monthly while the account is on annual shows a notice, and both its OK button and
     * cancelling it put the selection back to the current plan.
     */
    public void onMonthlyPlanClicked() {
        subscriptionPlan = SubscriptionPlanChoice.MONTHLY;

        if (currentSubscriptionPlan == SubscriptionPlanChoice.ANNUAL && subscriptionPlan == SubscriptionPlanChoice.MONTHLY) {
            final SimpleTextDialog dialog = new SimpleTextDialog(getActivity(),
                    getResources().getString(R.string.annualToMonthlyUpdateErrorTitle),
                    getResources().getString(R.string.annualToMonthlyUpdateError));

            dialog.setOkButtonOnClickListener(v -> {
                subscriptionPlan = currentSubscriptionPlan;
                refreshSubscriptionPlanButton();
                checkSubscriptionButtonEnabled();
                dialog.dismiss();
            });

            dialog.setOnCancelListener(cancelledDialog -> {
                subscriptionPlan = currentSubscriptionPlan;
                refreshSubscriptionPlanButton();
                checkSubscriptionButtonEnabled();
            });

            dialog.show();
        }

        // These run before the notice is answered, so the monthly button shows as selected until
        // the user closes the notice and a listener reverts it.
        refreshSubscriptionPlanButton();
        checkSubscriptionButtonEnabled();
    }

    public void onAnnualPlanClicked() {
        subscriptionPlan = SubscriptionPlanChoice.ANNUAL;

        // Moving from an existing plan to annual without a fresh card asks for one. For example,
        // current MONTHLY with a null token prompts, while a new subscriber or a current ANNUAL
        // plan skips the prompt.
        if (currentSubscriptionPlan != SubscriptionPlanChoice.NONE && subscriptionPlan != currentSubscriptionPlan && cardToken == null) {
            promptUpdateCard();
        }

        refreshSubscriptionPlanButton();
        checkSubscriptionButtonEnabled();
    }

    public void onSubscribeCloseButtonClicked(View view) {
        dismissDialog();
    }

    /**
     * The cancel button is visible only in manage mode, but the NONE check still guards against a
     * call with no plan.
     */
    public void onSubscriptionCancelButtonClicked(View view) {
        if (currentSubscriptionPlan != SubscriptionPlanChoice.NONE) {
            String message;
            // Puts the plan's name into the cancellation message template.
            switch (currentSubscriptionPlan) {
                case MONTHLY:
                    message = String.format(ExerGuideConstants.kCANCEL_SUBSCRIPTION_MESSAGE, "monthly");
                    break;
                case ANNUAL:
                    message = String.format(ExerGuideConstants.kCANCEL_SUBSCRIPTION_MESSAGE, "annual");
                    break;
                default:
                    message = String.format(ExerGuideConstants.kCANCEL_SUBSCRIPTION_MESSAGE, "");
                    break;
            }
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle(ExerGuideConstants.kCANCEL_SUBSCRIPTION_TITLE);
            alert.setMessage(message);

            // On Yes, asks the controller to cancel the plan. On success it broadcasts a local
            // "exercise" intent, shows a toast and closes both the alert and this dialog; on
            // failure it closes the alert and shows an error dialog.
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", (dialogInterface, i) -> ExerGuideController.shared().cancelLeadPlan(new IExerGuideController() {
                @Override
                public void onSuccess() {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("exercise"));
                    Toast.makeText(getActivity(), "Subscription Cancelled", Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                    // dismiss() closes only this fragment, unlike dismissDialog, so the host
                    // activity is not finished even when the dialog was opened outside the main
                    // screen.
                    dismiss();
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors errors) {
                    dialogInterface.dismiss();
                    new SimpleTextDialog(getActivity(), "Error", ExerGuideConstants.kCANCEL_SUBSCRIPTION_ERROR_MESSAGE).show();
                }
            }));
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialogInterface, i) -> dialogInterface.dismiss());
            alert.show();
        } else {
            Toast.makeText(getActivity(), "Error cancelling subscription!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disabling first blocks a second submission while a request is in flight; the failure
     * callbacks turn it back on so the user can retry.
     */
    public void onSubscribeStripeButtonClicked(View view) {
        toggleSubscribeButton(false);

        String planId;
        // Yields the same ID strings as the enum; a NONE selection gives an empty ID, which the
        // first branch rejects with a toast.
        switch (subscriptionPlan) {
            case MONTHLY:
                planId = "PremiumMonthly";
                break;
            case ANNUAL:
                planId = "PremiumAnnual";
                break;
            default:
                planId = "";
                break;
        }

        if (planId.isEmpty()) {
            Toast.makeText(getActivity(), "Please select subscription plan", Toast.LENGTH_SHORT).show();
        } else if (cardToken != null) {
            // Annual to monthly is refused here as well, showing the notice without calling the
            // controller.
            if (currentSubscriptionPlan == SubscriptionPlanChoice.ANNUAL && subscriptionPlan == SubscriptionPlanChoice.MONTHLY) {
                new SimpleTextDialog(getActivity(),
                        getResources().getString(R.string.annualToMonthlyUpdateErrorTitle),
                        getResources().getString(R.string.annualToMonthlyUpdateError)).show();
            } else {

                ScreenController.showLoadingScreen(getActivity());

                // A plan change cancels the existing plan first and subscribes to the new one only
                // after that cancel succeeds; if the cancel fails, no subscribe call is sent.
                if (currentSubscriptionPlan != SubscriptionPlanChoice.NONE) {
                    ExerGuideController.shared().cancelLeadPlan(new IExerGuideController() {
                        @Override
                        public void onSuccess() {
                            // Reuses the token and plan ID captured when the button was pressed.
                            ExerGuideController.shared().subscribeLeadToPlan(cardToken.getId(), planId, new IExerGuideController() {
                                @Override
                                public void onSuccess() {
                                    ScreenController.dismissLoadingScreen();

                                    dismissDialog();
                                }

                                @Override
                                public void onFail(ExerGuideController.ExerGuideErrors errors) {
                                    ScreenController.dismissLoadingScreen();
                                    // The error's toString is shown as a toast, and the button is
                                    // re-enabled for another attempt.
                                    Toast.makeText(getActivity(), errors.toString(), Toast.LENGTH_SHORT).show();
                                    toggleSubscribeButton(true);
                                }
                            });
                        }

                        @Override
                        public void onFail(ExerGuideController.ExerGuideErrors errors) {
                            ScreenController.dismissLoadingScreen();
                            Toast.makeText(getActivity(), errors.toString(), Toast.LENGTH_SHORT).show();
                            toggleSubscribeButton(true);
                        }
                    });
                } else {
                    ExerGuideController.shared().subscribeLeadToPlan(cardToken.getId(), planId, new IExerGuideController() {
                        @Override
                        public void onSuccess() {
                            ScreenController.dismissLoadingScreen();

                            dismissDialog();
                        }

                        @Override
                        public void onFail(ExerGuideController.ExerGuideErrors errors) {
                            ScreenController.dismissLoadingScreen();
                            Toast.makeText(getActivity(), errors.toString(), Toast.LENGTH_SHORT).show();
                            toggleSubscribeButton(true);
                        }
                    });
                }
            }
        } else {
            Toast.makeText(getActivity(), "Please enter card information", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enables the button only when a plan is selected and a card token exists; for example, manage
     * mode with ANNUAL but no new card stays disabled.
     */
    final void checkSubscriptionButtonEnabled() {
        boolean enabled = subscriptionPlan != SubscriptionPlanChoice.NONE;
        toggleSubscribeButton(cardToken != null && enabled);
    }

    /**
     * Besides setting the enabled state, tints the background orange or grey over its drawable and
     * resets the label from the mode.
     */
    private void toggleSubscribeButton(boolean enabled) {
        subscribeButton.setEnabled(enabled);
        subscribeButton.getBackground().setColorFilter(getResources().getColor(enabled ? R.color.orange : R.color.lightGrey), PorterDuff.Mode.SRC_ATOP);

        subscribeButton.setText(manageSubscriptionMode ? "Update" : "Subscribe");
    }

    /**
     * The prompt cannot be cancelled by tapping outside it. OK opens card entry, where entering a
     * card keeps the new plan and cancelling reverts it; the Cancel button reverts the plan at
     * once.
     */
    private void promptUpdateCard() {
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle("Update Plan")
                .setMessage("To update your subscription you need to re-enter your credit card")
                .setPositiveButton("Ok", (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                    new StripeDialog(getActivity(), new StripeDialog.StripeDialogListener() {
                        @Override
                        public void onCardEntered(Token token) {
                            cardToken = token;
                            subscriptionCardText.setText(String.format("**** **** **** %s", cardToken.getCard().getLast4()));
                            checkSubscriptionButtonEnabled();
                        }

                        @Override
                        public void onDialogCancelled() {
                            subscriptionPlan = currentSubscriptionPlan;
                            refreshSubscriptionPlanButton();
                            checkSubscriptionButtonEnabled();
                        }
                    }).show();
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    subscriptionPlan = currentSubscriptionPlan;
                    refreshSubscriptionPlanButton();
                    checkSubscriptionButtonEnabled();
                })
                .create();

        alert.show();
    }

    /**
     * From the main screen only this dialog closes; otherwise the hosting activity is finished. If
     * the context is not an activity, including null after detach, the problem is logged and the
     * app moves to the exercise search screen.
     */
    private void dismissDialog() {
        if (isFromMainScreen) {
            dismiss();
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", "Unable to dismiss dialog, context is not of class activity");
                ScreenController.next(ScreenController.ScreenAction.searchExerciseListScreen);
            }
        }
    }

    /**
     * Marks the selected plan with a green background and a check mark after its price, while NONE
     * leaves both buttons grey; it needs context, so it only works while attached.
     */
    final void refreshSubscriptionPlanButton() {
        switch (subscriptionPlan) {
            case MONTHLY:
                monthlySubscriptionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.green_button_rounded_corner));
                monthlySubscriptionButton.setText(String.format("%s \u2714", "$2.99 / Month"));
                annualSubscriptionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.grey_rounded_button));
                annualSubscriptionButton.setText("$29.89 / Year");
                break;
            case ANNUAL:
                monthlySubscriptionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.grey_rounded_button));
                monthlySubscriptionButton.setText("$2.99 / Month");
                annualSubscriptionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.green_button_rounded_corner));
                annualSubscriptionButton.setText(String.format("%s \u2714", "$29.89 / Year"));
                break;
            default:
                monthlySubscriptionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.grey_rounded_button));
                monthlySubscriptionButton.setText("$2.99 / Month");
                annualSubscriptionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.grey_rounded_button));
                annualSubscriptionButton.setText("$29.89 / Year");
                break;
        }
    }
}
