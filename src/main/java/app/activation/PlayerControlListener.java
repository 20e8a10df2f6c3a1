/*
 * Click handler whose index chooses a player action: 0 toggles play/pause, 1 only shows the
 * controller, 2 seeks back 5000 ms, and any other index seeks forward 15000 ms. Each action shows
 * the controller for 3000 ms. The seek actions also refresh progress and do nothing when no player
 * is attached.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.VideoControllerView;
import android.view.View;

public final class PlayerControlListener implements View.OnClickListener {
    public final VideoControllerView controller;
    public final int index;
    public PlayerControlListener(VideoControllerView videoController, int code)
    {
        index = code;
        controller = videoController;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0: {
                controller.togglePlayPause();
                controller.show(3000);
                break;
            }
            case 1: {
                controller.show(3000);
                break;
            }
            case 2: {
                SecureMediaPlayer player = controller.player;
                if (player != null) {
                    int position;
                    // A paused player counts as position 0, so the back step asks for -5000; a
                    // player playing at 12000 ms goes to 7000.
                    if (!player.paused) {
                        position = controller.player.mediaPlayer.getCurrentPosition();
                    } else {
                        position = 0;
                    }
                    position -= 5000;
                    controller.player.seekToPosition(position);
                    controller.updateProgress();
                    controller.show(3000);
                }
                break;
            }
            default: {
                SecureMediaPlayer player = controller.player;
                if (player != null) {
                    int position;
                    // Same base rule: paused seeks to 15000, while playing at 12000 ms goes to
                    // 27000.
                    if (!player.paused) {
                        position = player.mediaPlayer.getCurrentPosition();
                    } else {
                        position = 0;
                    }
                    position += 15000;
                    controller.player.seekToPosition(position);
                    controller.updateProgress();
                    controller.show(3000);
                    break;
                }
                break;
            }
        }
    }
}
