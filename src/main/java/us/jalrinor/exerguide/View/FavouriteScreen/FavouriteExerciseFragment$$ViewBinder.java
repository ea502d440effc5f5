/*
 * Looks up each of the fragment's required views in the given source, casts it to its field's type
 * and stores it on the fragment. It then puts debouncing click listeners on three of those views
 * that call the fragment's public handlers. bind must finish before the fragment reads any of
 * these fields, which is why FavouriteExerciseFragment calls ButterKnife.bind in onCreateView
 * before its setup methods. unbind nulls the seven fields that bind sets.
 */
package us.jalrinor.exerguide.View.FavouriteScreen;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;
import us.jalrinor.exerguide.View.ExerciseFilter.AnimatedExpandableListView;

/**
 * Binds the fragment's views and sends the request, clear and apply button clicks to their
 * handlers.
 */
public class FavouriteExerciseFragment$$ViewBinder<T extends FavouriteExerciseFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout, and the text names the
        // field in that failure.
        view = finder.findRequiredView(source, R.id.favouriteExerciseRecyclerView, "field 'favouriteExerciseRecyclerView'");
        target.favouriteExerciseRecyclerView = (RecyclerView) finder.castView(view, R.id.favouriteExerciseRecyclerView, "field 'favouriteExerciseRecyclerView'");

        view = finder.findRequiredView(source, R.id.favouriteExerciseCounter, "field 'favouriteExerciseCounter'");
        target.favouriteExerciseCounter = (TextView) finder.castView(view, R.id.favouriteExerciseCounter, "field 'favouriteExerciseCounter'");

        view = finder.findRequiredView(source, R.id.favouriteFilterSection, "field 'favouriteFilterSection'");
        // Kept as a plain View with no cast, because the fragment only sets its visibility, alpha
        // and background.
        target.favouriteFilterSection = view;

        // The layout id and the field name differ here: filter_exercisemap is what becomes
        // favouriteFilterExpandableListView.
        view = finder.findRequiredView(source, R.id.filter_exercisemap, "field 'favouriteFilterExpandableListView'");
        target.favouriteFilterExpandableListView = (AnimatedExpandableListView) finder.castView(view, R.id.filter_exercisemap, "field 'favouriteFilterExpandableListView'");

        view = finder.findRequiredView(source, R.id.requestExerciseButton, "field 'requestExerciseButton' and method 'onRequestExerciseButtonClick'");
        target.requestExerciseButton = (Button) finder.castView(view, R.id.requestExerciseButton, "field 'requestExerciseButton'");
        // A debouncing listener drops a second click that arrives before the first has been
        // handled, so a quick double tap opens one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // target is final so that the listener can reach it after bind returns.
                target.onRequestExerciseButtonClick(clickedView);
            }
        });

        view = finder.findRequiredView(source, R.id.clearFilterButton, "field 'clearFilterButton' and method 'onClearFilterButtonClick'");
        target.clearFilterButton = (Button) finder.castView(view, R.id.clearFilterButton, "field 'clearFilterButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clear handler also closes the panel and refreshes the list and counter.
                target.onClearFilterButtonClick(clickedView);
            }
        });

        view = finder.findRequiredView(source, R.id.filterApplyButton, "field 'filterApplyButton' and method 'onFilterApplyButtonClick'");
        target.filterApplyButton = (Button) finder.castView(view, R.id.filterApplyButton, "field 'filterApplyButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The apply handler only toggles the panel with a fade.
                target.onFilterApplyButtonClick(clickedView);
            }
        });
    }

    /**
     * The listeners set in bind stay on their views and still hold the fragment.
     */
    @Override
    public void unbind(T target) {
        // The fragment's adapters and receiver are not cleared here, only the views.
        target.favouriteExerciseRecyclerView = null;
        target.favouriteExerciseCounter = null;
        target.favouriteFilterSection = null;
        target.favouriteFilterExpandableListView = null;
        target.requestExerciseButton = null;
        target.clearFilterButton = null;
        target.filterApplyButton = null;
    }
}
