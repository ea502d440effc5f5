/*
 * Fills the workout screen's view fields from its inflated layout and clears them again.
 * ButterKnife.bind on the activity uses this binder. bind looks up each layout id in source, casts
 * the view to the field's type and assigns it to the target's field. unbind sets the same eight
 * fields back to null. The quoted field names in each call appear in ButterKnife's error message
 * when a lookup or cast fails.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

/**
 * T is bounded by WorkoutDetailActivity, so the binder can write that activity's package-private
 * view fields directly.
 */
public class WorkoutDetailActivity$$ViewBinder<T extends WorkoutDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each pair of calls reuses the local view: findRequiredView fails with an error naming the
    // field if the id is absent, and castView then checks the type. Some ids differ from their
    // field names, such as app_bar for toolbar and workoutLoadingProgressBar for
    // workoutLoadingBar.
    view = finder.findRequiredView(source, R.id.workoutExerciseRecyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.workoutExerciseRecyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.app_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = (TextView) finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
    view = finder.findRequiredView(source, R.id.workoutTrainerNotesHeader, "field 'workoutTrainerNotesHeader'");
    target.workoutTrainerNotesHeader = (TextView) finder.castView(view, R.id.workoutTrainerNotesHeader, "field 'workoutTrainerNotesHeader'");
    view = finder.findRequiredView(source, R.id.workoutLayout, "field 'workoutLayout'");
    target.workoutLayout = (CoordinatorLayout) finder.castView(view, R.id.workoutLayout, "field 'workoutLayout'");
    view = finder.findRequiredView(source, R.id.workoutLoadingLayout, "field 'workoutLoadingLayout'");
    target.workoutLoadingLayout = (ConstraintLayout) finder.castView(view, R.id.workoutLoadingLayout, "field 'workoutLoadingLayout'");
    view = finder.findRequiredView(source, R.id.workoutLoadingProgressBar, "field 'workoutLoadingBar'");
    target.workoutLoadingBar = (ProgressBar) finder.castView(view, R.id.workoutLoadingProgressBar, "field 'workoutLoadingBar'");
    view = finder.findRequiredView(source, R.id.workoutLoadingImageView, "field 'workoutLoadingImageView'");
    target.workoutLoadingImageView = (ImageView) finder.castView(view, R.id.workoutLoadingImageView, "field 'workoutLoadingImageView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field after unbind drops the activity's references to the views.
    target.recyclerView = null;
    target.toolbar = null;
    target.toolbarText = null;
    target.workoutTrainerNotesHeader = null;
    target.workoutLayout = null;
    target.workoutLoadingLayout = null;
    target.workoutLoadingBar = null;
    target.workoutLoadingImageView = null;
  }
}
