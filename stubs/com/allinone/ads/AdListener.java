// Stand-in for the all-in-one ad SDK's ad listener (the real SDK can't be had here).
package com.allinone.ads;

public interface AdListener {
    void onError(Ad ad, String errorStr);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
