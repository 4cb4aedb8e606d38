/*
 * Posts and updates a download-progress notification built from a custom RemoteViews layout.
 * showCustomizeNotification must run first, because it creates the layout, builder and
 * notification that changeProgressStatus later changes and re-posts under the same ID. On Android
 * O and later it also registers the "update" channel the builder targets. changeProgressStatus
 * drops calls that arrive within 100 ms of the last one shown. removeNotification cancels the
 * notification and, on O and later, deletes the channel, so the next showCustomizeNotification
 * creates it again.
 */
package com.selnolin.zhonghang.utils.verison;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selnolin.zhonghang.R;

public class MyNotification {

    public static final int DOWNLOAD_COMPLETE = -2;
    public static final int DOWNLOAD_FAIL = -1;
    private Context mContext;
    private NotificationManager nm;
    private Notification notification;
    /**
     * Fixed at construction and used by every notify and cancel, so one instance controls one
     * notification slot.
     */
    private int notificationID;
    /**
     * Uptime of the last accepted progress update; it starts at 0, so the first call is never
     * throttled.
     */
    private long last;
    NotificationCompat.Builder builder;
    private RemoteViews mRemoteViews;
    private PendingIntent contentIntent;

    public MyNotification(Context context, int ID) {
        mContext = context;
        notificationID = ID;
        contentIntent = getDefaultIntent(0);
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only called behind an SDK check, because NotificationChannel exists from Android O.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        nm.createNotificationChannel(channel);
    }

    public void showCustomizeNotification() {
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notify_downloading);

        mRemoteViews.setImageViewResource(R.id.custom_progress_icon, R.mipmap.ic_logo);
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, mContext.getResources().getString(R.string.app_name));
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, "download...");
        // A max of 100 makes the progress argument a percentage; false selects a determinate bar.
        mRemoteViews.setProgressBar(R.id.custom_progressbar, 100, 0, false);
        mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);

        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel("update", "download...", NotificationManager.IMPORTANCE_HIGH);
        }
        builder = new NotificationCompat.Builder(mContext, "update");
        notification = builder.setContent(mRemoteViews)
                .setContentTitle(mContext.getResources().getString(R.string.app_name) + " update")
                .setContentText("update")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_logo)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_logo)).setAutoCancel(true).build();
        nm.notify(notificationID, notification);
    }

    public PendingIntent getDefaultIntent(int flags) {
        return PendingIntent
                .getActivity(mContext, 1, new Intent(), flags);
    }

    public void changeProgressStatus(int progress) {
        // Throttle updates to at most one every 100 ms
        long now = SystemClock.uptimeMillis();
        // For example, with calls at uptimes 1000, 1050 and 1120, the second is dropped because 50
        // < 100 and the third is shown; a dropped value is never retried.
        if (now - last < 100) {
            return;
        }
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, "download " + progress + "%");
        mRemoteViews.setProgressBar(R.id.custom_progressbar, 100, progress, false);
        builder.setContent(mRemoteViews);
        nm.notify(notificationID, notification);
        last = now;
    }

    public void removeNotification() {
        nm.cancel(notificationID);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            nm.deleteNotificationChannel("update");
        }
    }
}
