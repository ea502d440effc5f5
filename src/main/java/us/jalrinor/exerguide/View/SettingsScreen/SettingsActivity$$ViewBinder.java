/*
 * Connects SettingsActivity's toolbar, title text and three email switches to its fields, and its
 * save, profile and change password buttons to their handlers. Every lookup is required, so a
 * layout missing any of these ids makes bind fail with the quoted description. unbind clears only
 * the five fields, since the buttons are never stored.
 */
package us.jalrinor.exerguide.View.SettingsScreen;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/** Binds the settings screen's toolbar and switches, and its three buttons to their methods. */
public class SettingsActivity$$ViewBinder<T extends us.jalrinor.exerguide.View.SettingsScreen.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    // The three switch ids map one to one onto the email flags that SettingsActivity reads and
    // saves.
    view = finder.findRequiredView(source, R.id.emailPromotionsSwitch, "field 'emailPromotionsSwitch'");
    target.emailPromotionsSwitch = finder.castView(view, R.id.emailPromotionsSwitch, "field 'emailPromotionsSwitch'");
    view = finder.findRequiredView(source, R.id.emailReportsSwitch, "field 'emailReportsSwitch'");
    target.emailReportsSwitch = finder.castView(view, R.id.emailReportsSwitch, "field 'emailReportsSwitch'");
    view = finder.findRequiredView(source, R.id.emailMiscellaneousSwitch, "field 'emailMiscellaneousSwitch'");
    target.emailMiscellaneousSwitch = finder.castView(view, R.id.emailMiscellaneousSwitch, "field 'emailMiscellaneousSwitch'");
    view = finder.findRequiredView(source, R.id.saveButton, "method 'onSaveButtonClick'");
    // Each button gets its own debouncing listener, but these listeners share one debounce flag,
    // so taps on two buttons at the same instant run only the first.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onSaveButtonClick(v);
        }
      });
    // Only a listener is set here; the button itself is not kept.
    view = finder.findRequiredView(source, R.id.profileButton, "method 'onProfileButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onProfileButtonClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.changePasswordButton, "method 'onChangePasswordButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onChangePasswordButtonClick(v);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
    target.emailPromotionsSwitch = null;
    target.emailReportsSwitch = null;
    target.emailMiscellaneousSwitch = null;
  }
}
