/*
 * Shows a list of Pdf items as rows from listitem_pdf, each holding only the item's name, with no
 * click handling in this adapter. The holder's text view is looked up in initItemView and written
 * in initItemData.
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

public class PdfListAdapter extends MyBaseAdapter<Pdf> {

	public PdfListAdapter(Context ctx, List<Pdf> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new PdfViewHolder();
	}

	class PdfViewHolder extends BaseViewHolder {
		TextView tv_pdf_name;
	}

	@Override
	public void initItemView(BaseViewHolder holder, View v) {
		PdfViewHolder vh = (PdfViewHolder) holder;
		vh.tv_pdf_name = v.findViewById(R.id.tv_pdf_name);
	}

	@Override
	public void initItemData(BaseViewHolder holder, final int position) {
		PdfViewHolder vh = (PdfViewHolder) holder;

		// position indexes datas directly, so it must be below the list size.
		vh.tv_pdf_name.setText(datas.get(position).name);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_pdf, null);
	}
	
}
