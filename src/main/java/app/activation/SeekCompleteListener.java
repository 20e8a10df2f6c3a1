/*
 * After a seek finishes, marks the player as active now, in whole seconds, and turns on
 * MoviesListActivity.enableCache, which VideoStreamWorker waits for before it serves a request.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.media.MediaPlayer;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    public SeekCompleteListener() {

    }

    public final void onSeekComplete(MediaPlayer mp) {
        SecureMediaPlayer.lastActiveTime = System.currentTimeMillis() / 1000;
        MoviesListActivity.enableCache = true;
        SecureMediaPlayer.lastActiveTime = System.currentTimeMillis() / 1000;

    }
}
