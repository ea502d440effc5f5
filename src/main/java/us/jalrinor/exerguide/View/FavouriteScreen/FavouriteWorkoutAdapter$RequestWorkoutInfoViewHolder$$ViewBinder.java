/*
 * Connects the request-workout info row to its view holder. bind finds the label by id and stores
 * it in requestInfoLabel before the holder's constructor sets its text, and unbind clears the
 * field.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;

import butterknife.ButterKnife;

import us.jalrinor.exerguide.R;

public class FavouriteWorkoutAdapter$RequestWorkoutInfoViewHolder$$ViewBinder<T extends FavouriteWorkoutAdapter.RequestWorkoutInfoViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The holder's constructor calls setText on this label right after binding, so this lookup
        // has to succeed first.
        view = finder.findRequiredView(source, R.id.requestInfoLabel, "field 'requestInfoLabel'");
        target.requestInfoLabel = finder.castView(view, R.id.requestInfoLabel, "field 'requestInfoLabel'");
    }

    @Override
    public void unbind(T target) {
        target.requestInfoLabel = null;
    }
}
