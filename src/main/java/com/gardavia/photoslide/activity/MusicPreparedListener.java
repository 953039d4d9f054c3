/*
 * Prepared listener for the MediaPlayer that loads the chosen song in ActPre.
 */
package com.gardavia.photoslide.activity;

import android.media.MediaPlayer;

import com.gardavia.photoslide.model.SongInfo;

/** Keeps the prepared player of the chosen song as pre.musicPlayer, so releaseMusicPlayer frees it. */
class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
    private final ActPre pre;
    private final SongInfo song;

    MusicPreparedListener(ActPre pre, SongInfo song) {
        this.pre = pre;
        this.song = song;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Releasing first frees any player held before, so only one stays open.
        this.pre.releaseMusicPlayer();
        this.pre.musicPlayer = player;
        // The length is stored on the song in milliseconds, as MediaPlayer reports it.
        this.song.duration = player.getDuration();
    }
}
