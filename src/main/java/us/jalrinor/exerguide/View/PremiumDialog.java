/*
 * Shows a prompt to go premium and offers sign-in, subscribe and cancel actions. Creating the
 * dialog is enough to display it: the constructor builds the layout, binds the views through the
 * matching ViewBinder, picks the message and sign-in button visibility from the login state, then
 * calls show. Each button handler dismisses the dialog after acting, and subscribe either opens
 * the subscription dialog for a logged-in user or routes to sign-up.
 */
package us.jalrinor.exerguide.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.library.utility.TPUtility;

public class PremiumDialog extends Dialog {
    TextView premiumHeaderTextView;
    TextView premiumDetailsTextView;
    Button signInButton;

    public PremiumDialog(Context context) {
        super(context);

        // Window features have to be requested before setContentView, so this must stay ahead of
        // the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
        }

        View root = View.inflate(context, R.layout.dialog_premium, null);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        // Must run after setContentView so the fields below are filled before they are used.
        ButterKnife.bind(this, root);

        premiumHeaderTextView.setText(Html.fromHtml(ExerGuideConstants.kPREMIUM_TITLE));


        // Signed-in users get the signed-in message with no sign-in button; everyone else gets the
        // default message and the button.
        if (ExerGuideController.shared().isLogged()) {
            premiumDetailsTextView.setText(Html.fromHtml(ExerGuideConstants.kPREMIUM_MESSAGE_SIGNED_IN));

            // hide sign in button
            signInButton.setVisibility(View.GONE);
        } else {
            premiumDetailsTextView.setText(Html.fromHtml(ExerGuideConstants.kPREMIUM_MESSAGE));

            // show sign in button
            signInButton.setVisibility(View.VISIBLE);
        }

        show();
    }

    public void onSignInButtonClicked(View view) {
        ScreenController.next(ScreenController.ScreenAction.signIn);
        dismiss();
    }

    public void onCancelButtonClick(View view) {
        dismiss();
    }

    /**
     * The login state is read again at click time, so it can differ from the state used when the
     * dialog was built.
     */
    public void onSubscribeButtonClicked(View view) {
        if (ExerGuideController.shared().isLogged()) {
            if (getContext() instanceof Activity) {
                new SubscribeDialog().display(((Activity) getContext()).getFragmentManager(), true);
            } else if (getContext() instanceof ContextWrapper){
                // Assumes the wrapped base context is an Activity, since the cast is made without
                // a check.
                new SubscribeDialog().display(((Activity)((ContextWrapper) getContext()).getBaseContext()).getFragmentManager(), true);
            } else {
                TPUtility.logErrorInCrashlytics("Bad app", String.format("Unable to load Subscribe dialog due to getContext issue.\ngetContext class name:%s", getContext().getClass().getName()));
            }
        } else {
            // goto register screen
            ScreenController.next(ScreenController.ScreenAction.signUp);
        }

        // Runs on every path, including the logged error path, so the dialog always closes after a
        // subscribe tap.
        dismiss();
    }
}
