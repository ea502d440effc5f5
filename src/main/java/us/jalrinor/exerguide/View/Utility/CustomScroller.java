package us.jalrinor.exerguide.View.Utility;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll for the same fixed duration, whatever duration the caller asks
 * for; set into a ViewPager to give page changes a steady speed.
 */
public class CustomScroller extends Scroller {

    /**
     * Length in milliseconds of every scroll, fixed at construction; the duration a caller passes
     * never reaches Scroller.
     */
    private int duration;

    /**
     * The interpolator shapes each scroll, and the duration replaces any a caller passes.
     */
    public CustomScroller(Context context, int duration, Interpolator interpolator) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored in favour of the fixed one.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
