/*
 * Ad listener on ActPre's gift ad; the video saving service starts only when the ad is closed.
 */
package com.gardavia.photoslide.activity;

import com.google.android.gms.ads.AdListener;

/** The gift ad is shown after the name dialog's OK; closing it saves the video. */
class GiftAdListener extends AdListener {
    private final ActPre pre;

    GiftAdListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onAdClosed() {
        ActPre.startVideoService(this.pre);
    }
}
