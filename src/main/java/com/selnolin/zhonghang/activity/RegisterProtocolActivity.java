/*
 * Shows an agreement or other server article in a WebView. The screen title comes from the "title"
 * intent extra and the article kind from the "type" extra. initData calls getAgreement, which
 * POSTs action Api.getArticle with that type. When the server answers msgcode 1, the Content field
 * of the first entry in data is rendered as HTML through WebUtils.loadData.
 */
package com.selnolin.zhonghang.activity;

import android.view.View;
import android.webkit.WebView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.WebUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterProtocolActivity extends BaseActivity implements View.OnClickListener {
    private WebView web_agreement;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        setTitlePadding();
        setTitleText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        getAgreement();
    }

    public void getAgreement() {
        Request mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.getArticle)
                    .add("ArticleType", getIntent().getStringExtra("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    JSONObject json = new JSONObject(response.get());
                    // Only msgcode 1 shows content, and any other code toasts the server's msg. A
                    // reply that lacks msgcode, or lacks msg on the error path, throws
                    // JSONException, which is only printed.
                    if (json.getInt("msgcode") == 1) {
                        JSONArray array = json.getJSONArray("data");
                        // An empty data array makes getJSONObject(0) throw, so nothing is loaded;
                        // a first entry without Content loads an empty string.
                        String content = array.getJSONObject(0).optString("Content");
                        MyUtils.log(content);
                        WebUtils.loadData(web_agreement, content);
                    } else {
                        MyUtils.showToast(mActivity, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // On network failure the WebView stays blank and the neterror text is shown as a
                // toast.
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }


    /**
     * No view in this class registers this listener, so the method receives no clicks from here.
     */
    @Override
    public void onClick(View v) {

    }
}
