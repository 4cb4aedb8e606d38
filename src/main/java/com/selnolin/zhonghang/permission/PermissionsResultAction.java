package com.selnolin.zhonghang.permission;

/**
 * PermissionsManager 的申请结果
 */
public abstract class PermissionsResultAction {

    /**
     * 申请的权限全部授予
     */
    public abstract void onGranted();

    /**
     * 有权限被拒绝，每个被拒绝的权限回调一次
     */
    public abstract void onDenied(String permission);

}
