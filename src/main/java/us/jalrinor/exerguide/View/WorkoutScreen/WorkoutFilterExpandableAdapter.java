/*
 * Feeds an animated expandable list of workout filter sections taken from the shared controller,
 * where each header shows the section name plus how many of its tags are selected, and each
 * section's single child lists the selected tags as pills. Tapping a pill removes that filter in
 * the controller, refreshes the workout list and this adapter, and rewrites the workout count
 * text. Selected counts are recomputed into filterOptionsCount every time a header is drawn. The
 * last section in the controller's list is never shown or counted.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;
import us.jalrinor.exerguide.View.FilterPill;
import us.jalrinor.exerguide.View.WorkoutFilterSection;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

public class WorkoutFilterExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private ArrayList<WorkoutFilterSection> workoutFilterOptionMaps = null;
    /**
     * One count per visible section, indexed by group position; null until resetCount or
     * countFilterOptions runs. It has five entries, so at most five sections may be visible.
     */
    private int[] filterOptionsCount;
    private Context context;
    private TextView workoutCountTextView;
    private WorkoutListAdapter workoutListAdapter;


    /**
     * adapter and workoutCountTextView are the workout list and label that get updated when a pill
     * removes a filter.
     */
    public WorkoutFilterExpandableAdapter(Context context, WorkoutListAdapter adapter, TextView workoutCountTextView) {
        workoutFilterOptionMaps = ExerGuideController.shared().getWorkoutFilterSections();

        this.context = context;
        this.workoutListAdapter = adapter;
        this.workoutCountTextView = workoutCountTextView;
    }

    public void resetCount(){
        filterOptionsCount = new int[]{0,0,0,0,0};
    }

    @Override
    public int getGroupCount() {

        //hide the last section
        return workoutFilterOptionMaps.size() -1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return workoutFilterOptionMaps.get(groupPosition).getWorkoutFilterOption().toString();
    }

    /**
     * Ids equal positions, which hasStableIds declares stable; this holds while the section list
     * keeps its order.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Every section has exactly one child row, which holds all of its selected tags.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {

        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return workoutFilterOptionMaps.get(groupPosition).getItems().get(
                groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }



    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filter_header, parent, false);
            convertView.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        }

        TextView headerText = (TextView) convertView.findViewById(R.id.filterHeader);
        headerText.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());

        String headerTitle = getGroup(groupPosition).toString();
        headerText.setText(headerTitle);

        // Counts are refreshed for every section on each header draw, so the bracket reflects
        // current selections. Example: two selected tags in a section make its header read the
        // title followed by " [2]"; zero shows the bare title.
        countFilterOptions();


        headerText.setText(headerTitle);
        if (filterOptionsCount[groupPosition] > 0) {
            headerText.setText(headerText.getText().toString() + " [" + filterOptionsCount[groupPosition] + "]");
        }

        ImageView indicator= (ImageView) convertView.findViewById(R.id.groupIndicator);
        indicator.setColorFilter(TPViewUtility.TPColours.darkGrey.getColour());

        return convertView;
    }

    /**
     * Walks the same sections as getGroupCount, skipping the last, and adds one to a section's
     * slot for each of its tags the controller reports as selected.
     */
    public void countFilterOptions() {
        resetCount();

        for (int i=0 ; i< workoutFilterOptionMaps.size()-1; i++) {
            for (TPWorkoutTag tag : workoutFilterOptionMaps.get(i).getWorkoutTag()) {
                if (ExerGuideController.shared().isWorkoutFilterSelected(tag)) {
                    filterOptionsCount[i] += 1;
                }
            }
        }
    }

    public int[] getFilterOptionsCount(){
        return filterOptionsCount;
    }


    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        TPEnums.WorkoutFilterOptions workoutFilterOption;

        workoutFilterOption = workoutFilterOptionMaps.get(groupPosition).getWorkoutFilterOption();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filter_exercisemap_buttons, parent, false);
        }

        LinearLayout tagLayout = (LinearLayout) convertView.findViewById(R.id.tags);
        tagLayout.removeAllViewsInLayout();

        for (TPWorkoutTag tag: workoutFilterOptionMaps.get(groupPosition).getWorkoutTag()){
            if (ExerGuideController.shared().isWorkoutFilterSelected(tag)) {
                FilterPill pill = new FilterPill(context);
                setButtonOnFilter(pill, tag, workoutFilterOption);
                tagLayout.addView(pill);
            }
        }

        if (tagLayout.getChildCount() > 0){
            tagLayout.setVisibility(View.VISIBLE);
        }else {
            tagLayout.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * The tap re-checks the selection, so a pill whose filter was already removed does nothing.
     * After removal the workout list is notified before its item count is read, and this adapter
     * is notified so headers and pills redraw without the tag; the count text is the formatted
     * count string followed by the controller's selected-filter text, parsed as HTML.
     */
    private void setButtonOnFilter(FilterPill pill, TPWorkoutTag tag, TPEnums.WorkoutFilterOptions workoutFilterOption) {
        pill.filterPillName.setText(tag.getName());
        pill.filterPillLayout.setOnClickListener(v -> {
            if (ExerGuideController.shared().isWorkoutFilterSelected(tag)) {
                ExerGuideController.shared().removeWorkout(tag, workoutFilterOption);
                workoutListAdapter.notifyDataSetChanged();

                notifyDataSetChanged();
                String selectedFiltersText = ExerGuideController.shared().generateSelectedWorkoutFilters();
                workoutCountTextView.setText(Html.fromHtml(context.getString(R.string.workoutCountNumberDisplay, workoutListAdapter.getItemCount()) + selectedFiltersText));
            }
        });
    }




}
