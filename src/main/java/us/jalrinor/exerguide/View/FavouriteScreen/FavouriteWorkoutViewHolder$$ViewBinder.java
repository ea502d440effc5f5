/*
 * Connects one favourite-workout row layout to FavouriteWorkoutViewHolder. bind finds the nine
 * labels, images, button and layouts by id and stores them in the holder's public fields, and
 * unbind clears all nine. The holder's constructor calls bind before setColours, which needs
 * workoutNameLabel to be set.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteWorkoutViewHolder$$ViewBinder<T extends FavouriteWorkoutViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.workoutNameLabel, "field 'workoutNameLabel'");
        target.workoutNameLabel = finder.castView(view, R.id.workoutNameLabel, "field 'workoutNameLabel'");

        view = finder.findRequiredView(source, R.id.fitnessLevelLabel, "field 'fitnessLevelLabel'");
        target.fitnessLevelLabel = finder.castView(view, R.id.fitnessLevelLabel, "field 'fitnessLevelLabel'");

        view = finder.findRequiredView(source, R.id.facilityLabel, "field 'facilityLabel'");
        target.facilityLabel = finder.castView(view, R.id.facilityLabel, "field 'facilityLabel'");

        view = finder.findRequiredView(source, R.id.workoutTimeLabel, "field 'workoutTimeLabel'");
        target.workoutTimeLabel = finder.castView(view, R.id.workoutTimeLabel, "field 'workoutTimeLabel'");

        view = finder.findRequiredView(source, R.id.premiumImageView, "field 'premiumImageView'");
        target.premiumImageView = finder.castView(view, R.id.premiumImageView, "field 'premiumImageView'");

        // The container field is filled from the view with id favouriteFrameLayout. The field name
        // and the id differ, so this line is where they are linked.
        view = finder.findRequiredView(source, R.id.favouriteFrameLayout, "field 'container'");
        target.container = finder.castView(view, R.id.favouriteFrameLayout, "field 'container'");

        view = finder.findRequiredView(source, R.id.favouriteRequestButton, "field 'favouriteRequestButton'");
        target.favouriteRequestButton = finder.castView(view, R.id.favouriteRequestButton, "field 'favouriteRequestButton'");

        view = finder.findRequiredView(source, R.id.favouriteBackgroundLayout, "field 'favouriteBackgroundLayout'");
        // The background and foreground layouts are bound as separate fields. They are separate
        // views in the row layout.
        target.favouriteBackgroundLayout = finder.castView(view, R.id.favouriteBackgroundLayout, "field 'favouriteBackgroundLayout'");

        view = finder.findRequiredView(source, R.id.favouriteForegroundLayout, "field 'favouriteForegroundLayout'");
        target.favouriteForegroundLayout = finder.castView(view, R.id.favouriteForegroundLayout, "field 'favouriteForegroundLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same nine fields bind sets, in the same order.
        target.workoutNameLabel = null;
        target.fitnessLevelLabel = null;
        target.facilityLabel = null;
        target.workoutTimeLabel = null;
        target.premiumImageView = null;
        target.container = null;
        target.favouriteRequestButton = null;
        target.favouriteBackgroundLayout = null;
        target.favouriteForegroundLayout = null;
    }
}
