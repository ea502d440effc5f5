/*
 * Wires the views of a WorkoutListScreen to its public fields and connects three click handlers
 * and a text listener to the screen's methods. bind looks up each view by resource id in the
 * source with findRequiredView, casts it to the field's type with castView, and stores it on the
 * target. unbind sets the same seventeen fields back to null. The screen must be bound before it
 * reads any of these fields; after unbind they are null again.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

/**
 * Because of the generic bound, a subclass of WorkoutListScreen can be bound by this same binder.
 */
public class WorkoutListScreen$$ViewBinder<T extends WorkoutListScreen> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each assignment replaces the previous view before it
    // is stored or given a listener.
    View view;
    // The quoted description names the field, and any method, that findRequiredView reports when
    // the id is not present in the source.
    view = finder.findRequiredView(source, R.id.expandableFilterLayout, "field 'expandableFilterLayout'");
    target.expandableFilterLayout = finder.castView(view, R.id.expandableFilterLayout, "field 'expandableFilterLayout'");
    view = finder.findRequiredView(source, R.id.workoutRecyclerView, "field 'workoutRecyclerView'");
    target.workoutRecyclerView = finder.castView(view, R.id.workoutRecyclerView, "field 'workoutRecyclerView'");
    view = finder.findRequiredView(source, R.id.filterHeading, "field 'filterHeading'");
    target.filterHeading = finder.castView(view, R.id.filterHeading, "field 'filterHeading'");
    // The id workoutFilterSection differs from the field name, and the view is stored as a plain
    // View with no cast.
    view = finder.findRequiredView(source, R.id.workoutFilterSection, "field 'includedFilterLayout'");
    target.includedFilterLayout = view;
    view = finder.findRequiredView(source, R.id.filterRowText, "field 'filterHeader'");
    target.filterHeader = finder.castView(view, R.id.filterRowText, "field 'filterHeader'");
    view = finder.findRequiredView(source, R.id.clearWorkoutFilterButton, "field 'workoutClearFilterButton' and method 'onClearWorkoutFilterButtonClick'");
    target.workoutClearFilterButton = finder.castView(view, R.id.clearWorkoutFilterButton, "field 'workoutClearFilterButton'");
    // The listener is attached to the view just found, the clear-filter button, and forwards the
    // click to the target, which is captured as a final parameter.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClearWorkoutFilterButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.filterAppBarLayout, "field 'filterAppBarLayout'");
    target.filterAppBarLayout = finder.castView(view, R.id.filterAppBarLayout, "field 'filterAppBarLayout'");
    view = finder.findRequiredView(source, R.id.filterApplyButton, "field 'filterApplyButton' and method 'onFilterApplyButtonClick'");
    target.filterApplyButton = finder.castView(view, R.id.filterApplyButton, "field 'filterApplyButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onFilterApplyButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workoutLoadingProgressBar, "field 'workoutLoadingBar'");
    target.workoutLoadingBar = finder.castView(view, R.id.workoutLoadingProgressBar, "field 'workoutLoadingBar'");
    view = finder.findRequiredView(source, R.id.workoutLoadingImageView, "field 'workoutLoadingImageView'");
    target.workoutLoadingImageView = finder.castView(view, R.id.workoutLoadingImageView, "field 'workoutLoadingImageView'");
    view = finder.findRequiredView(source, R.id.workoutLoadingLayout, "field 'workoutLoadingLayout'");
    target.workoutLoadingLayout = finder.castView(view, R.id.workoutLoadingLayout, "field 'workoutLoadingLayout'");
    view = finder.findRequiredView(source, R.id.workoutFetchLayout, "field 'workoutFetchLayout'");
    target.workoutFetchLayout = finder.castView(view, R.id.workoutFetchLayout, "field 'workoutFetchLayout'");
    // The description names afterTextChanged, but that method is wired into onTextChanged below,
    // not into the watcher's own afterTextChanged.
    view = finder.findRequiredView(source, R.id.workoutFilterSearch, "field 'workoutFilterSearch' and method 'afterTextChanged'");
    target.workoutFilterSearch = finder.castView(view, R.id.workoutFilterSearch, "field 'workoutFilterSearch'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void beforeTextChanged(
          CharSequence p0, 
          int p1, 
          int p2, 
          int p3
        ) {
        }

        @Override
        public void onTextChanged(
          CharSequence p0, 
          int p1, 
          int p2, 
          int p3
        ) {
          // Each keystroke calls the screen's afterTextChanged, with castParam converting the
          // CharSequence argument to Editable; beforeTextChanged and afterTextChanged stay empty.
          target.afterTextChanged(finder.<android.text.Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
        }

        @Override
        public void afterTextChanged(
          android.text.Editable p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.workoutClearSearchButton, "field 'workoutClearSearchButton' and method 'onWorkoutClearSearchButton'");
    target.workoutClearSearchButton = finder.castView(view, R.id.workoutClearSearchButton, "field 'workoutClearSearchButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onWorkoutClearSearchButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.workoutFetchTextView, "field 'workoutFetchTextView'");
    target.workoutFetchTextView = finder.castView(view, R.id.workoutFetchTextView, "field 'workoutFetchTextView'");
    // The field workoutCounterTextView is bound to the id workoutCount, whose name differs.
    view = finder.findRequiredView(source, R.id.workoutCount, "field 'workoutCounterTextView'");
    target.workoutCounterTextView = finder.castView(view, R.id.workoutCount, "field 'workoutCounterTextView'");
    view = finder.findRequiredView(source, R.id.workoutFetchProgressBar, "field 'workoutFetchProgressBar'");
    target.workoutFetchProgressBar = finder.castView(view, R.id.workoutFetchProgressBar, "field 'workoutFetchProgressBar'");
  }

  @Override
  public void unbind(T target) {
    target.expandableFilterLayout = null;
    target.workoutRecyclerView = null;
    target.filterHeading = null;
    target.includedFilterLayout = null;
    target.filterHeader = null;
    target.workoutClearFilterButton = null;
    target.filterAppBarLayout = null;
    target.filterApplyButton = null;
    target.workoutLoadingBar = null;
    target.workoutLoadingImageView = null;
    target.workoutLoadingLayout = null;
    target.workoutFetchLayout = null;
    target.workoutFilterSearch = null;
    target.workoutClearSearchButton = null;
    target.workoutFetchTextView = null;
    target.workoutCounterTextView = null;
    target.workoutFetchProgressBar = null;
  }
}
