/*
 * Positive button of ActPre's back dialog: it raises the shared stopCreation flag, stops the
 * preview and its music, then finishes ActPre.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

import com.gardavia.photoslide.MyApplication;

/** "Confirm" on the back dialog: stops making images and leaves the preview. */
class BackConfirmListener implements DialogInterface.OnClickListener {
    private final ActPre pre;

    BackConfirmListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApplication.stopCreation = true;
        // stop also rewinds the preview music to zero.
        this.pre.playbackTask.stop();
        this.pre.finish();
    }
}
