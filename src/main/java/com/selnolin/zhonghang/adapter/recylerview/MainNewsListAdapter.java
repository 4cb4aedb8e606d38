/*
 * Binds News items into a RecyclerView whose row layout is chosen by the caller. Each row gets an
 * image, a title and a date, and a tap opens MessageDetailActivity. It works like the list-view
 * NewsListAdapter but always sends shareType 2.
 */
package com.selnolin.zhonghang.adapter.recylerview;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.MessageDetailActivity;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.net.Api;

import java.util.List;

/**
 * Description: 消息列表
 */
public class MainNewsListAdapter extends BaseQuickAdapter<News, BaseViewHolder> {

    /**
     * layoutResId must contain views with the ids iv_img, tv_title and tv_date, because convert
     * looks them up on every bind.
     */
    public MainNewsListAdapter(int layoutResId, List<News> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder vh, final News item) {
        ImageView iv_img = vh.getView(R.id.iv_img);
        // The image URL is Api.BaseUrl followed by item.img, and default_new covers both loading
        // and failure.
        Glide.with(getContext()).load(Api.BaseUrl + item.img)
                .placeholder(R.drawable.default_new)
                .error(R.drawable.default_new)
                .into(iv_img);

        vh.setText(R.id.tv_title, item.title);
        vh.setText(R.id.tv_date, item.date);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),
                        MessageDetailActivity.class)
                        .putExtra("id", item.id)
                        .putExtra("logo", item.img)
                        .putExtra("shareType", 2));
            }
        });
    }

}
