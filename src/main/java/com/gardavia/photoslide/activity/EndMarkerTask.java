/*
 * Runnable that ActEditSong posts: it marks the end marker visible again and brings its opacity
 * back to full, 255.
 */
package com.gardavia.photoslide.activity;

/** Shows the end marker again once it is back on screen. */
class EndMarkerTask implements Runnable {
    private final ActEditSong song;

    EndMarkerTask(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        this.song.endMarkerVisible = true;
        this.song.endMarker.setAlpha(255);
    }
}
