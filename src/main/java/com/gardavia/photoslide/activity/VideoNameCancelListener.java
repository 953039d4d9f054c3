/*
 * Keeps the ActPre it was built with so that, once the dialog is gone, it can call play on that
 * screen's playbackTask.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

/** Cancel in the name dialog: closes it and the preview plays on. */
class VideoNameCancelListener implements DialogInterface.OnClickListener {
    private final ActPre pre;

    VideoNameCancelListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.pre.playbackTask.play();
    }
}
