/*
 * A plain Dialog that shows the wait_dialog layout, which it sets in onCreate when the dialog is
 * first shown.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.selnolin.zhonghang.R;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        // Only this constructor applies DialogTheme, blocks dismissal by an outside touch and
        // removes the title; the other two pass their arguments straight to Dialog.
        super(context, R.style.DialogTheme);

        setCanceledOnTouchOutside(false);
        // Must run before setContentView, which happens later in onCreate; Android rejects window
        // feature requests made after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }

    protected WaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_dialog);
    }

}
