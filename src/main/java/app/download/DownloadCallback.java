/*
 * Notifications are built in buildNotification, which also keeps the latest one in the
 * notification field, and posted by postStatus under NOTIFICATION_ID. Because the id never
 * changes, each status call replaces the notification shown before instead of adding another.
 */
package app.download;

import android.SecureOfflineEdition.DownloadService;
import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Shows the running download in the service's notification (id 101): the text, the percent and
 * Pause / Continue / Cancel buttons that send DownloadService its action intents. A progress of -1
 * shows a finished state without bar or buttons.
 */
public final class DownloadCallback {

    /**
     * Posting again with this fixed id updates the same notification in place.
     */
    public static final int NOTIFICATION_ID = 101;

    /** The bound DownloadService. */
    public Service service;
    /** Last percent shown. */
    public int progress;
    /** Last notification built. */
    public Notification notification;

    public Notification buildNotification(int percent, String text) {
        // The service field must be set before any call, since it supplies the context for the
        // channel, intents and builder.
        Context context = service;
        // Same channel as DownloaderForegroundService.
        String channelId = MoviesListActivity.cleanTitle + " Notifications";
        // Notification channels exist only from API 26 (O). Creating a channel with an id that
        // already exists does not make a second one, so doing it on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    MoviesListActivity.cleanTitle + " Channel", NotificationManager.IMPORTANCE_HIGH));
        }
        // A tap opens MoviesFromOnline with the list activity's name in the "caller" extra.
        // NEW_TASK is needed because the activity is started from a service context.
        Intent open = new Intent(context, MoviesFromOnline.class).putExtra("caller", MoviesListActivity.class.getSimpleName());
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setOnlyAlertOnce keeps the frequent progress updates from alerting again after the first
        // post.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(text)
                .setTicker(text)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags()));
        // Any negative percent, not only -1, takes the finished branch. For example, 45 shows "45%
        // done" and a bar at 45 of 100.
        if (percent >= 0) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(percent + "% done")
                    .setProgress(100, percent, false)
                    .setOngoing(true)
                    .addAction(android.R.drawable.ic_media_pause, "Pause",
                            serviceIntent(context, 1, DownloadService.ACTION_PAUSE_DOWNLOAD))
                    .addAction(android.R.drawable.ic_media_play, "Continue",
                            serviceIntent(context, 2, DownloadService.ACTION_CONTINUE_DOWNLOAD))
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel",
                            serviceIntent(context, 3, DownloadService.ACTION_CANCEL_DOWNLOAD));
        } else {
            // The finished notification is not ongoing, and auto-cancel removes it when it is
            // tapped.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setAutoCancel(true);
        }
        notification = builder.build();
        return notification;
    }

    /** Shows text and percent in the download notification; callable from any thread. */
    public void postStatus(int percent, String text) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, buildNotification(percent, text));
    }

    /**
     * Each button has its own request code (1 pause, 2 continue, 3 cancel) and its own action, and
     * is delivered to DownloadService as a start command.
     */
    private static PendingIntent serviceIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, requestCode, intent, flags());
    }

    /**
     * FLAG_IMMUTABLE exists from API 23 (M), and apps targeting API 31 or later must state
     * mutability. FLAG_UPDATE_CURRENT refreshes a matching PendingIntent that already exists.
     */
    private static int flags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
