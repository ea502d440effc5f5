/*
 * Connects the views of the exercise search layout to the public fields of
 * SearchExerciseListScreen, and wires their listeners to the screen's handler methods. bind finds
 * each view by id in source through the finder and casts it to the field's type. Four of the
 * buttons also get a debounced click listener that calls the matching on…Click method. The search
 * box gets a text watcher that forwards each text change to the screen's afterTextChanged. unbind
 * nulls the same thirteen fields that bind assigns.
 */
package us.jalrinor.exerguide.View.SearchExerciseScreen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

/**
 * T is bounded by the screen class, so bind can write its public fields and call its handler
 * methods directly.
 */
public class SearchExerciseListScreen$$ViewBinder<T extends us.jalrinor.exerguide.View.SearchExerciseScreen.SearchExerciseListScreen>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required: if the id is missing, the call fails with this description,
        // which names the field and the handler, instead of leaving the field null.
        view = finder.findRequiredView(source, R.id.clearFilterButton,
                "field 'clearFilterButton' and method 'onClearFilterButtonClick'");
        // castView converts the found view to the field's declared type, and uses the description
        // in its error if the type does not match.
        target.clearFilterButton = finder.castView(view, R.id.clearFilterButton,
                "field 'clearFilterButton'");
        // The debouncing listener ignores quick repeat clicks, then calls the screen's handler
        // with the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClearFilterButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.clearSearchButton,
                "field 'clearSearchButton' and method 'onClearSearchButtonClick'");
        target.clearSearchButton = finder.castView(view, R.id.clearSearchButton,
                "field 'clearSearchButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClearSearchButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.filterFreeButton,
                "field 'filterFreeButton' and method 'onFilterFreeButtonClick'");
        target.filterFreeButton = finder.castView(view, R.id.filterFreeButton,
                "field 'filterFreeButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFilterFreeButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.filterNewButton,
                "field 'filterNewButton' and method 'onFilterNewButtonClick'");
        target.filterNewButton = finder.castView(view, R.id.filterNewButton, "field 'filterNewButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFilterNewButtonClick(p0);
            }
        });
        // Views with no handler are found and cast in one expression and assigned straight to
        // their fields.
        target.filterButtonsLayout = finder.castView((View) finder.findRequiredView(source, R.id.filterButtonsLayout,
                "field 'filterButtonsLayout'"), R.id.filterButtonsLayout, "field 'filterButtonsLayout'");
        // includedFilterLayout is declared as a plain View, so the found view is stored without a
        // cast.
        target.includedFilterLayout = finder.findRequiredView(source, R.id.filterSection, "field 'includedFilterLayout'");
        target.textViewExerciseCounter = finder.castView((View) finder.findRequiredView(source, R.id.exerciseCount,
                "field 'textViewExerciseCounter'"), R.id.exerciseCount, "field 'textViewExerciseCounter'");
        target.filterAppBarLayout = finder.castView((View) finder.findRequiredView(source, R.id.filterAppBarLayout,
                "field 'filterAppBarLayout'"), R.id.filterAppBarLayout, "field 'filterAppBarLayout'");
        target.fetchNewExerciseProgressBar = finder.castView((View) finder.findRequiredView(source, R.id.fetchNewExerciseProgressBar,
                "field 'fetchNewExerciseProgressBar'"), R.id.fetchNewExerciseProgressBar, "field 'fetchNewExerciseProgressBar'");
        target.fetchNewExerciseProgressBarLayout = finder.castView((View) finder.findRequiredView(source, R.id.fetchNewExerciseProgressBarLayout,
                "field 'fetchNewExerciseProgressBarLayout'"), R.id.fetchNewExerciseProgressBarLayout, "field 'fetchNewExerciseProgressBarLayout'");
        view = finder.findRequiredView(source, R.id.filterSearch, "field 'filterSearch' and method 'afterTextChanged'");
        target.filterSearch = finder.castView(view, R.id.filterSearch, "field 'filterSearch'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // The screen's afterTextChanged is called from onTextChanged, so it runs on every
                // text change; castParam casts the CharSequence argument to the parameter type
                // that method declares.
                target.afterTextChanged(finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
            }

            @Override public void afterTextChanged(Editable p0) {
            }
        });
        target.filterSearchLayout = finder.castView((View) finder.findRequiredView(source, R.id.filterSearchLayout,
                "field 'filterSearchLayout'"), R.id.filterSearchLayout, "field 'filterSearchLayout'");
        target.exerciseListRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.rec_list_exercises,
                "field 'exerciseListRecyclerView'"), R.id.rec_list_exercises, "field 'exerciseListRecyclerView'");
    }

    /**
     * Nulls the same thirteen fields that bind assigns; the listeners stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.clearFilterButton = null;
        target.clearSearchButton = null;
        target.filterFreeButton = null;
        target.filterNewButton = null;
        target.filterButtonsLayout = null;
        target.includedFilterLayout = null;
        target.textViewExerciseCounter = null;
        target.filterAppBarLayout = null;
        target.fetchNewExerciseProgressBar = null;
        target.fetchNewExerciseProgressBarLayout = null;
        target.filterSearch = null;
        target.filterSearchLayout = null;
        target.exerciseListRecyclerView = null;
    }
}
