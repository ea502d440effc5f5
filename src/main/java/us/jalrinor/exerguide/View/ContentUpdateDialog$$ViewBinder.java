/*
 * Wires the views of the content update dialog's layout into that dialog's fields, and releases
 * them again. bind looks up each id in the source view, casts it to the field's type and assigns
 * it. unbind nulls the same nine fields. ContentUpdateDialog calls ButterKnife.bind(this, view)
 * right after inflating its layout, so these fields are filled before any of its setup code
 * touches them.
 */
package us.jalrinor.exerguide.View;

import android.view.View;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class ContentUpdateDialog$$ViewBinder<T extends ContentUpdateDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a view by id under source and then casts it to the field's declared
   * type. The quoted text names the field in the error that is raised when the layout lacks the id
   * or the view has an incompatible type, so a renamed layout id fails here at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentUpdateExerciseDescription, "field 'contentUpdateExerciseDescription'");
    target.contentUpdateExerciseDescription = finder.castView(view, R.id.contentUpdateExerciseDescription, "field 'contentUpdateExerciseDescription'");
    view = finder.findRequiredView(source, R.id.contentUpdateWorkoutDescription, "field 'contentUpdateWorkoutDescription'");
    target.contentUpdateWorkoutDescription = finder.castView(view, R.id.contentUpdateWorkoutDescription, "field 'contentUpdateWorkoutDescription'");
    view = finder.findRequiredView(source, R.id.contentUpdateCloseButton, "field 'contentUpdateCloseButton'");
    target.contentUpdateCloseButton = finder.castView(view, R.id.contentUpdateCloseButton, "field 'contentUpdateCloseButton'");
    view = finder.findRequiredView(source, R.id.contentUpdateTopCloseButton, "field 'contentUpdateTopCloseButton'");
    target.contentUpdateTopCloseButton = finder.castView(view, R.id.contentUpdateTopCloseButton, "field 'contentUpdateTopCloseButton'");
    view = finder.findRequiredView(source, R.id.contentUpdateBackgroundImageView, "field 'contentUpdateBackgroundImageView'");
    target.contentUpdateBackgroundImageView = finder.castView(view, R.id.contentUpdateBackgroundImageView, "field 'contentUpdateBackgroundImageView'");
    view = finder.findRequiredView(source, R.id.contentUpdatePreviewImageView, "field 'contentUpdatePreviewImageView'");
    target.contentUpdatePreviewImageView = finder.castView(view, R.id.contentUpdatePreviewImageView, "field 'contentUpdatePreviewImageView'");
    view = finder.findRequiredView(source, R.id.contentUpdatePreviewImageView2, "field 'contentUpdatePreviewImageView2'");
    target.contentUpdatePreviewImageView2 = finder.castView(view, R.id.contentUpdatePreviewImageView2, "field 'contentUpdatePreviewImageView2'");
    view = finder.findRequiredView(source, R.id.contentUpdatePreviewImageView3, "field 'contentUpdatePreviewImageView3'");
    target.contentUpdatePreviewImageView3 = finder.castView(view, R.id.contentUpdatePreviewImageView3, "field 'contentUpdatePreviewImageView3'");
    view = finder.findRequiredView(source, R.id.contentUpdatePreviewImageView4, "field 'contentUpdatePreviewImageView4'");
    target.contentUpdatePreviewImageView4 = finder.castView(view, R.id.contentUpdatePreviewImageView4, "field 'contentUpdatePreviewImageView4'");
  }

  /**
   * Clears exactly the fields that bind sets, so the dialog stops holding its views. If it is
   * called without a prior bind, it only writes nulls.
   */
  @Override public void unbind(T target) {
    target.contentUpdateExerciseDescription = null;
    target.contentUpdateWorkoutDescription = null;
    target.contentUpdateCloseButton = null;
    target.contentUpdateTopCloseButton = null;
    target.contentUpdateBackgroundImageView = null;
    target.contentUpdatePreviewImageView = null;
    target.contentUpdatePreviewImageView2 = null;
    target.contentUpdatePreviewImageView3 = null;
    target.contentUpdatePreviewImageView4 = null;
  }
}
