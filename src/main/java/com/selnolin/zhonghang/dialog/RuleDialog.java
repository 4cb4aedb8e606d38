/*
 * Modal consent dialog, shown over a given Activity, that displays the user agreement and privacy
 * policy text with both titles as links to RegisterProtocolActivity. Only its two buttons can
 * close it. Declining finishes the activity and exits the process; accepting notifies an optional
 * listener and records acceptance in shared preferences. All layout and content setup happens in
 * onCreate, so the views exist only after the dialog has been created.
 */
package com.selnolin.zhonghang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.RegisterProtocolActivity;
import com.selnolin.zhonghang.application.MyApplication;

public class RuleDialog extends Dialog {
    /**
     * Kept as an Activity rather than a Context because the decline button calls finish on it.
     */
    private Activity mContext;
    private DialogViewListener listener;
    private TextView tvTitle, tvContent, tvCancle;
    private Button btnSure;

    /**
     * May be set before or after the dialog is shown, because it is read only when the confirm
     * button is tapped.
     */
    public void setDialogViewListener(DialogViewListener l) {
        listener = l;
    }

    public RuleDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_rule, null));
        Window window = getWindow();
        // The transparent background and zero decor padding let the layout's own shape set the
        // visible edges.
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // With outside touches and the back key both disabled, only the two buttons can close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Width is 85% of the display width, truncated to an int: a 1080-pixel-wide display gives
        // 918.
        lp.width = (int) (d.getWidth() * 0.85);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnSure = (Button) findViewById(R.id.btn_sure);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);

        // The text is built from seven separate pieces so each can carry its own colour span, and
        // the two titles can also carry a click span.
        SpannableString sp1 = new SpannableString("欢迎使用"+mContext.getString(R.string.app_name)+"App\n\n");
        sp1.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp2 = new SpannableString("为加强使用规范和个人信息的保护，请你务必谨慎阅读和理解“用户协议”和“隐私政策”等条款，包括绑定条款、共享信息、和未成年人保护等信息，以向你说明我们在收集，使用和保存你的信息时的处理规则，\n\n");
        sp2.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp3 = new SpannableString("请你仔细阅读并确认");
        sp3.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp4 = new SpannableString("《用户协议》");
        sp4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mContext.startActivity(new Intent(mContext, RegisterProtocolActivity.class).putExtra("title", "用户协议/User protocol").putExtra("type", "0"));
            }
        }, 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp4.setSpan(new ForegroundColorSpan(Color.parseColor("#01A862")), 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp5 = new SpannableString("和");
        sp5.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, sp5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp6 = new SpannableString("《隐私政策》");
        sp6.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mContext.startActivity(new Intent(mContext, RegisterProtocolActivity.class).putExtra("title", "隐私政策/Privacy policy").putExtra("type", "2"));
            }
        }, 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp6.setSpan(new ForegroundColorSpan(Color.parseColor("#01A862")), 0, sp6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp7 = new SpannableString("（特别是加粗和下划线标注的内容），我们将严格按照政策内容使用和保护你的个恩信息，为你提供更好的服务。");
        sp7.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, sp7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(sp1).append(sp2).append(sp3).append(sp4).append(sp5).append(sp6).append(sp7);
        tvContent.setText(builder);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the two links would not
        // respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, finishes the host activity, then ends the whole process with
                // System.exit(0), so nothing after this point runs.
                cancel();
                mContext.finish();
                System.exit(0);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the NOTICE_PROTOCOL flag is written, so it still sees
                // the old value in these preferences.
                if (listener != null) {
                    listener.onSureClick();
                }
                // Stores "1" under NOTICE_PROTOCOL in the private notice_protocol preferences, and
                // apply writes it to disk in the background.
                MyApplication.mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE).edit().putString("NOTICE_PROTOCOL", "1").apply();
                cancel();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Lets the host react to acceptance; only the confirm button calls it.
     */
    public interface DialogViewListener {
        void onSureClick();
    }
}
