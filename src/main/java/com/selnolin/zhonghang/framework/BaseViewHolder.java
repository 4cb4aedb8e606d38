package com.selnolin.zhonghang.framework;

import android.view.View;

/**
 * Row holder kept in the row's tag; the adapters set its fields in getView.
 */
public abstract class BaseViewHolder {

    public View convertView;
    public int position;

}
