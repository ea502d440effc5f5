/*
 * Connects the favourites screen layout to the fragment. bind looks up the list, the counter label
 * and the request button, stores each in the fragment's public fields, and routes the button's
 * clicks to the fragment's onRequestWorkoutButtonClick. unbind clears the three fields. The
 * fragment calls bind inside onCreateView, before any of these fields are used.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class FavouriteWorkoutFragment$$ViewBinder<T extends FavouriteWorkoutFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.favouriteWorkoutRecyclerView, "field 'favouriteWorkoutRecyclerView'");
        target.favouriteWorkoutRecyclerView = (RecyclerView) finder.castView(view, R.id.favouriteWorkoutRecyclerView, "field 'favouriteWorkoutRecyclerView'");

        view = finder.findRequiredView(source, R.id.favouriteWorkoutCounter, "field 'favouriteWorkoutCounter'");
        target.favouriteWorkoutCounter = (TextView) finder.castView(view, R.id.favouriteWorkoutCounter, "field 'favouriteWorkoutCounter'");

        // A single lookup serves both the field and the click handler, as the description string
        // states.
        view = finder.findRequiredView(source, R.id.requestWorkoutButton, "field 'requestWorkoutButton' and method 'onRequestWorkoutButtonClick'");
        target.requestWorkoutButton = (Button) finder.castView(view, R.id.requestWorkoutButton, "field 'requestWorkoutButton'");
        // The debouncing listener drops repeat clicks that arrive before the first one has been
        // handled, so a fast double tap opens one dialog, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRequestWorkoutButtonClick(clickedView);
            }
        });
    }

    /**
     * Only the fields are cleared. The click listener stays on the button view it was set on.
     */
    @Override
    public void unbind(T target) {
        target.favouriteWorkoutRecyclerView = null;
        target.favouriteWorkoutCounter = null;
        target.requestWorkoutButton = null;
    }
}
