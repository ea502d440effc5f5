/*
 * Supplies the detailed-mode list: one cell per workout tag, showing a toggle button with the
 * tag's name and its description. Each bound holder reads and updates the selection through the
 * shared ExerGuideController, under the filter option given to the adapter. Tapping a description
 * opens a dialog with that tag's name and description.
 */
package us.jalrinor.exerguide.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.Utility.SimpleTextDialog;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;

class WorkoutFilterDetailAdapter extends RecyclerView.Adapter<WorkoutFilterDetailAdapter.WorkoutFilterDetailViewHolder> {
    private ArrayList<TPWorkoutTag> workoutTags;
    private TPEnums.WorkoutFilterOptions workoutFilterOptions;

    /**
     * The view fields are filled by the holder's generated binder when it is constructed.
     */
    public class WorkoutFilterDetailViewHolder extends RecyclerView.ViewHolder {
        Button filterDetailButton;
        TextView filterDetailDescription;
        /**
         * The context of the RecyclerView parent, kept so the description dialog can be built.
         */
        private Context context;


        public WorkoutFilterDetailViewHolder(Context context, View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.context = context;

        }

        /**
         * Called on every bind, including when a recycled holder is reused for another tag, so it
         * resets the text, colours, text size and both listeners each time.
         */
        public void bindViews(final TPWorkoutTag workoutTag, final TPEnums.WorkoutFilterOptions currentFilterOptions) {
            filterDetailButton.setText(workoutTag.getName());
            // The description must be non-null; an empty one shows a placeholder in the cell,
            // while the dialog below still receives the empty text.
            if (!workoutTag.getDescription().isEmpty()){
                filterDetailDescription.setText(workoutTag.getDescription());
            }else{
                filterDetailDescription.setText("No Description.");
            }

            setFilterButtonColours(ExerGuideController.shared().isWorkoutFilterSelected(workoutTag));

            // Uses the same length bands as the activity's row buttons: 13sp below 14 characters,
            // 11sp below 18, else 9sp.
            if (workoutTag.getName().length() < 14){
                filterDetailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            }else if (workoutTag.getName().length() < 18){
                filterDetailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            }else{
                filterDetailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
            }

            // The toggle decides from the controller's state rather than the button's look, then
            // updates the look and the controller together.
            filterDetailButton.setOnClickListener(v -> {
                if (!ExerGuideController.shared().isWorkoutFilterSelected(workoutTag))
                {
                    setFilterButtonColours(true);
                    ExerGuideController.shared().addWorkout(workoutTag,currentFilterOptions);
                }
                else
                {
                    setFilterButtonColours(false);
                    ExerGuideController.shared().removeWorkout(workoutTag,currentFilterOptions);
                }
            });
            // Display the dialog when clicked
            filterDetailDescription.setOnClickListener(v -> {
                SimpleTextDialog simpleTextDialog = new SimpleTextDialog(context, workoutTag.getName(), workoutTag.getDescription());
                simpleTextDialog.show();
            });
        }

        private void setFilterButtonColours(boolean selected){
            if (selected){
                filterDetailButton.setBackgroundResource(R.drawable.rounded_filter_tag_button_selected);
                filterDetailButton.setTypeface(Typeface.DEFAULT_BOLD);
            }else{
                filterDetailButton.setBackgroundResource(R.drawable.rounded_filter_tag_button);
                filterDetailButton.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Stores the given list reference rather than a copy.
     */
    public WorkoutFilterDetailAdapter(ArrayList<TPWorkoutTag> workoutTags, TPEnums.WorkoutFilterOptions filterOptions) {
        this.workoutTags = workoutTags;
        this.workoutFilterOptions = filterOptions;
    }

    @Override
    public WorkoutFilterDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        return new WorkoutFilterDetailViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_detail_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkoutFilterDetailViewHolder holder, int position) {
        holder.bindViews(this.workoutTags.get(position), this.workoutFilterOptions);
    }

    @Override
    public int getItemCount() {
        return this.workoutTags.size();
    }
}
