/*
 * A base for custom dialogs. The constructor calls the subclass's initDialog(Context) and keeps
 * the returned Dialog, which showDialog and dismissDialog then toggle without showing or
 * dismissing it twice. The sizing helpers all end in initDialog(View, ...), which builds a
 * ZmDialog with the given gravity, size and animation and a 0.6 dim. A separate ProgressDialog can
 * be shown for loading and is rebuilt after each real dismissal.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selnolin.zhonghang.R;

public abstract class ZmBaseDialog implements View.OnClickListener {

    public Dialog dialog;
    public Context context;
    private DialogInterface.OnDismissListener onDismissListener;
    private ProgressDialog mLoading = null;

    public ZmBaseDialog(Context context) {
        this.context = context;
        // Runs before the subclass constructor body, so subclass fields set there are still unset
        // inside initDialog.
        dialog = initDialog(context);
    }

    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (dialog != null) {
            // The listener is stored and attached only when a dialog exists; with a null dialog
            // the call does nothing.
            onDismissListener = dismissListener;
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public void showLoading(CharSequence msg) {
        // The message is applied only when the ProgressDialog is created. A second call with new
        // text while it exists keeps the old text until dismissLoading clears it.
        if (mLoading == null) {
            mLoading = new ProgressDialog(context);
            mLoading.setCancelable(false);
            mLoading.setCanceledOnTouchOutside(false);
            mLoading.setMessage(msg);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    public void dismissLoading() {
        // The loading dialog is cleared only after it is actually dismissed, so the next
        // showLoading builds a fresh one with its own message.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    /**
     * Called once from the constructor. A null result is tolerated by the null checks in
     * showDialog and dismissDialog.
     */
    public abstract Dialog initDialog(Context c);

    /**
     * Each helper fixes width and height to WRAP_CONTENT or MATCH_PARENT and dims the background
     * to 0.6.
     */
    public Dialog initWrapDialog(View view, Context context, int gravity, int style) {
        return initDialog(view, context, gravity, style, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0.6f);
    }

    public Dialog initMatchDialog(View view, Context context, int gravity, int style) {
        return initDialog(view, context, gravity, style, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0.6f);
    }

    public Dialog initMatchWrapDialog(View view, Context context, int gravity, int style) {
        return initDialog(view, context, gravity, style, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0.6f);
    }

    public Dialog initWrapMatchDialog(View view, Context context, int gravity, int style) {
        return initDialog(view, context, gravity, style, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, 0.6f);
    }

    public Dialog initCenterToastDialog(View view, Context context) {
        return initDialog(view, context, Gravity.CENTER, android.R.style.Animation_Toast, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0.6f);
    }

    public Dialog initBottomInputMethodDialog(View view, Context context) {
        return initDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0.6f);
    }

    public Dialog initDialog(View view, Context context, int gravity, int style, int width, int height, float dimAmount) {
        Dialog dialog = new ZmDialog(context, R.style.SimpleDialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // The window's current attributes are edited and written back with setAttributes so the
        // new gravity, size and dim take effect.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = width;
        lp.height = height;
        lp.dimAmount = dimAmount;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(style);
        return dialog;
    }

}
