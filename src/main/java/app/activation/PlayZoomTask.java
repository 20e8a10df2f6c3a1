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
                String accountId2 = MoviesListActivity.accountId2;
                SurfaceView sv1 = SecureMediaPlayer.surfaceView;
                String strMsg = "Multiple Displays in use. Please disconnected multiple displays.\n\nThen Click the back button and restart the video.\n\nUninstall screen sharing/screen capturesoftware like Anydesk, Teamviewer etc.\n\nIf there is  only one display and you keep getting this error then restart this device. Msg 4420";
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
                owner.zoom.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                break;
            case 1:
                TextView tv2 = owner.zoom.findViewById(R.id.pleaseWait);
                switch (playZoom.watermarkStep) {
                    case 4:
                        String extraInf = MoviesListActivity.loginToken;
                        tv2.setText(extraInf);
                        playZoom.watermarkStep = 1;
                        break;
                    case 3:
                        String extraInf4 = MoviesListActivity.languageCode;
                        extraInf4 = "M:" + extraInf4;
                        tv2.setText(extraInf4);
                        playZoom.watermarkStep = 4;
                        break;
                    case 2:
                        String extraInf2 = MoviesListActivity.cachedToken;
                        tv2.setText(extraInf2);
                        playZoom.watermarkStep = 3;
                        break;
                    case 1:
                        String extraInf3 = MoviesListActivity.genreFilter;
                        tv2.setText(extraInf3);
                        playZoom.watermarkStep = 2;
                        break;
                    default:
                        playZoom.watermarkStep = 1;
                        break;
                }
                tv2.setTextColor(Color.parseColor("#ffffff"));
                tv2.setBackgroundColor(Color.parseColor("#494949"));
                break;
            case 2:
                owner.zoom.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                String accountId3 = MoviesListActivity.accountId2;
                String strMsg1 = "4420 Unable to initialise playback.";
                strMsg1 = strMsg1 + "Go back and replay video";
                strMsg1 = strMsg1 + "o restart device";
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg1, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg1, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg1, Toast.LENGTH_LONG).show();
                break;
            case 3:
                strMsg1 = owner.zoom.zoomSupportCode;
                accountId3 = MoviesListActivity.accountId2;
                strMsg1 = "449" + strMsg1;
                strMsg1 = strMsg1 + " Unable to initialise playback.";
                strMsg1 = strMsg1 + "Go back and replay video";
                strMsg1 = strMsg1 + "o restart device";
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg1, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg1, Toast.LENGTH_LONG).show();
                Toast.makeText(owner.zoom.getApplicationContext(), strMsg1, Toast.LENGTH_LONG).show();
                break;
            default:
                TextView tv = owner.zoom.findViewById(R.id.pleaseWait);
                tv.setText("");
                break;
        }
    }
}
