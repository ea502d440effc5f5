/*
 * Connects ProfileActivity's layout views to its fields and click handlers. bind looks up each
 * view by id, casts it to the field's type, and fails with the quoted description if the id is
 * absent; unbind sets the fields back to null.
 */
package us.jalrinor.exerguide.View.SettingsScreen;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/** Binds the profile screen's views, the photo to the image picker and the save button. */
public class ProfileActivity$$ViewBinder<T extends us.jalrinor.exerguide.View.SettingsScreen.ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    // The photo view is both stored in a field and wired to onProfileImageClick, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.profileImageView, "field 'profileImageView' and method 'onProfileImageClick'");
    target.profileImageView = finder.castView(view, R.id.profileImageView, "field 'profileImageView'");
    // The debouncing listener ignores a click that comes in right after a previous one, so a quick
    // double tap opens the picker once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onProfileImageClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.firstNameEditText, "field 'firstNameEditText'");
    target.firstNameEditText = finder.castView(view, R.id.firstNameEditText, "field 'firstNameEditText'");
    view = finder.findRequiredView(source, R.id.lastNameEditText, "field 'lastNameEditText'");
    target.lastNameEditText = finder.castView(view, R.id.lastNameEditText, "field 'lastNameEditText'");
    // The save button is looked up only to attach its listener; it has no field, so unbind has
    // nothing to clear for it.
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

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
    target.profileImageView = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
  }
}
