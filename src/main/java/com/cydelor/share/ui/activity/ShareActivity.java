/*
 * Shows the saved photo, decoded to at most 1024 by 1024, with a send button, a home button and a
 * native ad. onCreate reads the photo Uri from the intent and keeps it in a field, so onClick can
 * attach it to the share intent. The ad loaded in onCreate is released in onDestroy. The home
 * button reports its choice through setResult before finishing.
 */
package com.cydelor.share.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allinone.ads.NativeAd;
import com.melnetor.ads.AdLoader;
import com.melnetor.ads.ShareAdsView;
import com.melnetor.util.BitmapUtil;
import com.vipcmr.bestcamera.R;

/**
 * Shown after the editor saved a photo, with its content Uri as data.
 * Share sends the photo to another app; home returns shareActivityReturnType 2, on which the
 * editor closes too; back returns to the editor.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * Placement name passed to AdLoader for this screen's native ad.
     */
    private static final String AD_PLACEMENT = "share_native";

    private Uri imageUri;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imageUri = getIntent().getData();
        ((ImageView) findViewById(R.id.share_photo)).setImageBitmap(
                BitmapUtil.decodeUri(imageUri, this, 1024, 1024));
        findViewById(R.id.share_send).setOnClickListener(this);
        findViewById(R.id.share_home).setOnClickListener(this);

        ShareAdsView adsView = findViewById(R.id.share_ads_view);
        adsView.getProgressBar().startProgress();
        nativeAd = new AdLoader().loadNativeAd(this, AD_PLACEMENT, adsView.getViewBinder(), null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_send: {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the chosen app read the content Uri through this intent.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)));
                break;
            }
            case R.id.share_home: {
                Intent intent = new Intent();
                // The editor reads the value 2 and closes itself as well. Leaving by the back key
                // sets no result, so the caller sees RESULT_CANCELED with no data.
                intent.putExtra("shareActivityReturnType", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        nativeAd.destroy();
        super.onDestroy();
    }
}
