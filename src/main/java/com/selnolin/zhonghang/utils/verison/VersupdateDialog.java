/*
 * Presents an update prompt for a given server version that the user cannot cancel. onCreate asks
 * UpdateManager.isUpdate whether that version is newer; that call also records the version
 * UpdateManager uses to name the downloaded APK. If it is newer, both versions and the upgrade
 * button are shown; otherwise the button is hidden and the app is reported as current. The upgrade
 * button checks install permission on Android O and later, then closes the dialog and starts the
 * download. The cancel button closes the dialog and, for a forced update, tells the caller through
 * the callback.
 */
package com.selnolin.zhonghang.utils.verison;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.utils.MyUtils;

public class VersupdateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String version;
    private String appUrl;
    private String content;
    private TextView text_view;
    private Button btn_sureupda;
    private Button btn_cancel;
    private UpdateManager updateManager;
    /**
     * When this is set and an update exists, the cancel button is relabelled, and dismissing with
     * it fires the callback with 1.
     */
    private boolean isForceUpdate;
    private DialogCallback dialogCallback;

    public VersupdateDialog(Context context, String version, String appUrl, String updateContent, boolean forceUpdate) {
        super(context);
        this.context = context;
        this.version = version;
        this.appUrl = appUrl;
        this.content = updateContent;
        this.isForceUpdate = forceUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.versupdata);
        // An empty drawable replaces the default window background, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        text_view = findViewById(R.id.text_view);
        btn_sureupda = findViewById(R.id.btn_sureupda);
        btn_cancel = findViewById(R.id.btn_cancel);
        TextView tvContent = findViewById(R.id.tv_content);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Created here with the dialog's context; onClick relies on this instance and on the
        // isUpdate call below having run.
        updateManager = new UpdateManager(context);

        btn_sureupda.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        if (updateManager.isUpdate(version)) {
            if (isForceUpdate)
                btn_cancel.setText(context.getResources().getString(R.string.close));
            btn_sureupda.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(content))
                tvContent.setText(context.getResources().getString(R.string.Updatecontent) + ":\n" + content);
            try {
                String appversion = MyUtils.getContext().getPackageManager().
                        getPackageInfo(MyUtils.getContext().getPackageName(), 0).versionName;
                // The installed version is read from the package manager again rather than taken
                // from UpdateManager; if that lookup fails, the text view keeps its layout text.
                text_view.setText("VERSION:" + appversion + "\n\nNEW VERSION：" + version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            btn_sureupda.setVisibility(View.GONE);
            text_view.setText(context.getResources().getString(R.string.newest_version));
        }
    }

    /**
     * Returns this so it can be chained after the constructor; without a callback, a forced cancel
     * just closes the dialog.
     */
    public VersupdateDialog setCallBack(DialogCallback callBack) {
        this.dialogCallback = callBack;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sureupda://  立即升级
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                    // Returns without dismissing, so after granting the permission in settings the
                    // user can press upgrade again.
                    if (!canInstall) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle(context.getResources().getString(R.string.tips));
                        builder.setMessage(context.getResources().getString(R.string.weizhi));
                        builder.setPositiveButton(context.getResources().getString(R.string.sure),
                                (dialog, which) -> {
                                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    context.startActivity(intent);
                                });
                        builder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                        });
                        builder.setCancelable(true);
                        builder.show();
                        return;
                    }
                }

                // The prompt is closed before the download starts; an empty URL only shows a
                // toast, and no download starts.
                dismiss();
                if (TextUtils.isEmpty(appUrl)) {
                    MyUtils.showToast(context, context.getResources().getString(R.string.version_unable));
                } else
                    updateManager.downLoadApk(context, appUrl);
                break;

            case R.id.btn_cancel: //  以后再说
                dismiss();
                // isUpdate runs again with the same version, so the callback fires only for a
                // forced update that is still newer than the installed app.
                if (isForceUpdate && updateManager.isUpdate(version)) {
                    if (dialogCallback != null) dialogCallback.onCallBack(1);
                }
                break;
        }
    }

}
