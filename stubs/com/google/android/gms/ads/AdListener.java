// Stand-in for the Google Mobile Ads SDK's AdListener (the real SDK can't be had here).
package com.google.android.gms.ads;

/**
 * Callers override the events they want; the rest do nothing.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
