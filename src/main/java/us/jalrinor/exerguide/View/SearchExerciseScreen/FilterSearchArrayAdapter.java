/*
 * Supplies filter-keyword suggestions for a search field, where each item pairs a TPExerciseMap
 * with the category it belongs to. The Filter matches keyword names against the typed text, and
 * publishResults rebuilds the visible list grouped by category, with unselected keywords before
 * selected ones and selected keywords always kept. getView then labels rows and shows a category
 * label only on the first row drawn for each group. It records this in header flags and
 * headerPositions, which publishResults resets on every pass. getCount and getItem read the
 * filtered copy rather than the list handed to the superclass.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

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
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPViewUtility;

public class FilterSearchArrayAdapter extends ArrayAdapter<Pair<TPExerciseMap, TPEnums.FilterOptions>> {
    /**
     * Full keyword list copied at construction; the filter searches it and publishResults refills
     * from it, and none of the code here changes it.
     */
    private ArrayList<Pair<TPExerciseMap, TPEnums.FilterOptions>> exerciseMaps;
    /**
     * Keywords currently displayed, in display order; cleared and rebuilt on each publishResults.
     */
    private ArrayList<Pair<TPExerciseMap, TPEnums.FilterOptions>> filteredExerciseMaps;
    private Context context;
    /**
     * One flag per category plus one for Selected, set in getView the first time a row of that
     * group is drawn, so only that row shows the label.
     */
    private boolean isTypeHeaderShown = false;
    private boolean isMuscleHeaderShown = false;
    private boolean isEnvironmentHeaderShown = false;
    private boolean isEquipmentHeaderShown = false;
    private boolean isMovementHeaderShown = false;
    private boolean isMiscHeaderShown = false;
    private boolean isSelectedHeaderShown = false;
    /**
     * Positions whose category label is visible; only getView adds to it, and each publishResults
     * replaces it.
     */
    private ArrayList<Integer> headerPositions = new ArrayList<>();

    /**
     * Both lists are separate copies of items, so filtering never reorders or shrinks the caller's
     * list.
     */
    public FilterSearchArrayAdapter(Context context, ArrayList<Pair<TPExerciseMap, TPEnums.FilterOptions>> items) {
        super(context, 0, items);
        this.context = context;
        exerciseMaps = new ArrayList<>(items);
        filteredExerciseMaps = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return filteredExerciseMaps.size();
    }

    @Override
    public Pair<TPExerciseMap, TPEnums.FilterOptions> getItem(int i) {
        return filteredExerciseMaps.get(i);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a suggestion is picked, the keyword's name is the text put into the field.
                return ((TPExerciseMap) ((Pair) resultValue).first).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<Pair<TPExerciseMap, TPEnums.FilterOptions>> suggestions = new ArrayList<>();
                if (charSequence != null) {
                    for (Pair<TPExerciseMap, TPEnums.FilterOptions> exerciseMap : exerciseMaps) {
                        if (exerciseMap.first.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            suggestions.add(exerciseMap);
                        }
                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Resets the header state so getView assigns headers afresh for the new order.
                filteredExerciseMaps.clear();
                isTypeHeaderShown = false;
                isMuscleHeaderShown = false;
                isEnvironmentHeaderShown = false;
                isEquipmentHeaderShown = false;
                isMovementHeaderShown = false;
                isMiscHeaderShown = false;
                isSelectedHeaderShown = false;
                headerPositions = new ArrayList<>();

                if (filterResults != null && filterResults.count > 0) {
                    for (Pair<TPExerciseMap, TPEnums.FilterOptions> exerciseMap : (List<Pair<TPExerciseMap, TPEnums.FilterOptions>>) filterResults.values) {
                        filteredExerciseMaps.add(exerciseMap);
                    }

                    // Orders by category in the enum's declaration order, and within a category by
                    // name in reverse String order, so Squat comes before Deadlift, which comes
                    // before Bench. The name comparison is case-sensitive.
                    Collections.sort(filteredExerciseMaps, (Pair<TPExerciseMap, TPEnums.FilterOptions> keyword1, Pair<TPExerciseMap, TPEnums.FilterOptions> keyword2) -> {
                        if (keyword1.second.compareTo(keyword2.second) == 0) {
                            return keyword1.first.getName().compareTo(keyword2.first.getName()) * -1;
                        } else {
                            return (keyword1.second.compareTo(keyword2.second));
                        }
                    });

                    // This comparator places selected keywords after unselected ones; the sort is
                    // stable, so the category order inside each group is kept.
                    Collections.sort(filteredExerciseMaps, (Pair<TPExerciseMap, TPEnums.FilterOptions> keyword1, Pair<TPExerciseMap, TPEnums.FilterOptions> keyword2) -> {
                        return Boolean.compare(ExerGuideController.shared().isFilterSelected(keyword1.first, TPEnums.FilterType.NORMAL), ExerGuideController.shared().isFilterSelected(keyword2.first, TPEnums.FilterType.NORMAL));
                    });

                    // Selected filters always stay in the list, even if they don't match the query
                    for (Pair<TPExerciseMap, TPEnums.FilterOptions> exerciseMap : exerciseMaps) {
                        // Selected keywords missing from the matches are appended after the sorted
                        // rows, in their exerciseMaps order; contains uses Pair equality on both
                        // the keyword and its category.
                        if (ExerGuideController.shared().isFilterSelected(exerciseMap.first, TPEnums.FilterType.NORMAL)) {
                            if (!filteredExerciseMaps.contains(exerciseMap)) {
                                filteredExerciseMaps.add(exerciseMap);
                            }
                        }
                    }
                    // Listeners are notified here only when at least one keyword matched.
                    notifyDataSetChanged();
                } else if (charSequence == null) {
                    filteredExerciseMaps.addAll(exerciseMaps);
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Reuses the recycled row view when one is supplied, and inflates the item layout otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_filter_search_item, parent, false);
        }

        TPExerciseMap exerciseMap = getItem(position).first;
        TPEnums.FilterOptions filterOption = getItem(position).second;

        TextView exerciseMapName = (TextView) convertView.findViewById(R.id.exerciseMapName);
        TextView exerciseMapCategory = (TextView) convertView.findViewById(R.id.exerciseMapCategory);

        // The company's free map is shown as Free instead of its own name; the match uses
        // TPExerciseMap.equals.
        if (exerciseMap.equals(ExerGuideController.shared().getCompany().freeMap()))
            exerciseMapName.setText("Free");
        else
            exerciseMapName.setText(exerciseMap.getName());

        // Selected keywords form their own group labelled Selected in dark green, whatever their
        // category.
        if (ExerGuideController.shared().isFilterSelected(exerciseMap, TPEnums.FilterType.NORMAL)) {
            exerciseMapCategory.setTextColor(TPViewUtility.TPColours.darkGreen.getColour());
            exerciseMapCategory.setText("Selected");
            // The first position drawn for a group after a filter pass becomes its header, so the
            // label lands on the group's top row when rows are drawn top-down.
            if (!isSelectedHeaderShown) {
                isSelectedHeaderShown = true;
                headerPositions.add(position);
            }
        } else {
            exerciseMapCategory.setTextColor(TPViewUtility.TPColours.lightGreen.getColour());
            // Each category sets its own label text and uses its own flag; an option without a
            // case sets no text and records no header.
            switch (filterOption) {
                case force:
                    exerciseMapCategory.setText("Type");
                    if (!isTypeHeaderShown) {
                        isTypeHeaderShown = true;
                        headerPositions.add(position);
                    }
                    break;

                case muscle:
                    exerciseMapCategory.setText("Muscle");
                    if (!isMuscleHeaderShown) {
                        isMuscleHeaderShown = true;
                        headerPositions.add(position);
                    }
                    break;

                case environment:
                    exerciseMapCategory.setText("Environment");
                    if (!isEnvironmentHeaderShown) {
                        isEnvironmentHeaderShown = true;
                        headerPositions.add(position);
                    }
                    break;

                case equipment:
                    exerciseMapCategory.setText("Equipment");
                    if (!isEquipmentHeaderShown) {
                        isEquipmentHeaderShown = true;
                        headerPositions.add(position);
                    }
                    break;

                case coreMovement:
                    exerciseMapCategory.setText("Movement");
                    if (!isMovementHeaderShown) {
                        isMovementHeaderShown = true;
                        headerPositions.add(position);
                    }
                    break;

                case miscellaneous:
                    exerciseMapCategory.setText("Miscellaneous");
                    if (!isMiscHeaderShown) {
                        isMiscHeaderShown = true;
                        headerPositions.add(position);
                    }
                    break;
            }
        }

        // The check mark uses INVISIBLE rather than GONE, so unselected rows keep the same layout.
        ImageView exerciseMapSelected = (ImageView) convertView.findViewById(R.id.exerciseMapSelected);
        exerciseMapSelected.setVisibility(ExerGuideController.shared().isFilterSelected(exerciseMap, TPEnums.FilterType.NORMAL) ? View.VISIBLE : View.INVISIBLE);

        // The category label is only shown as a header on the first row of each group
        if (headerPositions.contains(position)) {
            exerciseMapCategory.setVisibility(View.VISIBLE);
        } else {
            exerciseMapCategory.setVisibility(View.GONE);
        }

        return convertView;
    }
}
