// Stand-in for the all-in-one ad SDK's interstitial listener (the real SDK can't be had here).
package com.allinone.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
