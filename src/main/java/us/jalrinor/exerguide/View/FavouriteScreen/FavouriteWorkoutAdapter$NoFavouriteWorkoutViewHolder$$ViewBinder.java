/*
 * Connects the empty-favourites message row to its view holder. bind finds the message label by id
 * in the row and stores it in the holder's field, and unbind sets that field back to null.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteWorkoutAdapter$NoFavouriteWorkoutViewHolder$$ViewBinder<T extends FavouriteWorkoutAdapter.NoFavouriteWorkoutViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the row has no view with this id, and the quoted field name
        // goes into the error message so the failure names the field.
        view = finder.findRequiredView(source, R.id.noFavouriteWorkoutMessageLabel, "field 'noFavouriteWorkoutMessageLabel'");
        target.noFavouriteWorkoutMessageLabel = finder.castView(view, R.id.noFavouriteWorkoutMessageLabel, "field 'noFavouriteWorkoutMessageLabel'");
    }

    @Override
    public void unbind(T target) {
        target.noFavouriteWorkoutMessageLabel = null;
    }
}
