/*
 * Lets the user choose a crop rectangle over the editor engine's current bitmap and writes the
 * cropped bitmap back to that engine. onCreate wires the buttons, slides the panel in and loads
 * the bitmap through ThreadUtil.runWithProgress, then posts the view setup to the handler with
 * free ratio selected. Each ratio button changes the fixed aspect ratio and the minimum crop size
 * together. The confirm button checks the rectangle from getTransformRectF against that minimum,
 * crops, stores the result in the engine and finishes with RESULT_OK.
 */
package com.cydelor.editor.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.thundersoft.hz.selfportrait.util.ThreadUtil;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;
import com.cydelor.editor.R;
import com.cydelor.editor.util.ImageUtil;

public class CropActivity extends Activity implements View.OnClickListener{
	private CropImageView cropImageView = null;
	private Bitmap bitmap = null;
	/**
	 * The one ratio button shown as selected; each ratio branch deselects it before selecting the
	 * clicked one, so only one stays highlighted.
	 */
	private View selectedButton = null;
	/**
	 * Built with no Looper argument, so it runs posted work on the thread that creates the
	 * activity, where the view setup after loading must happen.
	 */
	private Handler handler = new Handler();
    /**
     * Minimum crop size checked on confirm; each ratio keeps the shorter side at 200 and scales
     * the longer one, e.g. 4:3 gives 200 * 4 / 3 = 266 after truncation.
     */
    private int minWidth = 200;
    private int minHeight = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crop);

		cropImageView = findViewById(R.id.CropImageView);

		findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
		findViewById(R.id.btn_crop_sure).setOnClickListener(this);
		findViewById(R.id.btn_crop_1_1).setOnClickListener(this);
		findViewById(R.id.btn_crop_free).setOnClickListener(this);
		findViewById(R.id.btn_crop_3_4).setOnClickListener(this);
		findViewById(R.id.btn_crop_4_3).setOnClickListener(this);
		findViewById(R.id.btn_crop_16_9).setOnClickListener(this);
		findViewById(R.id.btn_crop_9_16).setOnClickListener(this);

		// These two buttons get the ripple_round background only from API 21 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_crop_cancel).setBackgroundResource(R.drawable.ripple_round);
			findViewById(R.id.btn_crop_sure).setBackgroundResource(R.drawable.ripple_round);
		}

		// Free ratio is the starting mode, matching setFixedAspectRatio(false) in the setup posted
		// after loading.
		selectedButton = findViewById(R.id.btn_crop_free);

		startEntranceAnimation();

		// If the engine has no bitmap the activity just finishes; otherwise the view is filled
		// through the handler.
		ThreadUtil.runWithProgress(this, null, null, new Runnable() {
			@Override
			public void run() {

				if (loadImage())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.setImageBitmap(bitmap);
                            cropImageView.setGuidelines(2);
                            cropImageView.setFixedAspectRatio(false);
                            selectedButton.setSelected(true);
                            // Asks the parent to lay out again now that the view holds a bitmap.
                            cropImageView.getParent().requestLayout();
                        }
                    });
                else
					finish();
			}
		}, handler);

	}

	@Override
	public void onClick(View v) {
		// The branches are separate ifs, but the ids differ, so at most one runs; cancel never
		// calls setResult, so the caller sees RESULT_CANCELED.
		if(v.getId() == R.id.btn_crop_cancel)
			finish();

		if(v.getId() == R.id.btn_crop_sure) {
			ThreadUtil.runWithProgress(this, "", "", new Runnable() {
				@Override
				public void run() {
                    // The same rectangle is checked against the minimum and then passed to
                    // ImageUtil.cropBitmap.
                    RectF r = cropImageView.getTransformRectF();

                    // E.g. in 16:9 mode a 400 x 225 rectangle passes, while 340 x 191 fails; the
                    // toast is shown on the UI thread and the activity stays open so the user can
                    // enlarge the rectangle.
                    if (r.width() < minWidth || r.height() < minHeight) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              Toast.makeText(getApplicationContext(), getResources().getText(R.string.adv_editor_crop_rect_0), Toast.LENGTH_SHORT).show();
                                          }
                                      }
                        );
                        return;
                    }

                    // The crop source is fetched from the engine again rather than taken from the
                    // bitmap field.
                    Bitmap oriBmp = EditorEngine.getInstance(getApplicationContext()).getBitmap(false);
					Bitmap cropBmp = ImageUtil.cropBitmap(oriBmp, r);
					Intent returnIntent = new Intent();
					// When cropping returns null no result is set, so the caller sees the crop as
					// cancelled.
					if(cropBmp != null) {
						EditorEngine.getInstance(getApplicationContext()).setBitmap(cropBmp);
						setResult(RESULT_OK, returnIntent);
					}
					finish();
				}
			}, handler);
		}

		// Each ratio branch moves the selection, fixes the ratio and resets the minimum size, so
		// switching modes never keeps an older minimum.
		if(v.getId() == R.id.btn_crop_1_1) {
			selectedButton.setSelected(false);
			v.setSelected(true);
			selectedButton = v;
			cropImageView.setFixedAspectRatio(true);
			// 10:10 gives the same square ratio as 1:1.
			cropImageView.setAspectRatio(10, 10);
			minWidth = 200;
            minHeight = 200;
		}

		if(v.getId() == R.id.btn_crop_free) {
			selectedButton.setSelected(false);
			v.setSelected(true);
			selectedButton = v;
			cropImageView.setFixedAspectRatio(false);
			minWidth = 200;
			minHeight = 200;
		}

		if(v.getId() == R.id.btn_crop_3_4) {
			selectedButton.setSelected(false);
			v.setSelected(true);
			selectedButton = v;
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(3, 4);
			minWidth = 200;
			minHeight = 266;
		}

		if(v.getId() == R.id.btn_crop_4_3) {
			selectedButton.setSelected(false);
			v.setSelected(true);
			selectedButton = v;
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(4, 3);
			minWidth = 266;
			minHeight = 200;
		}

		if(v.getId() == R.id.btn_crop_16_9) {
			selectedButton.setSelected(false);
			v.setSelected(true);
			selectedButton = v;
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(16, 9);
			minWidth = 355;
			minHeight = 200;
		}

		if(v.getId() == R.id.btn_crop_9_16) {
			selectedButton.setSelected(false);
			v.setSelected(true);
			selectedButton = v;
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(9, 16);
			minWidth = 200;
			minHeight = 355;
		}
	}

	/**
	 * Stores the engine's bitmap in the field that the posted setup and onDestroy use; false makes
	 * onCreate finish.
	 */
	private boolean loadImage() {
		bitmap = EditorEngine.getInstance(getApplicationContext()).getBitmap(false);
        return bitmap != null;
	}

	@Override
	protected void onDestroy() {
		// Recycles only a bitmap that was loaded and is not already recycled, then drops the
		// reference.
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	private void startEntranceAnimation() {
		// The height is read in a task posted to the view, which runs it after its first layout;
		// in onCreate the view has not been measured yet.
		findViewById(R.id.anim_container).post(new Runnable() {
			@Override
			public void run() {
				View v = findViewById(R.id.anim_container);
				// Starts the panel its own full height below its place and moves it up to rest
				// over 300 ms.
				Animation entranceAnimation = new TranslateAnimation(0, 0, v.getHeight(), 0);
				entranceAnimation.setDuration(300);
				v.startAnimation(entranceAnimation);
			}
		});
	}
}
