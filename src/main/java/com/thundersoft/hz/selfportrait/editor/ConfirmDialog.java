/*
 * A title-less dialog built from confirm_dialog whose two buttons both go to onClick, which
 * forwards to one listener set afterwards. The dialog never dismisses itself, so the listener has
 * to dismiss it.
 */
package com.thundersoft.hz.selfportrait.editor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vipcmr.bestcamera.R;

/**
 * A message with confirm and cancel buttons. Clicks on either button go to the listener, which
 * tells them apart by id (confirm_button_confirm, confirm_button_cancel).
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener listener;

    public ConfirmDialog(Context context, int messageRes) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        ((TextView) findViewById(R.id.confirm_message)).setText(messageRes);
        findViewById(R.id.confirm_button_confirm).setOnClickListener(this);
        findViewById(R.id.confirm_button_cancel).setOnClickListener(this);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing and the dialog stays open.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
