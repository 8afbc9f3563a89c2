/*
 * Hub of the photo editor: loads the image from the launching intent into the shared EditorEngine
 * and shows the engine's current bitmap in AdvEditorView. Decoding runs on a background thread and
 * is capped at 1600 by 1600. Crop, rotate, stamp and text open separate activities that work on
 * the same engine; when one returns OK the view reloads the engine's bitmap. Previous and next
 * step back and forward through the engine's undo history. Share saves the current bitmap to the
 * media store, notes the engine index in historyPositions and opens ShareActivity. Back quits at
 * once only when nothing can be undone or the current index was saved; otherwise it asks in a
 * dialog. The engine is cleared on create and on destroy.
 */
package com.melnetor.selfie.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melnetor.faceeditor.App;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StorageUtil;
import com.thundersoft.hz.selfportrait.util.PathUtil;
import com.thundersoft.hz.selfportrait.util.ThreadUtil;
import com.thundersoft.hz.selfportrait.editor.ConfirmDialog;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;
import com.cydelor.editor.crop.CropActivity;
import com.cydelor.editor.font.TextEditActivity;
import com.cydelor.editor.rotate.RotateActivity;
import com.cydelor.editor.stamp.StampActivity;
import com.cydelor.share.ui.activity.ShareActivity;
import com.vipcmr.bestcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑主Activity. 负责图像图片的编辑管理
 */
public class AdvEditorActivity extends Activity implements View.OnClickListener {

    private final int editRequestCode = 1;
    private final int shareRequestCode = 2;

    /**
     * canQuit reads these engine indexes, and pruneHistory drops the ones above the current index.
     */
    private List<Integer> historyPositions = new ArrayList<>(); // 已经保存了图片的位置
    private Uri sourceUri; // 进入编辑的图片Uri
    private AdvEditorView editorView; // 编辑界面
    private ConfirmDialog quitDialog; // 退出弹窗
    private String imagePath;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first keeps a bitmap or history left in the singleton from showing up in this
        // session.
        EditorEngine.getInstance(getApplicationContext()).clear();
        editorView = new AdvEditorView(this);
        setContentView(editorView);
        editorView.setOnClickListener(this);
        App.getInstance().context = getApplicationContext();

