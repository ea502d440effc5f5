/*
 * Runs the sign-in screen. onCreate inflates the layout, lets ButterKnife bind fields and
 * listeners, then sets the sign-in button's state. Every email or password edit or focus change
 * re-runs checkButtonEnabled, which enables and tints the button only for a non-empty password and
 * a non-empty email that passes TPUtility.isValidEmail. A sign-in click validates again, shows a
 * loading screen and passes the credentials to ExerGuideController.login. The login callback reads
 * the account's premium, subscription, trainer and temporary-password flags to decide whether to
 * close the screen, open the first-sign-in screen or show a subscribe or basic-trainer dialog.
 */
package us.jalrinor.exerguide.View;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.utility.TPUtility;

/**
 * Entrance screen to sign into the program. From here the user can also go to the forgot password
 * or sign up screen.
 */
public class SignInScreen extends AppCompatActivity {

    // Views
    EditText emailEditText;

    /**
     * Like emailEditText, these view fields are package-visible so SignInScreen$$ViewBinder can
     * assign and null them; they are null until ButterKnife.bind runs.
     */
    EditText passwordEditText;

    TextInputLayout emailWrapper;

    TextInputLayout passwordWrapper;

    Button signInButton;

    /**
     * Kept in a field so the success callback created with the dialog can dismiss it; each
     * forgot-password click replaces it.
     */
    private ForgotPasswordDialog forgotPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // bind must follow setContentView because the binder finds views in the inflated layout.
        // checkButtonEnabled then reads the fields just bound, so with both fields empty the
        // button starts disabled and grey.
        ButterKnife.bind(this);

