/*
 * Shows a modal form that requests exercises with a name, the user's email and a trainer email,
 * and sends it through sendWorkoutRequest. The constructor binds the views, prefills them from
 * stored user info, adjusts the trainer field for the signed-in role, and validates. After that,
 * every text change re-runs checkSubmitButton, which enables submit only when all fields pass.
 * Submitting shows the shared loading screen and keeps the dialog open on failure.
 */
package us.jalrinor.exerguide.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.core.IDefaultTPExerciseController;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPUserInfo;
import us.jalrinor.library.model.TPUserProfile;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class RequestProgramDialog extends Dialog {
  private Context context;

  TextView requestDialogTitle;
  EditText requestProgramNameField;
  EditText requestProgramEmailField;
  EditText requestProgramTrainerEmailField;
  Button requestProgramSubmitButton;

  public RequestProgramDialog(Context context) {
    super(context);
    this.context = context;
    // Must come before setContentView, because Android throws if a window feature is requested
    // after content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getWindow() != null)
      getWindow().setBackgroundDrawableResource(
          R.drawable.dialog_rounded_corners);

    final View contentView = View.inflate(context, R.layout.dialog_request_workout, null);
    setContentView(contentView);
    ButterKnife.bind(this, contentView);

    // Back presses and outside taps are ignored, so the dialog closes only through its own buttons
    // or a successful send.
    this.setCancelable(false);
    this.setCanceledOnTouchOutside(false);

    requestDialogTitle.setText("Request Exercises");

    // Order matters: autofill writes the stored trainer email, setTrainerEmailField may then
    // overwrite it with a trainer's own email, and the final check sees the settled values. The
    // setText calls also fire the text watchers, so validation already runs during autofill.
    autofillUserInfo();
    setTrainerEmailField();
    checkSubmitButton();
  }

  private void setTrainerEmailField(){
    // Signed-out users get no change: the field keeps the autofilled value and the layout's
    // default hint.
    if (ExerGuideController.shared().isLogged()) {
      if (ExerGuideController.shared().isTrainer() || ExerGuideController.shared().isTrainerIndependent()) { // This is a trainer requesting from trainer, so just hide the trainer field
        // Filling the hidden field with the trainer's own email keeps it non-empty, so a trainer
        // never has to type it.
        requestProgramTrainerEmailField.setText(ExerGuideController.shared().getCurrentUser().getEmail());
        requestProgramTrainerEmailField.setVisibility(View.GONE);
      } else {
        if (ExerGuideController.shared().isTrainer() || ExerGuideController.shared().getClient().getProfile().getUserType() == TPUserProfile.UserType.lead) {
          // Lead clients may leave the trainer email blank, matching the lead exemption in
          // checkSubmitButton; the hint tells every other signed-in client that it is required.
          requestProgramTrainerEmailField.setHint(getContext().getString(R.string.requestProgramTrainerEmailOptionalHint));
        } else {
          requestProgramTrainerEmailField.setHint(getContext().getString(R.string.requestProgramTrainerEmailHint));
        }
      }
    }
  }

  public void onRequestProgramCancelButtonClick(View view) {
    // cancel() still closes the dialog because setCancelable(false) only blocks back-press and
    // outside-touch cancelling.
    this.cancel();
  }

  public void onRequestProgramSubmitButtonClick(View v) {
    ScreenController.showLoadingScreen(context);

    String requestName = requestProgramNameField.getText().toString().trim();
    String requestEmail = requestProgramEmailField.getText().toString().trim();
    String trainerEmail = requestProgramTrainerEmailField.getText().toString().trim();

    TrainerPlus.shared().sendWorkoutRequest(requestName, requestEmail, trainerEmail, new IDefaultTPExerciseController() {
      @Override
      public void onSuccess() {
        ScreenController.dismissLoadingScreen();
        Toast.makeText(getContext(), "Request sent successfully", Toast.LENGTH_SHORT).show();
        dismiss();
      }

      @Override
      public void onFail(String message) {
        ScreenController.dismissLoadingScreen();
        // The dialog is not dismissed on failure, so the entered values remain for another
        // attempt.
        Toast.makeText(getContext(), "Request not sent: " + message, Toast.LENGTH_SHORT).show();

      }
    });
  }

  public void onRequestProgramNameTextChanged(CharSequence text) {
    checkSubmitButton();
  }

  public void onRequestProgramEmailTextChanged(CharSequence text) {
    checkSubmitButton();
  }

  public void onRequestProgramTrainerEmailTextChanged(CharSequence text) {
    checkSubmitButton();
  }

  private void autofillUserInfo() {
    TPUserInfo userInfo = TrainerPlus.shared().getUserInfo();
    // Trimming the joined name drops the separating space when one part comes back empty, e.g. a
    // first name giving "Ana" and an empty last name yields "Ana" rather than "Ana ".
    requestProgramNameField.setText((TPUtility.capitalizeName(userInfo.getFirstName())
            + " " + TPUtility.capitalizeName(userInfo.getLastName())).trim());
    requestProgramEmailField.setText(userInfo.getEmail().trim());
    requestProgramTrainerEmailField.setText(userInfo.getTrainerEmail().trim());
  }

  private void checkSubmitButton() {
    boolean requestNameFieldOk = true;
    boolean requestEmailFieldOk = true;
    boolean requestTrainerEmailFieldOk = true;

    if (requestProgramNameField.getText().toString().trim().isEmpty()) {
      requestNameFieldOk = false;
    }

    // An empty email only disables submit; the error text appears only for a non-empty value that
    // fails isValidEmail, so a fresh blank form is not flagged.
    if (requestProgramEmailField.getText().toString().trim().isEmpty()) {
      requestEmailFieldOk = false;
    } else if (!TPUtility.isValidEmail(requestProgramEmailField.getText().toString().trim())) {
      requestEmailFieldOk = false;
      requestProgramEmailField.setError("Invalid email address");
    }

    // The trainer email is optional by default: a blank value passes, and only a non-blank invalid
    // value fails.
    if (!requestProgramTrainerEmailField.getText().toString().trim().isEmpty() && !TPUtility.isValidEmail(requestProgramTrainerEmailField.getText().toString().trim())) {
      requestTrainerEmailFieldOk = false;
      requestProgramTrainerEmailField.setError("Invalid email address");
    }

    boolean isTrainerEmailMissing = false;
    // User is logged in, the user is a client, and the person requesting this is not a full lead
    // AND they haven't entered the trainer's email, so ask them to include it
    if (ExerGuideController.shared().isLogged() &&
            !ExerGuideController.shared().isTrainer() &&
            ExerGuideController.shared().getClient().getProfile().getUserType() != TPUserProfile.UserType.lead &&
            requestProgramTrainerEmailField.getText().toString().trim().isEmpty()) {
      requestProgramTrainerEmailField.setError("Please put in your trainer's email to send them this request");
      isTrainerEmailMissing = true;
    }

    // Example: a valid name and email with a blank trainer email, for a signed-in client who is
    // not a lead, makes isTrainerEmailMissing true, so the button stays disabled.
    toggleSubmitButton(requestNameFieldOk &&
            requestEmailFieldOk &&
            requestTrainerEmailFieldOk &&
            !isTrainerEmailMissing);
  }

  private void toggleSubmitButton(boolean enable) {
    requestProgramSubmitButton.setEnabled(enable);
    requestProgramSubmitButton.setTextColor((enable ? TPViewUtility.TPColours.requestMainColour()
            : TPViewUtility.TPColours.defaultDarkBackgroundColour()).getColour());
  }
}
