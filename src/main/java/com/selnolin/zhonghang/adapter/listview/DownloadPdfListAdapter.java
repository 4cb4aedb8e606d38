/*
 * Lists downloaded PDFs and folders in swipeable rows; a folder row shows the folder icon and
 * hides the view label, a file row shows the PDF icon and the label. The delete button asks for
 * confirmation in a dialog and, on confirm, hands the row's position to the callback given to the
 * constructor; this adapter itself removes nothing from its list. Tapping the row content opens a
 * folder screen for folders or a PDF viewer for files, passing the item's url as the path.
 */
package com.selnolin.zhonghang.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.PdfActivity;
import com.selnolin.zhonghang.activity.PdfActivity2;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.dialog.Sure2Dialog;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseViewHolder;
import com.selnolin.zhonghang.framework.MyBaseAdapter;

import java.util.List;

public class DownloadPdfListAdapter extends MyBaseAdapter<Pdf> {

    /**
     * Receives the position of a row whose deletion the user confirmed; it may be null, in which
     * case confirming does nothing.
     */
    private DialogCallback callback;

    public DownloadPdfListAdapter(Context context, List<Pdf> datas, DialogCallback callback) {
        super(context, datas);
        this.callback = callback;
    }

    class PdfViewHolder extends BaseViewHolder {
        TextView tv_pdf_name;
        TextView tv_date;
        TextView tv_view;
        ImageView iv_icon;
        SwipeMenuLayout sml_menu;
        Button btnDelete;
        View ll_content;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // initItemView and initItemData cast to PdfViewHolder, so holders must come from here.
        return new PdfViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        PdfViewHolder viewHolder = (PdfViewHolder) holder;
        viewHolder.tv_pdf_name = (TextView) view.findViewById(R.id.tv_pdf_name);
        viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
        viewHolder.tv_view = (TextView) view.findViewById(R.id.tv_view);
        viewHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        viewHolder.sml_menu = (SwipeMenuLayout) view.findViewById(R.id.sml_menu);
        viewHolder.btnDelete = (Button) view.findViewById(R.id.btnDelete);
        viewHolder.ll_content = view.findViewById(R.id.ll_content);
    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        PdfViewHolder viewHolder = (PdfViewHolder) holder;
        viewHolder.tv_pdf_name.setText(datas.get(position).name);
        viewHolder.tv_date.setText("");
        // isFolder drives both the view label and the icon, so the two always agree for a row.
        viewHolder.tv_view.setVisibility(datas.get(position).isFolder ? View.GONE : View.VISIBLE);
        viewHolder.iv_icon.setImageResource(datas.get(position).isFolder ? R.drawable.f_icon : R.drawable.pdf);

        // position is captured when the row is bound, and the callback gets that index, so the
        // caller must act on it against the same list this adapter shows.
        viewHolder.btnDelete.setOnClickListener(v -> {
            new Sure2Dialog(ctx, "是否确定删除？\nAre you sure to delete the file?", (which, input) -> {
                // 1 means the user confirmed the deletion
                if (which == 1) {
                    if (callback != null) {
                        callback.onCallBack(position);
                    }
                }
            }).showDialog();
        });

        // The item is looked up in datas at click time by the bound position, so if the list
        // changed without a rebind the tap acts on whatever now sits at that index.
        viewHolder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folders also pass their name to PdfActivity2, while files send only the path to
                // PdfActivity.
                if (datas.get(position).isFolder) {
                    ctx.startActivity(new Intent(ctx, PdfActivity2.class)
                            .putExtra("path", datas.get(position).url)
                            .putExtra("name", datas.get(position).name));
                } else {
                    ctx.startActivity(new Intent(ctx, PdfActivity.class)
                            .putExtra("path", datas.get(position).url));
                }
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_download_pdf, null);
    }

}
