/*
 * Binds LoadingScreen's progress spinner and image view from the dialog's inflated layout by
 * resource id, failing on a missing id; unbind nulls both fields. The dialog's constructor binds
 * before it sets the image or tints the spinner.
 */
package us.jalrinor.exerguide.View;

import android.view.View;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class LoadingScreen$$ViewBinder<T extends LoadingScreen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.progressBar, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.loadingImageView, "field 'loadingImageView'");
    target.loadingImageView = finder.castView(view, R.id.loadingImageView, "field 'loadingImageView'");
  }

  @Override public void unbind(T target) {
    target.spinner = null;
    target.loadingImageView = null;
  }
}
