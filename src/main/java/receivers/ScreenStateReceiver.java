package receivers;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

/**
 * Pauses the player when the screen goes off, as onPause does. Screen-on needs nothing here:
 * onWindowFocusChanged shows the controls again.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {

    public final int kind;

    public final SecureMediaPlayer player;

    public ScreenStateReceiver(int kind, SecureMediaPlayer player) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        MediaPlayer mediaPlayer = player.activePlayer;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                player.pausedByPlayer = true;
            }
        } catch (IllegalStateException e) {
        }
    }
}
