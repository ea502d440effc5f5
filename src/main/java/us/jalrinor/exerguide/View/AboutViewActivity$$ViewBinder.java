/*
 * Connects the AboutViewActivity fields to the views in its inflated layout and clears them again.
 * bind looks up each required view by id, casts it to the field's type and stores it on the
 * target. It also attaches a click listener to the contact text. unbind sets every bound field
 * back to null.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class AboutViewActivity$$ViewBinder<T extends AboutViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aboutText, "field 'textViewAboutUs'");
    target.textViewAboutUs = finder.castView(view, R.id.aboutText, "field 'textViewAboutUs'");
    // The click listener has to be attached here, while view still holds the contact text, because
    // view is reassigned to the toolbar on the next lookup.
    view = finder.findRequiredView(source, R.id.textViewContactUs, "field 'textViewContactUs' and method 'onContactUsTextClick'");
    target.textViewContactUs = finder.castView(view, R.id.textViewContactUs, "field 'textViewContactUs'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // opens the email chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onContactUsTextClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.appVersion, "field 'appVersion'");
    target.appVersion = finder.castView(view, R.id.appVersion, "field 'appVersion'");
  }

  @Override public void unbind(T target) {
    target.textViewAboutUs = null;
    target.textViewContactUs = null;
    target.toolbar = null;
    target.toolbarText = null;
    target.appVersion = null;
  }
}
