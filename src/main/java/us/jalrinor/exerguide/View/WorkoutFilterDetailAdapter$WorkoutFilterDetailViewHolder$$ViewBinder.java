/*
 * Binds a filter detail cell's button and description views into a WorkoutFilterDetailViewHolder;
 * the holder's constructor calls bind on the inflated filter_detail_cell view, so both ids must
 * exist in that layout.
 */
package us.jalrinor.exerguide.View;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class WorkoutFilterDetailAdapter$WorkoutFilterDetailViewHolder$$ViewBinder<T extends WorkoutFilterDetailAdapter.WorkoutFilterDetailViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.filterDetailButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.filterDetailButton, "field 'filterDetailButton'"), R.id.filterDetailButton, "field 'filterDetailButton'");
    target.filterDetailDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.filterDetailDescription, "field 'filterDetailDescription'"), R.id.filterDetailDescription, "field 'filterDetailDescription'");
  }

  @Override
  public void unbind(T target) {
    // Clears both view fields so the holder no longer refers to the cell's views.
    target.filterDetailButton = null;
    target.filterDetailDescription = null;
  }
}
