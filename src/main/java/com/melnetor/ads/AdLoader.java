/*
 * Loads ads through the allinone NativeAd class and routes the outcome to an AdLoadListener.
 * loadNativeAd fills the views held by a NativeAdViewBinder once an ad arrives, using Glide or
 * BitmapLoadTask for images. loadInterstitialAd only reports success and leaves showing the ad to
 * the caller. Interstitials come from IThirdPartySDK adapters for Google, allinone and Facebook.
 * Each adapter creates its network's ad and reports back through onSDKSuccess or onSDKFailed, and
 * forwards clicks and impressions, on the NativeAd it was built with. isVisibleInTree is a
 * standalone helper that checks a view and its ancestors.
 */
package com.melnetor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.allinone.ads.Ad;
import com.allinone.ads.AdListener;
import com.allinone.ads.IThirdPartySDK;
import com.allinone.ads.NativeAd;
import com.bumptech.glide.Glide;
import com.melnetor.util.BitmapUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

public class AdLoader {

    /**
     * Holds the views that loadNativeAd fills; the setters return this for chaining. A text, image
     * or AdChoices view left null is skipped when the ad loads, and adView is not read by the
     * loading code.
     */
    public static class NativeAdViewBinder {
        public View adView = null;
        public TextView titleView = null;
        public TextView bodyView = null;
        public TextView ctaView = null;
        public ImageView iconView = null;
        public ImageView coverView = null;
        public ViewGroup adChoicesContainer = null;

        public NativeAdViewBinder setAdView(View adView) {
            this.adView = adView;
            return this;
        }

        public NativeAdViewBinder setTitleView(TextView titleView) {
            this.titleView = titleView;
            return this;
        }

        public NativeAdViewBinder setBodyView(TextView bodyView) {
            this.bodyView = bodyView;
            return this;
        }

        public NativeAdViewBinder setCtaView(TextView ctaView) {
            this.ctaView = ctaView;
            return this;
        }

        public NativeAdViewBinder setIconView(ImageView iconView) {
            this.iconView = iconView;
            return this;
        }

        public NativeAdViewBinder setCoverView(ImageView coverView) {
            this.coverView = coverView;
            return this;
        }

        public NativeAdViewBinder setAdChoicesContainer(ViewGroup adChoicesContainer) {
            this.adChoicesContainer = adChoicesContainer;
            return this;
        }
    }


    /**
     * onAdLoaded fires after the bound views are filled. onAdFailed fires on any error the ad
     * reports.
     */
    public interface AdLoadListener {
        void onAdLoaded();

        void onAdFailed();
    }

