/*
 * Receives the download service's binder and starts a download at once. Mode 0 stores the binder
 * on a MoviesFromOnline, downloads using that activity's URL and title plus the static path and
 * file name of MoviesFromOnline, then starts the refresh task with "D". Any other mode stores it
 * on a MoviesListActivity and downloads using its file name and title. All these values are read
 * only when the connection arrives, so they must be set before binding.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

public final class ServiceConnectionHandler implements ServiceConnection {
    public final int mode;
    /**
     * Must be a MoviesFromOnline for mode 0 and a MoviesListActivity otherwise; both casts are
     * unchecked.
     */
    public final AppCompatActivity activity;

    public ServiceConnectionHandler(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        switch (mode) {
            case 0:
                // The binder is cast to DownloadBinder without a check, so the bound service must
                // return that type.
                DownloadBinder downloadBinder = (DownloadBinder) binder;
                MoviesFromOnline moviesFromOnline = (MoviesFromOnline) this.activity;
                moviesFromOnline.service = downloadBinder;
                downloadBinder.startDownload(moviesFromOnline.downloadUrl, MoviesFromOnline.downloadPath, moviesFromOnline.downloadTitle, MoviesFromOnline.downloadFileName, 0);
                // The refresh task starts only after startDownload has returned.
                moviesFromOnline.startRefreshTask("D");
                return;
            default:
                DownloadBinder downloadBinder2 = (DownloadBinder) binder;
                MoviesListActivity moviesListActivity = (MoviesListActivity) this.activity;
                moviesListActivity.downloadManager = downloadBinder2;
                // Uses MoviesListActivity's fileName and downloadTitle, but shares the static
                // downloadPath and downloadFileName of MoviesFromOnline.
                downloadBinder2.startDownload(MoviesListActivity.fileName, MoviesFromOnline.downloadPath, moviesListActivity.downloadTitle, MoviesFromOnline.downloadFileName, 0);
                return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Disconnection is not handled; it fails with a NullPointerException.
        switch (mode) {
            case 0:
                throw null;
            default:
                throw null;
        }
    }
}
