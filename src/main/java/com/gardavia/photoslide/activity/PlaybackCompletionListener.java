/*
 * Completion listener on ActEditSong's player: stopPlayback runs, so the editor leaves its playing
 * state when the player finishes by itself.
 */
package com.gardavia.photoslide.activity;

import android.media.MediaPlayer;

/** The editor's playback ran to the end of what the player holds. */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final ActEditSong song;

    PlaybackCompletionListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.song.stopPlayback();
    }
}
