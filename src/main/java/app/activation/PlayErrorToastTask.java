/*
 * Reports a play-count or key-type error, chosen by mode, for the player held in an
 * ActivityHolder. Most modes only show a long toast on the application context. Mode 1 instead
 * stops the active player and shows a dialog saying the total playtime is used up, with the limit
 * taken from the player's offsetY. Modes 2 and 5 build their error code from the player's label
 * fields; the other modes use fixed codes. Every mode above 6 falls through to the default toast.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.view.SurfaceView;
import android.widget.Toast;

public final class PlayErrorToastTask implements Runnable {
    public final int mode;
    /**
     * Supplies the player whose fields feed the messages, and whose activePlayer mode 1 stops.
     */
    public final ActivityHolder holder;

    public PlayErrorToastTask(ActivityHolder activityHolder, int mode) {
        this.mode = mode;
        this.holder = activityHolder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                // Mode 0 leaves playback as it is and only asks the user to replay.
                Toast.makeText(holder.player.getApplicationContext(), "1995 Error. Damaged play counts. Replay video", Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 2175", Toast.LENGTH_LONG).show();
                }
                if (holder.player.activePlayer != null) {
                    holder.player.activePlayer.stop();
                }
                SecureMediaPlayer secureMediaPlayer = holder.player;
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                // offsetY is divided by 60.0 and shown as hours, so it is treated as minutes: 90
                // shows "1.5 hours", and 120 shows "2.0 hours", because a double always prints a
                // decimal part.
                secureMediaPlayer.showMessageDialog("Total Playtime Exhausted", "You have exhausted your total playtime of: " + (holder.player.offsetY / 60.0d) + " hours.",
                        "Exit Video. Msg " + holder.player.labelPrefixA + "9" + holder.player.labelPrefixA + "0");
                return;
            }
            case 2: {
                // The code is labelPrefixB + "97" + charFive. Mode 5 uses labelPrefixA + "96"
                // instead.
                String prefix = holder.player.labelPrefixB + "97" + holder.player.charFive;
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                Toast.makeText(holder.player.getApplicationContext(), prefix + " Error. Damaged play counts. Replay video", Toast.LENGTH_LONG).show();
                return;
            }
            case 3: {
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                // Modes 3, 4, 6 and the default name key types that cannot be combined and say the
                // video is exiting, but this task only shows the toast.
                Toast.makeText(holder.player.getApplicationContext(), "1365 Error. Windows Total hours key used with filo multiplo. Exiting", Toast.LENGTH_LONG).show();
                return;
            }
            case 4: {
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                Toast.makeText(holder.player.getApplicationContext(), "2075 Error. Windows total hours key used with Android Total Hours Old Style. Exiting", Toast.LENGTH_LONG).show();
                return;
            }
            case 5: {
                // Same text as mode 2, apart from "the video"; the prefix differs as the comment
                // above mode 2 says.
                String prefix = holder.player.labelPrefixA + "96" + holder.player.charFive;
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                Toast.makeText(holder.player.getApplicationContext(), prefix + " Error. Damaged play counts. Replay the video", Toast.LENGTH_LONG).show();
                return;
            }
            case 6: {
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                Toast.makeText(holder.player.getApplicationContext(), "1945 Error. Per file multiple key with total time play count. Exiting", Toast.LENGTH_LONG).show();
                return;
            }
            // Reached for every mode above 6.
            default: {
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                Toast.makeText(holder.player.getApplicationContext(), "2095 Error. Per file multiple key used with Android Total Hours Old Style. Exiting", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
