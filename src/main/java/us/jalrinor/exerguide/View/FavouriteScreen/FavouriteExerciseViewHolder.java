/*
 * Renders one favourite exercise in a list row: its name, the request-button state, and an image
 * that is the cached JPEG, a loading or fallback placeholder, or a premium lock. The choice
 * depends on whether the file exists, whether the exercise is on the controller's failed-image
 * list, and whether the user is premium or subscribed or the exercise is free. The constructor
 * binds views through ButterKnife and applies colours, and bindViews must then be called for each
 * exercise the row shows. bindViews also installs the row's click handlers, which either open the
 * exercise or show a premium or basic-trainer dialog.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.io.File;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseViewController;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseImageDialog;
import us.jalrinor.exerguide.View.PremiumDialog;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class FavouriteExerciseViewHolder extends RecyclerView.ViewHolder {
    public TextView exerciseName;

    public ImageView exerciseImageView;

    public ViewGroup container;

    public Button requestButton;

    public RelativeLayout viewBackground;

    public ConstraintLayout viewForeground;

    public ProgressBar progressBar;

    /**
     * Used for Glide loads, dialogs and tracking; it is supplied by the creator, not taken from
     * the row view.
     */
    private Context context;

    public FavouriteExerciseViewHolder(Context context, View rootView) {
        super(rootView);
        // Binding must come before setColours, which dereferences exerciseName and progressBar.
        ButterKnife.bind(this, rootView);
        this.context = context;
        setColours();
    }

    public void bindViews(TPExercise exercise) {
        // Default image; it survives to the final load only when the file is missing and the
        // exercise is locked for a non-paying user.
        int imageResourceId = R.drawable.ic_premium;

        if (exercise != null) {
            exerciseName.setText(exercise.getName());
            ViewUtility.checkButtonsState(context, null, requestButton, exercise);

            // A fetch is requested on every bind, even when the file already exists, unless the
            // exercise is on the failed list.
            if (!ExerGuideController.shared().getImageFailedExerciseList().contains(exercise)) {
                TrainerPlus.shared().fetchJpegImageFor(exercise);
            }

            // Whether this file exists decides between showing the real image and showing a
            // placeholder.
            File exerciseImageFile = TrainerPlus.shared().getFileJpegForExercise(exercise);

            if (exerciseImageFile.exists()) {
                progressBar.setVisibility(View.GONE);

                // Paying users and free exercises get the real image; anyone else sees the lock
                // icon even though the file is present.
                if (ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser()) {
                    Glide.with(context)
                            .load(exerciseImageFile)
                            .into(exerciseImageView);
                } else {
                    if (ExerGuideController.shared().isExerciseFree(exercise)) {
                        Glide.with(context)
                                .load(exerciseImageFile)
                                .into(exerciseImageView);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.ic_premium)
                                .into(exerciseImageView);
                    }
                }
            } else {
                // Example: for a subscribed user whose fetch has not failed, the spinner shows
                // over the loading drawable; once the exercise is on the failed list, the spinner
                // hides and noeximage is used instead.
                if (ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser()) {
                    //User is premium and file is not yet ready, display download placeholder
                    if (!ExerGuideController.shared().getImageFailedExerciseList().contains(exercise)) {
                        progressBar.setVisibility(View.VISIBLE);
                        imageResourceId = R.drawable.trainerplus_loading_image;
                    } else { //Failed to fetch the asset, fallback to default
                        progressBar.setVisibility(View.GONE);
                        imageResourceId = R.drawable.noeximage;
                    }
                } else { //Non-paying users
                    //If it is a free exercise then display the download placeholder, else just display the padlock
                    if (ExerGuideController.shared().isExerciseFree(exercise)) {
                        if (!ExerGuideController.shared().getImageFailedExerciseList().contains(exercise)) {
                            progressBar.setVisibility(View.VISIBLE);
                            imageResourceId = R.drawable.trainerplus_loading_image;
                        } else {
                            progressBar.setVisibility(View.GONE);
                            imageResourceId = R.drawable.noeximage;
                        }
                    } else {
                        // Locked exercise: no spinner, and imageResourceId keeps its ic_premium
                        // default.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // A single load covers all three missing-file outcomes.
                Glide.with(context)
                        .load(imageResourceId)
                        .into(exerciseImageView);
            }

            // Listeners are replaced on every bind, so a recycled holder acts on the exercise it
            // was bound to most recently.
            requestButton.setOnClickListener(view -> {
                ViewUtility.toggleRequestButtonState(context, requestButton, null, exercise);
            });

            // Long press previews the image when the user has access; returning true marks the
            // long press as consumed.
            exerciseImageView.setOnLongClickListener(view -> {
                if (ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser() || ExerGuideController.shared().isExerciseFree(exercise)) {
                    new ExerciseImageDialog(context, exercise).show();
                } else {
                    // Short-circuit order matters: getTrainer is reached only for a logged-in,
                    // non-independent trainer. The premium dialog is used when there is no
                    // logged-in trainer, the trainer is independent, or the profile has no data
                    // and its plan is not basic. Otherwise the basic-trainer message is shown.
                    if (!ExerGuideController.shared().isLogged() || !ExerGuideController.shared().isTrainer() || ExerGuideController.shared().isTrainerIndependent() || (ExerGuideController.shared().getTrainer().getProfile().getData() == null && !ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic"))) {
                        TPUtility.mpTrack(context, "Block Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                        new PremiumDialog(context);
                    } else {
                        SimpleTextDialog dialog = new SimpleTextDialog(context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE);
                        dialog.show();
                    }
                }
                return true;
            });

            itemView.setOnClickListener(view -> {
                if (ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser() || ExerGuideController.shared().isExerciseFree(exercise)) {
                    TPUtility.mpTrack(context, "Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                    // The selection is stored on the shared controller before the detail screen is
                    // started.
                    ExerGuideController.shared().setSelectedExercise(exercise);
                    DetailExerciseViewController.shared().startDetailExercise(context);
                } else {
                    // Same access gate and dialogs as the long press on the image.
                    if (!ExerGuideController.shared().isLogged() || !ExerGuideController.shared().isTrainer() || ExerGuideController.shared().isTrainerIndependent() || (ExerGuideController.shared().getTrainer().getProfile().getData() == null && !ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic"))) {
                        TPUtility.mpTrack(context, "Block Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                        new PremiumDialog(context);
                    } else {
                        SimpleTextDialog dialog = new SimpleTextDialog(context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE);
                        dialog.show();
                    }
                }
            });
        } else {
            // A null exercise only logs; the row keeps whatever text, image and listeners it had
            // before.
            TPUtility.logErrorInCrashlytics("Bad app", "Exercise is null, unable to bind views");
        }
    }

    private void setColours() {
        exerciseName.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());
        // SRC_IN keeps the spinner's shape and replaces its colour with the main dark colour.
        progressBar.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);
    }
}
