package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.MoviesOnSDCard;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.widget.TextView;

import app.net.ContentUtils;
import app.ui.TaskRunner;

import java.io.File;

/**
 * The player's monitors. Each kind is started by SecureMediaPlayer (or VideoStartTask) and posts
 * its UI work through handler, which belongs to the UI thread:
 * 0 slow remote stream (SlowInternetToast), 1 user-details watermark (UiMessageTask 1 and 4),
 * 2 secure-window and secure-display checks every 5 s (UiMessageTask 2 and 3), 3 multiple
 * displays (UiMessageTask 0), 4 play-time limits from the licence file (PlaytimeExhaustedTask,
 * PlayErrorToastTask), 5 damaged blocks seen by FA (TaskRunner 13), 6 a local file shorter or
 * longer than its "_sz_" size (TaskRunner 15), 7 plays since the last upload of the play log
 * (LoginStateTask 0), 8 the login state of an 11-character serial (LoginStateTask 1 to 3),
 * 9 shows the subtitle for the current position, 10 (any other) drives kind 9.
 */
public final class ActivityHolder implements Runnable {

    /** Plays allowed before the player asks to go online and upload the play log. */
    public static final int OFFLINE_PLAY_LIMIT = 25;

    public final SecureMediaPlayer player;
    public final SecureMediaPlayer activity;
    public final Context context;
    public final Handler handler;
    public final int kind;

    public ActivityHolder(SecureMediaPlayer player, Handler handler, int kind) {
        this.player = player;
        this.activity = player;
        this.context = player.getApplicationContext();
        this.handler = handler;
        this.kind = kind;
    }

    // The monitors stop once the player activity is finishing.
    private boolean closed() {
        return player.isFinishing() || player.isDestroyed();
    }

    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static boolean playing(MediaPlayer mediaPlayer) {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void pausePlayer() {
        MediaPlayer mediaPlayer = player.activePlayer;
        if (playing(mediaPlayer)) {
            mediaPlayer.pause();
            player.pausedByPlayer = true;
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                watchRemoteStream();
                return;
            case 1:
                showWatermark();
                return;
            case 2:
                checkSecureDisplay();
                return;
            case 3:
                watchDisplays();
                return;
            case 4:
                watchPlayTime();
                return;
            case 5:
                watchDamagedBlocks();
                return;
            case 6:
                checkFileSize();
                return;
            case 7:
                countOfflinePlays();
                return;
            case 8:
                checkLoginState();
                return;
            case 9:
                showSubtitle();
                return;
            default:
                watchSubtitles();
                return;
        }
    }

    /** The position stands still while playing: 15 s gives SlowInternetToast 0, 45 s kind 1. */
    private void watchRemoteStream() {
        int lastPosition = -1;
        int stalledSeconds = 0;
        while (!closed() && sleep(1000L)) {
            MediaPlayer mediaPlayer = player.activePlayer;
            if (!playing(mediaPlayer)) {
                stalledSeconds = 0;
                continue;
            }
            int position;
            try {
                position = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return;
            }
            if (position != lastPosition) {
                lastPosition = position;
                stalledSeconds = 0;
                continue;
            }
            stalledSeconds++;
            if (stalledSeconds == 15) {
                handler.post(new SlowInternetToast(this, 0));
            } else if (stalledSeconds == 45) {
                handler.post(new SlowInternetToast(this, 1));
            }
        }
    }

    /** Shows the next user detail for 5 s, then clears it for 10 s, on the UI thread. */
    private void showWatermark() {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(this);
            return;
        }
        if (closed()) {
            return;
        }
        TextView textView = (TextView) activity.findViewById(R.id.textview);
        if (textView.getText().toString().trim().equals("")) {
            new UiMessageTask(this, 1).run();
            handler.postDelayed(this, 5000L);
        } else {
            new UiMessageTask(this, 4).run();
            handler.postDelayed(this, 10000L);
        }
    }

