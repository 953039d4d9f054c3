/*
 * Click handler for ActPre's ad icon; it shows ActPre's interstitial ad, and a click before the ad
 * has loaded does nothing.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

/** The ad icon shows the full-screen ad once it is loaded. */
class AdsImageClickListener implements View.OnClickListener {
    private final ActPre pre;

    AdsImageClickListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onClick(View view) {
        if (this.pre.interstitialAd.isLoaded()) {
            this.pre.interstitialAd.show();
        }
    }
}
