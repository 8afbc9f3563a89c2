/*
 * Screen for turning the current editor picture by quarter turns and mirroring it. RotateImageView
 * shows a preview of each change. onCreate loads the shared EditorEngine bitmap through
 * ThreadUtil.runWithProgress and hands it to the view through the handler; if there is no bitmap,
 * the activity finishes. On confirm, the engine bitmap is rebuilt from the view's rotation and
 * mirror flags, stored back in the engine, and RESULT_OK is returned. Cancel finishes without
 * setting a result.
 */
package com.cydelor.editor.rotate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;
import com.thundersoft.hz.selfportrait.util.ThreadUtil;
import com.cydelor.editor.R;
import com.cydelor.editor.util.ImageUtil;

public class RotateActivity extends Activity implements View.OnClickListener {

    private RotateImageView rotateView = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_rotate_cancel).setOnClickListener(this);
        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.btn_rotate_mirrorx).setOnClickListener(this);
        findViewById(R.id.btn_rotate_mirrory).setOnClickListener(this);
        findViewById(R.id.btn_rotate_sure).setOnClickListener(this);
        // Ripple drawables exist only from API 21, so older devices keep the layout's backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.btn_rotate_cancel).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.btn_rotate_left).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.btn_rotate_right).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.btn_rotate_mirrorx).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.btn_rotate_mirrory).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.btn_rotate_sure).setBackgroundResource(R.drawable.ripple_round);
        }
        rotateView = findViewById(R.id.view_rotate);
        // Posted to the container, so the animation starts only after its first layout.
        playEnterAnimation();

        ThreadUtil.runWithProgress(this, null, null, new Runnable() {
            @Override
            public void run() {
                EditorEngine engine = EditorEngine.getInstance(getApplicationContext());
                final Bitmap bitmap = engine.getBitmap(false);
                if (bitmap == null) {
                    finish();
                } else {
                    // The bitmap goes to the view through the handler so that setImageBitmap runs
                    // on the main thread. That call also records the image size that rotate()
                    // needs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rotateView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, handler);
    }

    @Override
    public void onClick(View v) {
        // Each button has its own id, so at most one of these checks matches. Cancel finishes
        // without calling setResult.
        if (v.getId() == R.id.btn_rotate_cancel) {
            finish();
        }
        if (v.getId() == R.id.btn_rotate_left) {
            // rotate() wraps the angle: from 0, a left turn gives (0 - 90 + 360) % 360 = 270.
            rotateView.rotate(-90);
        }
        if (v.getId() == R.id.btn_rotate_right) {
            rotateView.rotate(90);
        }
        if (v.getId() == R.id.btn_rotate_mirrorx) {
            rotateView.toggleMirrorX();
        }
        if (v.getId() == R.id.btn_rotate_mirrory) {
            rotateView.toggleMirrorY();
        }
        if (v.getId() == R.id.btn_rotate_sure) {
            ThreadUtil.runWithProgress(this, "", "", new Runnable() {
                @Override
                public void run() {
                    EditorEngine engine = EditorEngine.getInstance(getApplicationContext());
                    Bitmap bitmap = engine.getBitmap(false);
                    // The view only previews the result. The full engine bitmap is transformed
                    // here, with mirror flags read back in the turned picture's axes.
                    bitmap = ImageUtil.rotateAndMirror(bitmap, rotateView.getRotate(), rotateView.getMirrorX(), rotateView.getMirrorY());
                    Intent intent = new Intent();
                    // When rotateAndMirror gives null, the engine keeps its old bitmap and no
                    // result is set, but the activity still finishes.
                    if (bitmap != null) {
                        engine.setBitmap(bitmap);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }, handler);
        }
    }

    private void playEnterAnimation() {
        findViewById(R.id.anim_container).post(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.anim_container);
                // The animation starts one container height below its place and slides up to 0
                // over 300 ms.
                TranslateAnimation transAnim = new TranslateAnimation(0, 0, v.getHeight(), 0);
                transAnim.setDuration(300);
                v.startAnimation(transAnim);
            }
        });
    }
}
