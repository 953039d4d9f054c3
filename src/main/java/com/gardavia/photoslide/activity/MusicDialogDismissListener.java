/*
 * Dismiss listener on ActPre's music dialog; it runs however the dialog closes, so playback always
 * resumes after the dialog.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

/** The music dialog closing resumes the preview. */
class MusicDialogDismissListener implements DialogInterface.OnDismissListener {
    private final ActPre pre;

    MusicDialogDismissListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.pre.playbackTask.play();
    }
}
