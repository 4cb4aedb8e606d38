/*
 * Three outcomes a permission check can report: granted, denied, or not declared in the manifest.
 */
package com.selnolin.zhonghang.permission;

enum Permissions {

    /**
     * 权限已授予
     */
    GRANTED,
    /**
     * 权限被拒绝
     */
    DENIED,
    /**
     * 该权限未在AndroidManifest文件中申请
     */
    NOT_FOUND

}
