/*
 * These callbacks have no behaviour of their own; through MarkerListener, MarkerView sends
 * onScrollStopped on every key release.
 */
package com.gardavia.photoslide.util;

/** Scrolling of the waveform editor: finger drags, flings, and the end of a marker nudge. */
public interface ScrollListener {
    void onScrollStart(float x);

    void onScrollMove(float x);

    void onScrollEnd();

    void onScrollFling(float velocityX);

    // The key that nudged a marker was released.
    void onScrollStopped();
}
