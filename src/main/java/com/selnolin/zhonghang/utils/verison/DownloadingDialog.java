/*
 * Shows a centered, full-width progress dialog that the user cannot dismiss. initDialog builds it,
 * and setProgress then mirrors one percentage into both the bar and a text label.
 */
package com.selnolin.zhonghang.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.BaseDialog;

public class DownloadingDialog extends BaseDialog {

    private ProgressBar pb_progress;
    private TextView tv_progress;

    public DownloadingDialog(Context context) {
        super(context);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_download_progress, null);

        pb_progress = view.findViewById(R.id.pb_progress);
        tv_progress = view.findViewById(R.id.tv_progress);

        Dialog dialog = new Dialog(context, R.style.SimpleDialog);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);

        // Touch-outside and back-key cancellation are both off, so the dialog stays until code
        // dismisses it; UpdateManager does so when the download finishes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Uses the views captured in initDialog, so it relies on that method having run; a value of 42
     * sets the bar to 42 and the label to "42%".
     */
    public void setProgress(int progress) {
        pb_progress.setProgress(progress);
        tv_progress.setText(progress + "%");
    }

}
