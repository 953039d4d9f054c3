/*
 * Click handler for ActEditSong's fast-forward button.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** While playing, goes on five seconds, not past the playback end; else shows the end marker. */
class FfwdClickListener implements View.OnClickListener {
    private final ActEditSong song;

    FfwdClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (this.song.playing) {
            int position = this.song.player.getCurrentPosition() + 5000;
            // Player positions are counted from playSeekBase, so the end is shifted by it too.
            // Example: with end 60000, base 10000 and the player at 48000, the jump to 53000 is
            // capped at 50000.
            this.song.player.seekTo(Math.min(position, this.song.playEndPos - this.song.playSeekBase));
        } else {
            this.song.onMarkerTap(this.song.endMarker);
        }
    }
}
