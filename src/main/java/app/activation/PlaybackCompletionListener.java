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
        if (secureMediaPlayer.activePlayer == null) {
            String base = "Msg 3110";
            Toast.makeText(secureMediaPlayer, base, Toast.LENGTH_LONG).show();
        }
        MediaPlayer mediaPlayer2 = secureMediaPlayer.activePlayer;
        if (mediaPlayer2 != null) {
            mediaPlayer2.stop();
        }
        secureMediaPlayer.activePlayer = null;
        secureMediaPlayer.onBackPressed();
    }
}
