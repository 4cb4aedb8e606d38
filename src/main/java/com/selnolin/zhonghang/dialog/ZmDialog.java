package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The Dialog that ZmBaseDialog.initDialog builds; ZmBaseDialog sets its content, size and animation.
 */
public class ZmDialog extends Dialog {

    public ZmDialog(Context context, int theme) {
        super(context, theme);
    }

}
