/*
 * Shows category names as plain text rows, one per Category in the data list, with no images and
 * no click handling in this adapter.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.domain.Category;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;

import java.util.List;

public class CategoryAdapter extends MyBaseAdapter<Category> {

    public CategoryAdapter(Context context, List<Category> datas) {
        super(context, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // initItemView and initItemData cast the holder to CategoryViewHolder, so any holder they
        // receive must come from this method.
        return new CategoryViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.tv_cate_name = (TextView) view.findViewById(R.id.tv_cate_name);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        final Category category = datas.get(position);

        // Only the name field is shown; the category local is final, but no listener captures it.
        viewHolder.tv_cate_name.setText(category.name);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_category, null);
    }

    class CategoryViewHolder extends BaseViewHolder {
        TextView tv_cate_name;
    }

}
