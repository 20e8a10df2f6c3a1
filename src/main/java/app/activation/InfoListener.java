package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.media.MediaPlayer;
import android.view.View;

import pl.droidsonroids.gif.GifImageView;

public final class InfoListener implements MediaPlayer.OnInfoListener {

    public final SecureMediaPlayer player;

    public InfoListener(SecureMediaPlayer player) {
        this.player = player;
    }

    /**
     * BUFFERING_END hides the loader and clears enableCache. BUFFERING_START shows it and counts as
     * activity; other info codes change nothing. The loader view is looked up again on each call
     * in secure mode.
     */
    public final boolean onInfo(MediaPlayer mp, int infoCode, int extra) {

        if (player.sslFlag) {
            player.loadingGif = (GifImageView) player.findViewById(R.id.loading);
        }


        if (infoCode == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            MoviesListActivity.enableCache = false;
            if (player.sslFlag) {
                player.loadingGif.setVisibility(View.GONE);
            }

        } else if (infoCode == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            SecureMediaPlayer.lastActiveTime = System.currentTimeMillis() / 1000;
            MoviesListActivity.enableCache = true;
            if (player.sslFlag) {
                player.loadingGif.setVisibility(View.VISIBLE);
            }

        }

        // Returning true marks every info event as handled.
        return true;
    }
}
