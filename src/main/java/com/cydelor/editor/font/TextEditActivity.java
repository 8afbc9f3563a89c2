/*
 * Hosts the text-sticker editor. onCreate builds an EditorEngine and an EditorViewText around it,
 * gives the view this activity's handler, and loads the image to edit in the background. The view
 * reports back through handler messages, which confirm with RESULT_OK, go back, close the
 * activity, or open TextEditBlurActivity for typing. Typed text comes back through
 * onActivityResult into editorView.setText. The engine and view are released in finish or
 * onDestroy, whichever runs first.
 */
package com.cydelor.editor.font;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melnetor.faceeditor.App;
import com.thundersoft.hz.selfportrait.util.ThreadUtil;
import com.cydelor.editor.sticker.EditorEngine;

public class TextEditActivity extends Activity {
    private EditorViewText editorView;
    private EditorEngine editorEngine;
    /**
     * Request code that onActivityResult matches to recognise the text-entry result.
     */
    private final int REQUEST_TEXT_EDIT = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12290:
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case 12294:
                    onBackPressed();
                    break;

                case 4098:
                    finish();
                    break;

                case 12296:
                    Intent entryIntent = new Intent(TextEditActivity.this, TextEditBlurActivity.class);
                    // The current text, including the placeholder, pre-fills the entry screen.
                    entryIntent.putExtra("extra_text_string", editorView.getText());
                    startActivityForResult(entryIntent, REQUEST_TEXT_EDIT);
                    // Zero animation resources make the switch to the entry screen instant.
                    overridePendingTransition(0, 0);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().context = getApplicationContext();
        editorEngine = new EditorEngine(getApplicationContext());
        editorEngine.setMode(2);
        editorView = new EditorViewText(getApplicationContext(), editorEngine);
        setContentView(editorView);
        // Must be set before the image loads, because addTextSticker posts its retries through
        // this handler and the view's message codes reach the activity only through it.
        editorView.setHandler(handler);
        loadEditorImage();
    }

    @Override
    protected void onResume() {
        // resumeDisplay also loads the font list into the picker.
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
        if (editorEngine != null) {
            editorEngine.release();
            editorEngine = null;
        }
        if (editorView != null) {
            editorView.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Nulling the engine means it is released once, even when finish and onDestroy both run.
        if (editorEngine != null) {
            editorEngine.release();
            editorEngine = null;
        }
        if (editorView != null) {
            editorView.release();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!editorView.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TEXT_EDIT && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra("extra_text_string");
            // Empty text is ignored and the current sticker stays; a cancelled entry screen
            // returns no RESULT_OK and changes nothing.
            if (!TextUtils.isEmpty(text)) {
                editorView.setText(text);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Loads the image to edit in the background, then shows the editor on the UI thread
    private void loadEditorImage() {
        ThreadUtil.runWithProgress(this, "", "", new Runnable() {
            @Override
            public void run() {
                // Reads the image from the singleton of the other EditorEngine class, not from the
                // sticker engine created in onCreate.
                Bitmap bitmap = com.thundersoft.hz.selfportrait.editor.engine.EditorEngine.getInstance(getApplicationContext()).getBitmap(false);
                if (bitmap != null) {
                    editorEngine.setImage(bitmap);
                    // Adding the sticker and showing the panels touch views, so both run on the UI
                    // thread after the image has been set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editorView.addTextSticker();
                            editorView.showPanels(null);
                        }
                    });

                } else {
                    // With no image to edit, the activity closes.
                    finish();
                }
            }
        }, handler);
    }
}
