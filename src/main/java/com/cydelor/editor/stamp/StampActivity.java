/*
 * Creates a sticker EditorEngine in mode 2, wraps it in EditorViewStamp and loads it with the
 * shared editor bitmap. The view's panels are shown 500 ms after creation. The view drives the
 * activity through message codes sent to the handler. Lifecycle calls are forwarded to the view,
 * and onDestroy releases the engine.
 */
package com.cydelor.editor.stamp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.melnetor.faceeditor.App;
import com.thundersoft.hz.selfportrait.util.ThreadUtil;
import com.cydelor.editor.sticker.EditorEngine;

/**
 * Hosts EditorViewStamp over an EditorEngine that is loaded with the current EditorEngine bitmap.
 */
public class StampActivity extends Activity {

    private EditorEngine editorEngine;
    private EditorViewStamp editorView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 4098 finishes without a result; 12290 sets RESULT_OK and then finishes; 12294
                // goes through onBackPressed so that an open grid closes first. Message 1000 from
                // the stamp view has no case here and falls to the default.
                case 4098:
                    finish();
                    break;
                case 12290: {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                }
                case 12294:
                    onBackPressed();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().context = getApplicationContext();

        editorEngine = new EditorEngine(getApplicationContext());
        editorEngine.setMode(2);
        editorView = new EditorViewStamp(getApplicationContext(), editorEngine);
        setContentView(editorView);

        // The handler is set before loading, so the view's messages arrive here from the start.
        editorView.setHandler(handler);
        loadStampBitmap();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editorView.showPanels(null);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        editorView.resumeDisplay();
        super.onResume();
    }

    @Override
    protected void onPause() {
        editorView.pauseDisplay();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Released once, then cleared so that a later call does nothing.
        if (editorEngine != null) {
            editorEngine.release();
            editorEngine = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The view's handleBack closes an open grid first; only when it returns false does the
        // default back finish the activity.
        editorView.cancelAnimator();
        if (!editorView.handleBack()) {
            super.onBackPressed();
        }
    }

    private void loadStampBitmap() {
        ThreadUtil.runWithProgress(this, "", "", new Runnable() {
            @Override
            public void run() {
                // Two engines are involved: the shared selfportrait EditorEngine supplies the
                // bitmap, and the sticker engine created in onCreate receives it. With no bitmap,
                // the activity finishes.
                Bitmap bitmap = com.thundersoft.hz.selfportrait.editor.engine.EditorEngine.getInstance(getApplicationContext()).getBitmap(false);
                if (bitmap != null) {
                    editorEngine.setImage(bitmap);
                } else {
                    finish();
                }
            }
        }, handler);
    }
}
