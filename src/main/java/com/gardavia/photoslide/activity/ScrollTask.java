/*
 * Runnable that ActEditSong posts, which only calls updatePlayback.
 */
package com.gardavia.photoslide.activity;

/** Lays out the waveform again once the tapped marker is being scrolled to. */
class ScrollTask implements Runnable {
    private final ActEditSong song;

    ScrollTask(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        this.song.updatePlayback();
    }
}
