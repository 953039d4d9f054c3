/*
 * Cancel button of ActPre's music dialog: it only dismisses the dialog, so the music stays as it
 * was.
 */
package com.gardavia.photoslide.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

class MusicCancelClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    MusicCancelClickListener(ActPre pre, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
