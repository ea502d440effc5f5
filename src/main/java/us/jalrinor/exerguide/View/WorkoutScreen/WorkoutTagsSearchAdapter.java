/*
 * Supplies search suggestions for workout filter tags, each paired with the filter option
 * (section) it belongs to. The constructor flattens the controller's filter sections into one
 * master list. The filter narrows that list by a case-insensitive name match, orders it by option
 * and moves selected tags to the end. It then appends selected tags that did not match. getView
 * fills each suggestion row and shows the category label only on the first row of each section. A
 * set of per-section flags and a list of header positions is shared between publishResults, which
 * resets them, and getView, which fills them.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.WorkoutFilterSection;
import us.jalrinor.library.model.TPWorkoutTag;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

/**
 * Each item is a Pair whose first is the tag and whose second is the filter option of the section
 * the tag came from.
 */
public class WorkoutTagsSearchAdapter extends ArrayAdapter<Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>> {
    private Context context;
    /**
     * Each flag records whether a header position has already been taken for its section since the
     * last publishResults. Together they allow at most one header per section.
     */
    private boolean isFitnessLevelHeaderShown = false;
    private boolean isEquipmentHeaderShown = false;
    private boolean isWorkoutTimeHeaderShown = false;
    private boolean isWorkoutTypeHeaderShown = false;
    private boolean isMiscellaneousHeaderShown = false;
    private boolean isSelectedHeaderShown = false;
    /**
     * The master list, built once in the constructor and read by every filter run; it is never
     * changed after that.
     */
    private ArrayList<Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>> workoutTags = new ArrayList<>();
    /**
     * The list the adapter actually displays; getCount and getItem read it, not the master list.
     */
    private ArrayList<Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>> filteredWorkoutTags;
    /**
     * Positions whose category label is shown. getView adds to it when it first meets a section,
     * and publishResults replaces it with an empty list.
     */
    private ArrayList<Integer> headerPositions = new ArrayList<>();


