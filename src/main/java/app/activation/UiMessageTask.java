/*
 * Runs one UI action, chosen by kind, against the activity held in an ActivityHolder. Kind 1 moves
 * the watermark text overlay on to its next value, kinds 0, 2 and 3 show playback error toasts,
 * and any other kind blanks the overlay text. The watermark step is a static field on
 * SecureMediaPlayer, so it persists across tasks and each kind-1 run advances it by one.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

public final class UiMessageTask implements Runnable {

    /**
     * Selects the branch in run. Values 0 to 3 each have their own case, and every other value
     * falls to the default.
     */
    public final int kind;


    public final ActivityHolder host;

    public UiMessageTask(ActivityHolder activityHolder, int kind) {
        this.kind = kind;
        this.host = activityHolder;

    }


    public final void run() {

        ActivityHolder activityHolder = this.host;

        switch (kind) {


            case 1: {
                final String textColor = "#ffffff";
                final String bgColor = "#494949";
                // The overlay view is looked up on every run. The activity must contain a view
                // with this id, or findViewById returns null and the setText calls throw.
                TextView textView = (TextView) activityHolder.activity.findViewById(R.id.textview);


                // Cycles state 1→2→3→4→1 and shows a different value at each step. Any other
                // value just resets the flag to 1 and leaves the text unchanged, though the
                // colours are still applied.
                if (SecureMediaPlayer.watermarkStep == 1) {
                    textView.setText(MoviesListActivity.genreFilter);
                    SecureMediaPlayer.watermarkStep = 2;
                } else if (SecureMediaPlayer.watermarkStep == 2) {
                    textView.setText(MoviesListActivity.cachedToken);
                    SecureMediaPlayer.watermarkStep = 3;
                } else if (SecureMediaPlayer.watermarkStep == 3) {
                    textView.setText("M:" + MoviesListActivity.languageCode);
                    SecureMediaPlayer.watermarkStep = 4;
                } else if (SecureMediaPlayer.watermarkStep == 4) {
                    textView.setText(MoviesListActivity.loginToken);
                    SecureMediaPlayer.watermarkStep = 1;
                } else {
                    SecureMediaPlayer.watermarkStep = 1;
                }
                // The colours are applied after every branch, including the reset branch that
                // leaves the text unchanged.
                textView.setTextColor(Color.parseColor(textColor));
                textView.setBackgroundColor(Color.parseColor(bgColor));
                break;
            }


            case 2: {
                SurfaceView surfaceView = SecureMediaPlayer.surfaceView;
                // The same long toast is queued three times, so it stays on screen for three toast
                // durations in a row.
                Toast.makeText(activityHolder.activity, "4450 Unable to initialise video playback. Go back and replay video o restart device", Toast.LENGTH_LONG).show();
                Toast.makeText(activityHolder.activity, "4450 Unable to initialise video playback. Go back and replay video o restart device", Toast.LENGTH_LONG).show();
                Toast.makeText(activityHolder.activity, "4450 Unable to initialise video playback. Go back and replay video o restart device", Toast.LENGTH_LONG).show();

                break;
            }

            case 3: {
                String codeDigit = activityHolder.activity.charFive;
                SurfaceView surfaceView = SecureMediaPlayer.surfaceView;
                // charFive is appended to "447". For example, a suffix of "5" gives the code
                // 4475.
                String message = "447" + codeDigit + " Unable to initialise video playback. Go back and replay video o restart device";
                // Like kind 2, the message is queued three times to lengthen how long it is shown.
                Toast.makeText(activityHolder.activity, message, Toast.LENGTH_LONG).show();
                Toast.makeText(activityHolder.activity, message, Toast.LENGTH_LONG).show();
                Toast.makeText(activityHolder.activity, message, Toast.LENGTH_LONG).show();

                break;
            }

            case 0: {
                SurfaceView surfaceView = SecureMediaPlayer.surfaceView;
                // Kind 0 shows a single toast about more than one display being in use.
                Toast.makeText(activityHolder.activity, "Multiple Displays in use. Please disconnected multiple displays.\n\nThen Click the back button and restart the video.\n\nUninstall screen sharing/screen capturesoftware like Anydesk, Teamviewer etc.\n\nIf there is  only one display and you keep getting this error then restart this device. Msg 4400", Toast.LENGTH_LONG).show();
                break;
            }

            default: {

                ((TextView) activityHolder.activity.findViewById(R.id.textview)).setText("");
                break;
            }
        }
    }
}
