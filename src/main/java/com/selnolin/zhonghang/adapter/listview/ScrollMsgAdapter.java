/*
 * Feeds a looping message strip by repeating a non-empty list of Ad items so the list appears
 * endless. Each row shows one ad's img field as text, and tapping it opens MessageDetailActivity
 * with type "2" plus the ad's id and img.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.MessageDetailActivity;
import com.selnolin.zhonghang.domain.Ad;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;

import java.util.List;

public class ScrollMsgAdapter extends MyBaseAdapter<Ad> {

	public ScrollMsgAdapter(Context ctx, List<Ad> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ScrollMsgViewHolder();
	}

	class ScrollMsgViewHolder extends BaseViewHolder {
		TextView tv_text;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, which also keeps initItemData from taking a
		// modulo by a zero size.
		if (datas == null || datas.size() == 0) {
			return 0;
		} else {
			// Any non-empty list claims Integer.MAX_VALUE rows, and initItemData maps each
			// position back into the real list.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public void initItemView(BaseViewHolder holder, View v) {
		ScrollMsgViewHolder vh = (ScrollMsgViewHolder) holder;
		vh.tv_text = v.findViewById(R.id.tv_text);
	}

	@Override
	public void initItemData(BaseViewHolder holder, int position) {
		ScrollMsgViewHolder vh = (ScrollMsgViewHolder) holder;

		// Wraps the position around the list: with 3 ads, position 7 gives 7 % 3 = 1, which is the
		// second ad.
		final Ad ad = datas.get(position % datas.size());
		vh.tv_text.setText(ad.img);

		vh.tv_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.startActivity(new Intent(ctx, MessageDetailActivity.class)
						.putExtra("type", "2")
						.putExtra("id", ad.id)
						.putExtra("logo", ad.img));
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listview_main_msg, null);
	}

}
