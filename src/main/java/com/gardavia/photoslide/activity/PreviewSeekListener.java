/*
 * Prepared listener for ActEditSong's preview player that starts it once ready, without a seek of
 * its own.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

/** Starts the preview that play created; ActEditSong has already sought it to the range start. */
class PreviewSeekListener implements MediaPlayer.OnPreparedListener {
    PreviewSeekListener(ActEditSong song, Context context) {
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
