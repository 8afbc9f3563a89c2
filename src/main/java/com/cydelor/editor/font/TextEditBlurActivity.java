/*
 * Text entry screen shown over a blurred copy of the image being edited. It pre-fills the field
 * from the extra_text_string extra, and on confirm it returns the field's contents under the same
 * key with RESULT_OK. Cancel finishes without setting a result, which the caller treats as no
 * change.
 */
package com.cydelor.editor.font;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;
import com.cydelor.editor.R;
import com.cydelor.editor.util.BlurUtil;

public class TextEditBlurActivity extends Activity {
    private EditText editText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_edit_blur);

        Intent intent = getIntent();
        String str = intent.getStringExtra("extra_text_string");

        editText = findViewById(R.id.edittext);
        if(!TextUtils.isEmpty(str)) {
            editText.setText(str);
            // Puts the cursor after the existing text so typing continues from the end.
            editText.setSelection(str.length());
        }

        // Without an image there is nothing to blur, so the screen closes and neither button gets
        // a listener.
        if(EditorEngine.getInstance(getApplicationContext()).getBitmap(false) == null){
            finish();
        }else {
            Bitmap bitmap = BlurUtil.blur(getApplicationContext(), EditorEngine.getInstance(getApplicationContext()).getBitmap(false));
            if (bitmap != null) {
                ImageView imageView = findViewById(R.id.image);
                imageView.setImageBitmap(bitmap);
            }

            findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextEditBlurActivity.this.finish();
                }
            });
            findViewById(R.id.btn_crop_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent result = new Intent();
                    TextEditBlurActivity.this.setResult(RESULT_OK, result);
                    // Concatenating with an empty string turns the editable text into a plain
                    // String; an empty field returns "", which the caller ignores.
                    result.putExtra("extra_text_string", ""+editText.getText());
                    TextEditBlurActivity.this.finish();
                }
            });
        }
    }
}
