/*
 * Binds a fixed menu grid in which each cell takes its main label from the data list and its
 * secondary label and icon from two parallel arrays held in this class, all three indexed by the
 * same position. Glide loads the icon resource into the cell's image view, and no click handling
 * is set here.
 */
package com.selnolin.zhonghang.adapter.grid;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;

import java.util.List;

public class MenuAdapter extends MyBaseAdapter<String> {

    public MenuAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    /**
     * Secondary labels, one per menu position; entry i pairs with datas.get(i) and imgs[i], so the
     * three sources must stay in the same order.
     */
    private String[] ename = new String[]{"Profile", "Contact Us", "About Us", "Clear Cache",
            "Change Password", "Check For Updates", "User agreement", "Privacy policy", "Close Account"};
    /**
     * Icons for the same nine positions, mixing drawable and mipmap resources; adding a menu entry
     * means extending both arrays and the data list together.
     */
    private int[] imgs = new int[]{R.drawable.f4_1, R.drawable.f4_2, R.drawable.f4_3, R.drawable.f4_4,
            R.drawable.f4_5, R.drawable.f4_6, R.mipmap.new7, R.mipmap.new8, R.mipmap.new9};

    class MenuViewHolder extends BaseViewHolder {
        ImageView iv_menu_img;
        TextView tv_menu_name;
        TextView tv_menu_ename;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MenuViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        viewHolder.iv_menu_img = (ImageView) view.findViewById(R.id.iv_menu_img);
        viewHolder.tv_menu_name = (TextView) view.findViewById(R.id.tv_menu_name);
        viewHolder.tv_menu_ename = (TextView) view.findViewById(R.id.tv_menu_ename);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        viewHolder.tv_menu_name.setText(datas.get(position));
        // The data list must hold at most nine entries, because position indexes the nine-entry
        // arrays directly; a tenth row at position 9 would throw ArrayIndexOutOfBoundsException.
        viewHolder.tv_menu_ename.setText(ename[position]);

        Glide.with(ctx).load(imgs[position]).into(viewHolder.iv_menu_img);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_menu, null);
    }

}
