/*
 * Binds the legal screen's toolbar, its title text and its list view into
 * LegalAndPrivacyViewActivity's public fields by resource id, failing on any missing id. unbind
 * nulls the same three fields. onCreate calls bind before using any of them.
 */
package us.jalrinor.exerguide.View;

import android.view.View;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class LegalAndPrivacyViewActivity$$ViewBinder<T extends LegalAndPrivacyViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.legalInfoList, "field 'listView'");
    target.listView = finder.castView(view, R.id.legalInfoList, "field 'listView'");
  }

  /**
   * The item click listener that the activity set on the list is left in place.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
    target.listView = null;
  }
}