        sourceUri = getIntent().getData();
        if (sourceUri != null) {
            // When this check fails, the image is loaded from onRequestPermissionsResult once
            // REQUEST_STORAGE is granted.
            if (PermissionUtil.checkStoragePermission(this)) {
                ThreadUtil.runWithProgress(this, null, null, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapUtil.decodeUri(sourceUri, getApplicationContext(), 1600,
                                1600);
                        if (bitmap != null) {
                            EditorEngine.getInstance(getApplicationContext()).setBitmap(bitmap);
                            // The view must be updated on the UI thread, so only decoding runs in
                            // the background.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editorView.setImage(EditorEngine.getInstance(getApplicationContext()).getBitmap(false));
                                }
                            });
                        } else {
                            // An unreadable image ends the editor.
                            finish();
                        }
                    }
                }, new Handler());
            }
        } else {
            finish();
        }
        // Runs even after finish, so quitDialog is set before onBackPressed can use it.
        setupQuitDialog();
    }

    @Override
    protected void onResume() {
        // Refreshes the arrows after a tool activity returns, since the tool may have added an
        // edit.
        updateNavigationButtons();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == editRequestCode && data != null) {
                try {
                    editorView.setImage(EditorEngine.getInstance(getApplicationContext()).getBitmap(false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == shareRequestCode && data != null) {
                if (data != null && data.hasExtra("shareActivityReturnType")) {
                    // Only return type 2 is handled: it is passed on to this activity's caller
                    // with RESULT_OK and the editor closes. Other values leave the editor open.
                    switch (data.getIntExtra("shareActivityReturnType", -1)) {
                        case 2: {
                            Intent intent = new Intent();
                            intent.putExtra("shareActivityReturnType", 2);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EditorEngine.getInstance(getApplicationContext()).clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Final so the share runnable can fill in and launch the same intent.
        final Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.previous:
                if (EditorEngine.getInstance(getApplicationContext()).canUndo()) {
                    editorView.setImage(EditorEngine.getInstance(getApplicationContext()).undo());
                    updateNavigationButtons();
                }
                break;
            case R.id.next:
                if (EditorEngine.getInstance(getApplicationContext()).canRedo()) {
                    editorView.setImage(EditorEngine.getInstance(getApplicationContext()).redo());
                    updateNavigationButtons();
                }
                break;
            case R.id.share:
                // Saving runs with a progress indicator. ShareActivity opens only when saveImage
                // produced both a Uri and a path.
                ThreadUtil.runWithProgress(this, null, null, new Runnable() {
                    @Override
                    public void run() {
                        saveImage();
                        if (imageUri != null && !TextUtils.isEmpty(imagePath)) {
                            intent.setClass(AdvEditorActivity.this, ShareActivity.class);
                            intent.setData(imageUri);
                        	// This replaces the data set on the line before and adds the type
                        	// "image".
                        	intent.setDataAndType(imageUri,"image");
                            intent.putExtra("shareImagePath", imagePath);
                            startActivityForResult(intent, shareRequestCode);
                        }
                    }
                }, new Handler());
                break;
            case R.id.stamp:
                intent.setClass(this, StampActivity.class);
                startActivityForResult(intent, editRequestCode);
                // Prunes right as a tool opens, before it can add an edit, so a save made at an
                // undone step no longer counts in canQuit.
                pruneHistory();
                break;
            case R.id.text:
                intent.setClass(this, TextEditActivity.class);
                startActivityForResult(intent, editRequestCode);
                pruneHistory();
                break;
            case R.id.crop:
                intent.setClass(this, CropActivity.class);
                startActivityForResult(intent, editRequestCode);
                pruneHistory();
                break;
            case R.id.rotate:
                intent.setClass(this, RotateActivity.class);
                startActivityForResult(intent, editRequestCode);
                pruneHistory();
                break;
        }
    }

    private void saveImage() {
        long dateTaken = System.currentTimeMillis();
        // The file name comes from the current time, which is also passed as the date taken.
        imagePath = PathUtil.getImagePath(dateTaken);

        // The source image's Exif rotation is stored with the new entry.
        int degree = ExifUtil.getRotationDegree(sourceUri, getApplicationContext());
        StorageUtil.prepare();
        imageUri = StorageUtil.insertImage(getContentResolver(), imagePath, dateTaken, null, degree,
                EditorEngine.getInstance(getApplicationContext()).getBitmap(false));
        // Records the index just saved so leaving at this step needs no confirmation.
        historyPositions.add(EditorEngine.getInstance(getApplicationContext()).getCurrentIndex());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Passing 0 for both animations makes every launch from here switch screens without a
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    private void updateNavigationButtons() {
        editorView.setPreviousEnable(EditorEngine.getInstance(getApplicationContext()).canUndo());
        editorView.setNextEnable(EditorEngine.getInstance(getApplicationContext()).canRedo());
        // The original button is enabled under the same condition as undo.
        editorView.setOriginEnable(EditorEngine.getInstance(getApplicationContext()).canUndo());
    }

    @Override
    public void onBackPressed() {
        if (canQuit()) {
            super.onBackPressed();
        } else {
            quitDialog.show();
        }
    }

    private void setupQuitDialog() {
        quitDialog = new ConfirmDialog(this, R.string.edt_lnl_quitmsg);
        quitDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm_button_confirm:
                        finish();
                        break;
                    case R.id.confirm_button_cancel:
                        // Dismissing only when shown and not finishing avoids touching a dialog
                        // whose window is going away.
                        if (!isFinishing() && quitDialog.isShowing())
                            quitDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Example: with historyPositions [2], current index 2 quits at once; after a redo to 3 the
     * dialog shows.
     */
    private boolean canQuit() {
        if (!EditorEngine.getInstance(getApplicationContext()).canUndo()) {
            return true;
        }
        return historyPositions.contains(EditorEngine.getInstance(getApplicationContext()).getCurrentIndex());
    }

    /**
     * Example: saved [1, 3, 4] with current index 2 leaves [1]. i is stepped back after each
     * removal because the next element shifts into slot i.
     */
    private void pruneHistory() {
        int curPosition = EditorEngine.getInstance(getApplicationContext()).getCurrentIndex();
        for (int i = 0; i < historyPositions.size(); i++) {
            if (historyPositions.get(i) > curPosition) {
                historyPositions.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.REQUEST_STORAGE:
                // Same loading as in onCreate, run once the storage permission is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ThreadUtil.runWithProgress(this, null, null, new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtil.decodeUri(sourceUri, getApplicationContext(), 1600, 1600);
                            if (bitmap != null) {
                                EditorEngine.getInstance(getApplicationContext()).setBitmap(bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editorView.setImage(EditorEngine.getInstance(getApplicationContext()).getBitmap(false));
                                    }
                                });
                            } else {
                                finish();
                            }
                        }
                    }, new Handler());
                } else {
                    // Without the permission the image cannot be read, so the editor shows a
                    // message and closes.
                    Toast.makeText(getApplicationContext(), getString(R.string.request_for_external_storage_permission_denied), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
