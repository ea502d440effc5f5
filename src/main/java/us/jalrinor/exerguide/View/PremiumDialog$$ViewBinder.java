/*
 * Connects PremiumDialog to its layout: it looks up the two text views and the sign-in button,
 * stores them in the dialog's package-visible fields, and routes clicks on the sign-in, cancel and
 * subscribe buttons to the matching dialog methods.
 */
package us.jalrinor.exerguide.View;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class PremiumDialog$$ViewBinder<T extends us.jalrinor.exerguide.View.PremiumDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, so each of these ids must exist
    // in the dialog's layout.
    view = finder.findRequiredView(source, R.id.headerTextView, "field 'premiumHeaderTextView'");
    target.premiumHeaderTextView = finder.castView(view, R.id.headerTextView, "field 'premiumHeaderTextView'");
    view = finder.findRequiredView(source, R.id.detailsTextView, "field 'premiumDetailsTextView'");
    target.premiumDetailsTextView = finder.castView(view, R.id.detailsTextView, "field 'premiumDetailsTextView'");
    view = finder.findRequiredView(source, R.id.buttonSignIn, "field 'signInButton' and method 'onSignInButtonClicked'");
    target.signInButton = finder.castView(view, R.id.buttonSignIn, "field 'signInButton'");
    // The debouncing listener drops rapid repeat taps, so one press triggers one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSignInButtonClicked(clicked);
      }
    });
    // The cancel and subscribe buttons get only a click handler; no field holds them.
    view = finder.findRequiredView(source, R.id.cancelButton, "method 'onCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onCancelButtonClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.subscribeButton, "method 'onSubscribeButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubscribeButtonClicked(clicked);
      }
    });
  }

  /**
   * Only the three fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.premiumHeaderTextView = null;
    target.premiumDetailsTextView = null;
    target.signInButton = null;
  }
}
