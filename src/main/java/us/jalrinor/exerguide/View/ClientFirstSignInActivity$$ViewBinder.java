/*
 * Connects ClientFirstSignInActivity to its layout: bind finds each required view by id, casts it
 * into the matching activity field, and attaches listeners that forward focus, text and click
 * events to the activity's handler methods. Every handler ends in checkSaveButtonEnabled, which
 * reads all four name and password fields and the save button, so bind must finish before any
 * field text is set. unbind only clears the field references.
 */
package us.jalrinor.exerguide.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class ClientFirstSignInActivity$$ViewBinder<T extends us.jalrinor.exerguide.View.ClientFirstSignInActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up and assigns every view, then wires its listeners, in layout order; the single view
   * local is reused for each lookup.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception that quotes the description string when the id is
    // missing, so a layout without app_bar stops binding here.
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.textInputLayoutFirstName, "field 'firstNameWrapper'");
    target.firstNameWrapper = finder.castView(view, R.id.textInputLayoutFirstName, "field 'firstNameWrapper'");
    // The description names the field and both handler methods so a lookup failure points at
    // everything that depends on this id.
    view = finder.findRequiredView(source, R.id.firstNameEditText, "field 'firstNameEditText', method 'onFocusChange', and method 'onTextChanged'");
    target.firstNameEditText = finder.castView(view, R.id.firstNameEditText, "field 'firstNameEditText'");
    // Forwards to onFocusChange, which only rechecks whether the save button may be enabled.
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          android.view.View v,
          boolean hasFocus
        ) {
          target.onFocusChange(v, hasFocus);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        // The watcher forwards only onTextChanged, passing the whole new text, not the changed
        // range. The start, before and count values are dropped.
        @Override
        public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
        ) {
          target.onTextChanged(text);
        }

        // Left empty: the activity reacts only through onTextChanged.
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
    view = finder.findRequiredView(source, R.id.textInputLayoutLastName, "field 'lastNameWrapper'");
    target.lastNameWrapper = finder.castView(view, R.id.textInputLayoutLastName, "field 'lastNameWrapper'");
    // Last name reuses the same onFocusChange and onTextChanged handlers as first name, so both
    // feed the same save-button check.
    view = finder.findRequiredView(source, R.id.lastNameEditText, "field 'lastNameEditText', method 'onFocusChange', and method 'onTextChanged'");
    target.lastNameEditText = finder.castView(view, R.id.lastNameEditText, "field 'lastNameEditText'");
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          android.view.View v,
          boolean hasFocus
        ) {
          target.onFocusChange(v, hasFocus);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
        ) {
          target.onTextChanged(text);
        }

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
    // Email is bound with no listeners, so editing it never triggers the save-button check.
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.textInputLayoutPassword, "field 'passwordWrapper'");
    target.passwordWrapper = finder.castView(view, R.id.textInputLayoutPassword, "field 'passwordWrapper'");
    // Password gets its own handlers because losing focus and typing here also update the mismatch
    // error shown on the confirm-password wrapper.
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText', method 'onPasswordFocusChange', and method 'onPasswordTextChanged'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          android.view.View v,
          boolean hasFocus
        ) {
          target.onPasswordFocusChange(v, hasFocus);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
        ) {
          // onPasswordTextChanged compares this text with the confirm field and sets or clears the
          // confirm wrapper's error. For example, "abc" against "abd" shows the error, while an
          // empty side clears it.
          target.onPasswordTextChanged(text);
        }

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
    view = finder.findRequiredView(source, R.id.textInputLayoutConfirmPassword, "field 'confirmPasswordWrapper'");
    target.confirmPasswordWrapper = finder.castView(view, R.id.textInputLayoutConfirmPassword, "field 'confirmPasswordWrapper'");
    // Confirm-password handlers show the mismatch error when the confirm text is non-empty and
    // differs from the password.
    view = finder.findRequiredView(source, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText', method 'onConfirmPasswordFocusChange', and method 'onConfirmPasswordTextChanged'");
    target.confirmPasswordEditText = finder.castView(view, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText'");
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
          android.view.View v,
          boolean hasFocus
        ) {
          target.onConfirmPasswordFocusChange(v, hasFocus);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
        ) {
          target.onConfirmPasswordTextChanged(text);
        }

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
    view = finder.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveButtonClick'");
    target.saveButton = finder.castView(view, R.id.saveButton, "field 'saveButton'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a fast double tap starts only one save request.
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
   * Sets each of the twelve fields assigned in bind back to null. The listeners attached in bind
   * stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
    target.firstNameWrapper = null;
    target.firstNameEditText = null;
    target.lastNameWrapper = null;
    target.lastNameEditText = null;
    target.emailEditText = null;
    target.passwordWrapper = null;
    target.passwordEditText = null;
    target.confirmPasswordWrapper = null;
    target.confirmPasswordEditText = null;
    target.saveButton = null;
  }
}
