// Replacement for the showcase library's FancyShowCaseQueue: shows its views one after the other, each when the one before is dismissed.
package me.toptas.fancyshowcase;

import java.util.LinkedList;

public class FancyShowCaseQueue {
    private final LinkedList<FancyShowCaseView> views = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    /** Shows the first view; the rest follow as each one is dismissed. An empty queue does nothing. */
    public void show() {
        FancyShowCaseView view = views.poll();
        if (view != null) {
            view.onDismissed = this::show;
            view.show();
        }
    }
}
