/*
 * Shows the shared request layout cut down to a single email field. On submit, it opens a mail app
 * addressed to that email, with a body that lists the workouts and exercises held in the
 * controller's request lists. The submit button is enabled once in the constructor and never
 * re-validated. The dialog closes right after the chooser is launched.
 */
package us.jalrinor.exerguide.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPViewUtility;

public class RequestWorkoutDialog extends Dialog {
  private Context context;

  TextView requestDialogTitle;
  TextView requestDialogMessage;
  EditText requestProgramNameField;
  EditText requestProgramEmailField;
  EditText requestProgramTrainerEmailField;
  Button requestProgramSubmitButton;

  public RequestWorkoutDialog(Context context) {
    super(context);
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getWindow() != null)
      getWindow().setBackgroundDrawableResource(
          R.drawable.dialog_rounded_corners);

    final View contentView = View.inflate(context, R.layout.dialog_request_workout, null);
    setContentView(contentView);
    ButterKnife.bind(this, contentView);

    this.setCancelable(false);
    this.setCanceledOnTouchOutside(false);

    requestDialogTitle.setText("Request Workout Program");

    // The layout is the same one RequestProgramDialog uses; hiding the name and trainer fields
    // leaves only the email field, whose hint is changed so it takes the trainer's address.
    requestProgramNameField.setVisibility(View.GONE);
    requestProgramTrainerEmailField.setVisibility(View.GONE);

    requestProgramEmailField.setHint("Your Trainer Email");

    toggleSubmitButton(true);
  }

  public void onRequestProgramCancelButtonClick(View view) {
    dismiss();
  }

  public void onRequestProgramSubmitButtonClick(View v) {
    String trainerEmail = requestProgramEmailField.getText().toString().trim();
    // A blank field falls back to a fixed address so the mailto URI always has a recipient.
    if (trainerEmail.isEmpty()) {
      trainerEmail = "support@fitness-app.example";
    }

    ArrayList<TPWorkout> workoutList = ExerGuideController.shared().getRequestWorkoutList();
    ArrayList<TPExercise> exerciseList = ExerGuideController.shared().getRequestWorkoutExerciseList();

    String emailBody = "";

    // There are three bodies: workouts with an optional exercise section, exercises only, or a
    // generic request. Example: one workout "Legs" and no exercises gives the greeting, "- Legs",
    // then the closing line.
    if (workoutList.size() > 0) {
      emailBody = "Hi,\n\nI would like a workout program with the following workouts:\n\n";
      for (TPWorkout workout : workoutList) {
        emailBody += "- " + workout.getName() + "\n";
      }

      if (exerciseList.size() > 0) {
        emailBody += "\n\nAnd the following exercises:\n\n";
        for (TPExercise exercise : exerciseList) {
          emailBody += "- " + exercise.getName() + "\n";
        }
      }
    } else if (exerciseList.size() > 0) {
      emailBody = "Hi,\n\nI would like a workout program with the following exercises:\n\n";
      for (TPExercise exercise : exerciseList) {
        emailBody += "- " + exercise.getName() + "\n";
      }
    } else {
      emailBody = "Hi,\n\nI would like a workout program from you through Trainer Plus:\n";
    }

    emailBody += "\nPlease contact me to set up the program and your help with it.\n\n";

    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + trainerEmail));
    intent.putExtra(Intent.EXTRA_SUBJECT, "I would like a workout program");
    intent.putExtra(Intent.EXTRA_TEXT, emailBody);

    context.startActivity(Intent.createChooser(intent, "Choose Mail App"));

    // Dismissed without waiting for the mail app, so the dialog cannot tell whether the mail was
    // actually sent.
    dismiss();
  }

  private void toggleSubmitButton(boolean enable) {
    requestProgramSubmitButton.setEnabled(enable);
    requestProgramSubmitButton.setTextColor((enable ? TPViewUtility.TPColours.requestMainColour()
            : TPViewUtility.TPColours.defaultDarkBackgroundColour()).getColour());
  }
}
