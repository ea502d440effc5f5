/*
 * Connects SignUpScreen's toolbar, name, email and password views to its fields, and the sign-up
 * button to onSignUpButtonClick. Each lookup is required and fails with its quoted description if
 * the id is missing; unbind sets all seven fields back to null.
 */
package us.jalrinor.exerguide.View.SignUpScreen;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/** Binds the sign-up screen's views to its fields and the sign-up button to its method. */
public class SignUpScreen$$ViewBinder<T extends us.jalrinor.exerguide.View.SignUpScreen.SignUpScreen> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.firstNameEditText, "field 'firstNameEditText'");
    target.firstNameEditText = finder.castView(view, R.id.firstNameEditText, "field 'firstNameEditText'");
    view = finder.findRequiredView(source, R.id.lastNameEditText, "field 'lastNameEditText'");
    target.lastNameEditText = finder.castView(view, R.id.lastNameEditText, "field 'lastNameEditText'");
    // The email field's wrapper is bound on its own, so the screen can show the invalid-email
    // error under the field.
    view = finder.findRequiredView(source, R.id.textInputLayoutEmail, "field 'emailWrapper'");
    target.emailWrapper = finder.castView(view, R.id.textInputLayoutEmail, "field 'emailWrapper'");
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    // The button is found only to attach the listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.signUpButton, "method 'onSignUpButtonClick'");
    // Debouncing drops a repeat tap that comes in right after the first, so a quick double tap
    // does not start two sign-ups.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onSignUpButtonClick(v);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.emailWrapper = null;
    target.emailEditText = null;
    target.passwordEditText = null;
  }
}
