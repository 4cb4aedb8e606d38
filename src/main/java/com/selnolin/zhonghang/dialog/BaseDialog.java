/*
 * Base for dialogs that wrap a platform Dialog. The constructor asks the subclass to build the
 * dialog through initDialog, and the show, dismiss and isShowing methods act on that instance.
 * Four helpers build a SimpleDialog-styled Dialog around a given view; they differ only in width,
 * height and dimming, and subclasses return one of them from initDialog. A separate ProgressDialog
 * is created on first use as a loading indicator and is discarded when dismissed.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selnolin.zhonghang.R;

public abstract class BaseDialog {

    public Context context;
    public Dialog dialog;
    /**
     * Called from the base constructor before the subclass constructor body and field initializers
     * run. Subclass constructor arguments are therefore not stored yet, and a subclass field
     * assigned here must have no initializer, or it will be reset afterwards.
     */
    public abstract Dialog initDialog(Context ctx);
    private ProgressDialog loading = null;

    public BaseDialog(Context context) {
        this.context = context;
        dialog = initDialog(context);
    }

    public void showDialog() {
        // Showing or dismissing is skipped when the dialog is null or already in the target state,
        // so repeated calls have no further effect.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showLoading(CharSequence message) {
        // The message is set only when the ProgressDialog is created, so calling again with
        // different text while one exists keeps the old text.
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.setCanceledOnTouchOutside(false);
            loading.setMessage(message);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            // Dropping the instance makes the next showLoading build a new one with the new
            // message.
            loading = null;
        }
    }

    public boolean isShowing() {
        // Requires initDialog to have returned a non-null dialog.
        return dialog.isShowing();
    }

    /**
     * 宽度不满屏幕
     */
    public Dialog initWrapDialog(View view, Context ctx, int gravity, int anim) {

        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        //填充对话框的布局
        dialog.setContentView(view);
        //初始化对话框布局
        Window window = dialog.getWindow();

        //设置对话框位置, 宽高包裹内容
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Edits to the attribute object take effect on the window only once they are passed back
        // through setAttributes.
        window.setAttributes(params);
        window.setWindowAnimations(anim);

        return dialog;
    }

    /**
     * 宽度不满屏幕
     */
    public Dialog initWrapDialog2(View view, Context ctx, int gravity, int anim) {

        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        //填充对话框的布局
        dialog.setContentView(view);
        //初始化对话框布局
        Window window = dialog.getWindow();

        //设置对话框位置, 宽度包裹内容, 高度填满布局
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setWindowAnimations(anim);

        return dialog;
    }

    /**
     * 宽度填满屏幕
     */
    public Dialog initMatchDialog(View view, Context ctx, int gravity, int anim) {

        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        //填充对话框的布局
        dialog.setContentView(view);
        //初始化对话框布局
        Window window = dialog.getWindow();

        //设置对话框位置, 宽度填满布局
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(anim);

        return dialog;
    }

    /**
     * 宽度填满屏幕+透明
     */
    public Dialog initMatchDialogAlpha(View view, Context ctx, int gravity, int anim) {

        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        //填充对话框的布局
        dialog.setContentView(view);
        //初始化对话框布局
        Window window = dialog.getWindow();

        //设置对话框位置, 宽度填满布局
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Zero means the content behind the dialog is not darkened at all.
        params.dimAmount = 0.0f;
//简单说明下，dialog 背景变暗的属性是dimAmount ,取值为0到1
        window.setAttributes(params);
        window.setWindowAnimations(anim);

        return dialog;
    }

}
