package display;

import android.app.Activity;
import android.widget.Toast;

import app.ui.TaskRunner;

/**
 * Runs on the UI thread after TaskRunner 18 (kind 4, showHTML) or 19 (kind 5, showQandA) found
 * the web view on a display without FLAG_SECURE and blanked it. Shows the document-display
 * message with the display's flags.
 */
public final class DisplayFlagTask implements Runnable {

    public final TaskRunner owner;

    public final int flags;

    public final int kind;

    public DisplayFlagTask(TaskRunner owner, int flags, int kind) {
        this.owner = owner;
        this.flags = flags;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) owner.target;
        String message = "Unable to initialise  document display.\n\nPlease go back and replay video.\n\n"
                + "If still not working try to restart device and then reopen the document.\n\nMsg 4460 (" + flags + ")";
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
