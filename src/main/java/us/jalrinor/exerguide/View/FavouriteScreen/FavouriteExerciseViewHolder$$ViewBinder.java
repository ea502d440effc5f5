/*
 * Binds seven view fields of a FavouriteExerciseViewHolder to views found by id under the given
 * source, and unbind clears those same fields again. Each lookup goes through findRequiredView, so
 * a layout lacking any of these ids fails at bind time instead of leaving a null field. castView
 * then casts the view to the field's declared type, and the quoted field name is only used to
 * label that failure.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteExerciseViewHolder$$ViewBinder<T extends FavouriteExerciseViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.exerciseName = finder.castView(finder.findRequiredView(source, R.id.exerciseNameLabel, "field 'exerciseName'"), R.id.exerciseNameLabel, "field 'exerciseName'");
        target.exerciseImageView =  finder.castView(finder.findRequiredView(source, R.id.exerciseImageView, "field 'exerciseImageView'"), R.id.exerciseImageView, "field 'exerciseImageView'");
        target.container =  finder.castView(finder.findRequiredView(source, R.id.favoriteExerciseCellFrameLayout, "field 'container'"), R.id.favoriteExerciseCellFrameLayout, "field 'container'");
        target.requestButton =  finder.castView(finder.findRequiredView(source, R.id.exerciseRequestButton, "field 'requestButton'"), R.id.exerciseRequestButton, "field 'requestButton'");
        target.viewBackground =  finder.castView(finder.findRequiredView(source, R.id.favouriteExerciseCellBackgroundLayout, "field 'viewBackground'"), R.id.favouriteExerciseCellBackgroundLayout, "field 'viewBackground'");
        target.viewForeground =  finder.castView(finder.findRequiredView(source, R.id.favouriteExerciseCellForegroundLayout, "field 'viewForeground'"), R.id.favouriteExerciseCellForegroundLayout, "field 'viewForeground'");
        target.progressBar =  finder.castView(finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the holder's references to the inflated row views, so any
        // access after unbind sees null.
        target.exerciseName = null;
        target.exerciseImageView = null;
        target.container = null;
        target.requestButton = null;
        target.viewBackground = null;
        target.viewForeground = null;
        target.progressBar = null;
    }
}
