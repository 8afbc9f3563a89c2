/*
 * Share-screen layout that combines a native ad and a SaveProgressBar. All seven
 * NativeAdViewBinder slots are bound, and the ad image area is sized from the screen width when
 * the view is built.
 */
package com.melnetor.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnetor.res.R;
import com.melnetor.util.DimenUtil;

public class ShareAdsView extends RelativeLayout {

    private AdLoader.NativeAdViewBinder viewBinder;
    private SaveProgressBar progressBar;

    public ShareAdsView(Context context, AttributeSet attrs) {
        super(context,attrs);
        View view = inflate(context, R.layout.share_ads_view,this);
        viewBinder = new AdLoader.NativeAdViewBinder()
                .setAdView(view)
                .setAdChoicesContainer(findViewById(R.id.ll_adchoice))
                .setTitleView(findViewById(R.id.tv_title))
                .setIconView(findViewById(R.id.iv_icon))
                .setCoverView(findViewById(R.id.fl_image))
                .setBodyView(findViewById(R.id.tv_info))
                .setCtaView(findViewById(R.id.tv_action));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The image height is the screen width less 90 dp, divided by 1.9. Example: on a 1080 px
        // screen where 90 dp is 270 px, 810 / 1.9 gives 426 after truncation.
        int screenWidth = wm.getDefaultDisplay().getWidth() - DimenUtil.dpToPx(context,90F);
        int frameHeight = (int)(screenWidth/1.9);
        View frameLayout = findViewById(R.id.fl_image);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // The height is written into the existing params object; no setLayoutParams call follows.
        params.height = frameHeight;

        progressBar = findViewById(R.id.spv_progress_bar);
    }

    public AdLoader.NativeAdViewBinder getViewBinder() {
        return viewBinder;
    }

    public SaveProgressBar getProgressBar() {
        return progressBar;
    }
}
