/*
 * Shows a modal prompt that collects an email address and asks ExerGuideController to send a
 * password reset. The constructor builds, binds and shows the dialog at once, with the send button
 * starting disabled. Each edit re-validates the trimmed text with TPUtility.isValidEmail and
 * toggles the button and the wrapper's error message together. A send click validates again, then
 * hands the email and the caller's callback on, so the result reaches the caller through
 * IDefaultForgotPassword rather than through this class.
 */
package us.jalrinor.exerguide.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.utility.TPUtility;

class ForgotPasswordDialog extends Dialog
{
    /**
     * Passed straight to forgotPassword; the dialog never calls onSuccess or onFail itself.
     */
    private IDefaultForgotPassword callback;

    EditText forgotPasswordEmailField;

    TextInputLayout forgotPasswordWrapper;

    Button sendButton;

    Button cancelButton;

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (TPUtility.isValidEmail(forgotPasswordEmailField.getText().toString().trim()))
        {
            toggleSendButton(true);
            forgotPasswordWrapper.setErrorEnabled(false);
        }
        else
        {
            toggleSendButton(false);
            // Error display is enabled before the message is set, so the wrapper shows the
            // invalid-email text.
            forgotPasswordWrapper.setErrorEnabled(true);
            forgotPasswordWrapper.setError(getContext().getString(R.string.forgotPasswordErrorInvalidEmail));
        }
    }

    public ForgotPasswordDialog(Context context, IDefaultForgotPassword callback)
    {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);

        this.callback = callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null)
        {
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
            // Asks for the soft keyboard to appear with the dialog, so the user can type the email
            // right away.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        View view = View.inflate(context, R.layout.dialog_forgot_password, null);
        setContentView(view);

        setCanceledOnTouchOutside(true);

        // Must follow setContentView, which supplies the views, and precede toggleSendButton,
        // which dereferences sendButton.
        ButterKnife.bind(this, view);

        toggleSendButton(false);

        // Constructing the dialog is enough to display it; callers do not call show.
        show();
    }

    public void onSendButtonClick(View view)
    {
        // Re-validated here as well as on each edit, so an invalid address never reaches
        // forgotPassword.
        if (!TPUtility.isValidEmail(forgotPasswordEmailField.getText().toString().trim()))
        {
            forgotPasswordWrapper.setErrorEnabled(true);
            forgotPasswordWrapper.setError(getContext().getString(R.string.forgotPasswordErrorInvalidEmail));
        }
        else
        {
            forgotPasswordWrapper.setErrorEnabled(false);

            // Request a password reset for the entered email.
            ExerGuideController.shared().forgotPassword(forgotPasswordEmailField.getText().toString().trim(), callback);
        }
    }

    public void onClick(View v)
    {
        dismiss();
    }

    /**
     * Enabled state and colour change together: green when the address is valid, light grey when
     * it is not.
     */
    private void toggleSendButton(Boolean isEnable)
    {
        if (isEnable)
        {
            sendButton.setEnabled(true);
            sendButton.setTextColor(getContext().getResources().getColor(R.color.green));
        }
        else
        {
            sendButton.setEnabled(false);
            sendButton.setTextColor(getContext().getResources().getColor(R.color.lightGrey));
        }
    }
}
