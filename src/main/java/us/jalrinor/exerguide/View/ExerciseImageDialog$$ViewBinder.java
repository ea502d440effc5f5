/*
 * Connects an ExerciseImageDialog's four view fields to the views in its inflated layout, and
 * later drops them. bind looks up each id in the given source, casts the view to the field's type
 * and assigns it. unbind sets every field back to null, so the dialog no longer holds the views.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class ExerciseImageDialog$$ViewBinder<T extends ExerciseImageDialog> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a missing id or a view of another type fails with a message
     * naming the field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.exerciseImageView = finder.castView((View) finder.findRequiredView(source, R.id.exerciseImageView, "field 'exerciseImageView'"), R.id.exerciseImageView, "field 'exerciseImageView'");
        target.loadingImageView = finder.castView((View) finder.findRequiredView(source, R.id.loadingImageView, "field 'loadingImageView'"), R.id.loadingImageView, "field 'loadingImageView'");
        target.spinner = finder.castView((View) finder.findRequiredView(source, R.id.progressBar, "field 'spinner'"), R.id.progressBar, "field 'spinner'");
        target.noInternetInfo = finder.castView((View) finder.findRequiredView(source, R.id.noInternetInfo, "field 'noInternetInfo'"), R.id.noInternetInfo, "field 'noInternetInfo'");
    }

    @Override public void unbind(T target) {
        target.exerciseImageView = null;
        target.loadingImageView = null;
        target.spinner = null;
        target.noInternetInfo = null;
    }
}
