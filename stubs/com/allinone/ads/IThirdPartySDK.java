// Stand-in for the all-in-one ad SDK's third-party SDK hook (the real SDK can't be had here).
package com.allinone.ads;

/**
 * One network that a NativeAd asks in turn. load must answer through the NativeAd's onSDKSuccess
 * or onSDKFailed.
 */
public interface IThirdPartySDK {
    void load(String key);

    String sdkName();
}