    /**
     * Builds the ad on the application context, starts the load and returns the NativeAd to the
     * caller, who holds and destroys it. viewBinder must not be null, because onAdLoaded reads its
     * fields without a check; listener may be null. The only adapter given is MopFallbackSdk.
     */
    public NativeAd loadNativeAd(final Context context, String placementKey, final NativeAdViewBinder viewBinder, final AdLoadListener listener) {
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), placementKey);
        nativeAd.setCreatives(com.batmobi.Ad.AD_CREATIVE_SIZE_1200x627)
                .setThirdPartySDK(new MopFallbackSdk(nativeAd))
                .setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, String errorStr) {
                        // Any reported error becomes onAdFailed; the error text goes only to the
                        // log.
                        Log.e("BatMobiAdsBuilder", "onError: " + errorStr);
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad loadedAd) {
                        Log.e("BatMobiAdsBuilder", "onAdLoaded: ");

                        // Setting the Text.
                        if (viewBinder.titleView!=null)
                            viewBinder.titleView.setText(nativeAd.getAdTitle());
                        if (viewBinder.bodyView!=null)
                            viewBinder.bodyView.setText(nativeAd.getAdBody());
                        if(viewBinder.ctaView!=null)
                            viewBinder.ctaView.setText(nativeAd.getAdCallToAction());

                        // Downloading and setting the ad icon.
                        if (viewBinder.iconView!=null)
                            Glide.with(context.getApplicationContext())
                                   .load(nativeAd.getIconUrl())
                                   .centerCrop()
                                   .into(viewBinder.iconView);

                        // Download and setting the cover image.
                        if (viewBinder.coverView != null) {
                            // A RoundImageView cover goes through BitmapLoadTask, which fetches
                            // the bitmap with BitmapUtil and sets it center-cropped; other image
                            // views go through Glide.
                            if (viewBinder.coverView instanceof RoundImageView) {
                                new BitmapLoadTask(viewBinder.coverView).execute(nativeAd.getCoverUrl());
                            } else {
                                Glide.with(context.getApplicationContext())
                                        .load(nativeAd.getCoverUrl())
                                        .centerCrop()
                                        .into(viewBinder.coverView);
                            }
                        }

                        // Only Facebook-backed ads get an AdChoicesView. It replaces the one that
                        // an earlier load put into the same container.
                        Object adObject = nativeAd.getAdObject();
                        if (adObject instanceof com.facebook.ads.NativeAd) {
                            Log.e("BatMobiAdsBuilder", "add fb adchoice");
                            com.facebook.ads.NativeAd fbAd = (com.facebook.ads.NativeAd) adObject;
                            AdChoicesView adChoicesView = new AdChoicesView(context,fbAd,true);
                            if (viewBinder.adChoicesContainer!=null) {
                                viewBinder.adChoicesContainer.removeAllViews();
                                viewBinder.adChoicesContainer.addView(adChoicesView);
                            }
                        }

                        // Called after the views are filled, but the image loads started above run
                        // asynchronously and may still be in flight.
                        if (listener != null) {
                            listener.onAdLoaded();
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("BatMobiAdsBuilder", "onAdClicked: ");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("BatMobiAdsBuilder", "onLoggingImpression: ");
                    }
                });
        Log.e("BatMobiAdsBuilder", "loading ad...");
        nativeAd.loadAd();
        return nativeAd;
    }

    /**
     * Loads an interstitial without binding any views; the caller shows it on success by testing
     * the type of getAdObject, as GiftBoxController does. The three adapters are handed over in
     * this array order, and listener may be null.
     */
    public NativeAd loadInterstitialAd(final Context context, String placementKey, final AdLoadListener listener) {
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), placementKey);
        nativeAd.setCreatives(com.batmobi.Ad.AD_CREATIVE_SIZE_1200x627)
                .setThirdPartySDKs(new IThirdPartySDK[]{
                        new AdmobInterstitialSdk(context,nativeAd),
                        new BatInterstitialSdk(context,nativeAd),
                        new FacebookInterstitialSdk(context,nativeAd)
                })
                .setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, String errorStr) {
                        Log.e("BatMobiAdsBuilder", "Interstitial onError: " + errorStr);
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad loadedAd) {
                        Log.e("BatMobiAdsBuilder", "Interstitial onAdLoaded: ");
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("BatMobiAdsBuilder", "Interstitial onAdClicked: ");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("BatMobiAdsBuilder", "Interstitial onLoggingImpression: ");
                    }
                });
        Log.e("BatMobiAdsBuilder", "Interstitial loading ad...");
        nativeAd.loadAd();
        return nativeAd;
    }

    /**
     * Walks from view up through its parents, ANDing in whether each one is VISIBLE, and stops
     * when the next parent would be the root view. Example: a VISIBLE child inside a GONE layout
     * that sits directly under the root. The child gives true, the layout gives false, and the
     * layout's parent is the root, so the walk ends and returns false. A null view returns true.
     */
    public static boolean isVisibleInTree(View view) {
        boolean visible = true;
        while (view != null) {
            visible &= (view.getVisibility() == View.VISIBLE);
            ViewParent parent = view.getParent();
            view = parent != view.getRootView() ? ((View)parent) : null;
        }
        return visible;
    }

    /**
     * Downloads a bitmap on a background thread, then sets it center-cropped in onPostExecute on
     * the UI thread. Only the first URL is used, and at least one must be passed. An empty URL, a
     * null result or a recycled bitmap leaves the view unchanged.
     */
    public static class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView = null;

        public BitmapLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap loadBitmap(String... params) {
            String imageUrl = params[0];
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }

            return BitmapUtil.loadFromUrl(imageUrl);
        }

        protected void showBitmap(Bitmap result) {
            if (result == null || result.isRecycled()) {
                return;
            }

            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Its load only reports failure, at once and with an empty message, whatever key it gets; it
     * never requests an ad itself.
     */
    private static class MopFallbackSdk implements IThirdPartySDK {

        private NativeAd nativeAd;

        public MopFallbackSdk(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        @Override
        public void load(final String key) {
            if (nativeAd != null) {
                nativeAd.onSDKFailed("");
            }
        }

        @Override
        public String sdkName() {
            return "mop_sdk";
        }
    }

    /**
     * Adapter for the Google Mobile Ads interstitial, using key as the ad unit id; on success it
     * hands the loaded interstitial to onSDKSuccess.
     */
    private static class AdmobInterstitialSdk implements IThirdPartySDK {

        private NativeAd nativeAd;
        private Context context;

        public AdmobInterstitialSdk(Context context, NativeAd nativeAd) {
            this.nativeAd = nativeAd;
            this.context = context;
        }

        @Override
        public void load(final String key) {
            Log.e("BatMobiAdsBuilder", "AdmobInterstitial load:" + key);
            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(key);
            // Opening the ad counts as an impression and leaving the app counts as a click;
            // closing only logs. A failure's numeric code is passed on as its decimal string.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("BatMobiAdsBuilder", "AdmobInterstitial onAdLoaded");
                    nativeAd.onSDKSuccess(interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("BatMobiAdsBuilder", "AdmobInterstitial onAdFailedToLoad");
                    nativeAd.onSDKFailed("" + errorCode);
                }

                @Override
                public void onAdOpened() {
                    Log.e("BatMobiAdsBuilder", "AdmobInterstitial onAdOpened");

                    nativeAd.onAdImpression();
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("BatMobiAdsBuilder", "AdmobInterstitial onAdLeftApplication");

                    nativeAd.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    Log.e("BatMobiAdsBuilder", "AdmobInterstitial onAdClosed");
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        @Override
        public String sdkName() {
            return "am_ins";
        }
    }

    /**
     * Adapter for the allinone library's own interstitial, created on the application context with
     * key as its placement. Displayed and dismissed events only log; errors, loads, clicks and
     * impressions go to the NativeAd.
     */
    private static class BatInterstitialSdk implements IThirdPartySDK {

        private NativeAd nativeAd;
        private Context context;
        private final String sdkKey = "bat_ins";

        public BatInterstitialSdk(Context context, NativeAd nativeAd) {
            this.nativeAd = nativeAd;
            this.context = context;
        }

        @Override
        public void load(final String key) {
            Log.e("BatMobiAdsBuilder", "bat_insInterstitial load:" + key);
            final com.allinone.ads.InterstitialAd interstitialAd = new com.allinone.ads.InterstitialAd(context.getApplicationContext(), key);
            interstitialAd.setAdListener(new com.allinone.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("BatMobiAdsBuilder", "bat_ins onInterstitialDisplayed: ");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e("BatMobiAdsBuilder", "bat_ins onInterstitialDismissed: ");
                }

                @Override
                public void onError(Ad ad, String error) {
                    Log.e("BatMobiAdsBuilder", "bat_ins InterstitialAd onError: ");
                    // String concatenation passes a null error on as the text null, not as null.
                    nativeAd.onSDKFailed("" + error);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("BatMobiAdsBuilder", "bat_ins InterstitialAd onAdLoaded: ");
                    nativeAd.onSDKSuccess(interstitialAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("BatMobiAdsBuilder", "bat_ins InterstitialAd onAdClicked: ");
                    nativeAd.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("BatMobiAdsBuilder", "bat_ins onLoggingImpression: ");
                    nativeAd.onAdImpression();
                }
            });

            interstitialAd.loadAd();
        }

        @Override
        public String sdkName() {
            return sdkKey;
        }
    }

    /**
     * Adapter for the Facebook Audience Network interstitial, built on the context as passed
     * rather than its application context. Events map to the NativeAd as in BatInterstitialSdk,
     * with the AdError message as the failure text.
     */
    private static class FacebookInterstitialSdk implements IThirdPartySDK {

        private NativeAd nativeAd;
        private Context context;
        private final String sdkKey = "fb_ins";

        public FacebookInterstitialSdk(Context context, NativeAd nativeAd) {
            this.nativeAd = nativeAd;
            this.context = context;
        }

        @Override
        public void load(final String key) {
            Log.e("BatMobiAdsBuilder", "fb_insInterstitial load:" + key);
            final InterstitialAd interstitialAd = new InterstitialAd(context,key);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    Log.e("BatMobiAdsBuilder", "fb_insInterstitial onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    Log.e("BatMobiAdsBuilder", "fb_insInterstitial onInterstitialDismissed");

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    Log.e("BatMobiAdsBuilder", "fb_insInterstitial onError" + adError.getErrorMessage());
                    nativeAd.onSDKFailed("" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Log.e("BatMobiAdsBuilder", "fb_insInterstitial onAdLoaded");
                    nativeAd.onSDKSuccess(interstitialAd);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    Log.e("BatMobiAdsBuilder", "fb_insInterstitial onAdClicked");
                    nativeAd.onAdClicked();
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    Log.e("BatMobiAdsBuilder", "fb_insInterstitial onLoggingImpression");
                    nativeAd.onAdImpression();
                }
            });

            interstitialAd.loadAd();
        }

        @Override
        public String sdkName() {
            return sdkKey;
        }
    }
}
