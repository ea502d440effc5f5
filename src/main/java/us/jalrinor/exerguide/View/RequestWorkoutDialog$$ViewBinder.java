/*
 * Binds a RequestWorkoutDialog to its layout. bind looks up each required view by id and stores
 * the title, message, three text fields and submit button into the dialog's fields. It sends
 * submit and cancel clicks to the dialog's handlers, and unbind nulls the stored fields. No text
 * watchers are attached, so editing a field triggers no validation.
 */
package us.jalrinor.exerguide.View;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class RequestWorkoutDialog$$ViewBinder<T extends us.jalrinor.exerguide.View.RequestWorkoutDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.requestDialogTitle = finder.castView((View) finder.findRequiredView(source, R.id.requestDialogTitle, "field 'requestDialogTitle'"), R.id.requestDialogTitle, "field 'requestDialogTitle'");
    target.requestProgramNameField = finder.castView((View) finder.findRequiredView(source, R.id.requestDialogNameField, "field 'requestProgramNameField'"), R.id.requestDialogNameField, "field 'requestProgramNameField'");
    target.requestProgramEmailField = finder.castView((View) finder.findRequiredView(source, R.id.requestDialogEmailField, "field 'requestProgramEmailField'"), R.id.requestDialogEmailField, "field 'requestProgramEmailField'");
    target.requestProgramTrainerEmailField = finder.castView((View) finder.findRequiredView(source, R.id.requestDialogTrainerEmailField, "field 'requestProgramTrainerEmailField'"), R.id.requestDialogTrainerEmailField, "field 'requestProgramTrainerEmailField'");
    // The message view is required too, so the layout must contain it or bind throws here.
    target.requestDialogMessage = finder.castView((View) finder.findRequiredView(source, R.id.requestDialogMessage, "field 'requestDialogMessage'"), R.id.requestDialogMessage, "field 'requestDialogMessage'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.requestDialogSubmit, "field 'requestProgramSubmitButton' and method 'onRequestProgramSubmitButtonClick'");
    target.requestProgramSubmitButton = finder.castView(view, R.id.requestDialogSubmit, "field 'requestProgramSubmitButton'");
    // Debouncing ignores repeat clicks until the next frame, so one tap opens the mail chooser
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestProgramSubmitButtonClick(p0);
      }
    });
    // The cancel view gets only a listener, not a field, so unbind leaves it alone.
    view = (View) finder.findRequiredView(source, R.id.requestDialogCancel, "method 'onRequestProgramCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestProgramCancelButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.requestDialogTitle = null;
    target.requestProgramNameField = null;
    target.requestProgramEmailField = null;
    target.requestProgramTrainerEmailField = null;
    target.requestDialogMessage = null;
    target.requestProgramSubmitButton = null;
  }
}
