/*
 * Shows one exercise of the selected workout as a list row, with up to three of its planned sets
 * visible at a time and arrows that page through the rest. The constructor binds the views and
 * adds a long press on the image; setSetList must then be called with the row's exercise to reset
 * paging and fill the set slots. setIndex is the shared position of the first visible set: the
 * arrow handlers move it by one and showLayout redraws the slots from it. Taps and long presses
 * look the exercise up again through the shared controller using the row's adapter position.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseViewController;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseImageDialog;
import us.jalrinor.exerguide.View.PremiumDialog;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPTemplateSet;
import us.jalrinor.library.utility.TPUtility;

public class WorkoutDetailViewExerciseRowHolder extends RecyclerView.ViewHolder {

    // Bound by WorkoutDetailViewExerciseRowHolder$$ViewBinder
    ImageView rightArrowButton;
    ImageView leftArrowButton;
    ImageView supersetIconBottom;
    ImageView supersetIconTop;
    ImageView exerciseImage;
    TextView exerciseTitle;
    ConstraintLayout exerciseRowLayout;
    ImageView informationButton;
    ImageView secondInformationButton;
    LinearLayout setsLinearLayout;
    LinearLayout setLayout1;
    LinearLayout setLayout2;
    LinearLayout setLayout3;
    TextView repsLabel;

    private Context context;
    /**
     * Index into setList of the set shown in the first slot; -1 until setSetList runs, after which
     * it stays between 0 and size minus 3 whenever more than three sets exist.
     */
    private int setIndex = -1;
    private boolean isCardio = false;
    private ArrayList<TPTemplateSet> setList = new ArrayList<>();

    /**
     * Opens the enlarged image for premium or subscribed users or a free exercise; a logged-in
     * trainer who is not independent and has profile data or a basic plan gets the basic-trainer
     * message instead; anyone else is tracked as blocked and a premium dialog is created.
     * Returning true consumes the long press so no click follows it.
     */
    private View.OnLongClickListener onLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Relies on the row's adapter position matching the index of its exercise in
                    // the selected workout's exercise list.
                    TPTemplateExercise templateExercise = ExerGuideController.shared().getSelectedWorkout().getExercises().get(getAdapterPosition());
                    TPExercise exercise = ExerGuideController.shared().getExercise(templateExercise.getExerciseId());
                    if (ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser() || ExerGuideController.shared().isExerciseFree(exercise)) {
                        new ExerciseImageDialog(context, exercise).show();
                    }
                    else if (ExerGuideController.shared().isLogged() && ExerGuideController.shared().isTrainer() && !ExerGuideController.shared().isTrainerIndependent() &&
                            (ExerGuideController.shared().getTrainer().getProfile().getData() != null || ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic"))) {
                        new SimpleTextDialog(context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE).show();
                    }else {
                        TPUtility.mpTrack(context, "Block Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                        new PremiumDialog(context);
                    }
                    return true;
                }
            };


    public WorkoutDetailViewExerciseRowHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Binding must come before the next line, which reads the exerciseImage field that binding
        // fills.
        ButterKnife.bind(this, itemView);

        exerciseImage.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Inflates a fresh set cell on each call and replaces whatever the slot held, so a slot always
     * holds exactly one cell. index is the 1-based set number shown to the user; a set with an
     * assigned time above zero shows that time formatted from seconds, otherwise its rep count.
     */
    private void updateSetLayout(LinearLayout layoutToUpdate, TPTemplateSet templateSet, int index) {
        View layout = View.inflate(context, R.layout.layout_set_columns, null);
        TextView setNumberTextView = (TextView) layout.findViewById(R.id.sets);
        TextView repsTextView = (TextView) layout.findViewById(R.id.reps);

        setNumberTextView.setText(String.valueOf(index));
        if (templateSet.getAssignedTime() > 0) {
            repsTextView.setText(ViewUtility.convertSecondstoDisplayTimeFormat((long) templateSet.getAssignedTime()));
        } else
            repsTextView.setText(String.valueOf(templateSet.getAssignedReps()));

        layoutToUpdate.removeAllViews();
        layoutToUpdate.addView(layout);
    }

    /**
     * Slot k, from 1 to 3, shows setList element setIndex + k - 1 labelled setIndex + k, so each
     * shown slot needs that element to exist. Hidden slots use INVISIBLE so they keep their space
     * in the row.
     */
    private void showLayout(boolean showFirst, boolean showSecond, boolean showThird) {
        if (showFirst) {
            setLayout1.setVisibility(View.VISIBLE);
            updateSetLayout(setLayout1, setList.get(setIndex), setIndex + 1);
        } else
            setLayout1.setVisibility(View.INVISIBLE);

        if (showSecond) {
            setLayout2.setVisibility(View.VISIBLE);
            updateSetLayout(setLayout2, setList.get(setIndex + 1), setIndex + 2);
        } else
            setLayout2.setVisibility(View.INVISIBLE);

        if (showThird) {
            setLayout3.setVisibility(View.VISIBLE);
            updateSetLayout(setLayout3, setList.get(setIndex + 2), setIndex + 3);

        } else
            setLayout3.setVisibility(View.INVISIBLE);
    }

    private void showArrow(boolean left, boolean right) {
        leftArrowButton.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
        rightArrowButton.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Resets paging to the first set. With five sets the slots show sets 1 to 3 and only the right
     * arrow is visible; with exactly three neither arrow shows. An empty list hides both arrows
     * and all slots and logs an error naming the exercise.
     */
    public void setSetList(TPTemplateExercise exercise) {
        setList = exercise.getSetList();
        setIndex = 0;
        isCardio = exercise.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio ||
                exercise.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardioRep;

        if (setList.size() == 0) {
            showArrow(false, false);
            showLayout(false, false, false);
            TPUtility.logErrorInCrashlytics("Error", "exercise " + exercise.getName() + " has no setList");
        } else if (setList.size() == 1) {
            showArrow(false, false);
            showLayout(true, false, false);

        } else if (setList.size() == 2) {
            showArrow(false, false);
            showLayout(true, true, false);
        } else {
            showArrow(false, setList.size() == 3 ? false : true);
            showLayout(true, true, true);
        }


    }

    public void onExerciseImageClick(View view) {
        displayExerciseDetail();
    }

    public void onExerciseRowLayout(View view) {
        displayExerciseDetail();
    }

    /**
     * Does nothing when the controller has no exercise for the id; otherwise records the view,
     * stores the exercise as selected and opens the detail screen.
     */
    private void displayExerciseDetail() {
        TPTemplateExercise templateExercise =
                ExerGuideController.shared().getSelectedWorkout().getExercises().get(getAdapterPosition());
        TPExercise exercise = ExerGuideController.shared().getExercise(templateExercise.getExerciseId());

        if (exercise != null) {
            TPUtility.mpTrack(context, "Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
            ExerGuideController.shared().setSelectedExercise(exercise);
            DetailExerciseViewController.shared().startDetailExercise(context);
        }
    }

    /**
     * Reachable only while setIndex is above 0, since the left arrow is hidden at 0; the right
     * arrow is shown again because stepping back always leaves a later set off screen.
     */
    public void onLeftArrowButtonClick(View view) {
        setIndex--;
        showArrow(setIndex != 0, true);
        showLayout(true, true, true);
    }

    /**
     * Example with five sets: going from 0 to 1 shows sets 2 to 4 and keeps the right arrow; going
     * from 1 to 2 shows sets 3 to 5 and, as 2 + 3 equals 5, hides it.
     */
    public void onRightArrowButtonClick(View view) {
        setIndex++;
        showArrow(true, (setIndex + 3) == setList.size() ? false : true);
        showLayout(true, true, true);
    }
}
