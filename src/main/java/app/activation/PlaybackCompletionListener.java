/*
 * Runs when playback reaches the end. It stops the SecureMediaPlayer's active player if one is
 * set, clears that reference and leaves the screen through onBackPressed.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.media.MediaPlayer;
import android.widget.Toast;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final SecureMediaPlayer player;

    public PlaybackCompletionListener(SecureMediaPlayer secureMediaPlayer) {
        this.player = secureMediaPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        SecureMediaPlayer secureMediaPlayer = this.player;
        // A missing active player at completion is reported with a long toast, but the stop, clear
        // and back steps below still run.
        if (secureMediaPlayer.activePlayer == null) {
            String message = "Msg 3110";
            Toast.makeText(secureMediaPlayer, message, Toast.LENGTH_LONG).show();
        }
        MediaPlayer activePlayer = secureMediaPlayer.activePlayer;
        if (activePlayer != null) {
            activePlayer.stop();
        }
        secureMediaPlayer.activePlayer = null;
        secureMediaPlayer.onBackPressed();
    }
}
