package com.melnetor.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
                .setAdChoicesContainer((LinearLayout) findViewById(R.id.ll_adchoice))
                .setTitleView((TextView) findViewById(R.id.tv_title))
                .setIconView((ImageView) findViewById(R.id.iv_icon))
                .setCoverView((ImageView) findViewById(R.id.fl_image))
                .setBodyView((TextView) findViewById(R.id.tv_info))
                .setCtaView((TextView) findViewById(R.id.tv_action));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width is the screen minus 90 dp, and height keeps a 1.9:1 ratio. For example, 1080 px at
        // density 3 gives 1080 - 270 = 810, and 810 / 1.9 = 426 px.
        int screenWidth = wm.getDefaultDisplay().getWidth() - DimenUtil.dpToPx(context,90F);
        int frameHeight = (int)((double)screenWidth/1.9);
        View frameLayout = findViewById(R.id.fl_image);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // Set in the constructor before the first layout, so the new height applies without a
        // relayout request.
        params.height = frameHeight;

        progressBar = (SaveProgressBar) findViewById(R.id.spv_progress_bar);
    }

    public AdLoader.NativeAdViewBinder getViewBinder() {
        return viewBinder;
    }

    public SaveProgressBar getProgressBar() {
        return progressBar;
    }
}
