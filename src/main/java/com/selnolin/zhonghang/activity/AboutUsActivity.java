/*
 * Fetches the "About us" article from the server and renders its HTML content in a WebView,
 * reusing the agreement layout. onCreateThisActivity sets the layout and title, initViews binds
 * the WebView, and initData sends the single POST request whose success callback fills that view.
 * The view lookup must happen before the reply arrives, because the callback writes into
 * web_agreement.
 */
package com.selnolin.zhonghang.activity;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {
    private WebView web_agreement;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        setTitlePadding();

        setTitleText("关于我们/About us");
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        getAgreement();
    }

    /**
     * 请求关于我们的文章内容
     */
    public void getAgreement() {
        // Every call goes to the single Api.IP endpoint; the "action" parameter picks the server
        // operation, here the article fetch with ArticleType "1".
        Request<String> mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            mRequest.add("action", Api.getArticle)
                    .add("ArticleType", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：："+ response.get());
                try {
                    JSONObject jsonObject = new JSONObject(response.get());

                    // Only msgcode 1 counts as success; any other code shows the server's msg
                    // text. If "data" is missing or empty, getJSONObject(0) throws JSONException,
                    // which is caught and printed, so the page stays blank with no toast.
                    if (jsonObject.getInt("msgcode") == 1) {
                        // optString yields an empty string when the first item has no Content
                        // field.
                        String str = jsonObject.getJSONArray("data").getJSONObject(0).optString("Content");
                        WebUtils.loadData(web_agreement, str);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：："+ response.getException().toString());
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

}
