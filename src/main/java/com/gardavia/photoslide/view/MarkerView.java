/*
 * Turns touch, key and focus events into MarkerListener calls, and adds nothing of its own until
 * setListener is called. Touch events are consumed and reported with screen x, arrow key presses
 * become nudges of one or more steps, and gaining focus counts as a tap.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/** A start or end marker of the waveform: touch drags it, arrow keys nudge it, focus taps it. */
public class MarkerView extends ImageView {
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested before the drag starts, so onMarkerTap may arrive ahead of
                // onMarkerDragStart.
                requestFocus();
                // Raw x is in screen coordinates, so it stays steady while the marker itself
                // moves.
                this.listener.onMarkerDragStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                this.listener.onMarkerMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                this.listener.onMarkerRelease(this);
                break;
            default:
                break;
        }
        // Returning true keeps the gesture with this view, so the later move and up events come
        // here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && this.listener != null) {
            this.listener.onMarkerTap(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key nudges faster the longer it repeats.
        int steps = (int) Math.sqrt(1 + event.getRepeatCount());
        if (this.listener != null && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            this.listener.onMarkerNudgeBack(this, steps);
            return true;
        }
        if (this.listener != null && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            this.listener.onMarkerNudgeForward(this, steps);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.listener != null) {
            // Sent for any key that is released, not just the arrow keys.
            this.listener.onScrollStopped();
        }
        return super.onKeyUp(keyCode, event);
    }
}
