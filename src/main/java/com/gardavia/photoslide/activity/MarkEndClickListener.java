/*
 * Click handler for ActEditSong's mark end button; it does nothing while playback is stopped.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** While playing, puts the end marker at the playback position and stops there. */
class MarkEndClickListener implements View.OnClickListener {
    private final ActEditSong song;

    MarkEndClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (this.song.playing) {
            // playSeekBase is added to the player position before it is turned into waveform
            // pixels, the reverse of the shift the other buttons apply when seeking.
            this.song.endPos = this.song.waveform.millisecsToPixels(this.song.player.getCurrentPosition() + this.song.playSeekBase);
            this.song.updatePlayback();
            // Stopping here keeps playback from running past the new end.
            this.song.stopPlayback();
        }
    }
}
