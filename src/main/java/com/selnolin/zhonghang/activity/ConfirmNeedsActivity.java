/*
 * Collects a contact's name, company, area code and mobile number, email, product type and
 * message, checks them in a fixed order and posts them to the server as a product request. The
 * product type comes either from the launching intent, where it stays fixed, or from
 * SelectCategoryActivity through onActivityResult under request code 29. Both paths fill id_2 and
 * name, and commit sends id_2. A reply with msgcode 1 closes the screen; any other outcome leaves
 * the form open with a toast.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.KeyboardUtil;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmNeedsActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_fill_name;
    private EditText et_fill_email;
    private EditText et_fill_company;
    private EditText et_fill_mobile;
    private EditText et_fill_leave_message;
    private TextView et_type;
    private EditText et_qu_mobile;

    @Override
    public void onCreateThisActivity() {
        View view = View.inflate(mActivity, R.layout.activity_confirm_needsk, null);
        setContentView(view);
        setTitlePadding();
        setTitleText("留言与需求/Message");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new KeyboardUtil(this, view);
        }
    }

    @Override
    public void initViews() {
        // A non-empty "id3" extra pre-selects the product type; these are the same fields that
        // onActivityResult later overwrites.
        id_2 = getIntent().getStringExtra("id3");
        name = getIntent().getStringExtra("name");
        et_fill_name = ((EditText) findViewById(R.id.et_fill_name));
        et_qu_mobile = ((EditText) findViewById(R.id.et_qu_mobile));
        et_fill_mobile = ((EditText) findViewById(R.id.et_fill_mobile));
        et_fill_email = ((EditText) findViewById(R.id.et_fill_email));
        et_fill_company = ((EditText) findViewById(R.id.et_fill_company));
        et_fill_leave_message = ((EditText) findViewById(R.id.et_fill_leave_message));

        findViewById(R.id.tv_commit).setOnClickListener(this);

        et_type = ((TextView) findViewById(R.id.et_type));
        // Without a preset type, the row opens the category picker. With one, the row gets no
        // click listener and its arrow is hidden, so the type cannot be changed.
        if (TextUtils.isEmpty(id_2))
            findViewById(R.id.ll_select_type).setOnClickListener(this);
        else{
            et_type.setText(name);
            findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Checks stop at the first failure and show one toast. For example, with the name
                // filled but company and email blank, only the company prompt appears. The type
                // check reads id_2 because et_type only displays the chosen name.
                if (AtyUtils.isTextEmpty(et_fill_name)) {
                    MyUtils.showToast(mActivity, "请输入您的姓名/Please enter your name");
                    return;
                } else if (AtyUtils.isTextEmpty(et_fill_company)) {
                    MyUtils.showToast(mActivity, "请输入您的企业名称/Please enter your enterprise name");
                    return;
                } else if (AtyUtils.isTextEmpty(et_fill_mobile)) {
                    MyUtils.showToast(mActivity, "请输入您的手机号/Please enter your cell mobile number");
                    return;
                } else if (AtyUtils.isTextEmpty(et_qu_mobile)) {
                    MyUtils.showToast(mActivity, "请输入国家区号/Please enter your area code.");
                    return;
                } else if (AtyUtils.isTextEmpty(et_fill_email)) {
                    MyUtils.showToast(mActivity, "请输入您的邮箱/Please enter your E-mail");
                    return;
                } else if (TextUtils.isEmpty(id_2)) {
                    MyUtils.showToast(mActivity, "请选择产品类型/Please select your product type");
                    return;
                } else if (AtyUtils.isTextEmpty(et_fill_leave_message)) {
                    MyUtils.showToast(mActivity, "请输入留言内容/Please enter the message");
                    return;
                }

                commit();

                break;
            case R.id.ll_select_type:
                // The picker's reply comes back in onActivityResult under request code 29.
                startActivityForResult(new Intent(mActivity, SelectCategoryActivity.class).putExtra("needback", true), 29);
                break;
        }
    }

    private void commit() {
        final Request<String> request = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        String qu_mobile = et_qu_mobile.getText().toString().trim();
        // A leading plus is added when it is missing, so "86" and "+86" both become "+86". Phone
        // is then sent as "+86-" followed by the trimmed mobile number, e.g. "+86-12345".
        final String areaCode = qu_mobile.startsWith("+") ? qu_mobile : "+" + qu_mobile;

        try {
            request.add("action", Api.submitProduct)
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                    .add("Name", et_fill_name.getText().toString().trim())
                    .add("Phone", areaCode+"-"+et_fill_mobile.getText().toString().trim())
                    .add("CName", et_fill_company.getText().toString().trim())
                    .add("Message", et_fill_leave_message.getText().toString().trim())
                    .add("Email", et_fill_email.getText().toString().trim())
                    .add("SelcetId", id_2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    // msg is toasted whatever the code, and only msgcode 1 closes the activity. A
                    // body that is not JSON, or has no msgcode, raises a JSONException that is
                    // only printed, so the form stays open.
                    JSONObject object = new JSONObject(response.get());
                    MyUtils.showToast(mActivity, object.optString("msg"));

                    if (object.getInt("msgcode") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // The user sees the generic neterror string and the form keeps its input.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * The product type id and its display name. id_2 stays null until the intent or the picker
     * sets it, and submission is blocked while it is empty.
     */
    private String id_2;
    private String name;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the picker closes without returning data, keeps the previous
        // selection.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 29:
                // Request 29 replaces both the id and the shown name with the picker's reply.
                id_2 = data.getStringExtra("id3");
                name = data.getStringExtra("name");
                et_type.setText(name);
                break;

            default:
                break;
        }
    }
}
