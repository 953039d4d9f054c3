/*
 * Extends the scroll callbacks with onWaveformLayout, which WaveformView calls after every draw.
 */
package com.gardavia.photoslide.view;

import com.gardavia.photoslide.util.ScrollListener;

/** Told of the waveform's touches (as scrolls) and of each time it has drawn. */
public interface WaveformListener extends ScrollListener {
    void onWaveformLayout();
}
