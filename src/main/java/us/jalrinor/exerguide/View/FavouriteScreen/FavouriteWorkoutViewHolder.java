/*
 * Fills one favourite-workout row and handles taps on it. bindViews sets the name, the request
 * button state, the tag labels and the premium icon from one workout. It also installs a tap
 * handler that either blocks the workout with a dialog or stores it as the selected workout and
 * opens the detail screen. Holders are recycled across positions, so every view and listener is
 * set again on each bind rather than once in the constructor. Tag extraction and the analytics
 * payload are private helpers called only from bindViews.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.PremiumDialog;
import us.jalrinor.exerguide.View.ScreenController;
import us.jalrinor.exerguide.View.Utility.ExerGuideConstants;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.exerguide.View.Utility.ViewUtility;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class FavouriteWorkoutViewHolder extends RecyclerView.ViewHolder {

    //context
    private Context context;

    public TextView workoutNameLabel;

    public TextView fitnessLevelLabel;

    public TextView facilityLabel;

    public TextView workoutTimeLabel;

    public ImageView premiumImageView;

    public ViewGroup container;

    public Button favouriteRequestButton;

    public RelativeLayout favouriteBackgroundLayout;

    public ConstraintLayout favouriteForegroundLayout;

    public FavouriteWorkoutViewHolder(Context context, View itemView) {
        super(itemView);
        // Binding has to come before setColours below, which uses workoutNameLabel.
        ButterKnife.bind(this, itemView);
        this.context = context;

        setColours();
    }

    /**
     * @param workout the workout to show; a null workout is logged to Crashlytics instead.
     */
    public void bindViews(final TPWorkout workout) {
        if (workout != null) {
            workoutNameLabel.setText(workout.getName());

            //update the request button state for this workout
            ViewUtility.checkWorkoutButtonsState(context, null, favouriteRequestButton, workout);

            // A new listener is set on each bind so the lambda captures this row's current
            // workout, not the one it showed before recycling.
            favouriteRequestButton.setOnClickListener(v -> ViewUtility.toggleWorkoutRequestButtonState(context, favouriteRequestButton, null, workout));

            //Extract the tags that we need to display
            getTagsToDisplay(workout);

            //if workout isn't free access, display the premium icon
            if (!workout.isFreeAccess()) {
                premiumImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.ic_premium).into(premiumImageView);
            } else {
                // INVISIBLE, not GONE, keeps the icon's space in the layout, so free and premium
                // rows line up the same way. This branch also hides an icon left over from a
                // recycled premium row.
                premiumImageView.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(v -> {
                // The workout is stored in the shared controller before either branch runs.
                // ScreenController.next gets only a screen action, so the detail screen is handed
                // the workout through this stored selection.
                ExerGuideController.shared().setSelectedWorkout(workout);

                //If user is neither premium nor subscribed AND the workout is not free access - show popup dialog. else go to workout details
                if (!ExerGuideController.shared().isPremiumUser() && !ExerGuideController.shared().isSubscribedUser() && !workout.isFreeAccess()) {
                    TPUtility.mpTrack(v.getContext(), "Block Workout Detail", workoutDetailForMixPanel(workout));
                    // Only logged-in trainers who are not independent get the basic-trainer check.
                    // Everyone else who is blocked sees the premium dialog.
                    if (ExerGuideController.shared().isLogged() && ExerGuideController.shared().isTrainer() && !ExerGuideController.shared().isTrainerIndependent()) {
                        // The basic-trainer message is shown if the profile has data or its plan
                        // is "basic", ignoring case. Otherwise the premium dialog is shown.
                        if (ExerGuideController.shared().getTrainer().getProfile().getData() != null
                                || ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic")) {
                            new SimpleTextDialog(context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE).show();
                        } else {
                            new PremiumDialog(context);
                        }
                    } else {
                        new PremiumDialog(context);
                    }
                } else {
                    // Allowed users get a separate analytics event before navigation, so blocked
                    // and allowed taps can be counted apart.
                    TPUtility.mpTrack(v.getContext(), "Workout Detail", workoutDetailForMixPanel(workout));
                    ScreenController.next(ScreenController.ScreenAction.workoutDetailActivity);
                }
            });
        } else {
            TPUtility.logErrorInCrashlytics("Bad app", "Workout is null, unable to bind favourite workout row viewholder");
        }
    }

    /**
     * @param workout the workout whose fitness level, facility and workout time tags fill the labels
     */
    private void getTagsToDisplay(TPWorkout workout) {
        // Labels are cleared first, so a label with no matching tag shows nothing. If several tags
        // share a category, the last one wins.
        fitnessLevelLabel.setText("");
        facilityLabel.setText("");
        workoutTimeLabel.setText("");
        for (TPWorkoutTag tag : workout.getWorkoutTags()) {
            switch (tag.getCategory()) {
                case fitnessLevel:
                    // Tag names are trimmed, so surrounding whitespace in the stored tag does not
                    // reach the label. Tags in other categories do not match any case and are
                    // ignored.
                    fitnessLevelLabel.setText(tag.getName().trim());
                    break;
                case facility:
                    facilityLabel.setText(tag.getName().trim());
                    break;
                case workoutTime:
                    workoutTimeLabel.setText(tag.getName().trim());
                    break;
            }
        }
    }

    private JSONObject workoutDetailForMixPanel(TPWorkout workout) {
        JSONObject properties = new JSONObject();

        // Each put can throw. If the first one fails, the name is never added, and the object goes
        // out with whatever keys were set before the failure.
        try {
            properties.put("Workout ID", workout.getObjectId());
            properties.put("Workout Name", workout.getName());
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }

        // This always returns an object, even an empty one, so both tracking calls in bindViews
        // always get a payload.
        return properties;
    }

    private void setColours() {
        workoutNameLabel.setTextColor(TPViewUtility.TPColours.textColorOnLightBackground().getColour());
    }
}
