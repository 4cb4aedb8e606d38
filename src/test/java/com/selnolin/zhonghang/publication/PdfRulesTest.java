/*
 * Tests PdfUtils.viewPdf and the delete actions of the two PDF list screens against the stub
 * server run by Host. Every test starts Host, grants the storage and media permissions and uses
 * root, the PdfUtils.FILE_PATH directory under the app's external files dir. viewPdf is expected
 * to open a saved copy at once, or else download the file into root and then open the viewer. The
 * callback records each call into called, so a test can check whether, and how often, viewPdf
 * reported back.
 */
package com.selnolin.zhonghang.publication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selnolin.zhonghang.Host;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.activity.MyDownloadPdfActivity;
import com.selnolin.zhonghang.activity.PdfActivity;
import com.selnolin.zhonghang.activity.PdfActivity2;
import com.selnolin.zhonghang.dialog.DialogCallback;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.PdfUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfRulesTest {

    private Activity activity;
    private File root;
    /**
     * Receives the which argument of every callback call, in order.
     */
    private final List<Integer> called = new ArrayList<>();
    private final DialogCallback callback = (which, o) -> called.add(which);

    @Before
    public void setUp() throws Exception {
        // Host runs before the activity is built, so the stub server is up for any request made
        // during setup.
        Host.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // A bare Activity serves only as the Context that viewPdf and getExternalFilesDir need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new File(activity.getExternalFilesDir(""), PdfUtils.FILE_PATH);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void aSavedCopyOpensAtOnceOtherwiseTheRelativeOrAbsoluteUrlIsDownloaded() throws Exception {
        // A one-byte file at root/<folder>/<name>.pdf counts as a saved copy. The url points at a
        // file the server lacks (the failure test shows that it fails), so a successful open
        // proves nothing was downloaded.
        File saved = new File(root, "会议/议程.pdf");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1});
        PdfUtils.viewPdf(activity, "议程", "/pdf/none.pdf", "会议", callback);
        // A saved copy opens synchronously: the started intent is already there, carrying the
        // file's absolute path.
        assertEquals(saved.getAbsolutePath(), started().getStringExtra("path"));
        assertEquals(List.of(1), called);

        // 相对地址接在 Api.BaseUrl 后；没有文件夹时存在 zh_download 下
        PdfUtils.viewPdf(activity, "guide", "/pdf/guide.pdf", "", callback);
        // With no saved copy, nothing is started at once. Host.next waits up to 5000 ms for the
        // viewer that opens after the download.
        assertNull(started());
        assertEquals(PdfActivity.class, Host.next(5000).getClass());
        // The downloaded bytes must equal the stub server's guide.pdf. An empty folder name puts
        // the file directly under root.
        assertArrayEquals(served("guide.pdf"), Files.readAllBytes(new File(root, "guide.pdf").toPath()));
        assertEquals(List.of(1, 1), called);
        // 完整地址照用
        PdfUtils.viewPdf(activity, "agenda", Api.BaseUrl + "/pdf/agenda.pdf", "会议");
        assertEquals(PdfActivity.class, Host.next(5000).getClass());
        assertArrayEquals(served("agenda.pdf"), Files.readAllBytes(new File(root, "会议/agenda.pdf").toPath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndOpensNothing() throws Exception {
        PdfUtils.viewPdf(activity, "none", "/pdf/none.pdf", "x", callback);
        // A failed download shows only this toast and leaves no partial file behind. The callback
        // is never called.
        assertTrue(Host.idleUntil(() -> "文件地址有误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(started());
        assertFalse(new File(root, "x/none.pdf").exists());
        assertTrue(called.isEmpty());
    }

    @Test
    public void aDeletedFileLeavesTheListsAndAFolderGoesWithItsFiles() throws Exception {
        // The layout is a folder holding two files, plus one file directly under root.
        File folder = new File(root, "航空周刊");
        folder.mkdirs();
        Files.write(new File(folder, "a.pdf").toPath(), new byte[]{1});
        Files.write(new File(folder, "b.pdf").toPath(), new byte[]{1});
        Files.write(new File(root, "c.pdf").toPath(), new byte[]{1});

        // PdfActivity2 lists the directory given by the path extra, and its title is the name
        // extra.
        Activity inFolder = Robolectric.buildActivity(PdfActivity2.class, new Intent()
                .putExtra("path", folder.getAbsolutePath()).putExtra("name", "航空周刊")).setup().get();
        ListView files = inFolder.findViewById(R.id.lv_list);
        delete(files, "a.pdf");
        // The file is already gone from disk when the confirm click returns. The list view is
        // refreshed later, so the check waits for it.
        assertArrayEquals(new String[]{"b.pdf"}, folder.list());
        assertTrue(Host.idleUntil(() -> files.getChildCount() == 1, 2000));

        Activity downloads = Robolectric.buildActivity(MyDownloadPdfActivity.class).setup().get();
        ListView list = downloads.findViewById(R.id.lv_list);
        delete(list, "c.pdf");
        // Deleting a top-level file leaves the folder. Deleting the folder then removes it
        // together with both of its files, leaving root empty.
        assertArrayEquals(new String[]{"航空周刊"}, root.list());
        delete(list, "航空周刊");
        assertEquals(0, root.list().length);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 0, 2000));
    }

    /** Delete on the named row, confirmed in the dialog. */
    private static void delete(ListView list, String name) throws Exception {
        // Rows are only matched once rendered, so the helper waits up to 2000 ms for the named row
        // before clicking its delete button.
        assertTrue(Host.idleUntil(() -> PublicationJobsTest.row(list, name) != null, 2000));
        PublicationJobsTest.row(list, name).findViewById(R.id.btnDelete).performClick();
        // Confirms in whichever dialog was shown last, which is the one the delete click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    /**
     * Pops the next intent started in the application, or null if none. Each call consumes one
     * intent.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static byte[] served(String name) throws Exception {
        // This path is relative to the working directory of the test run.
        return Files.readAllBytes(new File("stubs/server/files/pdf", name).toPath());
    }
}
