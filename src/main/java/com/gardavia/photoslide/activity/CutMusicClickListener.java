/*
 * Click handler for the cut card in ActPre's music dialog. It marks the app as editing, closes the
 * dialog and starts ActEditSong for a result. The result comes back with request code 101 to the
 * activity passed in, which need not be ActPre itself.
 */
package com.gardavia.photoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

/** The "cut music" card: opens the song editor, whose result comes back as request 101. */
class CutMusicClickListener implements View.OnClickListener {
    private final ActPre pre;
    private final AlertDialog dialog;
    private final Activity activity;

    CutMusicClickListener(ActPre pre, AlertDialog dialog, Activity activity) {
        this.pre = pre;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.pre.app.isEditing = true;
        this.dialog.dismiss();
        this.activity.startActivityForResult(new Intent(this.activity, ActEditSong.class), 101);
    }
}
