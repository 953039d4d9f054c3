/*
 * Turns text typed into ActEditSong's start or end field into a marker position in waveform
 * pixels, then asks the screen to update playback.
 */
package com.gardavia.photoslide.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/** Seconds typed into the start or end text move that marker. */
class TimeTextWatcher implements TextWatcher {
    private final ActEditSong song;

    TimeTextWatcher(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Only typing counts: the texts are also written while they have no focus.
        if (this.song.startText.hasFocus()) {
            this.song.startPos = pixels(this.song.startText, this.song.startPos);
        } else if (this.song.endText.hasFocus()) {
            this.song.endPos = pixels(this.song.endText, this.song.endPos);
        } else {
            return;
        }
        // Reached only after a focused field was edited, even when the parse failed and the
        // position stayed the same.
        this.song.updatePlayback();
    }

    private int pixels(TextView text, int old) {
        try {
            // Seconds become milliseconds before the pixel conversion, so "1.5" becomes 1500 ms.
            // Text that is not a number keeps the old position.
            return this.song.waveform.millisecsToPixels((int) (Double.parseDouble(text.getText().toString()) * 1000));
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
