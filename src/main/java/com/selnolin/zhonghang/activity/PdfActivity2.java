/*
 * Lists the PDF files in one folder and lets the user delete them; the folder comes from the
 * "path" intent extra and the title from the "name" extra. Once write permission is granted,
 * initData creates the folder if it is absent, scans it with getFileContent and binds the result
 * through DownloadPdfListAdapter. The adapter's callback passes a row index to delete, which
 * removes that file, rescans the folder and binds a fresh adapter. pdfList and path carry the
 * state between these steps.
 */
package com.selnolin.zhonghang.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.adapter.listview.DownloadPdfListAdapter;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfActivity2 extends BaseActivity {
    File path;
    List<Pdf> pdfList;
    ListView lv_list;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();
        setTitleText(getIntent().getStringExtra("name"));
    }

    @Override
    public void initViews() {
        // The layout's pull-to-refresh container stays in place, but refresh and load-more are
        // both switched off, so the list is static.
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refresh.setHeaderView(new ProgressLayout(mActivity));
        refresh.setEnableLoadmore(false);
        refresh.setEnableRefresh(false);
        refresh.setOverScrollRefreshShow(false);

        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initData() {
        // Only write permission is checked, the one asked for before the downloads screen opens.
        // Without it, pdfList stays null and nothing is listed, so delete() returns at once.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            path = new File(getIntent().getStringExtra("path"));
            if (!path.exists()) {
                // mkdir creates only the last folder level; if a parent is missing it fails,
                // listFiles below returns null, and getFileContent turns that into an empty list.
                path.mkdir();
            }
            pdfList = getFileContent(path.listFiles());
            lv_list.setAdapter(new DownloadPdfListAdapter(mActivity, pdfList, new DialogCallback() {
                @Override
                public void onCallBack(int which, Object... objs) {
                    delete(which);
                }
            }));
        } else {
            MyUtils.showToast(mActivity, "请在设置中手动打开内存卡读写权限");
        }
    }

    private void delete(int position) {
        if (pdfList == null) {
            return;
        }

        // The callback's which is used directly as the index into pdfList, so it must match the
        // adapter's row order.
        Pdf pdf = pdfList.get(position);
        boolean deleted = new File(pdf.url).delete();

        MyUtils.showToast(mActivity, deleted ? "删除成功/Success!" : "删除失败/Failed!");
        // The list is rebuilt from disk rather than by dropping one entry, so it matches the
        // folder even when the delete failed.
        pdfList = getFileContent(path.listFiles());
        lv_list.setAdapter(new DownloadPdfListAdapter(mActivity, pdfList, new DialogCallback() {
            @Override
            public void onCallBack(int which, Object... objs) {
                delete(which);
            }
        }));
    }

    protected List<Pdf> getFileContent(File[] files) {
        List<Pdf> dataList = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty list. The ".pdf" match is case-sensitive, so "A.PDF" is skipped. A folder named
        // like "x.pdf" is kept, with isFolder set.
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".pdf")) {
                    Pdf pdf = new Pdf();
                    pdf.isFolder = f.isDirectory();
                    pdf.name = f.getName();
                    pdf.url = f.getAbsolutePath();
                    dataList.add(pdf);
                }
            }
        }

        return dataList;
    }

}
