/*
 * Drives an expandable list in which each filter category is a group header and its one child row
 * shows a pill for every filter the shared controller reports as selected for this adapter's
 * filter type. Each time a header is drawn, selections are recounted across all groups and the
 * count is appended to the title. Tapping a pill removes that filter through the controller,
 * refreshes both this list and the exercise list adapter, and rebuilds the counter text. Selection
 * state lives only in the controller; this adapter reads it whenever it draws.
 */
package us.jalrinor.exerguide.View.ExerciseFilter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.FilterPill;
import us.jalrinor.exerguide.View.FilterSection;
import us.jalrinor.library.model.TPExerciseMap;
import us.jalrinor.library.utility.TPEnums;
import us.jalrinor.library.utility.TPUtility;
import us.jalrinor.library.utility.TPViewUtility;

public class ExerciseKeywordExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Filter sections from the controller; the last entry is left out of every group and count
     * loop.
     */
    private ArrayList<FilterSection> filterOptionsListMap = null;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> exerciseAdapter;
    private Context context;
    private TextView textViewExerciseCounter;
    /**
     * Selected-filter counts indexed by group position, sized for five groups by resetCount.
     */
    private int[] filterOptionsCount;
    private TPEnums.FilterType filterType;

    public ExerciseKeywordExpandableAdapter(Context context, RecyclerView.Adapter<RecyclerView.ViewHolder> exerciseAdapter, TextView textViewExerciseCounter, TPEnums.FilterType filterType) {

        this.context = context;
        this.filterOptionsListMap = ExerGuideController.shared().getMapFilterOptions();
        this.textViewExerciseCounter = textViewExerciseCounter;
        this.exerciseAdapter = exerciseAdapter;
        this.filterType = filterType;

        this.updateFavouriteExerciseList();

        // Creates the counts array before any header can be drawn.
        this.resetCount();
    }
    public void resetCount(){
        this.filterOptionsCount = new int[]{0,0,0,0,0};
    }
    public void updateFavouriteExerciseList(){
        // The favourites list is fetched only for the FAVOURITE type; for other types it stays the
        // empty list the field starts with.
        if(filterType == TPEnums.FilterType.FAVOURITE){
            this.favouriteExerciseMaps = ExerGuideController.shared().getFavouriteExercisesListOfExerciseMaps();
        }
    }

    @Override
    public int getGroupCount() {
        // Drops the final section, matching the loop bound in countFilterOptions.
        return (filterOptionsListMap.size()-1);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group has exactly one child row, which holds all of that group's pills.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The focus category is shown under the heading "Type", while other categories use their
        // own names.
        if (filterOptionsListMap.get(groupPosition).getCategory().getValue() == TPEnums.FilterOptions.focus.getValue()) {
            return "Type";
        } else {
            return filterOptionsListMap.get(groupPosition).getCategory().getName();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The whole filter list of the section is returned, whatever childPosition is.
        return filterOptionsListMap.get(groupPosition).getFilters();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which stay stable only while the section list keeps its order.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.filter_header, parent, false);
            // The background is set only when a view is first inflated; recycled headers keep it.
            convertView.setBackgroundColor(TPViewUtility.TPColours.defaultBackgroundColour().getColour());
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.filterHeader);
        lblListHeader.setTextColor(TPViewUtility.TPColours.darkGrey.getColour());

        String headerTitle = (String) getGroup(groupPosition);
        // Recounting on every header draw means a redraw after a pill removal shows current
        // totals.
        countFilterOptions();

        lblListHeader.setText(headerTitle);

        // A header titled Type with two selected filters reads "Type [2]"; with none it shows the
        // bare title.
        if (this.filterOptionsCount[groupPosition] > 0) {
            lblListHeader.setText(lblListHeader.getText().toString() + " [" + this.filterOptionsCount[groupPosition] + "]");
        }

        ////Group Indicator

        ImageView groupIndicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
        groupIndicator.setColorFilter(TPViewUtility.TPColours.darkGrey.getColour());

        return convertView;

    }

    public void countFilterOptions() {
        this.resetCount();
        for (int i = 0; i < filterOptionsListMap.size()-1; i++) {
            for (TPExerciseMap tpExerciseMap : filterOptionsListMap.get(i).getFilters()) {
                if(ExerGuideController.shared().isFilterSelected(tpExerciseMap, this.filterType)){
                    this.filterOptionsCount[i]++;
                }
            }
        }
    }

    public int[] getFilterOptionsCount(){
        return this.filterOptionsCount;
    }

    /**
     * Field initializers run before the constructor body, so the list assigned during construction
     * is not replaced by this empty one.
     */
    ArrayList<TPExerciseMap> favouriteExerciseMaps = new ArrayList<>();

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ArrayList<TPExerciseMap> filterOptions = filterOptionsListMap.get(groupPosition).getFilters();
        TPEnums.FilterOptions filterOptionCategory = filterOptionsListMap.get(groupPosition).getCategory();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.filter_exercisemap_buttons, parent, false);
        }

        final LinearLayout tags = (LinearLayout) convertView.findViewById(R.id.tags);
        // A recycled row may still hold another group's pills, so they are cleared first.
        tags.removeAllViewsInLayout();

        for (TPExerciseMap currentExerciseMap: filterOptions) {
            // Only selected filters get a pill, so the row lists the active choices rather than
            // every option.
            if(ExerGuideController.shared().isFilterSelected(currentExerciseMap,this.filterType)){
                FilterPill filterPill = new FilterPill(context);
                setFilterPill(filterPill, currentExerciseMap, filterOptionCategory);
                tags.addView(filterPill);
            }
        }

        // An empty row is hidden, so the group shows just its header.
        tags.setVisibility(tags.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }
    private void setFilterPill(FilterPill filterPill, TPExerciseMap currentExerciseMap, TPEnums.FilterOptions filterOptionCategory){
        filterPill.filterPillName.setText(currentExerciseMap.getName());
        filterPill.filterPillLayout.setOnClickListener(view -> {
            if (currentExerciseMap != null) {
                if (filterOptionCategory != null) {
                    // Removal happens only while the filter is still selected, so a second tap on
                    // a pill whose filter is already gone does nothing.
                    if (ExerGuideController.shared().isFilterSelected(currentExerciseMap, this.filterType)) {

                        ExerGuideController.shared().removeFilter(currentExerciseMap, filterOptionCategory, this.filterType);

                        // The exercise list is refreshed before this list, so the item count read
                        // below reflects the removal, and headers recount when they redraw.
                        exerciseAdapter.notifyDataSetChanged();
                        this.notifyDataSetChanged();
                        String renderedCountMsg = ExerGuideController.shared().generateSelectedFilters(this.filterType);
                        // When the controller reports a sort by newest, the summary gets " sorted
                        // by New" appended.
                        if(ExerGuideController.shared().isExerciseSortedNew()){renderedCountMsg = renderedCountMsg + " sorted by New";}

                        // The formatted count string is filled with the exercise adapter's item
                        // count, the filter summary is appended, and the result is parsed as HTML.
                        textViewExerciseCounter.setText(Html.fromHtml(context.getResources().getString(R.string.ExerciseCountNumberDisplay, exerciseAdapter.getItemCount()) + renderedCountMsg));
                    }
                } else {
                    // With no category, the tap shows a short message and logs the map's name
                    // instead of changing any filter.
                    Toast.makeText(context, "Unable to select this filter at the moment.", Toast.LENGTH_SHORT).show();
                    TPUtility.logErrorInCrashlytics("Error", "Unable to find category of exercise map: " + currentExerciseMap.getName());
                }
            } else {
                Toast.makeText(context, "Unable to select this filter at the moment.", Toast.LENGTH_SHORT).show();
                TPUtility.logErrorInCrashlytics("Error", "Unable to find exercise map with name: " + currentExerciseMap.getName());
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves selectable, so the list lets them take clicks.
        return true;
    }

}
