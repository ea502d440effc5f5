/*
 * Creates a new lead account from a name, email and password, then signs into it and shows the
 * subscription dialog. onSignUpButtonClick checks that every field is filled and that the email
 * passes TPUtility.isValidEmail. It then calls signupAsLead and, if that succeeds, login with the
 * same trimmed email and password. The loading screen stays up across both calls and is taken down
 * by whichever callback ends the chain. A failure at either step shows the error's message in a
 * dialog and leaves the form as typed.
 */
package us.jalrinor.exerguide.View.SignUpScreen;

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
import us.jalrinor.exerguide.View.SubscribeDialog;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Sign-up screen: creates a lead account, signs into it, then offers the subscription. The
 * subscribe dialog finishes this screen when it closes.
 */
public class SignUpScreen extends AppCompatActivity {

    // Bound by SignUpScreen$$ViewBinder
    Toolbar toolbar;

    TextView toolbarText;

    EditText firstNameEditText;

    EditText lastNameEditText;

    TextInputLayout emailWrapper;

    EditText emailEditText;

    EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);
        // Has to come before getSupportActionBar, which returns null until an action bar is set.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            toolbarText.setText(R.string.signUpScreenTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setBackgroundColor(TPViewUtility.TPColours.mainColour().getColour());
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSignUpButtonClick(View view) {
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        // The password is trimmed like the other fields, and this trimmed value is what both
        // signupAsLead and login receive, so the two calls use the same password.
        String password = passwordEditText.getText().toString().trim();

        // Empty fields are reported before the email format, so an empty form gets the fill-all
        // toast and no email error.
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.ClientFirstSignInFillAllTextFields, Toast.LENGTH_SHORT).show();
        } else if (!TPUtility.isValidEmail(email)) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.signInErrorInvalidEmail));
        } else {
            // Clears an invalid-email error left from an earlier attempt once the address passes.
            emailWrapper.setErrorEnabled(false);
            ScreenController.showLoadingScreen(this);
            ExerGuideController.shared().signupAsLead(firstName, lastName, email, password, new IExerGuideController() {
                @Override
                public void onSuccess() {
                    // signupAsLead only creates the lead, so the new account is signed into here.
                    ExerGuideController.shared().login(email, password, new IExerGuideController() {
                        @Override
                        public void onSuccess() {
                            // The loading screen is dismissed here and in the two onFail
                            // callbacks, but not in signupAsLead's onSuccess, so it also covers
                            // the gap between the two calls.
                            ScreenController.dismissLoadingScreen();
                            // The screen stays open behind the dialog.
                            new SubscribeDialog().display(getFragmentManager());
                        }

                        @Override
                        public void onFail(ExerGuideController.ExerGuideErrors error) {
                            ScreenController.dismissLoadingScreen();
                            new SimpleTextDialog(SignUpScreen.this, "", error.getMessage()).show();
                        }
                    });
                }

                @Override
                public void onFail(ExerGuideController.ExerGuideErrors error) {
                    // If sign-up fails, login is not tried.
                    ScreenController.dismissLoadingScreen();
                    new SimpleTextDialog(SignUpScreen.this, "", error.getMessage()).show();
                }
            });
        }
        // Hides the keyboard in every branch, right after any request starts rather than after it
        // answers.
        ViewUtility.hideSoftKeyboard(view);
    }
}
