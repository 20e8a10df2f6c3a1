/*
 * Runs one of three jobs on a SecureMediaPlayer, chosen by mode. Mode 0 hides the debug key view.
 * Mode 1 waits on the calling thread, clears the started and userPaused flags, then posts
 * TaskRunner 14 to the UI thread. Any other mode sets up playback from a loopback stream address
 * built from player fields, the static server port and a random tag. It resumes the existing
 * MediaPlayer when that address equals the current media path; otherwise it builds the surface,
 * controller, MediaPlayer and listeners, sets the data source, prepares asynchronously and loads
 * subtitles.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.VideoControllerView;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;

import pl.droidsonroids.gif.GifImageView;

import app.net.ContentUtils;
import app.ui.TaskRunner;

public final class VideoStartTask implements Runnable {
    public final int mode;
    /**
     * Its fields hold the playback state that this task and the listeners it creates share.
     */
    public final SecureMediaPlayer player;

    public VideoStartTask(SecureMediaPlayer secureMediaPlayer, int mode) {
        this.mode = mode;
        this.player = secureMediaPlayer;
    }

    @Override
    public final void run() {
        boolean samePath = false;
        switch (mode) {
            case 0:
                TextView textView = (TextView) player.findViewById(R.id.debugKeyView);
                textView.setVisibility(View.GONE);
                return;
            case 1:
                try {
                    // Blocks the current thread for 2 seconds, plus 3 more when started is set, so
                    // mode 1 must run off the UI thread. An interrupt skips the remaining flag
                    // changes, but the task is still posted.
                    Thread.sleep(2000L);
                    if (player.started) {
                        Thread.sleep(3000L);
                        player.started = false;
                    }
                    player.userPaused = false;
                } catch (InterruptedException e) {
                }
                // The UI-thread work that follows the wait is whatever TaskRunner does for code 14
                // with this task.
                player.runOnUiThread(new TaskRunner(
                        14, this));
                return;
            default:
                MoviesListActivity.enableCache = true;
                // The loading animation shows only for URLs that contain CACHE_TOKEN_SUFFIX; the
                // same test later picks the string form of setDataSource.
                if (MoviesListActivity.currentMediaUrl.indexOf(MoviesListActivity.CACHE_TOKEN_SUFFIX) >= 0) {
                    player.loadingGif = (GifImageView) player.findViewById(R.id.amzLoadingView);
                    player.loadingGif.setVisibility(View.VISIBLE);
                }
                // A new tag on the player's first run has the form 9-3-3 random alphanumerics, for
                // 9 + 1 + 3 + 1 + 3 = 17 characters; later runs keep it, so the address can match.
                if (player.mediaPath == null) SecureMediaPlayer.currentTag = ContentUtils.randomAlphanumeric(9) + "-" + ContentUtils.randomAlphanumeric(3) + "-" + ContentUtils.randomAlphanumeric(3);
                InetAddress.getLoopbackAddress().getHostAddress();
                // Stream address on the loopback interface, built from the player's key parts, port and tag
                String message = "h" + player.charT + player.charT + "p://" + "127.0.0." + player.labelPrefixA + ":" + Integer.toString(SecureMediaPlayer.serverPort) + "/" + SecureMediaPlayer.currentTag;
                // Stored on the player so the comparison below and later runs can read it.
                player.streamAddress = message;
                try {
                    if (message != null && message.length() != 0) {
                        // The same address and an existing surface mean setup already ran, so
                        // playback resumes on the existing MediaPlayer without rebuilding
                        // anything.
                        if (player.streamAddress.equals(player.mediaPath) && SecureMediaPlayer.surfaceView != null) {
                            samePath = true;
                        }
                        if (samePath) {
                            player.mediaPlayer.start();
                            SecureMediaPlayer.surfaceView.requestFocus();
                            return;
                        }
                        // mediaPath is set before setup, so a later run with the same tag takes
                        // the resume branch; isPrepared is cleared for the new MediaPlayer.
                        player.mediaPath = player.streamAddress;
                        player.isPrepared = false;
                        SecureMediaPlayer.surfaceView = (SurfaceView) player.findViewById(R.id.surfaceView);
                        player.holder = SecureMediaPlayer.surfaceView.getHolder();
                        // The player itself receives the surface holder callbacks.
                        player.holder.addCallback(player);
                        player.mediaPlayer = new MediaPlayer();
                        player.controller = new VideoControllerView(player);
                        SecureMediaPlayer.surfaceView.setKeepScreenOn(true);
                        // A secure surface keeps its content out of screenshots and non-secure
                        // displays.
                        SecureMediaPlayer.surfaceView.setSecure(true);
                        player.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(
                                player));
                        player.mediaPlayer.setOnErrorListener(new MediaErrorListener(
                                player));
                        new ProgressUpdater(
                                player);
                        SecureMediaPlayer.surfaceView.setOnTouchListener(new PlayerTouchListener(
                                player, 0));
                        Handler handler = new Handler();
                        // With sslFlag set, a background thread runs an ActivityHolder built with
                        // this player and a Handler tied to the current thread's looper, so the
                        // handler posts back to this thread.
                        if (player.sslFlag) {
                            new Thread(new ActivityHolder(
                                    player, handler, 0)).start();
                        }
                        ((TextView) player.findViewById(R.id.debugKeyView)).setText(MoviesListActivity.loginToken);
                        player.mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(
                                player));
                        // Marks the last active time in whole seconds.
                        SecureMediaPlayer.lastActiveTime = System.currentTimeMillis() / 1000;
                        MoviesListActivity.enableCache = true;
                        if (player.streamAddress.toLowerCase().indexOf("content://media/external_primary/file/") >= 0) {
                            Toast.makeText(player.getApplicationContext(), "4145 " + player.streamAddress, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Each failure ends the task with a toast coded by exception type (2905
                        // I/O, 2930 bad argument, 2940 security, 2970 illegal state, 3010 anything
                        // else), and subtitles are not loaded.
                        try {
                            // Cache-token URLs use the plain string data source; others go through
                            // a parsed Uri, with the activity as context.
                            if (MoviesListActivity.currentMediaUrl.indexOf(MoviesListActivity.CACHE_TOKEN_SUFFIX) >= 0) {
                                player.mediaPlayer.setDataSource(player.streamAddress);
                            } else {
                                player.mediaPlayer.setDataSource(player, Uri.parse(player.streamAddress));
                            }
                            // prepareAsync returns at once; preparation completes later through
                            // the prepared listener set above.
                            player.mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(player, "2905 " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Toast.makeText(player, "2930 " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            Toast.makeText(player, "2940 " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Toast.makeText(player, "2970 " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(player, "3010 " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Subtitles load only after preparation has started without an exception.
                        player.loadSubtitles();
                        return;
                    }
                    player.showMessageDialog("Read Error", "Video file or path is empty. Msg " + player.labelPrefixA + player.labelPrefixA + "35", "OK");
                } catch (Exception e2) {
                    // Any other setup exception shows toast 5330 when there is no active player,
                    // and stops mediaPlayer if one was created.
                    if (this.player.activePlayer == null) {
                        Toast.makeText(this.player, "Msg 5330", Toast.LENGTH_LONG).show();
                    }
                    if (this.player.mediaPlayer != null) {
                        this.player.mediaPlayer.stop();
                    }
                }
        }
    }
}
