/*
 * Reads every permission the manifest requests and passes the list to PermissionUtils. Its single
 * onDenied becomes one PermissionsResultAction.onDenied call for each permission still not granted
 * when the request ends.
 */
package com.selnolin.zhonghang.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.selnolin.zhonghang.utils.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次申请 AndroidManifest 里声明的全部权限
 */
public class PermissionsManager {

    /**
     * Eager singleton with no state; each request builds its own list and its own PermissionUtils.
     */
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * 只申请还没授予的（普通权限安装时已授予，不会弹框），都已授予时立即回调 onGranted
     */
    public void requestAllManifestPermissionsIfNecessary(final Activity activity, final PermissionsResultAction action) {
        final List<String> permissions = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none; the list then stays
            // empty and onGranted fires at once.
            if (info.requestedPermissions != null) {
                permissions.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup also leaves the list empty, which reads as all granted.
            e.printStackTrace();
        }
        PermissionUtils utils = new PermissionUtils(activity);
        utils.setCallBack(new PermissionUtils.CallBack() {
            @Override
            public void onGrant() {
                action.onGranted();
            }

            @Override
            public void onDenied() {
                // 申请结束后逐个查看，找出被拒绝的
                for (String permission : permissions) {
                    // Rechecks the whole list, so permissions granted before the request are
                    // skipped and only the refused ones are reported.
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        action.onDenied(permission);
                    }
                }
            }
        });
        utils.startPermission(permissions);
    }

}
