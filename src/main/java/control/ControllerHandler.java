package control;

import android.SecureOfflineEdition.VideoControllerView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 hides the controls. Message 2 refreshes the progress and, while the controls show,
 * the player plays and the bar is not dragged, comes again at the next whole second.
 */
public final class ControllerHandler extends Handler {

    public final VideoControllerView controller;

    public ControllerHandler(VideoControllerView controller) {
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                controller.hide();
                return;
            case 2:
                int position = controller.updateProgress();
                if (!controller.dragging && controller.showing && controller.player != null
                        && controller.player.mediaPlayer != null && controller.player.isPlaying()) {
                    sendMessageDelayed(obtainMessage(2), 1000 - (position % 1000));
                }
                return;
            default:
                return;
        }
    }
}
