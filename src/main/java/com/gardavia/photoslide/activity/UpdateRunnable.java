/*
 * A loop on the screen's handler that reposts itself and writes startPos and endPos into their
 * text fields as seconds. It must be posted once to start, and it stops reposting when the screen
 * is finishing.
 */
package com.gardavia.photoslide.activity;

import android.widget.TextView;

import java.util.Locale;

/** Every 100 ms writes the markers' times into the start and end texts, unless one is being edited. */
class UpdateRunnable implements Runnable {
    private final ActEditSong song;

    UpdateRunnable(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        if (this.song.startPos != this.song.mLastDisplayedStartPos && show(this.song.startText, this.song.startPos)) {
            // The last shown position is recorded only when the text was written, so a focused
            // field is tried again on the next tick.
            this.song.mLastDisplayedStartPos = this.song.startPos;
        }
        if (this.song.endPos != this.song.mLastDisplayedEndPos && show(this.song.endText, this.song.endPos)) {
            this.song.mLastDisplayedEndPos = this.song.endPos;
        }
        if (!this.song.isFinishing()) {
            this.song.handler.postDelayed(this, 100L);
        }
    }

    private boolean show(TextView text, int pixels) {
        if (text.hasFocus()) {
            return false;
        }
        text.setText(this.song.waveform.initialized
                ? String.format(Locale.US, "%.2f", this.song.waveform.pixelsToSeconds(pixels)) : "");
        return true;
    }
}
