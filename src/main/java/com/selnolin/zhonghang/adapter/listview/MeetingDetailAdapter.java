/*
 * Renders a meeting's detail as a list of blocks, each with an optional pair of titles and an
 * optional image, hiding whichever part its item leaves empty. Tapping an image either opens a
 * photo viewer over the images of every item, starting at the tapped one, or, when the item has a
 * clickUrl, opens a web page.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.WatchPhotoListActivityNet;
import com.selnolin.zhonghang.activity.WebActivity;
import com.selnolin.zhonghang.domain.MeetingDetails;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.JustGlide;

import java.util.ArrayList;
import java.util.List;

public class MeetingDetailAdapter extends MyBaseAdapter<MeetingDetails> {

    public MeetingDetailAdapter(Context context, List<MeetingDetails> datas) {
        super(context, datas);
    }

    class MeetingViewHolder extends BaseViewHolder {
        TextView tv_ctitle;
        TextView tv_etitle;
        ImageView iv_show_img;
        LinearLayout ll_title_layout;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MeetingViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        MeetingViewHolder viewHolder = (MeetingViewHolder) holder;
        viewHolder.tv_ctitle = (TextView) view.findViewById(R.id.tv_ctitle);
        viewHolder.tv_etitle = (TextView) view.findViewById(R.id.tv_etitle);
        viewHolder.iv_show_img = (ImageView) view.findViewById(R.id.iv_show_img);
        viewHolder.ll_title_layout = (LinearLayout) view.findViewById(R.id.ll_title_layout);
    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        MeetingViewHolder viewHolder = (MeetingViewHolder) holder;
        MeetingDetails meet = datas.get(position);

        // Visibility is set in both branches, so a row's look depends only on this item; eTitle
        // shows only when cTitle is non-empty, since both sit in the layout hidden here.
        if (TextUtils.isEmpty(meet.cTitle)) {
            viewHolder.ll_title_layout.setVisibility(View.GONE);
        } else {
            viewHolder.ll_title_layout.setVisibility(View.VISIBLE);

            viewHolder.tv_ctitle.setText(meet.cTitle);
            viewHolder.tv_etitle.setText(meet.eTitle);
        }

        if (TextUtils.isEmpty(meet.img)) {
            viewHolder.iv_show_img.setVisibility(View.GONE);
        } else {
            viewHolder.iv_show_img.setVisibility(View.VISIBLE);
            // Passes the raw img value with R.drawable.default_new, not prefixed by Api.BaseUrl,
            // unlike the photo list built on click.
            JustGlide.justGlide(ctx, meet.img, viewHolder.iv_show_img, R.drawable.default_new);
        }

        // The listener is attached even when the image is hidden, but a GONE view receives no
        // taps.
        viewHolder.iv_show_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(datas.get(position).clickUrl)) {
                    // One path is added per item in order, so list index equals item position and
                    // "index" points at the tapped image; for example, tapping position 2 of five
                    // items opens the viewer at the third of five paths, whether or not the other
                    // items have images.
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        paths.add(Api.BaseUrl + datas.get(i).img);
                    }
                    ctx.startActivity(new Intent(ctx, WatchPhotoListActivityNet.class)
                            .putExtra("path", paths)
                            .putExtra("index", position));
                } else {
                    // With a clickUrl, a web page opens instead, titled with commonTitle.
                    ctx.startActivity(new Intent(ctx, WebActivity.class)
                            .putExtra("title", datas.get(position).commonTitle)
                            .putExtra("url", datas.get(position).clickUrl));
                }
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_meeting_detail, null);
    }

}
