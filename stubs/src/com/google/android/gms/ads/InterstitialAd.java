/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): loadAd makes the ad
   loaded; show() of a loaded ad opens and closes it at once and leaves it unloaded. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        // Runs onAdLoaded before loadAd returns; the SDK loads asynchronously and can report a
        // failure instead.
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
