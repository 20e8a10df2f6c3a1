package app.activation;

import android.SecureOfflineEdition.playStream;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.widget.Toast;

import app.ui.TaskRunner;

/**
 * Watchdogs of the live class. Kind 0 (apiFlag "Y") checks the displays every 5 s on the UI
 * thread through sleepHandler, which onBackPressed clears: more than one display (counted in
 * multiDisplayCount, from the seventh check on), a window that never reported FLAG_SECURE, or a display
 * without FLAG_SECURE blanks the page and shows a message. Kind 1 (other apiFlag values) has
 * nothing to hide on this screen. Kind 2 hides the loading spinner (TaskRunner 17) after 2 s, or
 * 5 s while streamStarted is set. Kinds 3 and 4 do nothing.
 */
public final class StreamWatchdog implements Runnable {

    public final playStream stream;

    public final int kind;

    public StreamWatchdog(playStream stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                checkDisplays();
                return;
            case 2:
                try {
                    Thread.sleep(2000L);
                    if (stream.streamStarted) {
                        Thread.sleep(3000L);
                        stream.streamStarted = false;
                    }
                } catch (InterruptedException e) {
                }
                stream.runOnUiThread(new TaskRunner(17, this));
                return;
            default:
                return;
        }
    }

    private void checkDisplays() {
        if (Looper.myLooper() != stream.sleepHandler.getLooper()) {
            stream.sleepHandler.post(this);
            return;
        }
        if (stream.isFinishing() || stream.webView == null) {
            return;
        }
        String message = null;
        DisplayManager displayManager = (DisplayManager) stream.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager.getDisplays().length > 1) {
            if (playStream.multiDisplayCount > 5) {
                message = "Multiple Displays in use. Please disconnected multiple displays.\n\nThen Click the back button and restart the video.\n\nUninstall screen sharing/screen capturesoftware like Anydesk, Teamviewer etc.\n\nIf there is  only one display and you keep getting this error then restart this device. Msg 4430";
            } else {
                playStream.multiDisplayCount++;
            }
        }
        if (!stream.secureFlagSet) {
            message = "4435 Unable to initialise playback. Go back and replay video o restart device";
        }
        Display display = stream.webView.getDisplay();
        if (display != null && (display.getFlags() & Display.FLAG_SECURE) != Display.FLAG_SECURE) {
            message = "448" + stream.supportCode + " Unable to initialise playback. Go back and replay video o restart device";
        }
        if (message != null) {
            stream.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
            Toast.makeText(stream.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        stream.sleepHandler.postDelayed(this, 5000L);
    }
}
