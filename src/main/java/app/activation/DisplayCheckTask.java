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
        TextView tv;
        String s;
        long millis = 0L;
        boolean b = false;

        switch (action) {
            case 0:
                Context ctx = zoom.getApplicationContext();
                Object obj = ctx.getSystemService( Context.DISPLAY_SERVICE );
                DisplayManager manager1 = (DisplayManager) obj;
                Display[] displays = manager1.getDisplays();
                i = displays.length;

                if( i > 1 ) {
                    j = playZoom.zoomRetryCount;
                    if(j > 5) {
                        zoom.runOnUiThread(new PlayZoomTask(this, 0));
                    } else {
                        j++;
                        playZoom.zoomRetryCount = j;
                    }
                }
                View userView2 = zoom.findViewById(R.id.pleaseWait);
                tv = (TextView) userView2;
                s = (String) tv.getText();
                boolean b1 = s.trim().equals("");
                Handler handler = zoom.sleepHandler;
                if (b1) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    zoom.getWindowManager().getDefaultDisplay().getMetrics( metrics );

                    i = metrics.heightPixels;
                    j = metrics.widthPixels;
                    k = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams( k, k );
                    Random rand = new Random();
                    long sys = System.nanoTime();
                    rand.setSeed(sys);
                    k = 275;
                    j = j - k;
                    j = rand.nextInt(j);
                    k = 95;
                    i = i - k;
                    i = rand.nextInt(i);
                    lp3.setMargins(j, i, 0, 0);

                    PlayZoomTask pl0 = new PlayZoomTask(this, 1);
                    zoom.runOnUiThread( pl0 );
                    tv.setLayoutParams( lp3 );
                    boolean b2 = zoom.secureFlagSet;
                    if( !b2 ) {
                        PlayZoomTask pl1 = new PlayZoomTask( this, 2 );
                        zoom.runOnUiThread( pl1 );
                    }
                    Display display = zoom.webView.getDisplay();

                    if(display != null) {
                        int dispFlag = display.getFlags();
                        k = 2;
                        b = (dispFlag & k) != k;
                        if (b) {
                            zoom.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                            PlayZoomTask pl = new PlayZoomTask( this, 3 );
                            zoom.runOnUiThread( pl );
                        }
                    }
                    j = MoviesListActivity.requestCode;
                    millis = 5 * 1000;
                    handler.postDelayed(this, millis);
                } else {
                    String trimmed = s.trim();
                    b = trimmed.equals("");
                    if (!b) {
                        PlayZoomTask pl = new PlayZoomTask(this, 4);
                        zoom.runOnUiThread(pl);
                        j = MoviesListActivity.PAGE_SIZE;
                        j = 10 * 1000;
                        zoom.sleepHandler.postDelayed(this, j);
                    }
                }
                break;
            default:
                final View userView1 = zoom.findViewById(R.id.userLabel);
                if (userView1 != null) {
                    TextView userLabel = (TextView) userView1;
                    int i1 = userLabel.GONE;
                    userLabel.setVisibility(i1);
                }
                break;
        }
    }
}
