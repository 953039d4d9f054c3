/*
 * Listener on ActEditSong's range seek bar. Each change seeks the preview player to the new
 * minimum and starts it. If the preview was not already marked as playing, it is marked so, the
 * icon turns to pause, and a new PlaybackTask begins polling for the maximum.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.gardavia.photoslide.view.RangeSeekBar;

import image.montage.tovideo.music.mixer.R;

/** Moving the range restarts the preview from the new start. */
class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    private final ActEditSong song;

    RangeChangeListener(ActEditSong song, Context context) {
        this.song = song;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        MediaPlayer player = ActEditSong.getPreviewPlayer(this.song);
        if (player == null) {
            // Before any preview player exists, a change only moves the range.
            return;
        }
        player.seekTo(minValue);
        player.start();
        // While already playing no new PlaybackTask starts, so moving the range again does not
        // begin a second poll chain.
        if (!this.song.previewPlaying) {
            this.song.previewPlaying = true;
            this.song.playIcon.setImageResource(R.drawable.ic_media_pause_dark);
            this.song.handler.postDelayed(new PlaybackTask(this.song, this.song), 100L);
        }
    }
}
