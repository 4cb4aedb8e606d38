package com.selnolin.zhonghang;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnolin.zhonghang.activity.GuideActivity;
import com.selnolin.zhonghang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * The start run (see README): the server replacement, then the app from its launcher in Robolectric,
 * as a person would go: accept the consent, watch the launch ad, tap through the guide. It prints each
 * screen it reaches and writes a screenshot of the last to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        System.out.println("server: " + com.selnolin.zhonghang.net.Api.BaseUrl);
        Activity screen = Host.launch();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("dialog: consent, accepted");
            consent.findViewById(R.id.btn_sure).performClick();
        }
        for (Activity next; (next = Host.next(8000)) != null; ) {
            screen = next;
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (screen instanceof GuideActivity) {
                BGABanner guide = screen.findViewById(R.id.banner_guide_content);
                guide.getItemView(0).performClick();
                guide.getItemView(1).performClick();
            }
            if (screen instanceof MainActivity) {
                Host.idleUntil(() -> false, 4000);
                break;
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
        Host.stop();
    }
}
