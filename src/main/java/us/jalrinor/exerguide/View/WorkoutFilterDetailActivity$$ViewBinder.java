/*
 * Wires the workout filter detail screen's views into the activity's fields by resource id, and
 * hooks the apply button to the activity's handler; unbind clears the same seven fields that bind
 * fills. The activity calls ButterKnife.bind(this) right after setContentView, so the inflated
 * layout must already hold every id looked up here.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class WorkoutFilterDetailActivity$$ViewBinder<T extends WorkoutFilterDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails, naming the quoted field, when the id is missing from the layout;
    // castView then checks that the view has the declared type before it is assigned.
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'"), R.id.app_bar, "field 'toolbar'");
    target.toolbarText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'"), R.id.toolbar_text, "field 'toolbarText'");
    target.filterLinearLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.filterLinearLayout, "field 'filterLinearLayout'"), R.id.filterLinearLayout, "field 'filterLinearLayout'");
    target.filterNotesHeader = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.filterNotesHeader, "field 'filterNotesHeader'"), R.id.filterNotesHeader, "field 'filterNotesHeader'");
    target.workoutFilterDetailRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.workoutFilterDetailRecyclerView, "field 'workoutFilterDetailRecyclerView'"), R.id.workoutFilterDetailRecyclerView, "field 'workoutFilterDetailRecyclerView'");
    target.workoutFilterDetailNestedScrollView = (NestedScrollView) finder.castView((View) finder.findRequiredView(source, R.id.workoutFilterDetailNestedScrollView, "field 'workoutFilterDetailNestedScrollView'"), R.id.workoutFilterDetailNestedScrollView, "field 'workoutFilterDetailNestedScrollView'");
    View view;
    // A single lookup serves both the field and the click hookup, which is why its description
    // names the field and the method.
    view = (View) finder.findRequiredView(source, R.id.filterApplyButton, "field 'filterApplyButton' and method 'onFilterApplyButton'");
    target.filterApplyButton = (Button) finder.castView(view, R.id.filterApplyButton, "field 'filterApplyButton'");
    // The debouncing listener ignores a click that comes in the same main-thread pass as an
    // earlier one, so a quick double tap reaches onFilterApplyButton only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterApplyButton(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields means the target no longer holds the views after unbinding.
    target.toolbar = null;
    target.toolbarText = null;
    target.filterLinearLayout = null;
    target.filterNotesHeader = null;
    target.workoutFilterDetailRecyclerView = null;
    target.workoutFilterDetailNestedScrollView = null;
    target.filterApplyButton = null;
  }
}
