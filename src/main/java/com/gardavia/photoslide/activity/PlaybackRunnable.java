/*
 * Runnable on ActPre's handler that posts itself again while not paused, calling advanceFrame once
 * per tick. play, pause and stop switch the clock, the play button overlay and the music together.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

import com.gardavia.photoslide.MyApplication;

/** The preview clock: while playing it shows the next frame every MyApplication.frameDuration seconds. */
public class PlaybackRunnable implements Runnable {
    private final ActPre pre;
    public boolean isPaused;

    PlaybackRunnable(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void run() {
        this.pre.advanceFrame();
        // advanceFrame stops the preview at the end.
        if (!this.isPaused) {
            // Example: frameDuration 2/31 s is about 64.52 ms, which rounds to a 65 ms delay.
            this.pre.handler.postDelayed(this, Math.round(MyApplication.frameDuration * 1000));
        }
    }

    public void play() {
        this.isPaused = false;
        // Removing first keeps a single chain of posts, even when play is called while already
        // playing.
        this.pre.handler.removeCallbacks(this);
        // post runs the first tick at once, not after a delay.
        this.pre.handler.post(this);
        this.pre.playPauseView.setVisibility(View.GONE);
        ActPre.resumeMusic(this.pre);
    }

    public void pause() {
        this.isPaused = true;
        this.pre.handler.removeCallbacks(this);
        // pause may run before the view is set up; the check skips it then.
        if (this.pre.playPauseView != null) {
            this.pre.playPauseView.setVisibility(View.VISIBLE);
        }
        ActPre.pauseMusic(this.pre);
    }

    /** Pauses and rewinds the music, for a preview that starts again from zero. */
    public void stop() {
        pause();
        if (this.pre.previewPlayer != null) {
            this.pre.previewPlayer.seekTo(0);
        }
    }
}
