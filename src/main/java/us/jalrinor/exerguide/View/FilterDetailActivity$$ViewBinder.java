/*
 * Connects a FilterDetailActivity's toolbar, title text, filter container, notes header and apply
 * button to views found in the given source. It also wires the apply button's click to the
 * activity's onFilterApplyButton. unbind nulls all five fields.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class FilterDetailActivity$$ViewBinder<T extends FilterDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'"), R.id.app_bar, "field 'toolbar'");
        target.toolbarText = finder.castView((View) finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'"), R.id.toolbar_text, "field 'toolbarText'");
        target.filterLinearLayout = finder.castView((View) finder.findRequiredView(source, R.id.filterLinearLayout, "field 'filterLinearLayout'"), R.id.filterLinearLayout, "field 'filterLinearLayout'");
        target.filterNotesHeader = finder.castView((View) finder.findRequiredView(source, R.id.filterNotesHeader, "field 'filterNotesHeader'"), R.id.filterNotesHeader, "field 'filterNotesHeader'");
        // One required lookup serves both the field and the click listener, so its failure message
        // names both.
        view = (View) finder.findRequiredView(source, R.id.filterApplyButton, "field 'filterApplyButton' and method 'onFilterApplyButton'");
        target.filterApplyButton = finder.castView(view, R.id.filterApplyButton, "field 'filterApplyButton'");
        // The debouncing listener ignores further taps until a posted reset runs on the main
        // thread, so a quick double tap calls onFilterApplyButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onFilterApplyButton(clickedView);
            }
        });
    }

    /**
     * Only the activity's field references are cleared; the click listener stays attached to the
     * view.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.toolbarText = null;
        target.filterLinearLayout = null;
        target.filterNotesHeader = null;
        target.filterApplyButton = null;
    }
}