        // Set up button to check appropriate conditions
        checkButtonEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenController.setActivity(this);
        // mpTime here and mpTrack in onStop use the same "Time Opened" key, once per resume and
        // once per stop.
        TPUtility.mpTime(this, "Time Opened");
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPUtility.mpTrack(this, "Time Opened");
    }


    /**** Sign in for Client and Trainer ***/


    public void onSignInButtonClick(View signInView) {
        // Get information
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();


        // Check length
        if(email.isEmpty() || password.isEmpty()) {
            // The empty check comes before the email check, so blank input only gets a toast and
            // any field errors already shown stay as they are.
            Toast.makeText(this, R.string.signInErrorMissingFields, Toast.LENGTH_SHORT).show();
        } else {
            // Clean errors
            emailWrapper.setErrorEnabled(false);
            // Both errors are cleared before the email is re-validated, so only the outcome of
            // this click is shown.
            passwordWrapper.setErrorEnabled(false);

            // Check email validity
            if (TPUtility.isValidEmail(email)) {
                // Show loading
                ScreenController.showLoadingScreen(this);
                // The button stays disabled while the request runs. onFail re-enables it, but
                // onSuccess does not, even on paths that keep the screen open behind a dialog.
                toggleSignInButton(false);
                emailWrapper.setErrorEnabled(false);

                ExerGuideController.shared().login(email, password, new IDefaultLogin() {
                    @Override
                    public void onSuccess() {
                        ScreenController.dismissLoadingScreen();

                        // Check if user was client before going to main actiivity
                        if(ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser()) {
                            // Premium or subscribed accounts: a trainer closes the screen. A
                            // client with a temporary password opens the first-sign-in screen and
                            // closes this one; any other client just closes.
                            if (ExerGuideController.shared().isTrainer())
                                finish();
                            else {
                                // Check if user has temporary password
                                if (ExerGuideController.shared().isClientHasTemporaryPassword()) {
                                    ScreenController.next(ScreenController.ScreenAction.clientFirstSignIn);
                                    finish(); // Dismiss sign in screen
                                } else
                                    // Normal login
                                    finish();
                            }
                        } else {
                            // Check if trainer;
                            if(!ExerGuideController.shared().isTrainer()) {
                                // Check if user has temporary password
                                if (ExerGuideController.shared().isClientHasTemporaryPassword()) {
                                    // Neither premium nor subscribed: a client with a temporary
                                    // password still proceeds. Any other client gets the subscribe
                                    // dialog, and the screen stays open.
                                    ScreenController.next(ScreenController.ScreenAction.clientFirstSignIn);
                                    finish(); // Dismiss sign in screen
                                } else
                                    // Not allowed, show dialog to subscribe
                                    new SubscribeDialog().display(getFragmentManager());
                            }
                            else if(ExerGuideController.shared().isTrainerIndependent())
                                new SubscribeDialog().display(getFragmentManager());
                            else if(ExerGuideController.shared().getTrainer().getProfile().getData() != null) {
                                // For a trainer with profile data, the screen closes only if the
                                // plan name is non-empty and not "basic" in any case. For example,
                                // "Pro" finishes, while "Basic" or "" falls through to the warning
                                // dialog.
                                String planCurrentName = ExerGuideController.shared().getCurrentPlan();
                                if(!planCurrentName.isEmpty() && !planCurrentName.equalsIgnoreCase("basic"))
                                    finish();
                                else {
                                    SimpleTextDialog basicTrainerWarningDialog = new SimpleTextDialog(SignInScreen.this,
                                            ExerGuideConstants.kBASIC_TRAINER_TITLE,
                                            ExerGuideConstants.kBASIC_TRAINER_MESSAGE,
                                            v -> finish()); // Finish activity

                                    // Not cancelable, so the dialog's button, which finishes the
                                    // activity, is the only way out of it.
                                    basicTrainerWarningDialog.setCancelable(false);
                                    basicTrainerWarningDialog.show();
                                }
                            } else {
                                // Trainer, show helpful warning
                                SimpleTextDialog basicTrainerWarningDialog = new SimpleTextDialog(SignInScreen.this,
                                        ExerGuideConstants.kBASIC_TRAINER_TITLE,
                                        ExerGuideConstants.kBASIC_TRAINER_MESSAGE,
                                        v -> finish()); // Finish activity

                                basicTrainerWarningDialog.setCancelable(false);
                                basicTrainerWarningDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFail(ExerGuideController.ExerGuideErrors error) {
                        // On failure the loading screen is dismissed and the button re-enabled, so
                        // the user can retry after reading the error dialog.
                        ScreenController.dismissLoadingScreen();
                        toggleSignInButton(true);
                        new SimpleTextDialog(SignInScreen.this, "", error.getMessage()).show();
                    }
                });
            } else {
                // An invalid email shows the field error without showing a loading screen or
                // calling login.
                emailWrapper.setErrorEnabled(true);
                emailWrapper.setError(getString(R.string.signInErrorInvalidEmail));
            }
        }
        // Runs on every path, including the empty-field and invalid-email ones.
        ViewUtility.hideSoftKeyboard(signInView);
    }

    /**** Forgot Password ****/

    public void onForgotButtonClick(View forgotView) {
        // The callback refers to the field rather than a local variable, so on success it
        // dismisses whichever dialog the field holds at that time. On failure only a toast is
        // shown and the dialog stays open.
        forgotPasswordDialog = new ForgotPasswordDialog(this, new IDefaultForgotPassword() {
            @Override
            public void onSuccess() {
                Toast.makeText(getBaseContext(), R.string.forgotPasswordSuccessfulSent, Toast.LENGTH_SHORT).show();
                forgotPasswordDialog.dismiss();
            }

            @Override
            public void onFail(ExerGuideController.ExerGuideErrors error) {
                Toast.makeText(getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**** Sign up Button ****/

    public void onSignUpButtonClick(View singUpView) {
        // Navigation is left to ScreenController; this activity stays open underneath.
        ScreenController.next(ScreenController.ScreenAction.signUp);
    }


    /**** Registers change to button for enabling only when an appropriate email and password combo is provided ***/

    public void onTextChanged(CharSequence text) {
        // The binder routes only email edits here. The error is re-checked only while one is
        // already showing, so typing never raises a new error; errors first appear on focus loss
        // or on a sign-in click. Emptying the field clears the error.
        String email = text.toString().trim();
        if(emailWrapper.isErrorEnabled()) {
            if (TPUtility.isValidEmail(email) || email.isEmpty())
                emailWrapper.setErrorEnabled(false);
            else {
                emailWrapper.setErrorEnabled(true);
                emailWrapper.setError(getString(R.string.signInErrorInvalidEmail));
            }
        }
        checkButtonEnabled();
    }

    public void onEmailFocusChange(View v, boolean focused) {
        // Validity is judged only when focus leaves, so errors do not appear mid-typing. An empty
        // email counts as acceptable here, but checkButtonEnabled still keeps the button disabled
        // for it.
        String email = ((EditText) v).getText().toString().trim();
        if (!focused) {
            if (TPUtility.isValidEmail(email) || email.isEmpty())
                emailWrapper.setErrorEnabled(false);
            else {
                emailWrapper.setErrorEnabled(true);
                emailWrapper.setError(getString(R.string.signInErrorInvalidEmail));
            }
        }
        checkButtonEnabled();
    }

    public void onPasswordFocusChange(View v, boolean focused) {
        // Leaving the field empty removes the visibility toggle entirely, and leaving it non-empty
        // keeps the toggle but greys it. Gaining focus restores the drawable, because an earlier
        // empty blur may have cleared it.
        String password = ((EditText) v).getText().toString().trim();
        if (!focused) {
            if(password.isEmpty()){
                passwordWrapper.setPasswordVisibilityToggleDrawable(null);
                passwordWrapper.setPasswordVisibilityToggleEnabled(false);
            }
            else
                passwordWrapper.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightGrey)));
        } else {
            passwordWrapper.setPasswordVisibilityToggleDrawable(R.drawable.show_password_selector);
            passwordWrapper.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(getResources().getColor(R.color.orange)));
            passwordWrapper.setPasswordVisibilityToggleEnabled(true);
        }
        checkButtonEnabled();
    }

    public void onPasswordTextChanged(CharSequence text) {
        // Password edits only affect the button, with no error handling.
        checkButtonEnabled();
    }

    private void checkButtonEnabled(){
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        boolean enabled = !email.isEmpty() && !password.isEmpty() && TPUtility.isValidEmail(email);
        toggleSignInButton(enabled);
    }

    private void toggleSignInButton(boolean enable){
        signInButton.setEnabled(enable);
        // SRC_ATOP paints the chosen colour over the background drawable's pixels: green when
        // enabled, light grey when disabled.
        signInButton.getBackground().setColorFilter(getResources().getColor(enable ? R.color.green : R.color.lightGrey), PorterDuff.Mode.SRC_ATOP);
    }
}
