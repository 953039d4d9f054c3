/*
 * Click handler for ActEditSong's play button; it always passes startPos, the start marker's
 * position, to startPlayback.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** Starts or stops the editor's playback from the start marker. */
class PlayClickListener implements View.OnClickListener {
    private final ActEditSong song;

    PlayClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        this.song.startPlayback(this.song.startPos);
    }
}
