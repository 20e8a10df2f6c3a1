package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;

/**
 * Shows the action bar's user label (ViewVisibilityTask 0) on the activity's UI thread; it may be
 * run from any thread.
 */
public final class MainScheduler implements Runnable {
    public final MoviesListActivity activity;

    public MainScheduler(MoviesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new ViewVisibilityTask(this, 0));
    }
}
