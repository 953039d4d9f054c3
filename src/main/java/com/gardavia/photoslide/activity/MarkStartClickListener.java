/*
 * Click handler for ActEditSong's mark start button; it is ignored while stopped and does not
 * interrupt playback.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** While playing, puts the start marker at the playback position. */
class MarkStartClickListener implements View.OnClickListener {
    private final ActEditSong song;

    MarkStartClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (this.song.playing) {
            // The player position is offset by playSeekBase before it becomes pixels, in the same
            // way as for the end marker.
            this.song.startPos = this.song.waveform.millisecsToPixels(this.song.player.getCurrentPosition() + this.song.playSeekBase);
            this.song.updatePlayback();
        }
    }
}
