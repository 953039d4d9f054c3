/*
 * Listener on ActPre's interstitial ad that ties the ad icon's visibility and the next load to the
 * ad's events.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/** The ad icon appears once the full-screen ad is loaded; a closed ad is loaded again. */
class InterstitialListener extends AdListener {
    private final ActPre pre;

    InterstitialListener(ActPre pre) {
        this.pre = pre;
    }

    @Override
    public void onAdLoaded() {
        this.pre.adsImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClosed() {
        // Loading again keeps an ad ready for the next tap on the icon.
        ActPre.loadInterstitial(this.pre);
    }
}
