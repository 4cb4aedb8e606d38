/*
 * Shows a two-page welcome banner of wel_1 and wel_2, loading each page's drawable into its image
 * view. Tapping the first page moves to the second. Tapping the second stores "isfist" as "1111"
 * through SpUtils, opens MainActivity and finishes the guide.
 */
package com.selnolin.zhonghang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.utils.JustGlide;
import com.selnolin.zhonghang.utils.SpUtils;

import java.util.Arrays;

public class GuideActivity extends BaseActivity {
    BGABanner mContentBanner;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_guide);
        mContentBanner = (BGABanner) findViewById(R.id.banner_guide_content);
    }

    @Override
    public void initViews() {
        mContentBanner.setAdapter(new BGABanner.Adapter<View, Integer>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Integer drawableRes, int position) {
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_img);
                JustGlide.justGlide(mActivity, drawableRes.intValue(), imageView);
            }
        });
        // The two tip strings pair with the two drawables, so positions are only 0 and 1, and
        // position + 1 never goes past the last page.
        mContentBanner.setData(R.layout.banner_image, Arrays.asList(R.drawable.wel_1, R.drawable.wel_2), Arrays.asList("1", "2"));
        mContentBanner.setDelegate((banner, itemView, model, position) -> {
            if (position == 1) {
                SpUtils.putData(mActivity, "isfist", "1111");
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            } else {
                mContentBanner.setCurrentItem(position + 1);
            }
        });
    }

    @Override
    public void initData() {
    }
}
