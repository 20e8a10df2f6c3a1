/*
 * Runs a started service that shows an ongoing download notification and leaves the foreground on
 * request. The start-foreground action builds the notification. Tapping it opens MoviesFromOnline,
 * and its Pause and Stop buttons send the play and stop-foreground actions back to this same
 * service. On Android O and later, it first creates a high-importance channel named after
 * MoviesListActivity.cleanTitle. The stop-foreground action removes the notification and stops the
 * service. Returning START_REDELIVER_INTENT asks the system to redeliver the last intent if the
 * process is killed.
 */
package android.SecureOfflineEdition;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

public class DownloaderForegroundService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service is driven only through start
        // intents.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // Every branch compares with equals on getAction(), so each incoming intent must carry an
        // action string.
        if (intent.getAction().equals("com.foregroundservice.action.startforeground")) {

            Intent notificationIntent;
            PendingIntent pendingIntent;

            // Notification channels exist only from API 26 (O) on. Below that, the branch builds
            // the same notification with a null channel id.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationIntent = new Intent(this, MoviesFromOnline.class);
                notificationIntent.setAction("com.foregroundservice.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // All the PendingIntents here use request code 0 and flags 0. Their actions
                // differ, so the intents do not match one another, and each keeps its own
                // PendingIntent.
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Intent previousIntent = new Intent(this, DownloaderForegroundService.class);
                previousIntent.setAction("com.foregroundservice.action.prev");
                PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                        previousIntent, 0);

                Intent playIntent = new Intent(this, DownloaderForegroundService.class);
                playIntent.setAction("com.foregroundservice.action.play");
                PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                        playIntent, 0);

                Intent closeIntent = new Intent(this, DownloaderForegroundService.class);
                closeIntent.setAction("com.foregroundservice.action.stopforeground");
                PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                        closeIntent, 0);

                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_notification);

                // Both the channel id and the channel name are derived from cleanTitle. Creating a
                // channel whose id already exists keeps the existing channel rather than adding a
                // second one.
                String channelId = MoviesListActivity.cleanTitle + " Notifications";
                String channelName = MoviesListActivity.cleanTitle + " Channel";
                NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_HIGH);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
                builder.setContentTitle("Downloading: ");
                builder.setTicker("Downloader");
                // Priority matters for devices below O; on O and later the channel's
                // IMPORTANCE_HIGH governs how the notification is shown.
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setWhen(0L);
                // A fixed text; nothing in this class ever rewrites it with a real percentage.
                builder.setContentText("xx% done. Click arrow for Pause/Stop options.");
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setContentIntent(pendingIntent);
                // Ongoing, so the user cannot swipe it away. It goes away only when
                // stopForeground(true) runs.
                builder.setOngoing(true);
                // The Pause button fires the play action and the Stop button fires the
                // stop-foreground action, both delivered back to onStartCommand.
                builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_play,"Pause",pplayIntent));
                builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_next,"Stop",pcloseIntent));
                Notification notification = builder.build();

                // 101 is the notification id. Another startForeground call with the same id
                // replaces this notification instead of adding one.
                startForeground(101,
                        notification);
            } else {
                notificationIntent = new Intent(this, MoviesFromOnline.class);
                notificationIntent.setAction("com.foregroundservice.action.main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Intent previousIntent = new Intent(this, DownloaderForegroundService.class);
                previousIntent.setAction("com.foregroundservice.action.prev");
                PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                        previousIntent, 0);

                Intent playIntent = new Intent(this, DownloaderForegroundService.class);
                playIntent.setAction("com.foregroundservice.action.play");
                PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                        playIntent, 0);

                Intent closeIntent = new Intent(this, DownloaderForegroundService.class);
                closeIntent.setAction("com.foregroundservice.action.stopforeground");
                PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                        closeIntent, 0);

                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_notification);

                // Builds the notification for versions before O, which ignore the channel id, so
                // passing null is accepted there.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,null);
                builder.setContentTitle("Downloading: ");
                builder.setTicker("Downloader");
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setWhen(0L);
                builder.setContentText("xx% done. Click arrow for Pause/Stop options.");
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setContentIntent(pendingIntent);
                builder.setOngoing(true);
                builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_play,"Pause",pplayIntent));
                builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_next,"Stop",pcloseIntent));
                Notification notification = builder.build();

                startForeground(101,
                        notification);
            }

        } else if (intent.getAction().equals("com.foregroundservice.action.prev")) {
        } else if (intent.getAction().equals("com.foregroundservice.action.play")) {
        } else if (intent.getAction().equals("com.foregroundservice.action.next")) {
        } else if (intent.getAction().equals(
                "com.foregroundservice.action.stopforeground")) {
            // true removes the notification as the service leaves the foreground; stopSelf then
            // ends the service.
            stopForeground(true);
            stopSelf();
        }
        // Redelivery resends the last intent, so after a restart the same action is handled again.
        return START_REDELIVER_INTENT;
    }
}
