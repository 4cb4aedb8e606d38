/*
 * Shows one image full screen in a zoomable PhotoView, taking its location from the "path" extra
 * and loading it with Glide. All setup happens in onCreateThisActivity; the other hooks and the
 * click handler are empty.
 */
package com.selnolin.zhonghang.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.widget.photo.PhotoView;

public class WatchPhotoActivityNet extends BaseActivity implements View.OnClickListener {


    private String path;
    private PhotoView pv_content;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_watchphoto);

        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setPadding(0, AtyUtils.getInternalDimensionSize(this.mActivity),0,0);

        path = getIntent().getStringExtra("path");
        pv_content = (PhotoView) findViewById(R.id.pv_content);

        // A missing or empty path leaves the view blank. A relative path such as "/img/a.jpg" is
        // prefixed with Api.BaseUrl, and anything starting with "http", https included, is loaded
        // as given.
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("http")) {
                path = Api.BaseUrl + path;
            }
            Glide.with(mActivity).load(path).into(pv_content);
        }
    }
}
