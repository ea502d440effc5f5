/*
 * Wires a workout exercise row holder to its layout: bind looks up fourteen views by id in the
 * source, stores each in the holder's matching field, and attaches click listeners to four of them
 * that forward to the holder's handler methods. unbind clears the same fields so the holder no
 * longer points at the views. bind must run before any field is read. Every lookup is required, so
 * a layout lacking one of these ids makes bind fail rather than leave a field null.
 */
package us.jalrinor.exerguide.View.WorkoutScreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import us.jalrinor.exerguide.R;

public class WorkoutDetailViewExerciseRowHolder$$ViewBinder<T extends WorkoutDetailViewExerciseRowHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each listener must be attached right after its
        // own lookup, before view is reassigned to the next id.
        View view;
        view = finder.findRequiredView(source, R.id.informationButton, "field 'informationButton'");
        target.informationButton = finder.castView(view, R.id.informationButton, "field 'informationButton'");
        view = finder.findRequiredView(source, R.id.secondInformationButton, "field 'secondInformationButton'");
        target.secondInformationButton = finder.castView(view, R.id.secondInformationButton, "field 'secondInformationButton'");
        view = finder.findRequiredView(source, R.id.exerciseRowLayout, "field 'exerciseRowLayout' and method 'onExerciseRowLayout'");
        target.exerciseRowLayout = finder.castView(view, R.id.exerciseRowLayout, "field 'exerciseRowLayout'");
        // The debouncing listener ignores further clicks until it re-enables itself after handling
        // one, so a quick double tap on the row reaches onExerciseRowLayout once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onExerciseRowLayout(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.exerciseTitle, "field 'exerciseTitle'");
        target.exerciseTitle = finder.castView(view, R.id.exerciseTitle, "field 'exerciseTitle'");
        // The image gets this tap handler here and a separate long-press handler from the holder's
        // constructor, so tap and long press lead to different actions.
        view = finder.findRequiredView(source, R.id.exerciseImage, "field 'exerciseImage' and method 'onExerciseImageClick'");
        target.exerciseImage = finder.castView(view, R.id.exerciseImage, "field 'exerciseImage'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onExerciseImageClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.supersetIconBottom, "field 'supersetIconBottom'");
        target.supersetIconBottom = finder.castView(view, R.id.supersetIconBottom, "field 'supersetIconBottom'");
        view = finder.findRequiredView(source, R.id.supersetIconTop, "field 'supersetIconTop'");
        target.supersetIconTop = finder.castView(view, R.id.supersetIconTop, "field 'supersetIconTop'");
        // The left and right arrows page the three set slots below; their handlers change the
        // holder's set index and redraw the slots.
        view = finder.findRequiredView(source, R.id.leftArrowButton, "field 'leftArrowButton' and method 'onLeftArrowButtonClick'");
        target.leftArrowButton = finder.castView(view, R.id.leftArrowButton, "field 'leftArrowButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onLeftArrowButtonClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.rightArrowButton, "field 'rightArrowButton' and method 'onRightArrowButtonClick'");
        target.rightArrowButton = finder.castView(view, R.id.rightArrowButton, "field 'rightArrowButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onRightArrowButtonClick(clickedView);
                    }
                });
        // The three set slots are plain containers; the holder fills each with a freshly inflated
        // cell for one set.
        view = finder.findRequiredView(source, R.id.setLayout1, "field 'setLayout1'");
        target.setLayout1 = finder.castView(view, R.id.setLayout1, "field 'setLayout1'");
        view = finder.findRequiredView(source, R.id.setLayout2, "field 'setLayout2'");
        target.setLayout2 = finder.castView(view, R.id.setLayout2, "field 'setLayout2'");
        view = finder.findRequiredView(source, R.id.setLayout3, "field 'setLayout3'");
        target.setLayout3 = finder.castView(view, R.id.setLayout3, "field 'setLayout3'");
        view = finder.findRequiredView(source, R.id.setsLinearLayout, "field 'setsLinearLayout'");
        target.setsLinearLayout = finder.castView(view, R.id.setsLinearLayout, "field 'setsLinearLayout'");
        view = finder.findRequiredView(source, R.id.repsLabel, "field 'repsLabel'");
        target.repsLabel = finder.castView(view, R.id.repsLabel, "field 'repsLabel'");
    }

    @Override
    public void unbind(T target) {
        target.informationButton = null;
        target.secondInformationButton = null;
        target.exerciseRowLayout = null;
        target.exerciseTitle = null;
        target.exerciseImage = null;
        target.supersetIconBottom = null;
        target.supersetIconTop = null;
        target.leftArrowButton = null;
        target.rightArrowButton = null;
        target.setLayout1 = null;
        target.setLayout2 = null;
        target.setLayout3 = null;
        target.setsLinearLayout = null;
        target.repsLabel = null;
    }
}
