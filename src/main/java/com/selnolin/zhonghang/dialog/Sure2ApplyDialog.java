/*
 * A centred confirm dialog built from popwin_sure2apply. Clicking tv_sure reports code 1 to the
 * DialogCallback, while iv_cancel and tv_cancel only dismiss it.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.selnolin.zhonghang.R;

public class Sure2ApplyDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public Sure2ApplyDialog(Context context, String msg, DialogCallback callback) {
        super(context);

        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.popwin_sure2apply, null);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the switch, so each of the three registered buttons closes the
        // dialog whether or not it reports to the callback.
        dismissDialog();

        switch (v.getId()) {
            case R.id.iv_cancel:
                break;
            case R.id.tv_sure:
                callback.onCallBack(1);
                break;
            case R.id.tv_cancel:
                break;
        }
    }

}
