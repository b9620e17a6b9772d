/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): AdListener. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
