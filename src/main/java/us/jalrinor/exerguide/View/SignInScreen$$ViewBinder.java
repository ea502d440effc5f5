/*
 * Connects a SignInScreen activity to its layout. bind looks up each required view by resource id
 * through the Finder and stores five of them in the screen's package-visible fields. It also
 * attaches listeners that forward focus changes, text edits and clicks to the screen's handler
 * methods. unbind clears only the five stored fields.
 */
package us.jalrinor.exerguide.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/** Binds the sign-in screen's views to its fields and its listener methods. */
public class SignInScreen$$ViewBinder<T extends us.jalrinor.exerguide.View.SignInScreen> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what findRequiredView reports when the id is absent from the
    // layout, so it names every field and method tied to this view.
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText', method 'onEmailFocusChange', and method 'onTextChanged'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        android.view.View p0,
        boolean p1
      ) {
        target.onEmailFocusChange(p0, p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Of the three TextWatcher callbacks only this one forwards, passing just the new text and
      // dropping start, before and count.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
    });
    // Wired the same way as the email field, except that edits go to onPasswordTextChanged instead
    // of onTextChanged.
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText', method 'onPasswordFocusChange', and method 'onPasswordTextChanged'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        android.view.View p0,
        boolean p1
      ) {
        target.onPasswordFocusChange(p0, p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChanged(p0);
      }
    });
    // The two wrapper layouts only get fields; no listener is attached to them.
    view = finder.findRequiredView(source, R.id.textInputLayoutEmail, "field 'emailWrapper'");
    target.emailWrapper = finder.castView(view, R.id.textInputLayoutEmail, "field 'emailWrapper'");
    view = finder.findRequiredView(source, R.id.textInputLayoutPassword, "field 'passwordWrapper'");
    target.passwordWrapper = finder.castView(view, R.id.textInputLayoutPassword, "field 'passwordWrapper'");
    view = finder.findRequiredView(source, R.id.signInButton, "field 'signInButton' and method 'onSignInButtonClick'");
    target.signInButton = finder.castView(view, R.id.signInButton, "field 'signInButton'");
    // DebouncingOnClickListener routes clicks to doClick and drops a repeat click that arrives
    // before the first one has been handled, so a quick double tap on sign in forwards once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSignInButtonClick(p0);
        }
      });
    // The forgot-password and sign-up views are looked up only to attach click listeners; no field
    // holds them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.forgotPasswordButton, "method 'onForgotButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onForgotButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.signUpButton, "method 'onSignUpButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSignUpButtonClick(p0);
        }
      });
  }

  /**
   * Nulls exactly the five fields assigned in bind.
   */
  @Override public void unbind(T target) {
    target.emailEditText = null;
    target.passwordEditText = null;
    target.emailWrapper = null;
    target.passwordWrapper = null;
    target.signInButton = null;
  }
}
