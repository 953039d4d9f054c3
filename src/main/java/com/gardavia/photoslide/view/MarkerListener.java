/*
 * Implemented by the screen that owns the markers. MarkerView passes itself, so one listener can
 * tell the start marker from the end marker, and x values are raw screen coordinates.
 */
package com.gardavia.photoslide.view;

import com.gardavia.photoslide.util.ScrollListener;

/** Told when a marker is dragged, nudged with the arrow keys (key up: onScrollStopped) or tapped. */
public interface MarkerListener extends ScrollListener {
    void onMarkerDragStart(float x);

    void onMarkerMove(MarkerView marker, float x);

    void onMarkerRelease(MarkerView marker);

    void onMarkerNudgeBack(MarkerView marker, int steps);

    void onMarkerNudgeForward(MarkerView marker, int steps);

    void onMarkerTap(MarkerView marker);
}
