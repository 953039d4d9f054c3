/*
 * Holds a sound file and the frame offset, selection and playback frame that the caller supplies,
 * and turns them into bar columns on each draw. The frame gains are scaled into half-heights once
 * per sound file and then reused. The setters only store values, so a caller changes them and then
 * invalidates the view to show them. Pixel, frame, second and millisecond conversions all go
 * through sample rate over samples per frame, since one pixel is one frame. Gestures pass a fling
 * detector first and otherwise reach the listener as scroll start, move and end.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.audio.soundfile.SoundFile;

/**
 * Draws a SoundFile's waveform, one pixel per frame, with the selection, the playback position and
 * a timecode at each second; touches are reported as scrolls. Without a sound file it draws nothing.
 */
public class WaveformView extends View {
    /**
     * True exactly when the last setSoundFile call passed a file.
     */
    public boolean initialized;
    // Half-heights of the bars in pixels, one per frame; null until the next draw works them out.
    public int[] cachedHeights;
    public float density = 1.0f;
    public Paint timecodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector flingDetector;
    private WaveformListener listener;
    private SoundFile soundFile;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Index of the frame drawn at x 0.
     */
    private int offset;
    /**
     * -1 matches no frame index, so no column gets the playback colour until a position is set.
     */
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedPaint.setColor(0xFF3F51B5);
        this.unselectedPaint.setColor(0xFFB0B0B0);
        this.playbackPaint.setColor(0xFFFF4081);
        this.timecodePaint.setColor(0xFF000000);
        this.flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The listener can be used without a check because onTouchEvent returns before the
                // detector whenever listener is null.
                WaveformView.this.listener.onScrollFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Dropping the cache makes the next draw rescale the heights for the new file.
        this.cachedHeights = null;
        this.initialized = soundFile != null;
    }

    public void setParameters(int start, int end, int offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    public void setPlayback(int pos) {
        this.playbackPos = pos;
    }

    public int maxPos() {
        return this.soundFile == null ? 0 : this.soundFile.getNumFrames();
    }

    private double framesPerSecond() {
        // Example: 44100 samples per second at 1024 samples per frame is about 43.07 frames, and
        // so pixels, per second; with no file it is 0.
        return this.soundFile == null ? 0 : (double) this.soundFile.getSampleRate() / this.soundFile.getSamplesPerFrame();
    }

    public double pixelsToSeconds(int pixels) {
        return this.soundFile == null ? 0 : pixels / framesPerSecond();
    }

    public int pixelsToMillisecs(int pixels) {
        // Adding 0.5 before the cast rounds non-negative input to the nearest millisecond: 100
        // pixels at 43.07 per second is 2.322 s, so 2322 ms.
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        // Frames and pixels are the same count here, so the frame conversion is already the pixel
        // answer.
        return secondsToFrames(msecs / 1000.0);
    }

    // The waveform is drawn at one fixed scale.
    public boolean canZoomIn() {
        return false;
    }

    public boolean canZoomOut() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.listener == null) {
            return super.onTouchEvent(event);
        }
        // When the detector reports a fling, that gesture's up event goes only to onScrollFling,
        // and onScrollEnd is not sent.
        if (this.flingDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                this.listener.onScrollMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                this.listener.onScrollEnd();
                break;
            // A cancelled gesture sends no end.
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.soundFile == null) {
            return;
        }
        int centre = getMeasuredHeight() / 2;
        if (this.cachedHeights == null) {
            int[] gains = this.soundFile.getFrameGains();
            // Starting at 1 keeps an all-silent file from dividing by zero; its bars are all 0.
            int max = 1;
            for (int gain : gains) {
                max = Math.max(max, gain);
            }
            this.cachedHeights = new int[gains.length];
            for (int i = 0; i < gains.length; i++) {
                // Scales so the loudest frame reaches centre - 1: with centre 50 and gains 0, 30
                // and 60, max is 60 and the heights are 0, 24 and 49 after integer division.
                this.cachedHeights[i] = gains[i] * (centre - 1) / max;
            }
        }
        double fps = framesPerSecond();
        // Stops at the view's width or at the last frame, whichever comes first, so a short file
        // leaves the right side empty.
        for (int x = 0; x < getMeasuredWidth() && this.offset + x < this.cachedHeights.length; x++) {
            int i = this.offset + x;
            // The selection is half-open: selectionStart is inside it and selectionEnd is not.
            Paint paint = i >= this.selectionStart && i < this.selectionEnd ? this.selectedPaint : this.unselectedPaint;
            // The extra pixel below the centre gives a silent frame a one-pixel mark; the playback
            // colour overrides the selection colour.
            canvas.drawLine(x, centre - this.cachedHeights[i], x, centre + 1 + this.cachedHeights[i], i == this.playbackPos ? this.playbackPaint : paint);
            // At 43.07 fps, frame 43 has 44/43.07 ≈ 1.02 against 43/43.07 ≈ 0.998, so it is
            // labelled 1, with the baseline 12 × density pixels from the top.
            if ((int) ((i + 1) / fps) != (int) (i / fps)) {
                canvas.drawText(String.valueOf((int) ((i + 1) / fps)), x, 12 * this.density, this.timecodePaint);
            }
        }
        if (this.listener != null) {
            this.listener.onWaveformLayout();
        }
    }
}
