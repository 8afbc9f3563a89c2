// Stand-in for the all-in-one ad SDK's interstitial (the real SDK and its network can't be had
// here). It answers by the one rule of the stand-ins: a non-empty key loads a test ad, an empty
// key fails. Answers come later on the main looper, never inside loadAd.
package com.allinone.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    /**
     * The stand-in shows nothing; the last ad asked to show is kept here instead.
     */
    public static InterstitialAd lastShown;

    private final String placementKey;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementKey) {
        this.placementKey = placementKey;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementKey)) {
                    listener.onError(InterstitialAd.this, "no fill");
                } else {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        lastShown = this;
    }
}
