/*
 * Stores the typed name in ActPre.outputFileName, without leading or trailing spaces, before
 * anything else. This way the save finds the name whether it runs now or after the ad closes.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK in the name dialog: shows the gift ad when one is loaded (it saves on close), else saves now. */
class VideoNameOkListener implements DialogInterface.OnClickListener {
    private final ActPre pre;
    private final EditText editText;

    VideoNameOkListener(ActPre pre, EditText editText) {
        this.pre = pre;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.pre.outputFileName = this.editText.getText().toString().trim();
        // isLoaded is false while the ad is still loading or has failed, so the save never waits
        // for it.
        if (this.pre.fullScreenAd.isLoaded()) {
            this.pre.fullScreenAd.show();
        } else {
            ActPre.startVideoCreation(this.pre, this.editText);
        }
    }
}
