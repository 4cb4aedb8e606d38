/*
 * Shows magazine covers in a grid, each cell loading its image from Api.BaseUrl plus the item's
 * img path and showing its name. Tapping a cell checks for a stored user id: without one the user
 * is sent to login, and with one the magazine list opens for that item's id. The holder's views
 * are looked up in initItemView and read in initItemData, which also attaches the click listener.
 */
package com.selnolin.zhonghang.adapter.grid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.LoginActivity;
import com.selnolin.zhonghang.activity.MagazineListActivity;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;

import java.util.List;

public class PdfFaceAdapter extends MyBaseAdapter<Pdf> {

    public PdfFaceAdapter(Context context, List<Pdf> datas) {
        super(context, datas);
    }

    class PdfFaceViewHolder extends BaseViewHolder {
        ImageView iv_face_img;
        TextView tv_name;
        View cv_content;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // initItemView and initItemData cast the holder to PdfFaceViewHolder, so any holder they
        // receive must come from this method.
        return new PdfFaceViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        PdfFaceViewHolder viewHolder = (PdfFaceViewHolder) holder;
        viewHolder.iv_face_img = (ImageView) view.findViewById(R.id.iv_face_img);
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.cv_content = view.findViewById(R.id.cv_content);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        PdfFaceViewHolder viewHolder = (PdfFaceViewHolder) holder;
        final Pdf pdf = datas.get(position);

        // The same default drawable is used as placeholder while loading and as the error image,
        // so a failed or unreachable cover still shows a fallback.
        Glide.with(ctx).load(Api.BaseUrl + pdf.img)
                .placeholder(R.drawable.default_magezine)
                .error(R.drawable.default_magezine)
                .into(viewHolder.iv_face_img);

        viewHolder.tv_name.setText(pdf.name);
        // The listener captures the final pdf of this binding, so the id sent is that of the item
        // bound at that moment; each rebind replaces the listener.
        viewHolder.cv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats both null and an empty string as no user, so either
                // takes the login path, and the return keeps the magazine list from opening as
                // well.
                String userId = SpUtils.getString(ctx, "user_id", "");
                if (TextUtils.isEmpty(userId)) {
                    MyUtils.showToast(ctx, "请先进行登录/Please Login");
                    ctx.startActivity(new Intent(ctx, LoginActivity.class));
                    return;
                }
                ctx.startActivity(new Intent(ctx, MagazineListActivity.class)
                        .putExtra("id", pdf.id));
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_pdf_face, null);
    }

}
