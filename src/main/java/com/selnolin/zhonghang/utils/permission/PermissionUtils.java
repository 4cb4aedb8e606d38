/*
 * Narrows the requested permissions to those not yet granted. It then registers a one-shot
 * launcher on the Activity's ActivityResultRegistry and launches the system request for them.
 * setCallBack must be called before startPermission, because the all-granted case calls the
 * callback at once.
 */
package com.selnolin.zhonghang.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限申请。已全部授予时立即回调 onGrant；否则弹出系统申请框，结果由这里自己接收
 * （经 Activity 的 ActivityResultRegistry，宿主不必转发 onRequestPermissionsResult），
 * 全部授予回调 onGrant，否则 onDenied。activity 须是 ComponentActivity（AppCompatActivity 即是）。
 */
public class PermissionUtils {

    private final Activity activity;
    private CallBack callBack;
    /**
     * Kept in a field so the result callback can unregister it.
     */
    private ActivityResultLauncher<String[]> launcher;

    public interface CallBack {
        void onGrant();

        void onDenied();
    }

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void startPermission(List<String> permissions) {
        // Captured by the result callback, which judges only these permissions.
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With no callback set, the outcome goes nowhere.
            if (callBack != null) {
                callBack.onGrant();
            }
            return;
        }
        // 不绑定生命周期的注册，任何时候都能调用；拿到结果后注销
        launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "PermissionUtils#" + System.identityHashCode(this),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Unregistering first frees the key, so the same instance can register
                        // again on a later startPermission.
                        launcher.unregister();
                        // 申请被打断时 result 为空，按拒绝处理
                        boolean granted = true;
                        for (String permission : missing) {
                            // Example: missing [CAMERA, RECORD_AUDIO] with result {CAMERA=true,
                            // RECORD_AUDIO=false} gives false, so onDenied is called. An absent
                            // key yields null, which also counts as false.
                            granted = granted && Boolean.TRUE.equals(result.get(permission));
                        }
                        if (callBack != null) {
                            if (granted) {
                                callBack.onGrant();
                            } else {
                                callBack.onDenied();
                            }
                        }
                    }
                });
        // Only the missing permissions are requested.
        launcher.launch(missing.toArray(new String[0]));
    }

}
