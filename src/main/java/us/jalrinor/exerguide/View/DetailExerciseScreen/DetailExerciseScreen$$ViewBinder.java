/*
 * Binds the three views of a DetailExerciseScreen to its fields by resource id, and clears them
 * again on unbind. bind finds each view in source with findRequiredView, which throws if the id is
 * missing, and casts it to the field's type. unbind nulls the same three fields.
 */
package us.jalrinor.exerguide.View.DetailExerciseScreen;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;

public class DetailExerciseScreen$$ViewBinder<T extends us.jalrinor.exerguide.View.DetailExerciseScreen.DetailExerciseScreen> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.app_bar, "field 'toolbar'"), R.id.app_bar, "field 'toolbar'");
    target.toolbarText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'"), R.id.toolbar_text, "field 'toolbarText'");
    target.detailExerciseExpandableListView = (AnimatedExpandableListView) finder.castView((View) finder.findRequiredView(source, R.id.detailExerciseExpanded, "field 'detailExerciseExpandableListView'"), R.id.detailExerciseExpanded, "field 'detailExerciseExpandableListView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling these drops the activity's references to its views, so they are not held after
    // unbinding.
    target.toolbar = null;
    target.toolbarText = null;
    target.detailExerciseExpandableListView = null;
  }
}
