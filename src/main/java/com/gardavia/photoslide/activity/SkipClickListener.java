/*
 * Click handler for ActEditSong's skip button.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** Skips the selection on by its own length. */
class SkipClickListener implements View.OnClickListener {
    private final ActEditSong song;

    SkipClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        // Example: with start 100 and end 250 in waveform pixels, the start marker moves forward
        // by 150, and onScrollStopped then settles the view.
        this.song.onMarkerNudgeForward(this.song.startMarker, this.song.endPos - this.song.startPos);
        this.song.onScrollStopped();
    }
}
