/*
 * Shows each Pdf item's name as a single text row using the listitem_pdf2 layout, with no click
 * handling or image loading in this adapter.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;

import java.util.List;

public class MeetingDetailPdfListAdapter extends MyBaseAdapter<Pdf> {

    public MeetingDetailPdfListAdapter(Context context, List<Pdf> datas) {
        super(context, datas);
    }

    class PdfViewHolder extends BaseViewHolder {
        TextView tv_pdf_name;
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
        viewHolder.tv_pdf_name = (TextView) view.findViewById(R.id.tv_pdf_name);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        PdfViewHolder viewHolder = (PdfViewHolder) holder;

        // Only name is read; other Pdf fields such as url or isFolder play no part in this list.
        viewHolder.tv_pdf_name.setText(datas.get(position).name);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_pdf2, null);
    }

}
