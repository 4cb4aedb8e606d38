/*
 * Pages through a list of images, one zoomable PhotoView per page, with an "n/total" counter.
 * onCreateThisActivity reads the serializable "path" list, finds the pager and counter, and sets
 * the first counter text. initData then attaches PhotoPageAdapter and the page listener and jumps
 * to the "index" extra. The adapter's page count, its image loading and the counter all read the
 * same path list.
 */
package com.selnolin.zhonghang.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.widget.photo.PhotoView;

import java.util.List;

public class WatchPhotoListActivityNet extends BaseActivity implements View.OnClickListener {

    private ViewPager vp_content;
    private List<String> path;
    private TextView tv_pagenum;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        vp_content.setAdapter(new PhotoPageAdapter());

        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Positions are zero-based: with five images, selecting position 1 shows "2/5".
                tv_pagenum.setText((i + 1) + "/" + path.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The index defaults to 0. Setting it after the listener is attached lets onPageSelected
        // update the counter for the jump, and for index 0 the initial "1/n" text stays.
        int index = getIntent().getIntExtra("index", 0);
        vp_content.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_watchphotolist);
        setTitlePadding();
        path = (List<String>) getIntent().getSerializableExtra("path");
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        tv_pagenum = (TextView) findViewById(R.id.tv_pagenum);
        // Initial counter text for the first page, since no page has been selected yet when the
        // view appears.
        tv_pagenum.setText("1/" + path.size());
    }

    class PhotoPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return path.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            // A new PhotoView is created for each page and added to the container before Glide
            // loads into it. Relative paths get Api.BaseUrl in front, as in the single-image
            // screen.
            PhotoView photoView = new PhotoView(mActivity);
            view.addView(photoView);

            if (!path.get(position).startsWith("http")) {
                Glide.with(mActivity).load(Api.BaseUrl + path.get(position)).into(photoView);
            }else {
                Glide.with(mActivity).load(path.get(position)).into(photoView);
            }

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
