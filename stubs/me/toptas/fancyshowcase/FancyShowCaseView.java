// Replacement for the showcase library's FancyShowCaseView: a dim overlay on the activity's decor view that leaves the focused view uncovered, shows a title and goes away on touch.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final FocusShape focusShape;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF focusRect = new RectF();
    private final int[] focusLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private final float padding;
    /** Called once this view has been removed; the queue uses it to show its next view. */
    Runnable onDismissed;

    private FancyShowCaseView(Activity activity, View focusView, FocusShape focusShape, String title, int titleGravity) {
        super(activity);
        this.activity = activity;
        this.focusView = focusView;
        this.focusShape = focusShape;
        this.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The dim color and title style are fixed here, while the library's builder can set the
        // background color and title style.
        dimPaint.setColor(Color.argb(190, 0, 0, 0));
        setWillNotDraw(false);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        int p = Math.round(padding * 3);
        titleView.setPadding(p, p, p, p);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, titleGravity));
    }

    /** Adds the overlay to the activity's decor view, unless it is already showing. */
    public void show() {
        if (getParent() != null || activity.isFinishing()) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is added at once with no enter animation, while the library animates it in
        // and can skip a showcase already seen once.
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay and tells the queue, if any, that it is gone. */
    private void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onDismissed != null) {
            Runnable next = onDismissed;
            onDismissed = null;
            next.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.isAttachedToWindow()) {
            focusView.getLocationInWindow(focusLocation);
            getLocationInWindow(ownLocation);
            float left = focusLocation[0] - ownLocation[0];
            float top = focusLocation[1] - ownLocation[1];
            focusRect.set(left - padding, top - padding,
                    left + focusView.getWidth() + padding, top + focusView.getHeight() + padding);
            if (focusShape == FocusShape.ROUNDED_RECTANGLE) {
                path.addRoundRect(focusRect, padding, padding, Path.Direction.CW);
            } else {
                float radius = (float) Math.hypot(focusRect.width(), focusRect.height()) / 2;
                path.addCircle(focusRect.centerX(), focusRect.centerY(), radius, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, dimPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, even one on the focused area, dismisses the overlay at once with no exit
        // animation, while the library animates it out.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private String title;
        private int titleGravity = Gravity.CENTER;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        public Builder focusShape(FocusShape focusShape) {
            this.focusShape = focusShape;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, focusView, focusShape, title, titleGravity);
        }
    }
}
