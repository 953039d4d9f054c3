/* Stand-in for the Google Mobile Ads SDK, which no registry serves: no ad is ever requested or served. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
