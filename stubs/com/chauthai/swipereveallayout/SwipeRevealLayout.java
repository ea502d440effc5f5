// Replacement for the swipe-reveal library's SwipeRevealLayout: the second child (main) covers the first (secondary, laid at the right edge); dragging main to the left reveals it.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {
    interface StateListener {
        void onStateChanged(boolean opened);
    }

    private static final long ANIMATION_DURATION = 200;
    private final int touchSlop;
    private boolean opened;
    private float offset;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private ValueAnimator animator;
    StateListener stateListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes only reach super, so the library's layout attributes such as the drag
        // edge and mode are not read; secondary always sits at the right edge.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View secondaryView() {
        return getChildAt(0);
    }

    private View mainView() {
        return getChildAt(1);
    }

    /** How far main can move: the width of the secondary view. */
    private int range() {
        return getChildCount() < 2 ? 0 : secondaryView().getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View main = getChildCount() > 1 ? mainView() : null;
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec);
            width = main.getMeasuredWidth();
            height = main.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        if (main != null) {
            main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 0) {
            LayoutParams lp = secondaryView().getLayoutParams();
            int secondaryWidth = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            secondaryView().measure(secondaryWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            View secondary = secondaryView();
            secondary.layout(width - secondary.getMeasuredWidth(), 0, width, height);
        }
        if (getChildCount() > 1) {
            mainView().layout(0, 0, width, height);
        }
        // A state set before the first layout (or a new secondary width) gets its offset here.
        if (!dragging && (animator == null || !animator.isRunning())) {
            setOffset(opened ? range() : 0);
        }
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(range(), value));
        if (getChildCount() > 1) {
            mainView().setTranslationX(-offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    setOffset(downOffset - dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only where the drag stops decides the result, past half the range opening
                    // and otherwise closing; the fling speed, which the library also weighs, is
                    // ignored here.
                    if (offset > range() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        setState(true, animation);
    }

    public void close(boolean animation) {
        setState(false, animation);
    }

    private void setState(boolean open, boolean animation) {
        boolean changed = opened != open;
        opened = open;
        if (animator != null) {
            animator.cancel();
        }
        float target = open ? range() : 0;
        if (animation && isLaidOut()) {
            animator = ValueAnimator.ofFloat(offset, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
            animator.start();
        } else {
            setOffset(target);
        }
        if (changed && stateListener != null) {
            stateListener.onStateChanged(open);
        }
    }
}
