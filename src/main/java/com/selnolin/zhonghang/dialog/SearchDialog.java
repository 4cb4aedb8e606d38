/*
 * A search box dialog that sits at the bottom of the screen. initDialog inflates the layout and
 * wires the keyboard's Search action, and showDialog shows the dialog and then raises the soft
 * keyboard on the field after a delay. Pressing Search dismisses the dialog. If a stored user_id
 * is present, the trimmed query goes to the DialogCallback with code 0; without one, LoginActivity
 * opens instead. The callback field is assigned after super(context), so the listener reads it
 * only when Search is pressed, never during setup.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.application.MyApplication;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;

public class SearchDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set in initDialog and given no field initializer, so a value assigned while super(context)
     * runs is not overwritten when this class's fields are initialized.
     */
    private EditText et_search;

    private DialogCallback callback;

    public SearchDialog(Context context, DialogCallback callback) {
        super(context);

        this.callback = callback;
    }

    @Override
    public void showDialog() {
        super.showDialog();

        // The keyboard request waits 300 ms on the shared application handler so the dialog window
        // is shown and can take focus first; if et_search is still null, showKeyboard does
        // nothing.
        MyApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(et_search);
            }
        }, 300);
    }

    public void showKeyboard(EditText view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // The field is made focusable and focused before showSoftInput, because the keyboard
            // attaches to the focused view.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public Dialog initDialog(final Context context) {
        View view = View.inflate(context, R.layout.dialog_search, null);
        et_search = (EditText) view.findViewById(R.id.et_search);
        
        // Makes the keyboard's action key a Search key, which arrives below as IME_ACTION_SEARCH;
        // any other action id skips the switch and returns false.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Dismissal comes before the login check, so the dialog closes in both
                        // branches.
                        dismissDialog();

                        // Searching requires a logged-in user
                        if (TextUtils.isEmpty(SpUtils.getString(context, "user_id", ""))) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            MyUtils.showToast(context, "\u8bf7\u5148\u8fdb\u884c\u767b\u5f55/Please Login");

                            AtyUtils.closeSoftInput(context);
                            return false;
                        }

                        AtyUtils.closeSoftInput(context);
                        // Leading and trailing spaces are trimmed, and an empty query is still
                        // passed on with code 0.
                        callback.onCallBack(0, et_search.getText().toString().trim());
                        break;
                }
                // Every branch returns false, so the action is not consumed and the editor's
                // default handling still runs.
                return false;
            }
        });

        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();

        // Code 1 comes from tv_sure, while iv_cancel only dismisses.
        switch (v.getId()) {
            case R.id.iv_cancel:
                break;
            case R.id.tv_sure:
                callback.onCallBack(1);
                break;
        }
    }

}
