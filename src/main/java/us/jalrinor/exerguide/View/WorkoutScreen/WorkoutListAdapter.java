/*
 * Shows the controller's shared workout list as swipeable rows in a RecyclerView and handles taps
 * on each row. onBindViewHolder takes the workout at a position from ExerGuideController.shared(),
 * ties the row's swipe container to that workout's ID and fills the row's labels, premium icon and
 * button states. A row tap stores the workout as the controller's selected workout. It then opens
 * the detail screen for users allowed to see it, or shows a dialog otherwise. Favourite and
 * request actions toggle their state and then close the swiped row.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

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

/**
 * Holds no copy of the data. Item count and the item at each position both come from the
 * controller's live list, so that list must not change without the adapter being told.
 */
public class WorkoutListAdapter extends RecyclerView.Adapter<WorkoutListAdapter.WorkoutListViewHolder> {
    /**
     * Remembers the open or closed state of each swipe row by key, so a recycled row does not show
     * the state of the workout it showed before.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    public WorkoutListAdapter() {
        // With setOpenOnlyOne(true), opening one row's swipe panel closes any other open row.
        this.viewBinderHelper.setOpenOnlyOne(true);
    }

    @Override
    public WorkoutListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot false lets the RecyclerView add the row itself.
        View workoutRowView = inflater.inflate(R.layout.layout_workout_row, parent, false);
        return new WorkoutListViewHolder(parent.getContext(), workoutRowView);
    }

    @Override
    public void onBindViewHolder(WorkoutListViewHolder holder, int position) {
        TPWorkout tpWorkout =
                ExerGuideController.shared().getWorkoutsList().get(position);
        // The key is the workout's object ID rather than the position, so the swipe state follows
        // the workout if the list is reordered.
        this.viewBinderHelper.bind(holder.container, String.valueOf(tpWorkout.getObjectId()));
        holder.bindViews(tpWorkout);
    }

    @Override
    public int getItemCount() {
        return ExerGuideController.shared().getWorkoutsList().size();
    }

    /**
     * A non-static inner class, so its handlers can call the adapter's private
     * workoutDetailForMixPanel.
     */
    public class WorkoutListViewHolder extends RecyclerView.ViewHolder {
        public TextView fitnessLevelLabel;
        public TextView facilityLabel;
        public TextView workoutTimeLabel;
        public TextView workoutNameLabel;
        public ImageView premiumImageView;
        public Button workoutFavouriteButton;
        public Button workoutRequestButton;
        public ImageView workoutFavouriteIcon;
        public ImageView workoutRequestIcon;
        public FrameLayout viewBackground;
        public LinearLayout viewBackgroundFavourite;
        public LinearLayout viewBackgroundRequest;
        public FrameLayout viewForeground;
        public SwipeRevealLayout container;
        /**
         * Set on each bindViews call; every click handler acts on this workout, so it always
         * refers to the last workout bound.
         */
        private TPWorkout workout;
        private Context context;

        public WorkoutListViewHolder(Context context, View view) {
            super(view);
            // Fills the public view fields and their click listeners through the holder's
            // ViewBinder; bindViews needs these fields to be set first.
            ButterKnife.bind(this, view);
            this.context = context;
        }

        public void bindViews(TPWorkout workout) {
            this.workout = workout;
            this.workoutNameLabel.setText(this.workout.getName());
            // Fills the three tag labels, resetting them first so a recycled row shows no tags
            // from a previous workout.
            getTagsToDisplay(this.workout);
            if (!this.workout.isFreeAccess()) {
                this.premiumImageView.setVisibility(View.VISIBLE);
                Glide.with(this.context).load(R.drawable.ic_premium).into(this.premiumImageView);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout of free and
                // premium rows stays the same.
                this.premiumImageView.setVisibility(View.INVISIBLE);
            }
            // Sets the favourite and request buttons to match this workout's current state each
            // time the row is bound.
            ViewUtility.checkWorkoutButtonsState(this.context, this.workoutFavouriteButton, this.workoutRequestButton, this.workout);
        }

