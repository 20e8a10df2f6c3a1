/*
 * Runs a repeating check on the playback screen through its sleepHandler. Action 0 is the check,
 * and any other action hides the user label. Each check run first counts extra displays, then
 * toggles the please-wait TextView. A blank label is moved to a random spot and filled, and the
 * check is posted again after 5 seconds. A filled label is cleared, and the check is posted again
 * after 10 seconds. Text and error changes go through PlayZoomTask via runOnUiThread, and
 * multiDisplayCount on playZoom carries over between runs.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.playZoom;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public final class DisplayCheckTask implements Runnable {
    public final playZoom zoom;
    public final int action;

    public DisplayCheckTask(playZoom zoom, int action) {
        this.action = action;
        this.zoom = zoom;
    }

    @Override
    public final void run() {
        int i, j, k;
        TextView watermark;
        String text;
        long millis = 0L;
        boolean b = false;

        switch (action) {
            case 0:
                Context ctx = zoom.getApplicationContext();
                Object displayService = ctx.getSystemService( Context.DISPLAY_SERVICE );
                DisplayManager displayManager = (DisplayManager) displayService;
                Display[] displays = displayManager.getDisplays();
                i = displays.length;

                // With more than one display the counter is incremented until it exceeds 5.
                // Starting from 0, the seventh such run calls PlayZoomTask action 0, and so does
                // every later one, since the counter no longer grows.
                if( i > 1 ) {
                    j = playZoom.multiDisplayCount;
                    if(j > 5) {
                        zoom.runOnUiThread(new PlayZoomTask(this, 0));
                    } else {
                        j++;
                        playZoom.multiDisplayCount = j;
                    }
                }
                View watermarkView = zoom.findViewById(R.id.pleaseWait);
                watermark = (TextView) watermarkView;
                text = (String) watermark.getText();
                boolean blank = text.trim().equals("");
                Handler handler = zoom.sleepHandler;
                if (blank) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    zoom.getWindowManager().getDefaultDisplay().getMetrics( metrics );

                    i = metrics.heightPixels;
                    j = metrics.widthPixels;
                    k = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( k, k );
                    Random rand = new Random();
                    long seed = System.nanoTime();
                    rand.setSeed(seed);
                    k = 275;
                    // Margins fall in [0, width-275) and [0, height-95). For example, 1080x1920
                    // gives x below 805 and y below 1825. nextInt needs a width above 275 and a
                    // height above 95.
                    j = j - k;
                    j = rand.nextInt(j);
                    k = 95;
                    i = i - k;
                    i = rand.nextInt(i);
                    params.setMargins(j, i, 0, 0);

                    // PlayZoomTask action 1 fills the label with the next of its four rotating
                    // values.
                    PlayZoomTask showWatermark = new PlayZoomTask(this, 1);
                    zoom.runOnUiThread( showWatermark );
                    watermark.setLayoutParams( params );
                    // When secureFlagSet is false, PlayZoomTask action 2 blanks the web view and
                    // shows its playback error.
                    boolean secure = zoom.secureFlagSet;
                    if( !secure ) {
                        PlayZoomTask windowFlagMessage = new PlayZoomTask( this, 2 );
                        zoom.runOnUiThread( windowFlagMessage );
                    }
                    Display display = zoom.webView.getDisplay();

                    if(display != null) {
                        int displayFlags = display.getFlags();
                        k = 2;
                        // The value 2 is Display.FLAG_SECURE. A display without that flag gets the
                        // web view cleared and PlayZoomTask action 3's error. getDisplay can
                        // return null, and in that case the test is skipped.
                        b = (displayFlags & k) != k;
                        if (b) {
                            zoom.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                            PlayZoomTask displayFlagMessage = new PlayZoomTask( this, 3 );
                            zoom.runOnUiThread( displayFlagMessage );
                        }
                    }
                    // Together with the 10 second delay below, the label stays filled for about 5
                    // seconds and blank for about 10.
                    millis = 5 * 1000;
                    handler.postDelayed(this, millis);
                } else {
                    String trimmed = text.trim();
                    b = trimmed.equals("");
                    if (!b) {
                        PlayZoomTask hideWatermark = new PlayZoomTask(this, 4);
                        zoom.runOnUiThread(hideWatermark);
                        j = 10 * 1000;
                        zoom.sleepHandler.postDelayed(this, j);
                    }
                }
                break;
            default:
                // Hides userLabel only if the layout contains it. Unlike action 0, this branch
                // does not post itself again.
                final View userView = zoom.findViewById(R.id.userLabel);
                if (userView != null) {
                    TextView userLabel = (TextView) userView;
                    int gone = userLabel.GONE;
                    userLabel.setVisibility(gone);
                }
                break;
        }
    }
}
