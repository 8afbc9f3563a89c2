/*
 * Inflates the native ad layout and exposes a NativeAdViewBinder over its views, ready to pass to
 * AdLoader.loadNativeAd.
 */
package com.melnetor.ads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.res.R;

public class NativeAdsView extends RelativeLayout {
    private AdLoader.NativeAdViewBinder viewBinder;
    public NativeAdsView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        View view = inflate(context, R.layout.layout_native_ads,this);
        // No icon view is bound, so loadNativeAd skips the icon for this layout.
        viewBinder = new AdLoader.NativeAdViewBinder()
                .setAdView(view)
                .setAdChoicesContainer(findViewById(R.id.rl_adchoice))
                .setTitleView(findViewById(R.id.title))
                .setBodyView(findViewById(R.id.description))
                .setCtaView(findViewById(R.id.action))
                .setCoverView(findViewById(R.id.iv_nativead_image));
    }

    public AdLoader.NativeAdViewBinder getViewBinder() {
        return viewBinder;
    }

}
