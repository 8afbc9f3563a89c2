/*
 * Drives a gift box overlay. Tapping a bound gift image shows the container with a looping Lottie
 * loading animation and requests an interstitial through AdLoader; when it loads, the overlay
 * hides and the interstitial is shown. A 30-second timeout on the shared Handler and the failure
 * callback both end in hideGiftBox with a network toast. The nativeAd field holds at most one ad
 * and is destroyed before each new request and on hide. Separately, a counter in the GiftBox
 * preferences picks which gift frame the image shows and advances on each bind.
 */
package com.melnetor.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.allinone.ads.NativeAd;
import com.melnetor.res.R;
import com.melnetor.util.ToastUtil;

public class GiftBoxController {

    private Context context;
    protected ViewGroup container;
    protected LottieAnimationView loadingAnimation;
    protected View giftImage;
    protected SharedPreferences prefs;
    private Handler handler = new Handler();
    /**
     * Fires only if neither a load nor a failure arrives within the delay set in showGiftBox; both
     * of those callbacks remove it first.
     */
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtil.show(context, R.string.sns_msg_network_unavailable);
            hideGiftBox();
        }
    };
    /**
     * Three frames; animateGiftImage shows each for two consecutive binds, so its stored counter
     * runs from 0 to 5.
     */
    protected int[] frameResIds = new int[] {
            R.drawable.anim_box,R.drawable.anim_box1,R.drawable.anim_box2
    };

    private NativeAd nativeAd = null;

    public GiftBoxController(Context context, ViewGroup container) {

        this.context = context;
        this.container = container;
        // Prefs are opened before initView and hold one frame counter per key given to
        // bindGiftImage or nextFrameIndex.
        this.prefs = this.context.getSharedPreferences("GiftBox",Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        container.removeAllViews();
        // Returning true consumes every touch, so taps don't reach the views behind the container
        // while it is shown.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewGroup.inflate(context, R.layout.snow_view,container);
        loadingAnimation = container.findViewById(R.id.giftbox_loading);
        loadingAnimation.setAnimation("lottie/giftboxLoading.json");
        loadingAnimation.loop(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The system animator duration scale is used directly as the playback speed and falls
            // back to 1.0 when unset; older releases keep the default speed.
            float speed = Settings.Global.getFloat(context.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            loadingAnimation.setSpeed(speed);
        }
    }

    public void showGiftBox() {

        // Any earlier ad is destroyed before a new request, so only one is ever held.
        if (nativeAd!=null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        container.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        // Removing before posting restarts the 30-second timer, so repeated taps leave at most one
        // pending timeout.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable,30*1000);

        nativeAd = new AdLoader().loadInterstitialAd(context,"YOUR_PLACEMENT_ID",new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded() {
                // If hideGiftBox has already run, nativeAd is null and none of the checks below
                // shows anything.
                if (container.getVisibility() == View.VISIBLE) {
                    container.setVisibility(View.INVISIBLE);
                    loadingAnimation.cancelAnimation();
                }
                handler.removeCallbacks(timeoutRunnable);

                // The interstitial is matched here by the type of whichever network filled the
                // request; ad objects of any other type are not shown.
                if (nativeAd!=null && nativeAd.getAdObject()!=null && nativeAd.getAdObject() instanceof com.google.android.gms.ads.InterstitialAd) {
                    ((com.google.android.gms.ads.InterstitialAd) nativeAd.getAdObject()).show();
                }

                if (nativeAd!=null && nativeAd.getAdObject()!=null && nativeAd.getAdObject() instanceof com.facebook.ads.InterstitialAd) {
                   ((com.facebook.ads.InterstitialAd) nativeAd.getAdObject()).show();
                }

                if (nativeAd!=null && nativeAd.getAdObject()!=null && nativeAd.getAdObject() instanceof com.allinone.ads.InterstitialAd) {
                    ((com.allinone.ads.InterstitialAd) nativeAd.getAdObject()).show();
                }
            }

            @Override
            public void onAdFailed() {
                handler.removeCallbacks(timeoutRunnable);
                ToastUtil.show(context, R.string.sns_msg_network_unavailable);
                hideGiftBox();
            }
        });
    }

    /**
     * Advances the stored frame counter for prefsKey and shows that frame, then wires taps on the
     * image to showGiftBox.
     */
    public void bindGiftImage(ImageView imageView, String prefsKey) {
        animateGiftImage(imageView,prefsKey);
        this.giftImage = imageView;
        this.giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftBox();
            }
        });
    }

    /**
     * Destroys any held ad even when the container is already hidden. Returns true only when it
     * actually hid the container, which also cancels the animation and the timeout.
     */
    public boolean hideGiftBox() {
        if (nativeAd!=null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            loadingAnimation.cancelAnimation();
            handler.removeCallbacks(timeoutRunnable);
            return true;
        }
        return false;
    }

    /**
     * clearAnimation removes only a view animation; it does not stop the AnimationDrawable started
     * in animateGiftImage.
     */
    public void stopGiftAnimation() {
        if (giftImage!=null)
            giftImage.clearAnimation();
    }

    // Shows the frame for the stored sequence index, which advances on every call.
    private void animateGiftImage(ImageView imageView, String prefsKey) {
        // With three frames, stored values 0, 1, 2, 3, 4, 5 show frames 0, 0, 1, 1, 2, 2, and the
        // value after 5 wraps to 0. An out-of-range value keeps the current image, and the
        // drawable the view then holds must be an AnimationDrawable or the cast throws.
        int sequenceIndex = prefs.getInt(prefsKey, 0);
        if (imageView != null) {
            if (sequenceIndex >= 0 && sequenceIndex < frameResIds.length*2) {
                int frameIndex = sequenceIndex/2;
                imageView.setImageResource(frameResIds[frameIndex]);
            }
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.start();

            final int nextSequenceIndex = ++sequenceIndex >= frameResIds.length*2 ? 0 : sequenceIndex;
            prefs.edit().putInt(prefsKey, nextSequenceIndex).apply();
        }
    }

    /**
     * Uses the same two-calls-per-frame counter as animateGiftImage for any frame count, returning
     * the index instead of setting an image. With numOfFrame 2, a stored 3 returns 1 and stores 0.
     * An out-of-range value returns 0, and numOfFrame 0 always gives 0.
     */
    public int nextFrameIndex(int numOfFrame, String prefsKey) {
        int sequenceIndex = prefs.getInt(prefsKey, 0);
        final int result;
        if (sequenceIndex >= 0 && sequenceIndex < numOfFrame*2) {
            result = sequenceIndex/2;
        } else {
            result = 0;
        }
        sequenceIndex = sequenceIndex + 1;
        final int nextSequenceIndex = sequenceIndex >= numOfFrame*2 ? 0 : sequenceIndex;
        prefs.edit().putInt(prefsKey, nextSequenceIndex).apply();
        return result;
    }
}
