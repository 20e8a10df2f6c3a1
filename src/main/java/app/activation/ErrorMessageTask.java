/*
 * Shows one of two error messages on a showQandA activity, reached through TaskRunner.target, and
 * blanks that activity's WebView. Type 0 shows the multiple-displays message, then clears the
 * WebView; every other type clears it first and shows the document-display message three times. It
 * touches views, so it is meant to run on the UI thread.
 */
package app.activation;

import android.SecureOfflineEdition.showQandA;
import android.widget.Toast;
import app.ui.TaskRunner;

public final class ErrorMessageTask implements Runnable {
    /**
     * 0 selects the multiple-displays message; any other value selects the document-display
     * message.
     */
    public final int type;
    public final TaskRunner runner;

    public ErrorMessageTask(TaskRunner taskRunner, int messageType) {
        this.type = messageType;
        this.runner = taskRunner;
    }

    /**
     * Blanks the document WebView first, then shows the message. taskRunner.target must be a
     * showQandA, or the cast throws.
     */
    private void showDocumentDisplayErrorMessage(TaskRunner taskRunner) {
        showQandA qanda = (showQandA) taskRunner.target;
        qanda.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
        Toast.makeText(((showQandA) taskRunner.target).getApplicationContext(),"Unable to initialise  document display.\n\nPlease go back and replay video.\n\n" +
                "If still not working try to restart device and then reopen the document.\n\nMsg 4460",1).show();
        Toast.makeText(((showQandA) taskRunner.target).getApplicationContext(),"Unable to initialise  document display.\n\nPlease go back and replay video.\n\n" +
                "If still not working try to restart device and then reopen the document.\n\nMsg 4460",1).show();
        Toast.makeText(((showQandA) taskRunner.target).getApplicationContext(),"Unable to initialise  document display.\n\nPlease go back and replay video.\n\n" +
                "If still not working try to restart device and then reopen the document.\n\nMsg 4460",1).show();
    }

    /**
     * Shows the toast before blanking the WebView, which is the reverse of the document-display
     * case. taskRunner.target must be a showQandA, or the cast throws.
     */
    private void showMultiDisplayErrorMessage(TaskRunner taskRunner) {
        Toast.makeText(((showQandA) taskRunner.target).getApplicationContext(),"Multiple Displays in use. Please disconnected multiple displays.\n\n" +
                "Then Click the back button and restart the video.\n\n" +
                "Uninstall screen sharing/screen capture" +
                "software like Anydesk, Teamviewer etc.\n\n" +
                "If there is  only one display and you keep getting this error then restart this device. Msg 4410",1).show();
        ((showQandA) taskRunner.target).webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
    }

    @Override
    public void run() {
        if (this.type == 0) {
            showMultiDisplayErrorMessage(this.runner);
        } else {
            showDocumentDisplayErrorMessage(this.runner);
        }
    }
}
