/*
 * Lists the entries of the zh_download folder under the app's external files directory and lets
 * the user delete them. The list is built only when write permission for external storage is
 * granted; otherwise a toast asks the user to enable it in settings. Each deletion removes the
 * chosen entry, rereads the folder and installs a fresh adapter, so positions always refer to the
 * current listing.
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

public class MyDownloadPdfActivity extends BaseActivity {
    ListView lv_list;
    private List<Pdf> pdfList;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_news_list);
        setTitlePadding();

        setTitleText("已下载/Download");
    }

    @Override
    public void initViews() {
        TwinklingRefreshLayout refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(mActivity));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOverScrollRefreshShow(false);

        lv_list = findViewById(R.id.lv_list);
    }

    @Override
    public void initData() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The folder is created on first use so listFiles below sees an existing directory.
            File file = new File(getExternalFilesDir("") + File.separator + "zh_download");
            if (!file.exists()) {
                file.mkdir();
            }

            File[] files = file.listFiles();
            pdfList = getFileContent(files);
            lv_list.setAdapter(new DownloadPdfListAdapter(mActivity, pdfList, new DialogCallback() {
                @Override
                public void onCallBack(int position, Object... args) {
                    delete(position);
                }
            }));
        } else {
            MyUtils.showToast(mActivity, "请在设置中手动打开内存卡读写权限");
        }
    }

    /**
     * position indexes pdfList, built from the same listing the adapter shows. pdfList is null
     * only when permission was missing in initData.
     */
    private void delete(int position) {
        if (pdfList == null) {
            return;
        }
        Pdf pdf = pdfList.get(position);
        File file = new File(pdf.url);
        // File.delete removes only empty directories, so a directory is first emptied of its plain
        // files. A directory that still holds subfolders is left in place, and the toast reports
        // failure.
        if (file.exists() && file.isDirectory()) {//如果是目录，先删除其中的文件
            File[] fileArr = file.listFiles();//目录下所有的文件
            for (int i = 0; i < fileArr.length; i++) { //遍历目录下所有的文件
                if (fileArr[i].isFile()) {
                    File myFile = new File(fileArr[i].getAbsolutePath());
                    myFile.delete();
                }
            }
        }
        boolean deleted = file.delete();//删除文件或目录本身
        System.gc();  //提醒系统及时回收
        MyUtils.showToast(mActivity, deleted ? "删除成功/Success!" : "删除失败/Failed!");

        File file2 = new File(getExternalFilesDir("") + File.separator + "zh_download");
        File[] files = file2.listFiles();
        pdfList = getFileContent(files);
        lv_list.setAdapter(new DownloadPdfListAdapter(mActivity, pdfList, new DialogCallback() {
            @Override
            public void onCallBack(int position, Object... args) {
                delete(position);
            }
        }));
    }

    /**
     * Makes one Pdf per entry, files and folders alike, in listFiles order; a null array yields an
     * empty list.
     */
    protected List<Pdf> getFileContent(File[] files) {
        List<Pdf> pdfs = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                Pdf pdf = new Pdf();
                pdf.isFolder = file.isDirectory();
                pdf.name = file.getName();
                pdf.url = file.getAbsolutePath();
                pdfs.add(pdf);
            }
        }
        return pdfs;
    }
}
