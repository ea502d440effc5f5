/*
 * Fills and clears the single message text view of the no-favourites holder; ButterKnife finds
 * this binder by its class name when the holder's constructor calls bind.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteExerciseAdapter$NoFavouriteExerciseViewHolder$$ViewBinder<T extends FavouriteExerciseAdapter.NoFavouriteExerciseViewHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the quoted field name if the inflated layout lacks this id.
        target.noFavouriteExerciseMessageTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noFavouriteExerciseMessageTextView, "field 'noFavouriteExerciseMessageTextView'"), R.id.noFavouriteExerciseMessageTextView, "field 'noFavouriteExerciseMessageTextView'");
    }

    public void unbind(T target) {
        target.noFavouriteExerciseMessageTextView = null;
    }
}
