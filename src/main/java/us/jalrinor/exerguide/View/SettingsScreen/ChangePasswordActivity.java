/*
 * Lets the signed-in user replace their password. onSaveButtonClick checks that all three fields
 * are filled, asks ExerGuideController whether the current password is right, checks the new
 * password against its confirmation, and only then sends it through updatePassword, with the
 * loading screen up until the answer comes back. Success closes the screen with a toast; failure
 * shows the error's message in a dialog and leaves the form as typed. onConfirmPasswordTextChanged
 * gives a live mismatch hint under the confirmation field, apart from the check done on save.
 */
package us.jalrinor.exerguide.View.SettingsScreen;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.IExerGuideController;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Changes the signed-in user's password. The current password is checked against the one saved at
 * sign-in before the new one is sent; the screen closes once the change is saved.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    // Bound by ChangePasswordActivity$$ViewBinder
    Toolbar toolbar;

    TextView toolbarText;

    TextInputLayout currentPasswordWrapper;

    EditText currentPasswordEditText;

    EditText passwordEditText;

    TextInputLayout confirmPasswordWrapper;

    EditText confirmPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        // Must run before getSupportActionBar is read, or that call returns null and the whole
        // styling block is skipped.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            toolbarText.setText(R.string.changePasswordScreenTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
            // Tints the up arrow turned on by setDisplayHomeAsUpEnabled above, so it has to stay
            // after that call.
            toolbar.getNavigationIcon().setColorFilter(TPViewUtility.TPColours.defaultBackgroundColour().getColour(), PorterDuff.Mode.SRC_ATOP);
            toolbarText.setTextColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenController.setActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and is consumed by returning true; other items go to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveButtonClick(View view) {
        // All three values are trimmed, so a field of only spaces counts as empty and spaces at
        // either end never become part of a password.
        String currentPassword = currentPasswordEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();

        // Checks stop at the first failure: empty fields, then the current password, then the
        // match. So a wrong current password is reported even when the new password and its
        // confirmation also differ.
        if (currentPassword.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(this, R.string.ClientFirstSignInFillAllTextFields, Toast.LENGTH_SHORT).show();
        } else if (!ExerGuideController.shared().verifyPassword(currentPassword)) {
            currentPasswordWrapper.setErrorEnabled(true);
            currentPasswordWrapper.setError(getString(R.string.changePasswordErrorWrongPassword));
        } else if (!password.equals(confirmPassword)) {
            // Clears an earlier wrong-password error once the current password has passed; the
            // empty-fields branch leaves any such error showing.
            currentPasswordWrapper.setErrorEnabled(false);
            Toast.makeText(this, R.string.ClientFirstSignPasswordDoNotMatch, Toast.LENGTH_SHORT).show();
        } else {
            currentPasswordWrapper.setErrorEnabled(false);
            // Both updatePassword callbacks dismiss it, whichever way the call ends.
            ScreenController.showLoadingScreen(this);
            ExerGuideController.shared().updatePassword(password, new IExerGuideController() {
                @Override
                public void onSuccess() {
                    ScreenController.dismissLoadingScreen();
                    Toast.makeText(getBaseContext(), R.string.changePasswordSaved, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors error) {
                    ScreenController.dismissLoadingScreen();
                    new SimpleTextDialog(ChangePasswordActivity.this, "", error.getMessage()).show();
                }
            });
        }
        // Runs after every branch, including the ones that only show an error.
        ViewUtility.hideSoftKeyboard(view);
    }

    /**
     * Shows the mismatch error under the confirmation while it differs from the new password.
     */
    public void onConfirmPasswordTextChanged(CharSequence text) {
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = text.toString().trim();

        // An empty confirmation clears the hint. For example, new password "abc" with confirmation
        // "ab" shows the error, while "abc " trims to "abc" and clears it.
        if (!confirmPassword.isEmpty() && !confirmPassword.equals(password)) {
            confirmPasswordWrapper.setErrorEnabled(true);
            confirmPasswordWrapper.setError(getString(R.string.signUpErrorPasswordNotMatch));
        } else {
            confirmPasswordWrapper.setErrorEnabled(false);
        }
    }
}
