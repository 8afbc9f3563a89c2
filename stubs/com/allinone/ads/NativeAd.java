// Stand-in for the all-in-one ad SDK's NativeAd (the real SDK and its network can't be had here).
// It runs the mediation its callers rely on; its own network answers by the one rule of the
// stand-ins: a non-empty key loads a test ad, an empty key fails, later on the main looper.
package com.allinone.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * loadAd asks the third-party SDKs in the order given, passing each the placement key. The first
 * onSDKSuccess keeps its ad object and reports onAdLoaded; onSDKFailed moves on to the next SDK;
 * when none is left, the own network answers. After destroy no callback reaches the listener.
 */
public class NativeAd implements Ad {

    private final String placementKey;
    private IThirdPartySDK[] sdks = new IThirdPartySDK[0];
    private int nextSdk;
    private AdListener listener;
    private Object adObject;
    private boolean destroyed;
    private String title;
    private String body;
    private String callToAction;

    public NativeAd(Context context, String placementKey) {
        this.placementKey = placementKey;
    }

    /**
     * The stand-in has a single creative size, so the size asked for changes nothing.
     */
    public NativeAd setCreatives(int creatives) {
        return this;
    }

    public NativeAd setThirdPartySDK(IThirdPartySDK sdk) {
        return setThirdPartySDKs(new IThirdPartySDK[]{sdk});
    }

    public NativeAd setThirdPartySDKs(IThirdPartySDK[] sdks) {
        this.sdks = sdks;
        return this;
    }

    public NativeAd setAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        nextSdk = 0;
        loadNext();
    }

    private void loadNext() {
        if (destroyed) {
            return;
        }
        if (nextSdk < sdks.length) {
            sdks[nextSdk++].load(placementKey);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementKey)) {
                    listener.onError(NativeAd.this, "no fill");
                } else {
                    title = "Test ad";
                    body = "This is a test ad.";
                    callToAction = "Open";
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void onSDKSuccess(Object adObject) {
        if (destroyed) {
            return;
        }
        this.adObject = adObject;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void onSDKFailed(String error) {
        loadNext();
    }

    public void onAdImpression() {
        if (!destroyed && listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void onAdClicked() {
        if (!destroyed && listener != null) {
            listener.onAdClicked(this);
        }
    }

    /**
     * The ad object that the winning third-party SDK passed to onSDKSuccess; null otherwise.
     */
    public Object getAdObject() {
        return adObject;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    /**
     * The test ad has no images, so nothing is fetched.
     */
    public String getIconUrl() {
        return null;
    }

    public String getCoverUrl() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }
}
