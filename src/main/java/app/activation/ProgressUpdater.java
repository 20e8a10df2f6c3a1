package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.app.Activity;

import app.ui.TaskRunner;

/**
 * Starts its own daemon thread, which waits 3 s and then runs TaskRunner 11 on the UI thread to
 * hide the player's title bar.
 */
public final class ProgressUpdater implements Runnable {

    public final Activity host;

    public ProgressUpdater(SecureMediaPlayer host) {
        this.host = host;
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }
        host.runOnUiThread(new TaskRunner(11, this));
    }
}
