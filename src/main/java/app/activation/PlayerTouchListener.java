/*
 * Handles touches on the player, with kind choosing the action: 0 starts a new thread running a
 * TaskRunner built with code 12 and this listener, and any other kind sets the player's userPaused
 * flag. Both branches return false, so the touch is not consumed and the view's own handling still
 * runs.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import app.ui.TaskRunner;

public final class PlayerTouchListener implements View.OnTouchListener {

    public final int kind;

    public final SecureMediaPlayer player;

    public PlayerTouchListener(SecureMediaPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                new Thread(new TaskRunner(12, this)).start();
                return false;
            }
            default: {
                player.userPaused = true;
                return false;
            }
        }
    }
}
