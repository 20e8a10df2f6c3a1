/*
 * When the MediaPlayer finishes preparing, marks the wrapping SecureMediaPlayer as prepared and
 * then starts playback, so isPrepared is already true when startPlayback runs.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final SecureMediaPlayer player;

    public PlayerPreparedListener(SecureMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        SecureMediaPlayer target = player;
        target.isPrepared = true;
        target.startPlayback();
    }
}
