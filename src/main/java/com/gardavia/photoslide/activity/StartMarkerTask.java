/*
 * Marks the screen's start marker as visible and sets its alpha to 255, both on the shared
 * ActEditSong.
 */
package com.gardavia.photoslide.activity;

/** Shows the start marker again once it is back on screen. */
class StartMarkerTask implements Runnable {
    private final ActEditSong song;

    StartMarkerTask(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        this.song.startMarkerVisible = true;
        this.song.startMarker.setAlpha(255);
    }
}
