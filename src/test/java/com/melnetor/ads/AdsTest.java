/*
 * Tests the ad code under Robolectric, with every ad answer arriving on the main looper, so each
 * step runs idle() before its results are checked. GiftBoxController shows a loading container
 * while a gift tap loads an interstitial, then shows the ad, or on timeout gives up with a toast.
 * AdLoader reports each load or failure to a listener that counts them in calls. NativeAdsView and
 * ShareAdsView must get their title, body and call-to-action text from a loaded native ad.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allinone.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.melnetor.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh activity and a
     * calls array starting at zero.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * calls[0] counts onAdLoaded and calls[1] counts onAdFailed; for example, "[1, 1]" means one
     * load and one failure.
     */
    private final int[] calls = new int[2];
    private final AdLoader.AdLoadListener listener = new AdLoader.AdLoadListener() {
        public void onAdLoaded() { calls[0]++; }
        public void onAdFailed() { calls[1]++; }
    };

    private static void idle() {
        // Runs every main-looper task due within the next 31 seconds of looper time, which
        // delivers the ad answers posted by the loads started before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void giftTapLoadsAndShowsInterstitialElseTimesOut() {
        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.INVISIBLE);
        ImageView gift = new ImageView(activity);
        GiftBoxController controller = new GiftBoxController(activity, container);
        controller.bindGiftImage(gift, "gift");
        AnimationDrawable frame = (AnimationDrawable) gift.getDrawable();
        // The gift image must become an AnimationDrawable whose first frame is a bitmap with the
        // opaque colour 0xFFE53935 at its top-left pixel.
        assertEquals(0xFFE53935, ((BitmapDrawable) frame.getFrame(0)).getBitmap().getPixel(0, 0));

        // lastShown is static and outlives a single tap, so it is cleared first to tell whether
        // this tap showed an ad.
        InterstitialAd.lastShown = null;
        gift.performClick();
        // The container turns visible at once on the tap, before any answer; after idle() the ad
        // must have been shown, the container hidden again and no toast raised.
        assertEquals(View.VISIBLE, container.getVisibility());
        idle();
        assertNotNull(InterstitialAd.lastShown);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // The stand-in answers at once, so the timeout is run in its place; the late ad is dropped.
        InterstitialAd.lastShown = null;
        gift.performClick();
        // The timeout must hide the container and raise the network-unavailable toast; both are
        // checked only after idle() has also delivered the ad answer.
        controller.timeoutRunnable.run();
        idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertNull(InterstitialAd.lastShown);
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());

        int[] frames = new int[7];
        for (int i = 0; i < frames.length; i++) {
            // With 3 frames, each index is returned twice before the count wraps: seven calls give
            // 0, 0, 1, 1, 2, 2, 0.
            frames[i] = controller.nextFrameIndex(3, "seq");
        }
        assertEquals("[0, 0, 1, 1, 2, 2, 0]", java.util.Arrays.toString(frames));
    }

    @Test
    public void interstitialTakesFirstNetworkAndFailsWithEmptyKey() {
        // loadInterstitialAd returns a NativeAd at once, before any answer; after idle() its ad
        // object must be an InterstitialAd, and the empty-key call must reach onAdFailed.
        NativeAd ad = new AdLoader().loadInterstitialAd(activity, "key", listener);
        idle();
        assertTrue(ad.getAdObject() instanceof InterstitialAd);
        new AdLoader().loadInterstitialAd(activity, "", listener);
        idle();
        assertEquals("[1, 1]", java.util.Arrays.toString(calls));
    }

    @Test
    public void nativeViewsFilledByLoadedAdOrFailure() {
        NativeAdsView nativeView = new NativeAdsView(activity, null);
        ShareAdsView shareView = new ShareAdsView(activity, null);
        // The two loads with "key" succeed and the empty-key load fails, giving calls [2, 1]; the
        // share view gets the failing load as well and must still show the loaded texts.
        NativeAd ad = new AdLoader().loadNativeAd(activity, "key", nativeView.getViewBinder(), listener);
        new AdLoader().loadNativeAd(activity, "key", shareView.getViewBinder(), listener);
        new AdLoader().loadNativeAd(activity, "", shareView.getViewBinder(), listener);
        idle();
        assertEquals("[2, 1]", java.util.Arrays.toString(calls));
        AdLoader.NativeAdViewBinder[] binders = {nativeView.getViewBinder(), shareView.getViewBinder()};
        for (AdLoader.NativeAdViewBinder b : binders) {
            // Both binders are compared with ad, so the two separate loads with the same key must
            // produce equal title, body and call-to-action texts.
            assertEquals(ad.getAdTitle(), b.titleView.getText().toString());
            assertEquals(ad.getAdBody(), b.bodyView.getText().toString());
            assertEquals(ad.getAdCallToAction(), b.ctaView.getText().toString());
        }
    }
}
