/*
 * Looks up the request-info label in the row's view, stores it on the holder, and drops the
 * reference on unbind; the holder's constructor relies on this to set the label text.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteExerciseAdapter$RequestProgramInfoViewHolder$$ViewBinder<T extends FavouriteExerciseAdapter.RequestProgramInfoViewHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.requestInfoLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.requestInfoLabel, "field 'requestInfoLabel'"), R.id.requestInfoLabel, "field 'requestInfoLabel'");
    }

    public void unbind(T target) {
        target.requestInfoLabel = null;
    }
}
