// Stand-in for the Google Mobile Ads SDK's interstitial (the real SDK and its network can't be
// had here). It answers by the one rule of the stand-ins: a non-empty ad unit id loads a test ad,
// an empty one fails. Answers come later on the main looper, never inside loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    /**
     * The stand-in shows nothing; the last ad asked to show is kept here instead.
     */
    public static InterstitialAd lastShown;

    /**
     * The error code of a load that found no ad.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored, and an unset ad unit id fails with no fill, where the real SDK
     * throws IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        lastShown = this;
    }
}
