package dialog;

import android.SecureOfflineEdition.MoviesFromOnline;

import app.ui.TaskRunner;

/**
 * Background wait after a download or stream request: it sleeps delaySeconds, then refreshes the
 * owner's online list on the UI thread (TaskRunner kind 10), so the new file drops out of it.
 * Setting cancelled before the wait ends skips the refresh.
 */
public final class DialogTask implements Runnable {
    public final MoviesFromOnline owner;
    // "D" after a download start, "S" after a stream request
    public final String action;
    public final int delaySeconds;
    public volatile boolean cancelled;

    public DialogTask(MoviesFromOnline owner, String action, int delaySeconds, boolean cancelled) {
        this.owner = owner;
        this.action = action;
        this.delaySeconds = delaySeconds;
        this.cancelled = cancelled;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(delaySeconds * 1000L);
        } catch (InterruptedException e) {
            return;
        }
        if (!cancelled) {
            owner.runOnUiThread(new TaskRunner(10, this));
        }
    }
}
