/*
 * Works like MyBaseAdapter, but it stores the current position on the holder on every call and
 * passes the position to getItemView. A null list counts as zero rows. The holder lives in the
 * row's tag, the build hooks run only for new rows, and initItemData runs for every row.
 */
package com.selnolin.zhonghang.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter2<T> extends BaseAdapter {

    public List<T> datas;
    public Context ctx;

    public MyBaseAdapter2(Context ctx, List<T> datas) {
        this.datas = datas;
        this.ctx = ctx;
    }

    public List<T> getData() {
        return datas;
    }

    public void setData(List<T> data) {
        this.datas = data;
    }

    @Override
    public int getCount() {
        return (datas == null ? 0 : datas.size());
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = createViewHolder();
            // Set in both branches so that a reused holder reports the current row; for example, a
            // row built for position 0 and recycled for position 7 holds 7.
            holder.position = position;

            // The view chosen here for one position can later be recycled for any other, because
            // BaseAdapter reports one view type by default.
            view = getItemView(position);
            initItemView(holder, view);
            view.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
            holder.position = position;

            view = convertView;
        }
        // 设置数据
        holder.convertView = view;
        // Runs on every call, new or recycled, so all per-position content must be set here.
        initItemData(holder, position);
        return view;
    }

    public abstract View getItemView(int position);

    public abstract BaseViewHolder createViewHolder();

    public abstract void initItemView(BaseViewHolder holder, View view);

    public abstract void initItemData(BaseViewHolder holder, int position);
}
