/*
 * A bottom sheet of share targets that dismisses on any click. It reports the chosen target to the
 * DialogCallback as 0 for ll_share_qq, 1 for ll_share_wx or 2 for ll_share_friend, and tv_cancel
 * only closes it. The hasLy constructor flag shows or hides the ll_share_qq row.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.selnolin.zhonghang.R;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private boolean isMale = true;
    private boolean hasLy;
    /**
     * Assigned in initDialog. Because it has no field initializer, a value set while
     * super(context) runs survives into the constructor body.
     */
    private View ly;

    public ShareDialog(Context context, DialogCallback callback, boolean hasLy) {
        super(context);

        this.hasLy = hasLy;
        this.callback = callback;
        // Relies on initDialog having already run inside super(context), since ly is null until
        // then.
        ly.setVisibility(hasLy ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_share, null);
        ly = view.findViewById(R.id.ll_share_qq);
        ly.setOnClickListener(this);

        view.findViewById(R.id.ll_share_wx).setOnClickListener(this);
        view.findViewById(R.id.ll_share_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();

        switch (v.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.ll_share_qq:
                callback.onCallBack(0);
                break;
            case R.id.ll_share_wx:
                callback.onCallBack(1);
                break;
            case R.id.ll_share_friend:
                callback.onCallBack(2);
                break;
        }
    }

}
