/*
 * Shows one exercise in the search list and reacts to taps on it. The constructor binds the row's
 * views through ButterKnife and then themes them; the adapter calls bindViews with an exercise and
 * its position to fill in the name, the favourite and request button states and the thumbnail. The
 * click handlers don't keep the bound exercise but look it up again from the NORMAL exercise list
 * by adapter position. Access checks go through the shared ExerGuideController: a user who is
 * neither premium nor subscribed sees a premium icon for non-free exercises and gets a premium or
 * basic-trainer dialog instead of the detail screen or image.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;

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

public class ExercisesViewHolder extends RecyclerView.ViewHolder {
    public Button exerciseFavouriteButton;

    public Button exerciseRequestButton;

    public TextView exerciseInfo;

    public ImageView exerciseImageView;

    public ImageView exerciseFavouriteImageIcon;

    public ImageView exerciseRequestImageIcon;

    public FrameLayout viewBackground;

    public LinearLayout viewBackgroundFavourite;

    public LinearLayout viewBackgroundRequest;

    public FrameLayout viewForeground;

    /**
     * Swipe container whose open state decides whether a tap closes the row or opens the exercise;
     * the favourite and request handlers close it after acting.
     */
    public SwipeRevealLayout container;

    /**
     * Spinner shown only while a thumbnail is expected but not yet on disk.
     */
    public ProgressBar progressBar;

    /**
     * Context used for dialogs, Glide loads and tracking calls.
     */
    private Context context;

    /**
     * ButterKnife.bind must run before setColours, because setColours reads the bound fields and
     * they are null until then.
     */
    public ExercisesViewHolder(Context context,View view) {
        super(view);

        this.context = context;

        ButterKnife.bind(this, view);
        setColours();
    }

    /**
     * Long press on the thumbnail: locked exercises get the same basic-trainer or premium response
     * as a tap, and others open the image dialog. The result is always true, so the press is
     * consumed and the tap listener does not also run.
     */
    public boolean onExerciseImageLongClick(View v) {
        TPExercise exercise = ViewUtility.getExerciseFromList(getAdapterPosition(), ViewUtility.ExerciseList.NORMAL);
        if (!ExerGuideController.shared().isPremiumUser() && !ExerGuideController.shared().isSubscribedUser() && !ExerGuideController.shared().isExerciseFree(exercise)) {
            // A logged-in trainer who is not independent, and whose profile either has data or is
            // on the plan named basic in any letter case, gets a text message instead of the
            // premium prompt, with no tracking event.
            if (ExerGuideController.shared().isLogged() && ExerGuideController.shared().isTrainer() && !ExerGuideController.shared().isTrainerIndependent() &&
                   (ExerGuideController.shared().getTrainer().getProfile().getData() != null || ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic"))) {
                new SimpleTextDialog(context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE).show();
            } else {
                TPUtility.mpTrack(context, "Block Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                new PremiumDialog(context);
            }
        } else {
            new ExerciseImageDialog(context, exercise).show();
        }

        return true;
    }

    /**
     * Tap on the row: an open swipe container is only closed, so the first tap after swiping never
     * navigates. Otherwise locked exercises follow the same gating as a long press, and unlocked
     * ones open the detail screen.
     */
    public void onExerciseCellClick(View v) {
        TPExercise exercise = ViewUtility.getExerciseFromList(getAdapterPosition(), ViewUtility.ExerciseList.NORMAL);
        if (exercise != null) {
            if (container.isOpened())
                container.close(true);
            else if (!ExerGuideController.shared().isPremiumUser() && !ExerGuideController.shared().isSubscribedUser() && !ExerGuideController.shared().isExerciseFree(exercise)) {
                TPUtility.mpTrack(context, "Block Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                if (ExerGuideController.shared().isLogged() && ExerGuideController.shared().isTrainer() && !ExerGuideController.shared().isTrainerIndependent() &&
                        (ExerGuideController.shared().getTrainer().getProfile().getData() != null || ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic"))) {
                    new SimpleTextDialog(context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE).show();
                } else {
                    TPUtility.mpTrack(context, "Block Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                    new PremiumDialog(context);
                }
            } else {
                // Full access: records the detail view, then starts the detail screen, passing
                // only the context.
                TPUtility.mpTrack(context, "Exercise Detail", ViewUtility.exerciseDetailForMixPanel(exercise));
                DetailExerciseViewController.shared().startDetailExercise(context);
            }
        }
    }

    /**
     * The helper gets the request button as well as the favourite button. The container closes
     * even when no exercise is found at this position.
     */
    public void onExerciseCellFavouriteClick(View v) {
        TPExercise exercise = ViewUtility.getExerciseFromList(getAdapterPosition(), ViewUtility.ExerciseList.NORMAL);
        if (exercise != null) {
            ViewUtility.toggleFavouriteButtonState(context, exerciseFavouriteButton, exerciseRequestButton, exercise);
        }
        container.close(true);
    }

    /**
     * Mirror of the favourite handler with the two buttons swapped in the helper call; the
     * container again closes whatever the lookup returns.
     */
    public void onExerciseCellRequestClick(View v) {
        TPExercise exercise = ViewUtility.getExerciseFromList(getAdapterPosition(), ViewUtility.ExerciseList.NORMAL);
        if (exercise != null) {
            ViewUtility.toggleRequestButtonState(context, exerciseRequestButton, exerciseFavouriteButton, exercise);
        }
        container.close(true);
    }

    /**
     * Fills the row for one exercise; a null exercise leaves the recycled row's old content in
     * place. The position goes to fetchJpegImageIfNecessary together with the exercise.
     */
    public void bindViews(TPExercise exercise,int position) {
        if (exercise != null) {
            exerciseInfo.setText(exercise.getName());
            ViewUtility.checkButtonsState(context, exerciseFavouriteButton, exerciseRequestButton, exercise);

            // Exercises whose image already failed are not fetched again, so rebinding a row
            // doesn't retry the download each time.
            if (!ExerGuideController.shared().getImageFailedExerciseList().contains(exercise)) {
                ExerGuideController.shared().fetchJpegImageIfNecessary(position,exercise);
            }
            // The thumbnail choice depends only on whether the JPEG file exists on disk at this
            // point.
            File file = TrainerPlus.shared().getFileJpegForExercise(exercise);

            // File on disk: the spinner hides, but a locked exercise still shows the premium icon
            // instead of its photo.
            if (file.exists()) {
                progressBar.setVisibility(View.GONE);

                if (!ExerGuideController.shared().isPremiumUser() && !ExerGuideController.shared().isSubscribedUser()) {
                    if (!ExerGuideController.shared().isExerciseFree(exercise))
                        Glide.with(context).load(R.drawable.ic_premium).into(exerciseImageView);
                    else
                        Glide.with(context).load(file).into(exerciseImageView);
                } else {
                    Glide.with(context).load(file).into(exerciseImageView);
                }
            }
            else {
                // No file yet, and the image starts as the premium icon. A free exercise for a
                // non-premium user, or any exercise for a premium or subscribed user, shows the
                // loading image with the spinner while its fetch hasn't failed, and the no-image
                // picture once it is in the failed list. A locked exercise keeps the premium icon
                // with no spinner.
                int resource = R.drawable.ic_premium;
                if (!ExerGuideController.shared().isPremiumUser() && !ExerGuideController.shared().isSubscribedUser()) {
                    if (ExerGuideController.shared().isExerciseFree(exercise)) {
                        if (!ExerGuideController.shared().getImageFailedExerciseList().contains(exercise)) {
                            progressBar.setVisibility(View.VISIBLE);
                            resource = R.drawable.trainerplus_loading_image;
                        } else {
                            progressBar.setVisibility(View.GONE);
                            resource = R.drawable.noeximage;
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (!ExerGuideController.shared().getImageFailedExerciseList().contains(exercise)) {
                        progressBar.setVisibility(View.VISIBLE);
                        resource = R.drawable.trainerplus_loading_image;
                    } else {
                        progressBar.setVisibility(View.GONE);
                        resource = R.drawable.noeximage;
                    }
                }
                Glide.with(context).load(resource).into(exerciseImageView);
            }
        }
    }

    /**
     * Applies theme colours from TPViewUtility; the two action icons are built with the default
     * background colour and sit on the favourite and request main colours.
     */
    private void setColours() {
        exerciseInfo.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());
        exerciseFavouriteImageIcon.setImageDrawable(ViewUtility.getDrawableIcon(context, R.drawable.ic_favorite_white, TPViewUtility.TPColours.defaultBackgroundColour()));
        exerciseRequestImageIcon.setImageDrawable(ViewUtility.getDrawableIcon(context, R.drawable.ic_check_circle_white, TPViewUtility.TPColours.defaultBackgroundColour()));
        viewBackgroundFavourite.setBackgroundColor(TPViewUtility.TPColours.favouriteMainColour().getColour());
        viewBackgroundRequest.setBackgroundColor(TPViewUtility.TPColours.requestMainColour().getColour());
        // SRC_IN replaces the spinner drawable's colour with the main dark colour while keeping
        // its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(TPViewUtility.TPColours.mainDarkColour().getColour(), PorterDuff.Mode.SRC_IN);
    }
}
