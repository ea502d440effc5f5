/*
 * Connects an exercise list cell's views to the public fields and handler methods of
 * ExercisesViewHolder. bind looks up each view by resource id, casts it and stores it in its
 * field, then attaches click or long-click listeners that call the holder's handlers; unbind sets
 * the same fields back to null. Two views feed each handler: the favourite button and favourite
 * layout call onExerciseCellFavouriteClick, the request button and request layout call
 * onExerciseCellRequestClick, and the image and foreground layout call onExerciseCellClick. The
 * holder's constructor calls ButterKnife.bind before it touches any of these fields.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class ExercisesViewHolder$$ViewBinder<T extends us.jalrinor.exerguide.View.SearchExerciseScreen.ExercisesViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup uses findRequiredView, so a layout lacking any of these ids fails binding; the
     * quoted text names the field and methods tied to that id and appears in the resulting error.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The single view variable is reassigned for each id, so each listener below attaches to
        // the view found just before it.
        View view;
        view = finder.findRequiredView(source, R.id.exerciseFavouriteButton, "field 'exerciseFavouriteButton' and method 'onExerciseCellFavouriteClick'");
        target.exerciseFavouriteButton = finder.castView(view, R.id.exerciseFavouriteButton, "field 'exerciseFavouriteButton'");
        // The debouncing listener ignores further clicks on debounced views until the main thread
        // has handled the first, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExerciseCellFavouriteClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.exerciseRequestButton, "field 'exerciseRequestButton' and method 'onExerciseCellRequestClick'");
        target.exerciseRequestButton = finder.castView(view, R.id.exerciseRequestButton, "field 'exerciseRequestButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExerciseCellRequestClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.exerciseNameLabel, "field 'exerciseInfo'");
        target.exerciseInfo = finder.castView(view, R.id.exerciseNameLabel, "field 'exerciseInfo'");
        // The image is the only view with a long-press handler; its tap goes to the same handler
        // as the foreground layout.
        view = finder.findRequiredView(source, R.id.exerciseImageView, "field 'exerciseImageView', method 'onExerciseCellClick', and method 'onExerciseImageLongClick'");
        target.exerciseImageView = finder.castView(view, R.id.exerciseImageView, "field 'exerciseImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExerciseCellClick(p0);
            }
        });
        // Long presses are not debounced; the handler's boolean is returned as is, and since the
        // holder always returns true the press is consumed and Android does not also fire the tap
        // listener.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onExerciseImageLongClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.exerciseCellFavouriteIcon, "field 'exerciseFavouriteImageIcon'");
        target.exerciseFavouriteImageIcon = finder.castView(view, R.id.exerciseCellFavouriteIcon, "field 'exerciseFavouriteImageIcon'");
        view = finder.findRequiredView(source, R.id.exerciseCellRequestIcon, "field 'exerciseRequestImageIcon'");
        target.exerciseRequestImageIcon = finder.castView(view, R.id.exerciseCellRequestIcon, "field 'exerciseRequestImageIcon'");
        view = finder.findRequiredView(source, R.id.exerciseCellBackgroundLayout, "field 'viewBackground'");
        target.viewBackground = finder.castView(view, R.id.exerciseCellBackgroundLayout, "field 'viewBackground'");
        // The favourite background layout is a second entry point to the same handler as the
        // favourite button, so both paths share one toggle.
        view = finder.findRequiredView(source, R.id.exerciseCellBackgroundFavouriteLayout, "field 'viewBackgroundFavourite' and method 'onExerciseCellFavouriteClick'");
        target.viewBackgroundFavourite = finder.castView(view, R.id.exerciseCellBackgroundFavouriteLayout, "field 'viewBackgroundFavourite'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExerciseCellFavouriteClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.exerciseCellBackgroundRequestLayout, "field 'viewBackgroundRequest' and method 'onExerciseCellRequestClick'");
        target.viewBackgroundRequest = finder.castView(view, R.id.exerciseCellBackgroundRequestLayout, "field 'viewBackgroundRequest'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExerciseCellRequestClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.exerciseCellForegroundLayout, "field 'viewForeground' and method 'onExerciseCellClick'");
        target.viewForeground = finder.castView(view, R.id.exerciseCellForegroundLayout, "field 'viewForeground'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExerciseCellClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.exerciseCellSwipeRevealLayout, "field 'container'");
        target.container = finder.castView(view, R.id.exerciseCellSwipeRevealLayout, "field 'container'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    }

    /**
     * Clears exactly the twelve fields assigned in bind so the holder keeps no view references;
     * the listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.exerciseFavouriteButton = null;
        target.exerciseRequestButton = null;
        target.exerciseInfo = null;
        target.exerciseImageView = null;
        target.exerciseFavouriteImageIcon = null;
        target.exerciseRequestImageIcon = null;
        target.viewBackground = null;
        target.viewBackgroundFavourite = null;
        target.viewBackgroundRequest = null;
        target.viewForeground = null;
        target.container = null;
        target.progressBar = null;
    }
}
