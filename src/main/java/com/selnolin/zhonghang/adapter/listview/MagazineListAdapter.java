/*
 * Lists magazine issues as rows with a cover loaded from Api.BaseUrl plus the item's img path, the
 * issue title, and the PerDes text. No click handling is set in this adapter.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;
import com.selnolin.zhonghang.net.Api;

import java.util.List;

public class MagazineListAdapter extends MyBaseAdapter<Pdf> {

    public MagazineListAdapter(Context context, List<Pdf> datas) {
        super(context, datas);
    }

    class PdfViewHolder extends BaseViewHolder {
        ImageView iv_face_img;
        TextView tv_title;
        TextView tv_num;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // initItemView and initItemData cast the holder to PdfViewHolder, so any holder they
        // receive must come from this method.
        return new PdfViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        PdfViewHolder viewHolder = (PdfViewHolder) holder;
        viewHolder.iv_face_img = (ImageView) view.findViewById(R.id.iv_face_img);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        PdfViewHolder viewHolder = (PdfViewHolder) holder;
        final Pdf pdf = datas.get(position);

        // default_magezine stands in both while the cover loads and when loading fails, such as
        // for an img path the server cannot resolve.
        Glide.with(ctx).load(Api.BaseUrl + pdf.img)
                .placeholder(R.drawable.default_magezine)
                .error(R.drawable.default_magezine)
                .into(viewHolder.iv_face_img);

        // PerDes is shown in the tv_num view and name in tv_title.
        viewHolder.tv_num.setText(pdf.PerDes);
        viewHolder.tv_title.setText(pdf.name);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_magazine_list, null);
    }

}
