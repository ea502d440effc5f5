package us.jalrinor.exerguide.View.WorkoutScreen;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPAbstractExercise;
import us.jalrinor.library.model.TPTemplateExercise;
import us.jalrinor.library.model.TPWorkout;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * This class is a adapter for displaying list of exercises that are part of a selected workout.
 */
public class WorkoutDetailViewExerciseRowAdapter extends RecyclerView.Adapter<WorkoutDetailViewExerciseRowHolder>{

    /**
     * Kept for Glide and the notes dialogs, so the adapter holds the activity for as long as the
     * adapter lives.
     */
    private AppCompatActivity activity;

    /**
     * Constructor to WorkoutDetailViewExerciseRowAdapter
     * @param compatActivity activity
     */
    public WorkoutDetailViewExerciseRowAdapter(AppCompatActivity compatActivity){
        super();
        activity = compatActivity;
    }

    /**
     * Standard onCreateViewHolder method, it initializes each newly created holder.
     *
     * @param parent   LinearLayout
     * @param viewType viewType
     * @return new view holder
     */
    @Override
    public WorkoutDetailViewExerciseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.layout_workout_exercise_row, parent, false);
        return new WorkoutDetailViewExerciseRowHolder(view);
    }

    /**
     * Standard onBindViewHolder method: it populates textviews based on the values from the get method for each of them. It also
     * calls TrainerPlus.shared().fetchJpegImageFor(selectedExercise); to
     * fetch image and populate the images.
     *
     * @param holder   RecyclerView.ViewHolder
     * @param position index in the recyclerView
     */
    @Override
    public void onBindViewHolder(WorkoutDetailViewExerciseRowHolder holder, int position) {
        boolean isTopSuperSet;
        boolean isBottomSuperSet;
        // Rows are read from the controller's current selected workout, not from a copied list; if
        // that workout changes, notifyDataSetChanged is needed to keep positions valid.
        final TPWorkout selectedWorkout = ExerGuideController.shared().getSelectedWorkout();
        final TPTemplateExercise selectedExercise = selectedWorkout.getExercises().get(position);

        holder.exerciseTitle.setText(selectedExercise.getDisplayName());

        if (position == 0){
            isTopSuperSet = false;
            // Row 0 has no previous exercise, so only the bottom link can show.
            isBottomSuperSet = selectedExercise.isSuperSet();
        }
        else if(position < selectedWorkout.getExercises().size()){
            // An exercise flagged isSuperSet links to the next one, so the top icon of this row
            // follows the previous row's flag.
            isTopSuperSet = selectedWorkout.getExercises().get(position - 1).isSuperSet();
            isBottomSuperSet = selectedExercise.isSuperSet();
        } else {
            isTopSuperSet = selectedExercise.isSuperSet();
            isBottomSuperSet = false;
        }

        //top icon links to the previous exercise, bottom icon to the next one
        holder.supersetIconTop.setVisibility(isTopSuperSet ? View.VISIBLE : View.INVISIBLE);
        holder.supersetIconBottom.setVisibility(isBottomSuperSet ? View.VISIBLE : View.INVISIBLE);

        // Starts a fetch on every bind; its result arrives as a newFetchedImage or
        // exerciseFetchedFailed broadcast, which leads to this row being rebound.
        TrainerPlus.shared().fetchJpegImageFor(selectedExercise);

        // A failed download shows the fallback image and is not retried from the file.
        if (ExerGuideController.shared().getimageFailedTemplateExerciseList().contains(selectedExercise)){
            Glide.with(activity)
                    .load(R.drawable.noeximage)
                    .into(holder.exerciseImage);
        }else {
            final File file = TrainerPlus.shared().getFileJpegForExercise(selectedExercise);
            if (file.exists()) {
                Glide.with(activity)
                        .load(file)
                        .into(holder.exerciseImage);
            }
            else{
                //placeholder until the image has been fetched
                Glide.with(activity)
                        .load(R.drawable.trainer_logo)
                        .into(holder.exerciseImage);
            }
        }
        holder.setSetList(selectedExercise);
        holder.setsLinearLayout.setVisibility(View.VISIBLE);
        // Every view is set again on each bind, because holders are recycled and keep the state of
        // the last exercise shown.
        holder.leftArrowButton.setVisibility(View.INVISIBLE);

        // Time and cardio exercises show duration in the reps column.
        if ((selectedExercise.getExerciseType() == TPAbstractExercise.ETPExerciseType.time) || (selectedExercise.getExerciseType() == TPAbstractExercise.ETPExerciseType.cardio)){
            holder.repsLabel.setText("Time");
        } else {
            holder.repsLabel.setText("Reps");
        }

        if (!selectedExercise.getTrainerNotes().isEmpty()){
            holder.informationButton.setImageResource(R.drawable.notes);
            holder.informationButton.setEnabled(true);
            holder.informationButton.setVisibility(View.VISIBLE);
            holder.informationButton.setColorFilter(TPViewUtility.TPColours.darkGrey.getColour(), PorterDuff.Mode.SRC_ATOP);
            holder.informationButton.setOnClickListener(view -> {
                final SimpleTextDialog exerciseInformationDialog = new SimpleTextDialog(activity, "Trainer Note", selectedExercise.getTrainerNotes());
                exerciseInformationDialog.show();
            });

        } else {
            // Hidden and disabled; the old click listener stays on the button but cannot fire
            // while it is disabled.
            holder.informationButton.setVisibility(View.GONE);
            holder.informationButton.setColorFilter(TPViewUtility.TPColours.lightGrey.getColour(), PorterDuff.Mode.SRC_ATOP);
            holder.informationButton.setEnabled(false);
        }

    }

    /**
     * Gets the size of the exercises list in the selected workout
     *
     * @return exercises list size
     */
    @Override
    public int getItemCount() {
        return ExerGuideController.shared().getSelectedWorkout().getExercises().size();
    }

}
