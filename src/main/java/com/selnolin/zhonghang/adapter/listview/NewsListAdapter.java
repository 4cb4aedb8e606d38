/*
 * Binds a list of News items to rows built from listitem_news. Each row shows an image loaded from
 * the server by relative path, a title and a date, and tapping a row opens MessageDetailActivity
 * for that item. A holder's view fields are assigned in initItemView and read in initItemData, so
 * initItemView must run on a holder first. The isHead flag is fixed at construction and only
 * changes the shareType extra sent on tap.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.MessageDetailActivity;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;
import com.selnolin.zhonghang.net.Api;

import java.util.List;

/**
 * Description: 消息列表
 */
public class NewsListAdapter extends MyBaseAdapter<News> {
	/**
	 * True sends shareType 0 on tap; false sends 2.
	 */
	private boolean isHead;

	public NewsListAdapter(Context ctx, List<News> datas, boolean isHead) {
		super(ctx, datas);
		this.isHead = isHead;
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new NewsListViewHolder();
	}

	class NewsListViewHolder extends BaseViewHolder {
		ImageView iv_img;
		TextView tv_title, tv_date;
	}

	@Override
	public void initItemView(BaseViewHolder holder, View v) {
		NewsListViewHolder vh = (NewsListViewHolder) holder;
		vh.iv_img = v.findViewById(R.id.iv_img);
		vh.tv_title = v.findViewById(R.id.tv_title);
		vh.tv_date = v.findViewById(R.id.tv_date);
	}

	@Override
	public void initItemData(BaseViewHolder holder, int position) {
		NewsListViewHolder vh = (NewsListViewHolder) holder;
		final News news = datas.get(position);

		// news.img is a path appended to Api.BaseUrl, and default_new is shown while loading and
		// when the load fails.
		Glide.with(ctx).load(Api.BaseUrl + news.img)
				.placeholder(R.drawable.default_new)
				.error(R.drawable.default_new)
				.into(vh.iv_img);

		vh.tv_title.setText(news.title);
		vh.tv_date.setText(news.date);

		// Setting the listener on every bind replaces the previous item's listener, and the
		// captured final news keeps a reused row opening the item it now shows.
		vh.convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.startActivity(new Intent(ctx, MessageDetailActivity.class)
						.putExtra("id", news.id)
						.putExtra("logo", news.img)
						.putExtra("shareType", isHead ? 0 : 2));
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_news, null);
	}

}
