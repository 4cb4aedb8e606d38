/*
 * Shows Category items as cells from recycleritem_cate, each with an image and a brand name.
 * Tapping a cell opens CateShowListActivity for that category, passing brandId as "id" and
 * brandName as "name". BaseQuickAdapter calls convert for each bound item with that row's holder.
 */
package com.selnolin.zhonghang.adapter.recylerview;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.CateShowListActivity;
import com.selnolin.zhonghang.domain.Category;
import com.selnolin.zhonghang.utils.JustGlide;

import java.util.List;

public class BankCardAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {

    public BankCardAdapter(List<Category> data) {
        super(R.layout.recycleritem_cate, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Category category) {
        ImageView ivCateImage = helper.getView(R.id.iv_cate_image);
        // Loads category.image through JustGlide and passes default_magezine as its drawable
        // argument.
        JustGlide.justGlide(getContext(), category.image, ivCateImage, R.drawable.default_magezine);
        helper.setText(R.id.tv_cate_name, category.brandName);

        // The listener is reset on every bind, so a reused cell opens the category it currently
        // shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),
                        CateShowListActivity.class)
                        .putExtra("id", category.brandId)
                        .putExtra("name", category.brandName));
            }
        });
    }

}
