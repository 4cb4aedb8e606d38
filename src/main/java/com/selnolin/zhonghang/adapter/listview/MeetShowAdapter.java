/*
 * Lists meeting entries as rows with a server-loaded image, a main title, the SubTitle text shown
 * in the English-title view, and a date string. Rows get no click listener from this adapter.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;
import com.selnolin.zhonghang.net.Api;

import java.util.List;

public class MeetShowAdapter extends MyBaseAdapter<News> {

    public MeetShowAdapter(Context context, List<News> datas) {
        super(context, datas);
    }

    class MeetViewHolder extends BaseViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_english_title;
        TextView tv_date;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // initItemView and initItemData cast the holder to MeetViewHolder, so any holder they
        // receive must come from this method.
        return new MeetViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        MeetViewHolder viewHolder = (MeetViewHolder) holder;
        viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.tv_english_title = (TextView) view.findViewById(R.id.tv_english_title);
        viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        MeetViewHolder viewHolder = (MeetViewHolder) holder;
        final News news = datas.get(position);

        // The image URL is Api.BaseUrl joined to news.img; default_new covers both the loading and
        // the failed state.
        Glide.with(ctx).load(Api.BaseUrl + news.img)
                .placeholder(R.drawable.default_new)
                .error(R.drawable.default_new)
                .into(viewHolder.iv_img);

        viewHolder.tv_title.setText(news.title);
        // SubTitle feeds the English-title view, and date is shown exactly as stored, with no
        // formatting.
        viewHolder.tv_english_title.setText(news.SubTitle);
        viewHolder.tv_date.setText(news.date);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_meeting_show, null);
    }

}
