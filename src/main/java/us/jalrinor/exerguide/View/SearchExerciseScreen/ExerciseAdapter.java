/*
 * Lists the exercises held in TrainerPlus's shared exercise cache, one exercise_cell row per
 * exercise that can be swiped to reveal more. The item count and each bound row read that cache
 * directly on every call, so rows show what the cache holds at bind time, and the list is empty
 * while the cache is null.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import us.jalrinor.exerguide.R;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;

public class ExerciseAdapter extends RecyclerView.Adapter<ExercisesViewHolder> {

    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public ExerciseAdapter() {
        super();
        // With open-only-one set, opening one row's swipe layout closes any other row that is
        // open.
        viewBinderHelper.setOpenOnlyOne(true);
    }

    @Override
    public ExercisesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.exercise_cell, parent,
                false);
        return new ExercisesViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ExercisesViewHolder holder, int position) {
        if (TrainerPlus.shared().cacheExercises() != null) {
            TPExercise exercise = TrainerPlus.shared().cacheExercises().get(position);
            // Keyed by the exercise's object id, so the helper tracks each row's open or closed
            // state by exercise and not by the reused holder.
            viewBinderHelper.bind(holder.container, String.valueOf(exercise.getObjectId()));
            holder.bindViews(exercise, position);
        }
    }

    @Override
    public int getItemCount() {
        if (TrainerPlus.shared().cacheExercises() != null) {
            return TrainerPlus.shared().cacheExercises().size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the row it was
        // created for.
        return position;
    }
}
