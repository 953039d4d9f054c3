/*
 * Positive button of ActEditSong's error dialog; it finishes ActEditSong, so every error shown
 * this way ends the editor.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

/** OK on the error dialog closes the screen. */
class ErrorOkListener implements DialogInterface.OnClickListener {
    private final ActEditSong song;

    ErrorOkListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.song.finish();
    }
}