    public WorkoutTagsSearchAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter's default one.
        super(context, 0);
        this.context = context;
        for (WorkoutFilterSection workoutFilterSection : ExerGuideController.shared().getWorkoutFilterSections()) {
            for (TPWorkoutTag workoutTag : workoutFilterSection.getWorkoutTag()) {
                this.workoutTags.add(new Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>(workoutTag, workoutFilterSection.getWorkoutFilterOption()));
            }
        }
        // A separate copy, so publishResults can clear the displayed list without emptying the
        // master list.
        this.filteredWorkoutTags = new ArrayList<>(this.workoutTags);
    }

    @Override
    public int getCount() {
        return this.filteredWorkoutTags.size();
    }

    @Override
    public Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions> getItem(int position) {
        return this.filteredWorkoutTags.get(position);
    }

    /**
     * Returns a new Filter on each call. Its results are written to this adapter's fields, so any
     * Filter instance affects the same list.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((TPWorkoutTag) ((Pair) resultValue).first).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults workoutTagFilterResults = new FilterResults();
                List<Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>> suggestions = new ArrayList<>();
                // For a null constraint the results stay empty with count 0, and publishResults
                // then restores the full list.
                if (constraint != null) {
                    for (Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions> workoutTagPair : workoutTags) {
                        if (workoutTagPair.first.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(workoutTagPair);
                        }
                    }
                    workoutTagFilterResults.values = suggestions;
                    workoutTagFilterResults.count = suggestions.size();
                }
                return workoutTagFilterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. Clearing the header flags and positions here means
                // getView rebuilds the section headers for the new order.
                filteredWorkoutTags.clear();
                isFitnessLevelHeaderShown = false;
                isEquipmentHeaderShown = false;
                isWorkoutTimeHeaderShown = false;
                isWorkoutTypeHeaderShown = false;
                isMiscellaneousHeaderShown = false;
                isSelectedHeaderShown = false;
                headerPositions = new ArrayList<>();

                if ((results != null) && (results.count > 0)) {
                    for (Object resultObj : (List<?>) results.values) {
                        Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions> workoutTagPair = (Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions>) resultObj;
                        filteredWorkoutTags.add(workoutTagPair);
                    }
                    // Enum compareTo goes by declaration order, so tags are grouped by filter
                    // option in the order the enum lists them.
                    Collections.sort(filteredWorkoutTags, (e1, e2) -> {
                        if (e1.second.compareTo(e2.second) == 0) {
                            int workoutTagNameComparisonResult = e1.first.getName().compareTo(e2.first.toString());
                            return workoutTagNameComparisonResult * (-1);
                        }
                        return e1.second.compareTo(e2.second);
                    });
                    // Collections.sort is stable, so this sort only moves selected tags after
                    // unselected ones (false before true) and keeps the option grouping inside
                    // each group.
                    Collections.sort(filteredWorkoutTags, (e1, e2) -> {
                        return Boolean.compare(ExerGuideController.shared().isWorkoutFilterSelected(e1.first), ExerGuideController.shared().isWorkoutFilterSelected(e2.first));
                    });
                    // Appends selected tags that the search did not match, so every selected
                    // filter stays in the list whatever is typed. contains relies on Pair equality
                    // to avoid adding a tag twice.
                    for (Pair<TPWorkoutTag, TPEnums.WorkoutFilterOptions> pair : workoutTags) {
                        if (ExerGuideController.shared().isWorkoutFilterSelected(pair.first) && !filteredWorkoutTags.contains(pair))
                            filteredWorkoutTags.add(pair);
                    }
                    notifyDataSetChanged();
                } else if (constraint == null) {
                    filteredWorkoutTags.addAll(workoutTags);
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_filter_search_item, parent, false);

        TPWorkoutTag workoutTag = getItem(position).first;
        TPEnums.WorkoutFilterOptions workoutFilterOption = getItem(position).second;

        TextView nameTextView = convertView.findViewById(R.id.exerciseMapName);
        TextView categoryTextView = convertView.findViewById(R.id.exerciseMapCategory);
        nameTextView.setText(workoutTag.getName());

        // A selected tag is labelled "Selected" in dark green whatever its section, so all
        // selected tags share one header.
        if (ExerGuideController.shared().isWorkoutFilterSelected(workoutTag)) {
            categoryTextView.setTextColor(TPViewUtility.TPColours.darkGreen.getColour());
            categoryTextView.setText("Selected");

            // The first position shown for a section becomes its header. The selection-order sort
            // keeps each section together, so the label marks where a section starts.
            if (!this.isSelectedHeaderShown) {
                this.isSelectedHeaderShown = true;
                this.headerPositions.add(position);
            }
        } else {
            categoryTextView.setTextColor(TPViewUtility.TPColours.lightGreen.getColour());

            // An option not listed here gets no label text and never becomes a header.
            switch (workoutFilterOption) {
                case fitnessLevel: {
                    categoryTextView.setText(TPEnums.WorkoutFilterOptions.fitnessLevel.toString());
                    if (!this.isFitnessLevelHeaderShown) {
                        this.isFitnessLevelHeaderShown = true;
                        this.headerPositions.add(position);
                    }
                }
                break;
                case equipment: {
                    categoryTextView.setText(TPEnums.WorkoutFilterOptions.equipment.toString());
                    if (!this.isEquipmentHeaderShown) {
                        this.isEquipmentHeaderShown = true;
                        this.headerPositions.add(position);
                    }
                }
                break;
                case workoutType: {
                    categoryTextView.setText(TPEnums.WorkoutFilterOptions.workoutType.toString());
                    if (!this.isWorkoutTypeHeaderShown) {
                        this.isWorkoutTypeHeaderShown = true;
                        this.headerPositions.add(position);
                    }
                }
                break;
                case workoutTime: {
                    categoryTextView.setText(TPEnums.WorkoutFilterOptions.workoutTime.toString());
                    if (!this.isWorkoutTimeHeaderShown) {
                        this.isWorkoutTimeHeaderShown = true;
                        this.headerPositions.add(position);
                    }
                }
                break;
                case miscellaneous: {
                    categoryTextView.setText(TPEnums.WorkoutFilterOptions.miscellaneous.toString());
                    if (!this.isMiscellaneousHeaderShown) {
                        this.isMiscellaneousHeaderShown = true;
                        this.headerPositions.add(position);
                    }
                }
                break;
            }
        }

        ImageView selectedImageView = convertView.findViewById(R.id.exerciseMapSelected);
        // The check mark is shown for selected tags and hidden with INVISIBLE, so row layout does
        // not shift.
        selectedImageView.setVisibility(ExerGuideController.shared().isWorkoutFilterSelected(workoutTag) ? View.VISIBLE : View.INVISIBLE);

        // The category label is shown only on header rows. For example, if positions 0–2 are
        // fitness level tags and position 3 is equipment, labels appear at 0 and 3 and are GONE on
        // 1 and 2.
        if (this.headerPositions.contains(position))
            categoryTextView.setVisibility(View.VISIBLE);
        else {
            categoryTextView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
