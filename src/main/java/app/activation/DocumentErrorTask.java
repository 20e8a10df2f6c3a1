/*
 * Shows error toasts for the document viewer and blanks its web view. owner.target is cast to
 * showHTML to get both the context and the web view. Action 0 reports multiple displays, and any
 * other action reports a document display that failed, showing that toast three times.
 */
package app.activation;

import android.SecureOfflineEdition.showHTML;
import android.content.Context;
import android.widget.Toast;

import app.ui.TaskRunner;

public final class DocumentErrorTask implements Runnable {
    public final TaskRunner owner;
    public final int action;

    public DocumentErrorTask(TaskRunner owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // owner.target has to be a showHTML, or the cast throws ClassCastException.
                Context ctx = ((showHTML) owner.target).getApplicationContext();
                String message = "Multiple Displays in use. Please disconnected multiple displays.\n\nThen Click the back button and restart the video.\n\nUninstall screen sharing/screen capturesoftware like Anydesk, Teamviewer etc.\n\nIf there is  only one display and you keep getting this error then restart this device. Msg 4410";
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                ((showHTML) owner.target).webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                break;
            default:
                ((showHTML) owner.target).webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                ctx = ((showHTML) owner.target).getApplicationContext();
                message = "Unable to initialise ";
                message = message + " document display.\n\n";
                message = message + "Please go back and replay video.\n\n";
                message = message + "If still not working try to restart device and then reopen the document.\n\n";
                message = message + "Msg 4460";
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
