/*
 * Stops the active player held by an ActivityHolder and shows a "Total Playtime Exhausted" dialog
 * with the minute limit passed to the constructor. Mode 0 words the limit as per file and ends the
 * button label with a code built from labelPrefixA. Any other mode words it as per subject or
 * content and uses labelPrefixB. A numbered toast comes first when there is no active player.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.view.SurfaceView;
import android.widget.Toast;

public final class PlaytimeExhaustedTask implements Runnable {
    public final int mode;
    public final ActivityHolder holder;
    /**
     * Only used for display. Double.toString always prints a decimal part, so 45 appears as "45.0
     * minutes".
     */
    public final double minutes;

    public PlaytimeExhaustedTask(ActivityHolder activityHolder, double minutes, int mode) {
        this.mode = mode;
        this.holder = activityHolder;
        this.minutes = minutes;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The toast does not end the task: the stop below is skipped, and the dialog still
                // appears.
                if (this.holder.player.activePlayer == null) {
                    Toast.makeText(this.holder.player, "Msg 6160", Toast.LENGTH_LONG).show();
                }
                if (this.holder.player.activePlayer != null) {
                    this.holder.player.activePlayer.stop();
                }
                SecureMediaPlayer secureMediaPlayer = this.holder.player;
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                secureMediaPlayer.showMessageDialog("Total Playtime Exhausted", "You have exhausted your total playtime of: " + Double.toString(this.minutes) + " minutes for this file.\n\n", "Exit Video. Msg " + this.holder.player.labelPrefixA + "890");
                return;
            }
            default: {
                if (this.holder.player.activePlayer == null) {
                    Toast.makeText(this.holder.player, "Msg 1915", Toast.LENGTH_LONG).show();
                }
                if (this.holder.player.activePlayer != null) {
                    this.holder.player.activePlayer.stop();
                }
                SecureMediaPlayer secureMediaPlayer = this.holder.player;
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                secureMediaPlayer.showMessageDialog("Total Playtime Exhausted", "You have exhausted your total playtime of: " + Double.toString(this.minutes) + " minutes for this subject/content.\n\n", "Exit Video. Msg " + this.holder.player.labelPrefixB + "290");
                return;
            }
        }
    }
}
