/*
 * Connects a FilterPill's layout and name fields to views found in the given source, each through
 * a required lookup that fails when the id is missing. unbind nulls both fields.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FilterPill$$ViewBinder<T extends FilterPill> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The casts mean these ids must hold a ConstraintLayout and a TextView respectively.
        target.filterPillLayout = finder.castView((View) finder.findRequiredView(source, R.id.filterPillLayout, "field 'filterPillLayout'"), R.id.filterPillLayout, "field 'filterPillLayout'");
        target.filterPillName = finder.castView((View) finder.findRequiredView(source, R.id.filterPillName, "field 'filterPillName'"), R.id.filterPillName, "field 'filterPillName'");
    }

    @Override public void unbind(T target) {
        target.filterPillLayout = null;
        target.filterPillName = null;
    }
}
