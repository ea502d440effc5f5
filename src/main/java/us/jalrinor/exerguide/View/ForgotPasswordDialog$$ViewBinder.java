/*
 * Wires a ForgotPasswordDialog to its inflated layout through ButterKnife. bind looks up the email
 * field, its input wrapper, and the send and cancel buttons by resource id, and stores each one in
 * the dialog's package-visible fields. It also routes text changes and clicks to the dialog's
 * handler methods. unbind clears the same four fields. The dialog's constructor runs bind before
 * it touches any of these fields.
 */
package us.jalrinor.exerguide.View;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class ForgotPasswordDialog$$ViewBinder<T extends ForgotPasswordDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the id is absent from source; the quoted string only describes
    // the binding for that failure message.
    view = finder.findRequiredView(source, R.id.email, "field 'forgotPasswordEmailField' and method 'onTextChanged'");
    target.forgotPasswordEmailField = finder.castView(view, R.id.email, "field 'forgotPasswordEmailField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.textInputLayoutForgotPassword, "field 'forgotPasswordWrapper'");
    target.forgotPasswordWrapper = finder.castView(view, R.id.textInputLayoutForgotPassword, "field 'forgotPasswordWrapper'");
    view = finder.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'onSendButtonClick'");
    target.sendButton = finder.castView(view, R.id.sendButton, "field 'sendButton'");
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not run
    // onSendButtonClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSendButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onClick'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The cancel button is routed to onClick, which only dismisses the dialog.
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.forgotPasswordEmailField = null;
    target.forgotPasswordWrapper = null;
    target.sendButton = null;
    target.cancelButton = null;
  }
}