    /** Runs on the UI thread every 5 s; playback pauses while the window or display is not secure. */
    private void checkSecureDisplay() {
        if (closed()) {
            return;
        }
        if (!player.secureFlagSet) {
            pausePlayer();
            handler.post(new UiMessageTask(this, 2));
        } else if (SecureMediaPlayer.surfaceView != null) {
            Display display = SecureMediaPlayer.surfaceView.getDisplay();
            if (display != null && (display.getFlags() & Display.FLAG_SECURE) != Display.FLAG_SECURE) {
                pausePlayer();
                handler.post(new UiMessageTask(this, 3));
            }
        }
        handler.postDelayed(this, 5000L);
    }

    /** Counts checks that see more than one display; from the seventh on, playback pauses. */
    private void watchDisplays() {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        while (!closed()) {
            if (displayManager.getDisplays().length > 1) {
                if (SecureMediaPlayer.multiDisplayCount > 5) {
                    pausePlayer();
                    handler.post(new UiMessageTask(this, 0));
                } else {
                    SecureMediaPlayer.multiDisplayCount++;
                }
            }
            if (!sleep(5000L)) {
                return;
            }
        }
    }

    /**
     * Reads the licence file as MoviesOnSDCard does and adds this session's playing time to the
     * watched minutes: "Android:watched:limit" (PlayErrorToastTask 1, limit in offsetY),
     * "WindowsTotalPlayTime;watched;limit" (PlaytimeExhaustedTask 1), or per file
     * "size,watched of limit" entries (PlaytimeExhaustedTask 0). All values are minutes.
     */
    private void watchPlayTime() {
        String path = context.getFilesDir().toString();
        if (!path.endsWith("/")) {
            path = path.concat("/");
        }
        File file = new File(path + MoviesListActivity.licenseFileName);
        if (MoviesListActivity.licenseFileName.equals("") || !file.isFile()) {
            return;
        }
        String data;
        try {
            data = MoviesOnSDCard.decrypt(ContentUtils.readFileBytes(file.getPath())).trim();
        } catch (Exception e) {
            handler.post(new PlayErrorToastTask(this, 0));
            return;
        }
        player.pendingTag = data;
        double watched;
        double limit;
        Runnable exhausted;
        int damagedMode = 5;
        try {
            if (data.indexOf("Android:") >= 0) {
                String[] fields = data.substring(data.indexOf("Android:")).trim().split(":");
                watched = Double.parseDouble(fields[1].trim());
                limit = Double.parseDouble(fields[2].trim());
                player.offsetY = limit;
                exhausted = new PlayErrorToastTask(this, 1);
            } else if (data.indexOf("WindowsTotalPlayTime;") >= 0) {
                String total = data.substring(data.indexOf("WindowsTotalPlayTime;"));
                if (total.endsWith(";")) {
                    total = total.substring(0, total.length() - 1);
                }
                String[] fields = total.split(";");
                watched = Double.parseDouble(fields[1].trim());
                limit = Double.parseDouble(fields[2].trim());
                exhausted = new PlaytimeExhaustedTask(this, limit, 1);
            } else {
                damagedMode = 2;
                long size = player.sslFlag ? player.fileSize : (player.localServer != null ? player.localServer.fileLength : -1L);
                if (data.length() >= 8 && !ContentUtils.isNumberList(data.substring(0, 8))) {
                    data = data.substring(8);
                }
                String entry = null;
                for (String candidate : data.split(";")) {
                    String[] fields = candidate.split(",");
                    if (fields.length >= 2 && ContentUtils.isNumeric(fields[0].trim()) && Long.parseLong(fields[0].trim()) == size) {
                        entry = fields[1];
                        break;
                    }
                }
                if (entry == null) {
                    return;
                }
                String[] times = entry.split(" of ");
                watched = Double.parseDouble(times[0].trim());
                limit = Double.parseDouble(times[1].trim());
                exhausted = new PlaytimeExhaustedTask(this, limit, 0);
            }
        } catch (RuntimeException e) {
            handler.post(new PlayErrorToastTask(this, damagedMode));
            return;
        }
        long playedSeconds = 0L;
        while (watched + playedSeconds / 60.0d < limit) {
            if (closed() || !sleep(1000L)) {
                return;
            }
            if (playing(player.activePlayer)) {
                playedSeconds++;
            }
        }
        handler.post(exhausted);
    }

