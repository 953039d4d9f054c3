/*
 * Draws a track with two round thumbs over an integer range and lets a touch drag the thumb
 * nearest to it. Values map to x positions linearly between one thumb radius from each edge, and
 * touches map back the same way, so drawing and dragging agree. The setters clamp, so absoluteMin
 * ≤ selectedMin ≤ selectedMax ≤ absoluteMax always holds. Moves redraw at once, but values set in
 * code never reach the listener.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar over an Integer range whose two thumbs select a part of it; a drag reports on release. */
public class RangeSeekBar extends View {
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten dp in pixels; it is both the thumb size and the margin kept at each end of the track, so
     * a thumb at either end stays inside the view.
     */
    private final float thumbRadius;
    private int absoluteMin;
    private int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    // 0 none, 1 the min thumb, 2 the max thumb.
    private int pressedThumb;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Sets the range and selects all of it. */
    public void setRangeValues(int min, int max) {
        this.absoluteMin = min;
        // A max below min collapses the range to the single value min rather than inverting it.
        this.absoluteMax = Math.max(min, max);
        this.selectedMin = this.absoluteMin;
        this.selectedMax = this.absoluteMax;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Clamped between absoluteMin and the current max, so the min thumb never passes the max
        // thumb: with range 0..5000 and max 3000, a request for 4000 gives 3000.
        this.selectedMin = Math.max(this.absoluteMin, Math.min(value, this.selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        this.selectedMax = Math.min(this.absoluteMax, Math.max(value, this.selectedMin));
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return this.selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return this.selectedMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(int value) {
        float span = this.absoluteMax - this.absoluteMin;
        // Example: width 220, radius 10, range 0..5000, value 2500 gives 10 + 2500/5000 × 200 =
        // 110; an empty span puts every value at the left margin instead of dividing by zero.
        return this.thumbRadius + (span == 0 ? 0 : (value - this.absoluteMin) / span * (getWidth() - 2 * this.thumbRadius));
    }

    private int xToValue(float x) {
        float width = getWidth() - 2 * this.thumbRadius;
        // Touches beyond the margins clamp to the ends, and before layout, when the width is not
        // positive, the result is absoluteMin; with the numbers above, x 110 gives 2500 and x 300
        // gives 5000.
        float ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - this.thumbRadius) / width));
        return this.absoluteMin + Math.round(ratio * (this.absoluteMax - this.absoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = valueToX(this.selectedMin);
        float maxX = valueToX(this.selectedMax);
        this.paint.setStrokeWidth(this.thumbRadius / 2);
        this.paint.setColor(0xFFB0B0B0);
        canvas.drawLine(this.thumbRadius, y, getWidth() - this.thumbRadius, y, this.paint);
        this.paint.setColor(0xFF3F51B5);
        canvas.drawLine(minX, y, maxX, y, this.paint);
        this.paint.setColor(0xFFFF4081);
        canvas.drawCircle(minX, y, this.thumbRadius, this.paint);
        canvas.drawCircle(maxX, y, this.thumbRadius, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is dragged; where both sit together, the side of the touch decides.
            float toMin = Math.abs(x - valueToX(this.selectedMin));
            float toMax = Math.abs(x - valueToX(this.selectedMax));
            // Example: both thumbs at x 110; a touch at 100 is equally far from both and to their
            // left, so the min thumb is taken, while a touch at 120 takes the max thumb.
            this.pressedThumb = toMin < toMax || (toMin == toMax && x < valueToX(this.selectedMin)) ? 1 : 2;
            // Keeps a scrolling parent from taking over the gesture once the drag starts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Runs for the down event too, so a tap alone jumps the chosen thumb to the touch; events
        // with no thumb pressed move nothing.
        if (this.pressedThumb == 1) {
            setSelectedMinValue(xToValue(x));
        } else if (this.pressedThumb == 2) {
            setSelectedMaxValue(xToValue(x));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Fires once per gesture, after the up or cancel event has applied its own position.
            if (this.pressedThumb != 0 && this.listener != null) {
                this.listener.onRangeSeekBarValuesChanged(this, this.selectedMin, this.selectedMax);
            }
            this.pressedThumb = 0;
        }
        return true;
    }
}
