/*
 * Shows the favourite exercises in a list that always ends with one request-info row, with an
 * empty-state message first when there are no favourites. The row count and each row's type come
 * from the size of either the filtered cache or the full favourites list held by the shared
 * controller, chosen by whether any favourite filter is selected. onCreateViewHolder builds a
 * holder for each type, and onBindViewHolder fills exercise rows by position and picks the
 * empty-state message by filter state.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerGuideController;
import us.jalrinor.exerguide.View.Utility.ViewUtility;

public class FavouriteExerciseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    public FavouriteExerciseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case 0: {
                return new FavouriteExerciseViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_favorite_exercise_row, parent, false));
            }
            case 1: {
                return new NoFavouriteExerciseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_no_favourite_exercise_message, parent, false));
            }
            case 2: {
                return new RequestProgramInfoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_request_info_row, parent, false));
            }
            default: {
                return new NoFavouriteExerciseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_no_favourite_exercise_message, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();

        switch (type) {
            case 0: {
                FavouriteExerciseViewHolder favouriteExerciseViewHolder = (FavouriteExerciseViewHolder) holder;
                favouriteExerciseViewHolder.bindViews(ViewUtility.getExerciseFromList(position, ViewUtility.ExerciseList.FAVOURITE));
                break;
            }
            case 1: {
                NoFavouriteExerciseViewHolder noFavouriteExerciseViewHolder = (NoFavouriteExerciseViewHolder) holder;
                // With filters active, an empty list means nothing matched, so a different message
                // is shown than for having no favourites at all.
                if (ExerGuideController.shared().getTotalFavouriteFilterSelected() > 0) {
                    noFavouriteExerciseViewHolder.noFavouriteExerciseMessageTextView.setText(R.string.emptyFilteredFavouriteExerciseList);
                } else {
                    noFavouriteExerciseViewHolder.noFavouriteExerciseMessageTextView.setText(R.string.emptyFavouriteExerciseList);
                }

                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the request info message (plus the empty message when there are no favourites)
        if (getFavouriteExercisesListSize() == 0) {
            return 2;
        } else {
            return getFavouriteExercisesListSize() + 1;
        }
    }

    // 0 = exercise row, 1 = empty list message, 2 = request info row
    @Override
    public int getItemViewType(int position) {
        // Example: with three favourites the count is 4, positions 0 to 2 are exercise rows and
        // position 3 is the request row; with none, the count is 2, position 0 is the message and
        // position 1 is the request row.
        if (getFavouriteExercisesListSize() == 0) {
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (position == getFavouriteExercisesListSize()) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Used by both getItemCount and getItemViewType, so those two agree on how many exercise rows
     * exist.
     */
    public int getFavouriteExercisesListSize() {
        if (ExerGuideController.shared().getTotalFavouriteFilterSelected() > 0) {
            return ExerGuideController.shared().getCacheFavouriteExerciseList().size();
        } else {
            return ExerGuideController.shared().getFavouriteExerciseList().size();
        }
    }

    public class NoFavouriteExerciseViewHolder extends RecyclerView.ViewHolder {
        TextView noFavouriteExerciseMessageTextView;

        public NoFavouriteExerciseViewHolder(View itemView) {
            super(itemView);
            // Fills noFavouriteExerciseMessageTextView through the matching ViewBinder, so the
            // field must stay non-private for ButterKnife to assign it.
            ButterKnife.bind(this, itemView);
        }
    }

    public class RequestProgramInfoViewHolder extends RecyclerView.ViewHolder {
        TextView requestInfoLabel;

        public RequestProgramInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            requestInfoLabel.setText(R.string.requestWorkoutMessage);
        }
    }
}
