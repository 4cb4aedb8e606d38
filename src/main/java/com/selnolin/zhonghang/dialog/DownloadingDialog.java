/*
 * Progress dialog for an APK download: it shows a centred circular progress bar whose value
 * callers set through setProgress.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.selnolin.zhonghang.R;

/**
 * Description: APK下载中
 */
public class DownloadingDialog extends BaseDialog {

    /**
     * Assigned inside initDialog during the base constructor, so it has no initializer that would
     * reset it.
     */
    private CircleProgressBar custom_progress;

    public DownloadingDialog(Context context) {
        super(context);
    }

    @Override
    public Dialog initDialog(Context ctx) {
        View contentView = View.inflate(ctx, R.layout.dialog_loading, null);
        custom_progress = contentView.findViewById(R.id.custom_progress);
        return initWrapDialog(contentView, ctx, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    public void setProgress(int progress) {
        custom_progress.setProgress(progress);
    }

}
