/*
 * Thin helpers around the Google Mobile Ads SDK. loadBanner requests an ad for a banner view and
 * skips a null one. createInterstitialAd returns an interstitial that has already begun loading,
 * so isLoaded stays false until that load ends.
 */
package com.gardavia.photoslide.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {
    public AdsUtils(Activity activity) {
    }

    public void loadBanner(AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public static InterstitialAd createInterstitialAd(Context context, String adUnitId) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }
}