    /** FA sets damagedBlockSeen when a block it serves is one repeated byte. */
    private void watchDamagedBlocks() {
        SecureMediaPlayer.damagedBlockSeen = false;
        // closed() again after the sleep: a player that has gone leaves the flag to the next one.
        while (!closed() && sleep(1000L) && !closed()) {
            if (SecureMediaPlayer.damagedBlockSeen) {
                SecureMediaPlayer.damagedBlockSeen = false;
                handler.post(new TaskRunner(13, this));
                return;
            }
        }
    }

    private void checkFileSize() {
        if (player.sslFlag || player.localServer == null) {
            return;
        }
        String url = MoviesListActivity.currentMediaUrl;
        int start = url.indexOf("_sz_");
        if (start < 0) {
            return;
        }
        String rest = url.substring(start + 4);
        if (rest.indexOf("_") < 0) {
            return;
        }
        long size = ContentUtils.parseFileSize(rest.substring(0, rest.indexOf("_")));
        if (size > 0 && size != player.localServer.fileLength) {
            handler.post(new TaskRunner(15, this));
        }
    }

    /**
     * "<contentName>.b0G" counts plays since the play log was last uploaded; the uploads write
     * "0" to it (ClickActionListener 4 and 6, kind 8).
     */
    private void countOfflinePlays() {
        String path = context.getFilesDir().toString();
        String name = MoviesListActivity.contentName + ".b0G";
        String text = SecureMediaPlayer.readFileText(path, name).trim();
        int count;
        if (text.equals("")) {
            count = 0;
        } else if (ContentUtils.isNumeric(text)) {
            count = Integer.parseInt(text);
        } else {
            handler.post(new PlayErrorToastTask(this, 0));
            count = OFFLINE_PLAY_LIMIT;
        }
        count++;
        SecureMediaPlayer.writeTextFile(path, Integer.toString(count), name);
        if (count > OFFLINE_PLAY_LIMIT) {
            handler.post(new LoginStateTask(this, 0));
        }
    }

    /** The same replies ClickActionListener 6 handles, checked once when playback starts. */
    private void checkLoginState() {
        if (MoviesListActivity.accountType != 11) {
            return;
        }
        String path = context.getFilesDir().toString();
        String[] result = ContentUtils.syncContentLogs(MoviesListActivity.loginToken, "SyncPrompt", path, MoviesListActivity.configV1, context);
        if (!Boolean.parseBoolean(result[0])) {
            SecureMediaPlayer.writeTextFile(path, "0", MoviesListActivity.contentName + ".b0G");
            return;
        }
        String reply = result[1];
        if (MoviesListActivity.countryCode.equalsIgnoreCase("US")) {
            if (reply.equals("$!$N0tL0ggedIn$!$")) {
                MoviesListActivity.loggedIn = false;
                handler.post(new LoginStateTask(this, 1));
            } else if (reply.equals("$!$L0ggedInOnAn0therDevice$!$")) {
                MoviesListActivity.loggedIn = false;
                handler.post(new LoginStateTask(this, 2));
            }
        }
        if (MoviesListActivity.countryCode.equalsIgnoreCase("UF") && reply.equals("$!$UFActivated0nAn0therDevice$!$")) {
            MoviesListActivity.loggedIn = false;
            handler.post(new LoginStateTask(this, 3));
        }
    }

    /** On the UI thread: the subtitle whose span holds the current position, or none. */
    private void showSubtitle() {
        if (closed() || player.subtitleView == null) {
            return;
        }
        MediaPlayer mediaPlayer = player.activePlayer;
        if (mediaPlayer == null) {
            return;
        }
        long position;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        String text = "";
        for (Object item : player.subtitles) {
            FileSpan subtitle = (FileSpan) item;
            if (position >= subtitle.start && position <= subtitle.end) {
                text = subtitle.text;
                break;
            }
        }
        if (!text.equals(player.subtitleView.getText().toString())) {
            player.subtitleView.setText(text);
        }
    }

    private void watchSubtitles() {
        if (!MoviesListActivity.subtitlesEnabled) {
            return;
        }
        while (!closed() && sleep(250L)) {
            if (!player.subtitles.isEmpty()) {
                handler.post(new ActivityHolder(player, handler, 9));
            }
        }
    }
}