        public void onWorkoutRowClick(View view) {
            // The workout is stored as selected before any branch runs, so the detail screen or
            // dialog that follows can read it from the controller.
            ExerGuideController.shared().setSelectedWorkout(this.workout);
            // Access is granted if any one holds: premium user, subscribed user, or a workout
            // marked free. Otherwise the tap is tracked as a blocked view.
            if (ExerGuideController.shared().isPremiumUser() || ExerGuideController.shared().isSubscribedUser() || this.workout.isFreeAccess()) {
                TPUtility.mpTrack(view.getContext(), "Workout Detail", workoutDetailForMixPanel(this.workout));
                ScreenController.next(ScreenController.ScreenAction.workoutDetailActivity);
            } else {
                TPUtility.mpTrack(view.getContext(), "Block Workout Detail", workoutDetailForMixPanel(this.workout));

                // A logged-in trainer who is not independent sees the basic-trainer message when
                // the profile has data or the current plan is "basic", compared without case. All
                // other blocked users get the premium dialog.
                if (ExerGuideController.shared().isLogged() && ExerGuideController.shared().isTrainer() && !ExerGuideController.shared().isTrainerIndependent() && (ExerGuideController.shared().getTrainer().getProfile().getData() != null || ExerGuideController.shared().getTrainer().getProfile().getCurrentPlan().equalsIgnoreCase("basic"))) {
                    SimpleTextDialog dialog = new SimpleTextDialog(this.context, ExerGuideConstants.kBASIC_TRAINER_TITLE, ExerGuideConstants.kBASIC_TRAINER_MESSAGE);
                    dialog.show();
                } else {
                    PremiumDialog dialog = new PremiumDialog(this.context);
                }
            }

        }

        public void onWorkoutFavouriteClick(View v) {
            ViewUtility.toggleWorkoutFavouriteButtonState(this.context, this.workoutFavouriteButton, this.workoutRequestButton, this.workout);
            // Passing true animates the swipe panel closed after the favourite state is toggled.
            this.container.close(true);
        }

        public void onWorkoutRequestClick(View v) {
            ViewUtility.toggleWorkoutRequestButtonState(this.context, this.workoutRequestButton, this.workoutFavouriteButton, this.workout);
            // Closes the row with animation after the request state changes, in the same way as
            // the favourite action.
            this.container.close(true);
        }

        /**
         * Each label starts at "--", so a category without a tag shows a placeholder. If a workout
         * has two tags of one category, the later tag in the list wins. Tags of other categories
         * are ignored.
         */
        private void getTagsToDisplay(TPWorkout tpWorkout) {
            this.fitnessLevelLabel.setText("--");
            this.facilityLabel.setText("--");
            this.workoutTimeLabel.setText("--");
            for (TPWorkoutTag workoutTag : tpWorkout.getWorkoutTags()) {
                switch (workoutTag.getCategory()) {
                    case fitnessLevel:
                        this.fitnessLevelLabel.setText(workoutTag.getName().trim());
                        break;
                    case facility:
                        this.facilityLabel.setText(workoutTag.getName().trim());
                        break;
                    case workoutTime:
                        this.workoutTimeLabel.setText(workoutTag.getName().trim());
                        break;
                }
            }
        }
    }

    /**
     * Builds the event properties as a JSON object with the workout's ID and name. JSONObject.put
     * can throw; the error is logged and the object is returned with the keys set so far, so
     * tracking still goes ahead.
     */
    private JSONObject workoutDetailForMixPanel(TPWorkout selectedWorkout) {
        JSONObject props = new JSONObject();
        try {
            props.put("Workout ID", selectedWorkout.getObjectId());
            props.put("Workout Name", selectedWorkout.getName());
        } catch (Exception e) {
            TPUtility.logErrorInCrashlytics(e);
        }
        return props;
    }
}
