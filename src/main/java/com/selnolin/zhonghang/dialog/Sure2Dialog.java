/*
 * A centred confirm dialog that shows a caller-supplied message in tv_msg. It reports code 1 to
 * the DialogCallback only when tv_sure is clicked, and iv_cancel and tv_cancel just close it.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selnolin.zhonghang.R;

public class Sure2Dialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    /**
     * Found in initDialog and has no initializer, so the constructor can set its text only if
     * initDialog already ran during super(context); otherwise it is null there.
     */
    private TextView tv_msg;

    public Sure2Dialog(Context context, String msg, DialogCallback callback) {
        super(context);

        this.callback = callback;
        tv_msg.setText(msg);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.popwin_sure2deletemsg, null);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Every registered button dismisses first; only tv_sure then calls back.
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
