package us.jalrinor.exerguide.View;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.model.TPClient;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * First sign-in screen where a client confirms their first and last name and sets a password. The
 * email is shown from the selected client, and the save button stays disabled until all four name
 * and password fields are filled and the passwords match.
 */
public class ClientFirstSignInActivity extends AppCompatActivity {

    Toolbar toolbar;

    TextView toolbarText;

    TextInputLayout firstNameWrapper;

    EditText firstNameEditText;

    TextInputLayout lastNameWrapper;

    EditText lastNameEditText;

    EditText emailEditText;

    TextInputLayout passwordWrapper;

    EditText passwordEditText;

    TextInputLayout confirmPasswordWrapper;

    EditText confirmPasswordEditText;

    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_client_sign_in);
        // Binding must run after setContentView and before any field is used: the toolbar and
        // every EditText below are null until the binder fills them in.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);


        // The toolbar is styled only when it actually became the action bar. Otherwise the screen
        // keeps working with an unstyled toolbar and the failure is logged.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
            toolbarText.setText(R.string.ClientFirstSignInScreenHeader);
            toolbarText.setTextColor(TPViewUtility.TPColours.textColorOnDarkBackground().getColour());

        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Action bar is empty");
        }

        //set client details
        TPClient currentClient = ExerGuideController.shared().getSelectedClient();
        // The email field is only filled in here. Save never reads it back, so edits to it are not
        // sent.
        emailEditText.setText(currentClient.getEmail());
        firstNameEditText.setText(currentClient.getFirstName());
        lastNameEditText.setText(currentClient.getLastName());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is re-registered on every resume so ScreenController points at whichever activity
        // is currently in front.
        ScreenController.setActivity(this);
        // mpTime on resume is paired with mpTrack under the same event name on stop.
        TPUtility.mpTime(this, "Client First Sign In Opened");
    }

    @Override
    protected void onStop() {
        super.onStop();
        TPUtility.mpTrack(this, "Client First Sign In Opened");
    }

    /*
   *================
   *    Buttons
   *================
    */

    /**
     * Called when save button is clicked. Validates the entered names and passwords and saves them
     *
     * @param view the clicked button
     */
    public void onSaveButtonClick(View view) {

        // All values are trimmed, so a field holding only spaces counts as empty, and surrounding
        // spaces are never part of the saved names or password.
        String passedFirstName = firstNameEditText.getText().toString().trim();
        String passedLastName = lastNameEditText.getText().toString().trim();
        String passedPassword = passwordEditText.getText().toString().trim();
        String passedConfirmPassword = confirmPasswordEditText.getText().toString().trim();

        //check if names and passwords are set
        if (passedFirstName.isEmpty() || passedLastName.isEmpty() || passedPassword.isEmpty() || passedConfirmPassword.isEmpty()) {
            Toast.makeText(this, getString(R.string.ClientFirstSignInFillAllTextFields), Toast.LENGTH_SHORT).show();
        } else {
            //check password
            if (!passedPassword.equals(passedConfirmPassword)) {
                //password values do not match
                Toast.makeText(this, getString(R.string.ClientFirstSignPasswordDoNotMatch), Toast.LENGTH_SHORT).show();
            } else {
                //save new client values
                ScreenController.showLoadingScreen(this);
                // The loading screen shown just above must be dismissed on both callback paths, or
                // it stays over the screen.
                ExerGuideController.shared().updateClientFirstSignIn(passedFirstName, passedLastName, passedPassword, new IUpdateClientFirstSignIn() {
                    @Override
                    public void onSuccess() {
                        ScreenController.dismissLoadingScreen();
                        Toast.makeText(getBaseContext(), R.string.ClientFirstSignInValuesUpdated, Toast.LENGTH_SHORT).show();
                        // check if user is premium OR subscribed user
                        if(ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser()){
                            // Premium or subscribed users leave the screen here. finish() is the
                            // only way out, because back is disabled.
                            finish();
                        }
                        else {
                            // Non-premium, non-subscribed users stay on this screen behind the
                            // subscribe dialog.
                            SubscribeDialog subscribeDialog = new SubscribeDialog();
                            subscribeDialog.display(getFragmentManager());
                        }

                    }

                    @Override
                    public void onFail(ExerGuideController.ExerGuideErrors error) {
                        ScreenController.dismissLoadingScreen();
                        String errorString = getString(R.string.clientValueNotUpdated);

                        // The callback can arrive after the activity has started finishing.
                        // Showing a dialog on a finishing activity would fail, so the dialog is
                        // skipped, but the error is still logged.
                        if (!isFinishing()) {
                            new SimpleTextDialog(ClientFirstSignInActivity.this, "Error", error.toString()).show();
                        }

                        TPUtility.logErrorInCrashlytics("Bad app", error.getMessage());

                    }
                });
            }
        }
    }

    /*
     * ===================
     *   UI Manipulation
     * ===================
     */

    /**
     * Called when password gains or loses focus. Sets up the password toggle
     * and shows or clears the confirm password mismatch error.
     *
     * @param v        the password field
     * @param hasFocus whether the field has focus
     */
    public void onPasswordFocusChange(View v, boolean hasFocus) {

        //password loses focus
        if (!hasFocus) {
            // v is the password EditText wired by the binder, so the cast holds only while this
            // handler stays bound to that field.
            String passedPassword = ((EditText) v).getText().toString().trim();
            String passedConfirmPassword = confirmPasswordEditText.getText().toString().trim();
            if (passedPassword.isEmpty()) {
                // An empty password hides its visibility toggle entirely. checkSaveButtonEnabled
                // at the end of this method re-enables it with the unselected colour.
                passwordWrapper.setPasswordVisibilityToggleDrawable(null);
                passwordWrapper.setPasswordVisibilityToggleEnabled(false);

                // With the password empty, any text in confirm password counts as a mismatch,
                // unless confirm password is empty as well.
                if (passedConfirmPassword.isEmpty()) {
                    confirmPasswordWrapper.setErrorEnabled(false);
                } else {
                    confirmPasswordWrapper.setErrorEnabled(true);
                    confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
                }

            } else {
                // Only the tint is changed here. checkSaveButtonEnabled below sets the final tint
                // anyway.
                passwordWrapper.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
                if (passedConfirmPassword.isEmpty()) {
                    confirmPasswordWrapper.setErrorEnabled(false);
                } else {
                    if (!passedPassword.isEmpty() && !passedConfirmPassword.equals(passedPassword)) {
                        confirmPasswordWrapper.setErrorEnabled(true);
                        confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
                    } else {
                        confirmPasswordWrapper.setErrorEnabled(false);
                    }
                }
            }
        } else {
            //set password to highest focus colour
            setUpPasswordToggle(passwordWrapper, TPViewUtility.TPColours.orange.getColour(), true);
        }

        checkSaveButtonEnabled();
    }

    /**
     * Called when confirm password gains or loses focus. Sets up the password toggle
     * and shows or clears the mismatch error.
     *
     * @param v        the confirm password field
     * @param hasFocus whether the field has focus
     */
    public void onConfirmPasswordFocusChange(View v, boolean hasFocus) {

        //password loses focus
        if (!hasFocus) {
            String passedPassword = passwordEditText.getText().toString().trim();
            String passedConfirmPassword = ((EditText) v).getText().toString().trim();
            // An empty confirm password hides its toggle and leaves any existing error in place.
            if (passedConfirmPassword.isEmpty()) {
                confirmPasswordWrapper.setPasswordVisibilityToggleDrawable(null);
                confirmPasswordWrapper.setPasswordVisibilityToggleEnabled(false);
            } else {
                setUpPasswordToggle(confirmPasswordWrapper, TPViewUtility.TPColours.orange.getColour(), true);
                if (!passedConfirmPassword.isEmpty() && !passedConfirmPassword.equals(passedPassword)) {
                    confirmPasswordWrapper.setErrorEnabled(true);
                    confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
                } else {
                    confirmPasswordWrapper.setErrorEnabled(false);
                }
            }
        } else {
            // As with the password field, this focus colour is replaced by checkSaveButtonEnabled
            // a few lines down.
            setUpPasswordToggle(confirmPasswordWrapper, TPViewUtility.TPColours.orange.getColour(), true);
        }

        checkSaveButtonEnabled();
    }

    /**
     * Called when first or last name changes. Enables or disables button
     */
    public void onTextChanged(CharSequence text) {
        checkSaveButtonEnabled();
    }

    /**
     * Name fields only re-check the save button on focus change. They show no inline errors.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        checkSaveButtonEnabled();
    }

    /**
     * Called when password changes
     *
     * @param text the new password text
     */
    public void onPasswordTextChanged(CharSequence text) {
        // Both branches below apply the same rule: show the mismatch error only when both fields
        // are non-empty and differ.
        String passedPassword = text.toString().trim();
        String passedConfirmPassword = confirmPasswordEditText.getText().toString().trim();

        //if password is different to confirm password give error
        if (confirmPasswordWrapper.isErrorEnabled()) {

            if (!passedConfirmPassword.isEmpty() && !passedPassword.isEmpty() && !passedConfirmPassword.equals(passedPassword)) {
                confirmPasswordWrapper.setErrorEnabled(true);
                confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
            } else {
                confirmPasswordWrapper.setErrorEnabled(false);
            }
        } else {
            if (!passedConfirmPassword.isEmpty() && !passedPassword.isEmpty() && !passedConfirmPassword.equals(passedPassword)) {
                confirmPasswordWrapper.setErrorEnabled(true);
                confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
            } else {
                confirmPasswordWrapper.setErrorEnabled(false);
            }
        }


        checkSaveButtonEnabled();
    }

    /**
     * Called when confirm password changes
     *
     * @param text the new confirm password text
     */
    public void onConfirmPasswordTextChanged(CharSequence text) {
        String passedPassword = passwordEditText.getText().toString().trim();
        String passedConfirmPassword = text.toString().trim();

        //if password is different to confirm password give error
        if (!passedConfirmPassword.isEmpty() && !passedConfirmPassword.equals(passedPassword)) {
            confirmPasswordWrapper.setErrorEnabled(true);
            confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
        } else {
            confirmPasswordWrapper.setErrorEnabled(false);
        }

        checkSaveButtonEnabled();


    }

    /**
     * Toggle save button on or off
     *
     * @param isEnabled whether the button is enabled
     */
    private void toggleSaveButton(Boolean isEnabled) {
        if (isEnabled) {
            saveButton.setEnabled(true);
            // The button background is tinted as well as disabled, so the enabled state is
            // visible. SRC_ATOP keeps the drawable's shape and recolours only its pixels.
            saveButton.getBackground().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        } else {
            saveButton.setEnabled(false);
            saveButton.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Checks if the user has correctly entered all their information to enable save button
     */
    private void checkSaveButtonEnabled() {

        //check that names and passwords are all filled in (true means something is missing)
        boolean hasInvalidInput = firstNameEditText.getText().toString().trim().isEmpty() ||
                lastNameEditText.getText().toString().trim().isEmpty() ||
                passwordEditText.getText().toString().trim().isEmpty() ||
                confirmPasswordEditText.getText().toString().trim().isEmpty();
        //check the password match
        hasInvalidInput = hasInvalidInput ||
                !passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim());

        //set save button colour
        if (hasInvalidInput) {
            // The password toggles are recoloured on every check: unselected colour while input is
            // incomplete or mismatched, green once everything is valid.
            toggleSaveButton(false);
            //set password toggles
            setUpPasswordToggle(passwordWrapper, TPViewUtility.TPColours.defaultUnselectedColour().getColour(), true);
            setUpPasswordToggle(confirmPasswordWrapper, TPViewUtility.TPColours.defaultUnselectedColour().getColour(), true);
        } else {
            toggleSaveButton(true);
            //set password toggles
            setUpPasswordToggle(passwordWrapper, TPViewUtility.TPColours.green.getColour(), true);
            setUpPasswordToggle(confirmPasswordWrapper, TPViewUtility.TPColours.green.getColour(), true);
        }
    }

    /**
     * Sets up a password or confirm password toggle with the passed colour
     *
     * @param textInputLayout the text input layout for the password. Can be password or confirm password field
     * @param colour          the toggle colour as an integer
     * @param isVisible       whether the toggle is visible or not
     */
    private void setUpPasswordToggle(TextInputLayout textInputLayout, int colour, boolean isVisible) {
        // The drawable is set again on every call because the focus handlers can clear it with
        // null.
        textInputLayout.setPasswordVisibilityToggleDrawable(R.drawable.show_password_selector);
        textInputLayout.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(colour));
        textInputLayout.setPasswordVisibilityToggleEnabled(isVisible);
    }


    @Override
    public void onBackPressed() {
        //back navigation is disabled on this screen

    }
}
