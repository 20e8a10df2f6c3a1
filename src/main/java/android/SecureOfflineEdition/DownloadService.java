/*
 * Runs a bound Android service that holds one DownloadBinder as shared download state and reacts
 * to pause, cancel and continue intents sent to it. onBind hands that binder to the client and
 * stores this service in the binder's callback. Pause and continue flip the static paused flag.
 * Continue restarts a download only when the flag is set and a source URL has been recorded, and
 * it passes the current task's progress to startDownload. Cancel marks the task cancelled and
 * clears its URL along with the download name and path held on MoviesFromOnline.
 */
package android.SecureOfflineEdition;

import app.download.DownloadCallback;

import app.activation.DownloadBinder;
import app.activation.FileDownloadTask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

public class DownloadService extends Service {
    /**
     * Built once in the constructor and returned from every onBind call, so all bound clients
     * share this single binder and its task.
     */
    public final DownloadBinder state;
    /**
     * Static, so its value outlives any one service instance. A continue intent is ignored unless
     * a pause has set this to true.
     */
    public static boolean paused = false;

    public static final String ACTION_PAUSE_DOWNLOAD = (("A" + "CT" + "I" + "O" + "N_P") + ("A" + "US" + "E" + "_D") + ("O" + "WNL" + "O" + "A") + "D");
    public static final String ACTION_CONTINUE_DOWNLOAD = (("A" + "CT" + "I" + "O" + "N_C") + ("O" + "NT" + "I" + "N") + ("U" + "E" + "_D" + "O") + ("WNL" + "O" + "A" + "D"));
    public static final String ACTION_CANCEL_DOWNLOAD = (("A" + "CT" + "I" + "O" + "N_C") + ("A" + "NC" + "E" + "L_D") + ("O" + "WNL" + "O" + "A") + "D");

    /**
     * Every text field starts as an empty string rather than null. The resume branch treats an
     * empty sourceUrl as "nothing to resume".
     */
    public DownloadService() {
        DownloadBinder binder = new DownloadBinder();
        binder.task = null;
        binder.sourceUrl = "";
        binder.folderUri = "";
        binder.title = "";
        binder.fileName = "";
        DownloadCallback callback = new DownloadCallback();
        callback.service = null;
        callback.progress = 0;
        callback.notification = null;
        binder.listener = callback;
        state = binder;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The constructor leaves the callback's service null, and this is where it gets filled in.
        // It must happen before code that reaches the service through the callback runs.
        state.listener.service = this;
        return state;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the superclass without touching any download state.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        String action = intent.getAction();
        if (ACTION_PAUSE_DOWNLOAD.equals(action)) {
            // state.task stays null until a download has been started; then there is nothing to
            // pause.
            if (state.task != null) {
                state.task.paused = true;
            }
            Toast.makeText(getApplicationContext(), "Download paused", Toast.LENGTH_LONG).show();
            // Set even when no task exists, so a later continue intent is still accepted.
            paused = true;
        } else if (ACTION_CANCEL_DOWNLOAD.equals(action)) {
            FileDownloadTask task = state.task;
            // With no running task there is nothing to cancel, so the user only sees the warning
            // before the shared cancelled toast below.
            if (task == null) {
                Toast.makeText(MyContext.instance,
                        "To continue downloads in the background make sure you do not exit the app.\n\nMsg 3150.", Toast.LENGTH_LONG)
                        .show();
                Toast.makeText(MyContext.instance,
                        "To continue downloads in the background make sure you do not exit the app.\n\nMsg 3150.", Toast.LENGTH_LONG)
                        .show();
            } else {
                task.cancelled = true;
                task.sourceUrl = "";
                MoviesFromOnline.downloadFileName = "";
                MoviesFromOnline.downloadPath = "";
                DownloadCallback callback = task.listener;
                // Calls stopForeground through the task's callback, so that callback's service
                // must already be set, as onBind does for the binder's own callback.
                callback.service.stopForeground(true);
                callback.postStatus(-1, "Download cancelled");
                task.sourceUrl = "";
                MoviesFromOnline.downloadFileName = "";
                MoviesFromOnline.downloadPath = "";
            }
            Toast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_LONG).show();
        } else if (ACTION_CONTINUE_DOWNLOAD.equals(action) && paused) {
            String url = state.sourceUrl;
            // The constructor sets sourceUrl to an empty string, so an empty value means there is
            // nothing recorded to restart.
            if (url != null && !TextUtils.isEmpty(url)) {
                // Reads the task's progress without a null check, so a non-empty sourceUrl relies
                // on a task already existing. The progress becomes the last argument to
                // startDownload.
                int progress = state.task.progress;
                state.startDownload(state.sourceUrl, state.folderUri, state.title, state.fileName, progress);
            }
            Toast.makeText(getApplicationContext(), "Continue download", Toast.LENGTH_LONG).show();
            // Cleared only after a continue has been handled, so a second continue does nothing
            // until the next pause.
            paused = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
