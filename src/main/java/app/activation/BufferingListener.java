/*
 * Reacts to media-player buffering progress by switching the shared MoviesListActivity.enableCache
 * flag, stamping SecureMediaPlayer.lastActiveTime and, in secure mode, showing or hiding the
 * loading animation. When MoviesListActivity.isOffline is false, it stops and releases the player
 * and marks it paused instead. The last percent seen is kept on the player, so a repeated value
 * counts as a stall and a changed value counts as activity.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;

import pl.droidsonroids.gif.GifImageView;

public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {


    public final SecureMediaPlayer player;


    public BufferingListener(SecureMediaPlayer player) {
        this.player = player;
    }



    public final void onBufferingUpdate(MediaPlayer mp, int percent) {

        if (!MoviesListActivity.isOffline) {
            mp.stop();
            mp.release();
            player.paused = true;
            return;
        } else {
            SurfaceView surface = SecureMediaPlayer.surfaceView;

        }

        if (player.sslFlag) {
            player.loadingGif = (GifImageView) player.findViewById(R.id.loading);
        }
        // A stored 0 means nothing has been recorded yet, so this call only seeds both values. If
        // percent is itself 0, the next call seeds again.
        if (player.lastBufferPercent == 0 || player.startBufferPercent == 0) {
            player.lastBufferPercent = percent;
            player.startBufferPercent = percent;

        } else if (player.lastBufferPercent == percent) {

            // The same percent as last time, for example 40 then 40, means no progress, so caching
            // is turned off and the loader is hidden.
            MoviesListActivity.enableCache = false;
            if (player.sslFlag) {
                player.loadingGif.setVisibility(View.GONE);
            }

        } else {
            // A changed percent, for example 40 then 55, stores 55 and marks the player active
            // now, in whole seconds.
            SecureMediaPlayer.lastActiveTime = System.currentTimeMillis() / 1000;
            MoviesListActivity.enableCache = true;
            player.lastBufferPercent = percent;
            if (player.sslFlag) {
                player.loadingGif.setVisibility(View.VISIBLE);
            }

        }
    }
}
