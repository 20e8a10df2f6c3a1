/*
 * Reports player errors with a toast that carries the what and extra codes, unless the player is
 * closing. It always returns true, so MediaPlayer treats the error as handled and does not call
 * its completion listener.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.widget.Toast;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final SecureMediaPlayer player;

    public MediaErrorListener(SecureMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        SurfaceView surfaceView = SecureMediaPlayer.surfaceView;
        SecureMediaPlayer secureMediaPlayer = player;
        String streamAddress = secureMediaPlayer.streamAddress;
        if(!secureMediaPlayer.isClosing) {
            // The same toast is queued twice, so the message stays up for two long durations in a
            // row.
            String message = "5615. Error, Click back and replay the video --- "+ what+ " --- "+ extra;
            Toast.makeText(secureMediaPlayer, message, Toast.LENGTH_LONG).show();
            Toast.makeText(secureMediaPlayer, message, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
