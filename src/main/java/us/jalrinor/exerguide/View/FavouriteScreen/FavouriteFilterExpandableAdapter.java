/*
 * Adds nothing to ExerciseKeywordExpandableAdapter; the constructor passes the context, the
 * exercise list adapter, the counter label and the filter type straight to it.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import us.jalrinor.exerguide.View.ExerciseFilter.ExerciseKeywordExpandableAdapter;
import us.jalrinor.library.utility.TPEnums;

public class FavouriteFilterExpandableAdapter extends ExerciseKeywordExpandableAdapter {
    public FavouriteFilterExpandableAdapter(Context context, RecyclerView.Adapter exerciseViewAdapter, TextView textViewExerciseCounter, TPEnums.FilterType type) {
        super (context, exerciseViewAdapter, textViewExerciseCounter, type);
    }
}
