/*
 * Prepared listener for ActEditSong's preview player: once the song is ready it seeks to the range
 * bar's selected minimum, in milliseconds, and starts playing.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

/** Starts a newly selected song's preview at the range start. */
class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    private final ActEditSong song;

    PreviewPreparedListener(ActEditSong song, Context context) {
        this.song = song;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.seekTo(ActEditSong.getRangeSeekBar(this.song).getSelectedMinValue());
        player.start();
    }
}
