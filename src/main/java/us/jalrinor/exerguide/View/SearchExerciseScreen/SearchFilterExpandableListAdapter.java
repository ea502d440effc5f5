/*
 * Keyword filter list adapter for the search screen that adds nothing of its own, passing the
 * context, list adapter, exercise counter label and filter type straight to
 * ExerciseKeywordExpandableAdapter.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import us.jalrinor.exerguide.View.ExerciseFilter.ExerciseKeywordExpandableAdapter;
import us.jalrinor.library.utility.TPEnums;

public class SearchFilterExpandableListAdapter extends ExerciseKeywordExpandableAdapter {
    public SearchFilterExpandableListAdapter(Context context, RecyclerView.Adapter adapter, TextView textViewExerciseCounter, TPEnums.FilterType type) {
        super(context, adapter, textViewExerciseCounter, type);
    }
}
