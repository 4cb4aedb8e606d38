/*
 * Centred full-width notice with caller-supplied text and a confirm button. Any handled click
 * closes the dialog, and confirming reports type 1 to the callback.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selnolin.zhonghang.R;

/**
 * Description: 权限开启
 */

public class PermissonNoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;

    public PermissonNoticeDialog(Context mContext, String text, DialogCallback callback) {
        super(mContext);
        this.callback = callback;
        // tv_notice_text is already assigned because the base constructor ran initDialog, while
        // callback is only stored here, after initDialog has run.
        tv_notice_text.setText(text);
    }

    @Override
    public Dialog initDialog(Context ctx) {
        View contentView = View.inflate(ctx, R.layout.dialog_permission_notice, null);

        tv_notice_text = contentView.findViewById(R.id.tv_notice_text);
        contentView.findViewById(R.id.tv_sure).setOnClickListener(this);

        return initMatchDialog(contentView, ctx, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {

        // Dismissal happens before the switch, so the dialog closes even when callback is null.
        dismissDialog();

        switch (v.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_sure:
                if (callback != null) {
                    callback.onCallBack(1);
                }
                break;
        }
    }

}
