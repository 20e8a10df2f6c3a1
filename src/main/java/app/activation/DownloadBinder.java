/*
 * Starts a FileDownloadTask on AsyncTask's thread pool and puts the bound service in the
 * foreground with a download notification. The new task is stored both here and in
 * DownloadState.task before it runs, because the download loop reads its pause and cancel flags
 * through DownloadState.task. The strings passed to the task are also kept in the fields here,
 * while the task's own sourceUrl and fileName start empty and are filled in by doInBackground.
 */
package app.activation;

import android.app.Notification;
import android.os.AsyncTask;
import android.os.Binder;
import app.download.DownloadCallback;
import app.state.DownloadState;

public final class DownloadBinder extends Binder {
    public static final int STATE_IDLE = 0;

    public FileDownloadTask task;
    public DownloadCallback listener;
    public String sourceUrl;
    public String folderUri;
    public String title;
    public String fileName;

    public void startDownload(String url, String folder, String title, String fileName, int percent) {
        FileDownloadTask task = new FileDownloadTask();
        task.progress = 0;
        task.sourceUrl = "";
        task.fileName = "";
        // listener must already be set: the task reports progress through it and this method
        // builds the notification from it.
        task.listener = listener;
        task.paused = false;
        task.cancelled = false;

        this.task = task;
        DownloadState.task = task;

        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{url, folder, title, fileName});

        sourceUrl = url;
        folderUri = folder;
        this.title = title;
        this.fileName = fileName;


        // long titles are shortened to 20 characters in the notification
        int length = title.trim().length();
        Notification notification = null;

        // Length is measured after trimming but the cut is made on the untrimmed title, so a title
        // with 25 visible characters shows its first 20 characters followed by "...".
        if (length > 20) {
            notification = listener.buildNotification(percent, "Downloading, " + this.title.substring(0, 20) + "...");
        }

        // Length is never negative, so this covers 0 to 20 and exactly one of the two branches
        // builds the notification.
        if (length >= 0 && length <= 20) {
            notification = listener.buildNotification(percent, "Downloading, " + this.title + "...");
        }

        listener.service.startForeground(DownloadCallback.NOTIFICATION_ID, notification);
    }
}
