/*
 * Generic callback a dialog uses to report an action code with optional extra data.
 */
package com.selnolin.zhonghang.dialog;

/**
 * Description: 通用对话框回调接口
 */
public interface DialogCallback {
    void onCallBack(int type, Object... data);
}
