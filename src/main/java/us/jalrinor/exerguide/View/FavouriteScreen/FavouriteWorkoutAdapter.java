/*
 * Drives the favourites list as three kinds of rows: one row per favourite workout, then a
 * request-workout row at the end, or an empty-message row followed by the request row when there
 * are no favourites. The adapter holds no copy of the list. Every count, type and bind reads the
 * shared controller's favourite list at call time, so whoever changes that list must notify the
 * adapter. getItemCount and getItemViewType must agree on where the request row sits, and
 * onCreateViewHolder builds a holder for each type.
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

public class FavouriteWorkoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //constants
    private static final int FAVOURITE_WORKOUT_VIEW = 0;
    /**
     * Only this adapter compares these values, so they just need to be distinct.
     */
    private static final int EMPTY_WORKOUT_VIEW = 1;
    private static final int REQUEST_WORKOUT_VIEW = 2;

    //context
    private Context context;

    public FavouriteWorkoutAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // EMPTY_WORKOUT_VIEW is handled by default, so any unknown type also gets the
        // empty-message row.
        switch (viewType) {
            case FAVOURITE_WORKOUT_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_favorite_workout_row, parent, false);
                return new FavouriteWorkoutViewHolder(parent.getContext(), v);
            case REQUEST_WORKOUT_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_request_info_row, parent, false);
                return new RequestWorkoutInfoViewHolder(v);
            default: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_no_favourite_workout_message_row, parent, false);
                return new NoFavouriteWorkoutViewHolder(v);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The request and empty rows set their content when they are created, so only favourite
        // rows need data here. Because of the layout in getItemViewType, position maps straight to
        // the same index in the favourite list.
        if (holder.getItemViewType() == FAVOURITE_WORKOUT_VIEW) {
            ((FavouriteWorkoutViewHolder) holder).bindViews(ExerGuideController.shared().getFavouriteWorkoutList().get(position));
        }
    }

    /**
     * With 0 favourites this returns 2. With 3 favourites it returns 4: three workout rows and the
     * request row.
     */
    @Override
    public int getItemCount() {
        //if the list is empty, show the empty message row and the "request workout" row
        if (getFavouriteWorkoutListSize() == 0)
            return 2;

        //add 1 to the size of the list to accommodate for the "request workout" view
        return getFavouriteWorkoutListSize() + 1;
    }

    /**
     * With 3 favourites, positions 0 to 2 are workouts and position 3 equals the list size, so it
     * is the request row. With 0 favourites, position 0 is the empty message and position 1 is the
     * request row.
     */
    @Override
    public int getItemViewType(int position) {
        //if list is empty, show view at index 1 request workout
        if ((getFavouriteWorkoutListSize() == 0)) {
            if (position == 0) {
                return EMPTY_WORKOUT_VIEW;
            } else {
                return REQUEST_WORKOUT_VIEW;
            }
        } else if (position == getFavouriteWorkoutListSize()) {
            return REQUEST_WORKOUT_VIEW;
        } else {
            return FAVOURITE_WORKOUT_VIEW;
        }
    }

    /**
     * Read from the shared controller every time, so the value tracks removals done elsewhere,
     * such as the swipe handler in the fragment.
     */
    public int getFavouriteWorkoutListSize() {
        return ExerGuideController.shared().getFavouriteWorkoutList().size();
    }

    public class RequestWorkoutInfoViewHolder extends RecyclerView.ViewHolder {

        TextView requestInfoLabel;

        public RequestWorkoutInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The text is fixed and set once here, which is why onBindViewHolder leaves this row
            // type alone.
            requestInfoLabel.setText(R.string.requestWorkoutMessage);
        }
    }

    public class NoFavouriteWorkoutViewHolder extends RecyclerView.ViewHolder {

        TextView noFavouriteWorkoutMessageLabel;

        public NoFavouriteWorkoutViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
