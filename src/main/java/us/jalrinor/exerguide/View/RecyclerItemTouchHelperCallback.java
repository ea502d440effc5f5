/*
 * Handles swipes on exercise and favourite list rows by moving only each row's foreground layer,
 * so the layer beneath stays in place behind it. Every override works out that foreground from the
 * list type given at construction and the concrete view holder class; a holder that does not match
 * leaves nothing to select, clear or draw. Drawing moves the foreground by a third of the swipe
 * distance, plus a second pass over the children at an eighth, and a finished swipe is handed to
 * the listener with the row's adapter position.
 */
package us.jalrinor.exerguide.View;

import android.graphics.Canvas;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import us.jalrinor.exerguide.View.FavouriteScreen.FavouriteExerciseViewHolder;
import us.jalrinor.exerguide.View.FavouriteScreen.FavouriteWorkoutViewHolder;
import us.jalrinor.exerguide.View.SearchExerciseScreen.ExercisesViewHolder;
import us.jalrinor.exerguide.View.Utility.ViewUtility;

public class RecyclerItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener recyclerViewListener;
    /**
     * Chooses which view holder classes are recognised: NORMAL accepts exercise rows, FAVOURITE
     * accepts favourite exercise and favourite workout rows. It must not be null, because
     * switching on a null enum throws, and any other value finds no foreground.
     */
    private ViewUtility.ExerciseList exerciseListType;

    public RecyclerItemTouchHelperCallback(int dragDirs, int swipeDirs, ViewUtility.ExerciseList exerciseListType, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.exerciseListType = exerciseListType;
        recyclerViewListener = listener;
    }

    /**
     * The default helper is given only the foreground layer, so selection effects apply to it and
     * not to the whole row.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if(viewHolder != null) {
            ViewGroup foregroundView = null;
            switch (exerciseListType) {
                case NORMAL:
                    if (viewHolder instanceof ExercisesViewHolder) {
                        foregroundView = ((ExercisesViewHolder) viewHolder).viewForeground;
                    }
                    break;
                case FAVOURITE:
                    if (viewHolder instanceof FavouriteExerciseViewHolder) {
                        foregroundView = ((FavouriteExerciseViewHolder) viewHolder).viewForeground;
                    } else if (viewHolder instanceof FavouriteWorkoutViewHolder) {
                        foregroundView = ((FavouriteWorkoutViewHolder) viewHolder).favouriteForegroundLayout;
                    }
                    break;
            }

            if (foregroundView != null) {
                getDefaultUIUtil().onSelected(foregroundView);
            }
        }
    }

    /**
     * Resets the foreground when the interaction ends, whether the swipe finished or was
     * cancelled.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if(viewHolder != null) {
            ViewGroup foregroundView = null;
            switch (exerciseListType) {
                case NORMAL:
                    if (viewHolder instanceof ExercisesViewHolder) {
                        foregroundView = ((ExercisesViewHolder) viewHolder).viewForeground;
                    }
                    break;
                case FAVOURITE:
                    if (viewHolder instanceof FavouriteExerciseViewHolder) {
                        foregroundView = ((FavouriteExerciseViewHolder) viewHolder).viewForeground;
                    } else if (viewHolder instanceof FavouriteWorkoutViewHolder) {
                        foregroundView = ((FavouriteWorkoutViewHolder) viewHolder).favouriteForegroundLayout;
                    }
                    break;
            }

            if (foregroundView != null) {
                getDefaultUIUtil().clearView(foregroundView);
            }
        }
    }

    /**
     * There is no null check here, but instanceof is false for null, so a null holder simply
     * leaves foregroundView null and nothing is drawn.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ViewGroup foregroundView = null;
        switch (exerciseListType) {
            case NORMAL:
                if (viewHolder instanceof ExercisesViewHolder) {
                    foregroundView = ((ExercisesViewHolder) viewHolder).viewForeground;
                }
                break;
            case FAVOURITE:
                if (viewHolder instanceof FavouriteExerciseViewHolder) {
                    foregroundView = ((FavouriteExerciseViewHolder) viewHolder).viewForeground;
                } else if (viewHolder instanceof FavouriteWorkoutViewHolder) {
                    foregroundView = ((FavouriteWorkoutViewHolder) viewHolder).favouriteForegroundLayout;
                }
                break;
        }

        if (foregroundView != null) {
            // Moves the foreground by a third of the finger travel; for example, a 300 px swipe
            // draws it 100 px across while the vertical offset passes through unchanged.
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX / 3, dY, actionState, isCurrentlyActive);

        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(viewHolder != null) {
            ViewGroup foregroundView = null;
            switch (exerciseListType) {
                case NORMAL:
                    if (viewHolder instanceof ExercisesViewHolder) {
                        foregroundView = ((ExercisesViewHolder) viewHolder).viewForeground;
                    }
                    break;
                case FAVOURITE:
                    if (viewHolder instanceof FavouriteExerciseViewHolder) {
                        foregroundView = ((FavouriteExerciseViewHolder) viewHolder).viewForeground;
                    } else if (viewHolder instanceof FavouriteWorkoutViewHolder) {
                        foregroundView = ((FavouriteWorkoutViewHolder) viewHolder).favouriteForegroundLayout;
                    }
                    break;
            }

            if (foregroundView != null) {
                // The over-children pass uses an eighth of the travel, so the same 300 px swipe
                // gives 37.5 px here.
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX / 8, dY, actionState, isCurrentlyActive);
            }
        }
    }

    /**
     * Returns true for every move request without changing the adapter, so any reordering is left
     * to the adapter; whether drags happen at all depends on the dragDirs passed to the
     * constructor.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row has already left
        // the adapter, so the listener should check the position before using it.
        recyclerViewListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    /**
     * Implemented by the screen that owns the list; it receives the holder, the swipe direction
     * and the adapter position, and decides what removing or adding the item means.
     */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);

    }
}
