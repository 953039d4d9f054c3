/*
 * Click handler for ActEditSong's rewind button.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** While playing, goes back five seconds, not before the playback start; else shows the start marker. */
class RewClickListener implements View.OnClickListener {
    private final ActEditSong song;

    RewClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (this.song.playing) {
            int position = this.song.player.getCurrentPosition() - 5000;
            // Example: at player position 12000, with playStartPos 20000 and base 10000, 12000 -
            // 5000 = 7000 is raised to 10000.
            this.song.player.seekTo(Math.max(position, this.song.playStartPos - this.song.playSeekBase));
        } else {
            this.song.onMarkerTap(this.song.startMarker);
        }
    }
}
