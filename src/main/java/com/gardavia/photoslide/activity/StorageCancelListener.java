/*
 * Dialog button handler that only dismisses the dialog it was clicked in and leaves the screen as
 * it is.
 */
package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

/** Cancel in the low storage alert: closes it. */
class StorageCancelListener implements DialogInterface.OnClickListener {
    StorageCancelListener(ActPre pre) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
