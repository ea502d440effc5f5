/*
 * Finds each of the change password screen's required views and stores it on the activity. It then
 * attaches two listeners: a TextWatcher on the confirmation field that passes every text change to
 * onConfirmPasswordTextChanged, and a debouncing click listener on the save button. The save
 * button is bound only for its click, so it has no field, and unbind nulls just the seven fields
 * that bind assigns.
 */
package us.jalrinor.exerguide.View.SettingsScreen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/** Binds the change password screen's views, the confirmation's text watcher and the save button. */
public class ChangePasswordActivity$$ViewBinder<T extends us.jalrinor.exerguide.View.SettingsScreen.ChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    // There is no explicit cast here, because castView's result type is taken from the field it is
    // assigned to.
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.textInputLayoutCurrentPassword, "field 'currentPasswordWrapper'");
    target.currentPasswordWrapper = finder.castView(view, R.id.textInputLayoutCurrentPassword, "field 'currentPasswordWrapper'");
    view = finder.findRequiredView(source, R.id.currentPasswordEditText, "field 'currentPasswordEditText'");
    target.currentPasswordEditText = finder.castView(view, R.id.currentPasswordEditText, "field 'currentPasswordEditText'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.textInputLayoutConfirmPassword, "field 'confirmPasswordWrapper'");
    target.confirmPasswordWrapper = finder.castView(view, R.id.textInputLayoutConfirmPassword, "field 'confirmPasswordWrapper'");
    view = finder.findRequiredView(source, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText' and method 'onConfirmPasswordTextChanged'");
    target.confirmPasswordEditText = finder.castView(view, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
        ) {
          // The whole current text is passed, not just the changed range, so the handler can
          // compare it in full on each keystroke.
          target.onConfirmPasswordTextChanged(text);
        }

        // This method and beforeTextChanged are empty and exist only to fill out the TextWatcher
        // interface.
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(
          CharSequence text,
          int start,
          int count,
          int after
        ) {
        }
      });
    // The save button is looked up for its click alone and is stored in no field.
    view = finder.findRequiredView(source, R.id.saveButton, "method 'onSaveButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onSaveButtonClick(v);
        }
      });
  }

  /**
   * The text watcher and click listener stay attached and still refer to the activity.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
    target.currentPasswordWrapper = null;
    target.currentPasswordEditText = null;
    target.passwordEditText = null;
    target.confirmPasswordWrapper = null;
    target.confirmPasswordEditText = null;
  }
}
