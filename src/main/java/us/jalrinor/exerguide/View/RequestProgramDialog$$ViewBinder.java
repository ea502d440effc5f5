/*
 * Wires a RequestProgramDialog to its inflated layout. bind looks up each required view by id and
 * casts it into the matching field on the dialog. It then attaches listeners that forward events
 * to the dialog's handler methods. The three text fields forward only onTextChanged, which is how
 * the dialog re-validates on each keystroke, and the submit and cancel buttons forward clicks.
 * unbind only nulls the stored view fields, so the listeners stay on the views.
 */
package us.jalrinor.exerguide.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class RequestProgramDialog$$ViewBinder<T extends us.jalrinor.exerguide.View.RequestProgramDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws, quoting this description in its message, if the id is absent from
    // the layout; castView fails the same way if the view is not of the field's type, so a layout
    // mismatch shows up at bind time rather than as a later null.
    target.requestDialogTitle = finder.castView((View) finder.findRequiredView(source, R.id.requestDialogTitle, "field 'requestDialogTitle'"), R.id.requestDialogTitle, "field 'requestDialogTitle'");
    View view;
    // The watcher is attached here, before the dialog's constructor fills the fields, so the
    // constructor's own setText calls also reach onRequestProgramNameTextChanged.
    view = (View) finder.findRequiredView(source, R.id.requestDialogNameField, "field 'requestProgramNameField' and method 'onRequestProgramNameTextChanged'");
    target.requestProgramNameField = finder.castView(view, R.id.requestDialogNameField, "field 'requestProgramNameField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only the new text is forwarded; the start, before and count arguments are dropped
        // because the dialog re-checks whole field contents.
        target.onRequestProgramNameTextChanged(p0);
      }

      // Left empty: the dialog reacts only to onTextChanged.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.requestDialogEmailField, "field 'requestProgramEmailField' and method 'onRequestProgramEmailTextChanged'");
    target.requestProgramEmailField = finder.castView(view, R.id.requestDialogEmailField, "field 'requestProgramEmailField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onRequestProgramEmailTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.requestDialogTrainerEmailField, "field 'requestProgramTrainerEmailField' and method 'onRequestProgramTrainerEmailTextChanged'");
    target.requestProgramTrainerEmailField = finder.castView(view, R.id.requestDialogTrainerEmailField, "field 'requestProgramTrainerEmailField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onRequestProgramTrainerEmailTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.requestDialogSubmit, "field 'requestProgramSubmitButton' and method 'onRequestProgramSubmitButtonClick'");
    target.requestProgramSubmitButton = finder.castView(view, R.id.requestDialogSubmit, "field 'requestProgramSubmitButton'");
    // DebouncingOnClickListener drops further clicks until the next frame, so a quick double tap
    // does not send the request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestProgramSubmitButtonClick(p0);
      }
    });
    // The cancel button gets a listener but no field, which is why unbind has nothing to clear for
    // it.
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
    target.requestProgramSubmitButton = null;
  }
}
