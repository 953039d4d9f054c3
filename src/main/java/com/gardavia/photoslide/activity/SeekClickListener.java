/*
 * Click handler for ActEditSong's seek button.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** While playing, seeks back to where the playback began; else starts it at the start marker. */
class SeekClickListener implements View.OnClickListener {
    private final ActEditSong song;

    SeekClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (this.song.playing) {
            // Subtracting playSeekBase turns the song position into the player's own position, as
            // the rewind and fast-forward buttons do.
            this.song.player.seekTo(this.song.playStartPos - this.song.playSeekBase);
        } else {
            this.song.startPlayback(this.song.startPos);
        }
    }
}
