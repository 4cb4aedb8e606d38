/*
 * Lists business cases as rows with a server-loaded image, a title and a subtitle. Tapping a row
 * opens the case screen with the item's id and its img path as extras. The class overrides four
 * hooks: create a holder, look up its views, fill them for a position, and inflate the row layout.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.BusinessCaseActivity;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;
import com.selnolin.zhonghang.net.Api;

import java.util.List;

public class BusinessListAdapter extends MyBaseAdapter<News> {

    public BusinessListAdapter(Context context, List<News> datas) {
        super(context, datas);
    }

    class BusinessViewHolder extends BaseViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_desc;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // initItemView and initItemData cast to BusinessViewHolder, so holders must come from
        // here.
        return new BusinessViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        BusinessViewHolder viewHolder = (BusinessViewHolder) holder;
        viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        BusinessViewHolder viewHolder = (BusinessViewHolder) holder;
        final News news = datas.get(position);

        // The image URL is Api.BaseUrl followed by the relative img path; default_new shows both
        // while loading and when loading fails.
        Glide.with(ctx).load(Api.BaseUrl + news.img)
                .placeholder(R.drawable.default_new)
                .error(R.drawable.default_new)
                .into(viewHolder.iv_img);

        viewHolder.tv_title.setText(news.title);
        viewHolder.tv_desc.setText(news.SubTitle);

        // The listener goes on the holder's convertView, the whole row, rather than a child view,
        // and is replaced on each bind.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "logo" gets news.img without the base URL, so the receiving screen gets the
                // relative path, not the full address loaded above.
                ctx.startActivity(new Intent(ctx, BusinessCaseActivity.class)
                        .putExtra("id", news.id)
                        .putExtra("logo", news.img));
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_business, null);
    }


}
