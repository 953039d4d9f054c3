/*
 * Positive button of ActPre's low storage alert.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** "Go to settings" in the low storage alert: opens the storage settings to free space. */
class GoToSettingsListener implements DialogInterface.OnClickListener {
    private final ActPre pre;

    GoToSettingsListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The settings screen opens on top of ActPre, which stays behind it, so back returns to
        // the preview.
        this.pre.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }
}
