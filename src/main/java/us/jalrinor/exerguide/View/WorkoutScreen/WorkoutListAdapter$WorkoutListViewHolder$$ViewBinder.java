/*
 * Binds the views of one workout row to a WorkoutListAdapter.WorkoutListViewHolder and wires their
 * click handlers. bind runs once per holder: for each field it looks up the required view by
 * resource ID, casts it to the field's type and stores it on the holder. It also attaches
 * listeners that route taps to the holder's row, favourite and request handlers. unbind clears the
 * same fields so the holder no longer refers to any of them.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/**
 * Typed on the holder class, so it can write straight into the holder's public view fields and
 * call its public click methods.
 */
public class WorkoutListAdapter$WorkoutListViewHolder$$ViewBinder<T extends WorkoutListAdapter.WorkoutListViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each cast and setOnClickListener below acts on
        // the view found just before it.
        View view;
        // findRequiredView fails if the ID is absent from source, so every ID below must exist in
        // the row layout. The quoted text names the field in that failure message.
        view = finder.findRequiredView(source, R.id.fitnessLevel, "field 'fitnessLevelLabel'");
        target.fitnessLevelLabel = finder.castView(view, R.id.fitnessLevel, "field 'fitnessLevelLabel'");
        view = finder.findRequiredView(source, R.id.facility, "field 'facilityLabel'");
        target.facilityLabel = finder.castView(view, R.id.facility, "field 'facilityLabel'");
        view = finder.findRequiredView(source, R.id.workoutTime, "field 'workoutTimeLabel'");
        target.workoutTimeLabel = finder.castView(view, R.id.workoutTime, "field 'workoutTimeLabel'");
        view = finder.findRequiredView(source, R.id.workoutName, "field 'workoutNameLabel'");
        target.workoutNameLabel = finder.castView(view, R.id.workoutName, "field 'workoutNameLabel'");
        view = finder.findRequiredView(source, R.id.premiumImageView, "field 'premiumImageView'");
        target.premiumImageView = finder.castView(view, R.id.premiumImageView, "field 'premiumImageView'");
        // The favourite button gets both a field and a click listener, which is why its message
        // names the field and the method.
        view = finder.findRequiredView(source, R.id.workoutFavouriteButton, "field 'workoutFavouriteButton' and method 'onWorkoutFavouriteClick'");
        target.workoutFavouriteButton = finder.castView(view, R.id.workoutFavouriteButton, "field 'workoutFavouriteButton'");
        // Debouncing listeners drop a repeated tap that arrives while an earlier click is still
        // being handled, so a quick double tap cannot toggle the state twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWorkoutFavouriteClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.workoutRequestButton, "field 'workoutRequestButton' and method 'onWorkoutRequestClick'");
        target.workoutRequestButton = finder.castView(view, R.id.workoutRequestButton, "field 'workoutRequestButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWorkoutRequestClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.workoutBackgroundFavouriteIcon, "field 'workoutFavouriteIcon'");
        target.workoutFavouriteIcon = finder.castView(view, R.id.workoutBackgroundFavouriteIcon, "field 'workoutFavouriteIcon'");
        view = finder.findRequiredView(source, R.id.workoutBackgroundRequestIcon, "field 'workoutRequestIcon'");
        target.workoutRequestIcon = finder.castView(view, R.id.workoutBackgroundRequestIcon, "field 'workoutRequestIcon'");
        view = finder.findRequiredView(source, R.id.workoutBackgroundLayout, "field 'viewBackground'");
        target.viewBackground = finder.castView(view, R.id.workoutBackgroundLayout, "field 'viewBackground'");
        // The favourite background panel routes to the same onWorkoutFavouriteClick as the
        // favourite button, so tapping the panel revealed by a swipe behaves like pressing the
        // button.
        view = finder.findRequiredView(source, R.id.workoutBackgroundFavouriteLayout, "field 'viewBackgroundFavourite' and method 'onWorkoutFavouriteClick'");
        target.viewBackgroundFavourite = finder.castView(view, R.id.workoutBackgroundFavouriteLayout, "field 'viewBackgroundFavourite'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWorkoutFavouriteClick(v);
            }
        });
        // Like the favourite panel, the request background panel shares its handler with
        // workoutRequestButton.
        view = finder.findRequiredView(source, R.id.workoutBackgroundRequestLayout, "field 'viewBackgroundRequest' and method 'onWorkoutRequestClick'");
        target.viewBackgroundRequest = finder.castView(view, R.id.workoutBackgroundRequestLayout, "field 'viewBackgroundRequest'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWorkoutRequestClick(v);
            }
        });
        // The foreground layout covers the whole row, so a plain tap on the row opens the workout
        // through onWorkoutRowClick.
        view = finder.findRequiredView(source, R.id.workoutForegroundLayout, "field 'viewForeground' and method 'onWorkoutRowClick'");
        target.viewForeground = finder.castView(view, R.id.workoutForegroundLayout, "field 'viewForeground'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWorkoutRowClick(v);
            }
        });
        // The swipe container has no listener; the holder reads it only to pass it to the
        // adapter's swipe helper and to close it after an action.
        view = finder.findRequiredView(source, R.id.workoutSwipeRevealLayout, "field 'container'");
        target.container = finder.castView(view, R.id.workoutSwipeRevealLayout, "field 'container'");
    }

    /**
     * Nulls every field that bind set, one for one; a field added to bind must also be cleared
     * here.
     */
    @Override
    public void unbind(T target) {
        target.fitnessLevelLabel = null;
        target.facilityLabel = null;
        target.workoutTimeLabel = null;
        target.workoutNameLabel = null;
        target.premiumImageView = null;
        target.workoutFavouriteButton = null;
        target.workoutRequestButton = null;
        target.workoutFavouriteIcon = null;
        target.workoutRequestIcon = null;
        target.viewBackground = null;
        target.viewBackgroundFavourite = null;
        target.viewBackgroundRequest = null;
        target.viewForeground = null;
        target.container = null;
    }
}
