/*
 * Polling task on ActEditSong's handler for its preview player. Each run ends quietly if the
 * player is null, has been replaced, or previewing was switched off. Otherwise it pauses the
 * player once its position reaches the range bar's selected maximum and resets the play icon, or
 * it checks again 100 ms later.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

import image.montage.tovideo.music.mixer.R;

/** Checks the preview every 100 ms while it plays and stops it at the range's end. */
class PlaybackTask implements Runnable {
    private final ActEditSong song;
    // The preview this task watches; a new preview has its own task.
    private final MediaPlayer player;

    PlaybackTask(ActEditSong song, Context context) {
        this.song = song;
        this.player = ActEditSong.getPreviewPlayer(song);
    }

    @Override
    public void run() {
        // Returning here also ends the chain of posts, so a task for an old preview stops for
        // good.
        if (this.player == null || this.player != ActEditSong.getPreviewPlayer(this.song) || !this.song.previewPlaying) {
            return;
        }
        // The position and the range values are both milliseconds, as RangeChangeListener also
        // seeks with range values.
        if (this.player.getCurrentPosition() >= ActEditSong.getRangeSeekBar(this.song).getSelectedMaxValue()) {
            this.player.pause();
            this.song.previewPlaying = false;
            this.song.playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } else {
            this.song.handler.postDelayed(this, 100L);
        }
    }
}
