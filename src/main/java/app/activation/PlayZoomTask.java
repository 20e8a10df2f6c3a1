/*
 * Holds the UI steps that DisplayCheckTask posts for the playback screen, reached through
 * owner.zoom. Action 0 warns about multiple displays and blanks the web view. Action 1 puts the
 * next of four rotating values in the please-wait label. Action 2 blanks the web view and shows a
 * playback error three times, and action 3 shows a similar error prefixed with zoomSupportCode.
 * Any other action clears the label.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.playZoom;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

public final class PlayZoomTask implements Runnable {
    public final DisplayCheckTask owner;
    public final int action;

    public PlayZoomTask(DisplayCheckTask owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                SurfaceView surfaceView = SecureMediaPlayer.surfaceView;
                String multiDisplayMessage = "Multiple Displays in use. Please disconnected multiple displays.\n\nThen Click the back button and restart the video.\n\nUninstall screen sharing/screen capturesoftware like Anydesk, Teamviewer etc.\n\nIf there is  only one display and you keep getting this error then restart this device. Msg 4420";
                Toast.makeText(owner.zoom.getApplicationContext(), multiDisplayMessage, Toast.LENGTH_LONG).show();
                owner.zoom.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                break;
            case 1:
                TextView watermark = owner.zoom.findViewById(R.id.pleaseWait);
                // watermarkStep cycles 1→2→3→4→1, and each step shows one value and sets the next.
                // Four runs show genreFilter, cachedToken, "M:" plus languageCode, and loginToken
                // in turn. A value outside 1-4 resets the cycle to 1 and leaves the text as it
                // was.
                switch (playZoom.watermarkStep) {
                    case 4:
                        String serial = MoviesListActivity.loginToken;
                        watermark.setText(serial);
                        playZoom.watermarkStep = 1;
                        break;
                    case 3:
                        String languageCode = MoviesListActivity.languageCode;
                        languageCode = "M:" + languageCode;
                        watermark.setText(languageCode);
                        playZoom.watermarkStep = 4;
                        break;
                    case 2:
                        String lastName = MoviesListActivity.cachedToken;
                        watermark.setText(lastName);
                        playZoom.watermarkStep = 3;
                        break;
                    case 1:
                        String firstName = MoviesListActivity.genreFilter;
                        watermark.setText(firstName);
                        playZoom.watermarkStep = 2;
                        break;
                    default:
                        playZoom.watermarkStep = 1;
                        break;
                }
                // White text on a dark grey background is set on every run of action 1, including
                // the reset case.
                watermark.setTextColor(Color.parseColor("#ffffff"));
                watermark.setBackgroundColor(Color.parseColor("#494949"));
                break;
            case 2:
                owner.zoom.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                String message = "4420 Unable to initialise playback.";
                message = message + "Go back and replay video";
                message = message + "o restart device";
                Toast.makeText(owner.zoom.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                break;
            case 3:
                message = owner.zoom.zoomSupportCode;
                // The message starts with "449" followed directly by zoomSupportCode. For example,
                // the code 7 gives "4497 Unable to initialise playback....".
                message = "449" + message;
                message = message + " Unable to initialise playback.";
                message = message + "Go back and replay video";
                message = message + "o restart device";
                Toast.makeText(owner.zoom.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                break;
            default:
                // An empty label makes the next DisplayCheckTask run treat it as blank, move it
                // and fill it again.
                TextView watermarkView = owner.zoom.findViewById(R.id.pleaseWait);
                watermarkView.setText("");
                break;
        }
    }
}
