package android.SecureOfflineEdition;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.Display;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helper: starts SecureMediaPlayer on a content item as the content list does once it is activated. */
final class Players {

    /** A video item of size bytes of random content, named with its size as the list names them. */
    static File video(File subject, String title, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File video = new File(subject, title + "_sz_" + size + "_.mp_");
        Files.write(video.toPath(), data);
        return video;
    }

    /**
     * The content list, started and settled on the subject Subjects.make saved, on a device as
     * the player needs it: a display with secure output and a media player that prepares any
     * source (60 min long).
     */
    static MoviesListActivity list() throws Exception {
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setFlags(display.getFlags() | Display.FLAG_SECURE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        return activity;
    }

    /**
     * Behind the licence check (the stand-in never activates), the item plays as onItemClicked
     * plays an activated one; the player's surface is made once its window shows.
     */
    static SecureMediaPlayer play(MoviesListActivity activity, File video) {
        activity.playMedia(video.getPath(), "5d1f0a2b3c4e6f70", video.getName(), "Local");
        return start(shadowOf(activity).getNextStartedActivity());
    }

    static SecureMediaPlayer start(Intent intent) {
        SecureMediaPlayer player = Robolectric.buildActivity(SecureMediaPlayer.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(SecureMediaPlayer.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Lets the player's monitor threads run for millis, then runs what they posted. */
    static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the player's monitors until done holds, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            run(50);
        }
    }

    /** The latest toast once one that starts with start shows (or after 10 s). */
    static String toast(String start) throws InterruptedException {
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** A GET of url with the Range and User-Agent given (null: none); [status, body]. */
    static Object[] get(String url, String range, String agent) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.transferTo(body);
            }
        }
        return new Object[]{status, body.toByteArray()};
    }

    /** A device's media player keeps its playback speed, which Robolectric's does not model. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }
}
