/*
 * Runnable that MusicLoaderThread posts to the main thread after temp.mp3 is written.
 */
package com.gardavia.photoslide.activity;

/** Loads the preview music on the main thread and starts the preview. */
class MusicSetupRunnable implements Runnable {
    private final ActPre pre;

    MusicSetupRunnable(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void run() {
        // The track loads before play, which resumes the music.
        this.pre.loadMusicTrack();
        this.pre.playbackTask.play();
    }
}
