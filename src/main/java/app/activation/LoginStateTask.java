/*
 * Pauses or stops playback on the SecureMediaPlayer held by an ActivityHolder and tells the user
 * why, with one case per mode. Mode 0 and every unlisted mode pause the active player and call
 * showOnlineReminder. Modes 1, 2 and 3 stop it and show an OK dialog: not logged in, logged in
 * from another device, or key activated on another device. Each case first shows a numbered toast
 * when there is no active player. The task shows toasts and dialogs, so Android needs it to run on
 * the UI thread.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.view.SurfaceView;
import android.widget.Toast;

public final class LoginStateTask implements Runnable {
    public final int mode;
    /**
     * Supplies the player whose activePlayer is paused or stopped, and which hosts the toast and
     * dialog.
     */
    public final ActivityHolder holder;

    public LoginStateTask(ActivityHolder activityHolder, int mode) {
        this.mode = mode;
        this.holder = activityHolder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The null test only decides whether the toast appears. The pause below tests
                // again, so without a player the pause is skipped and the reminder still follows.
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 6310", Toast.LENGTH_LONG).show();
                }
                if (holder.player.activePlayer != null) {
                    holder.player.activePlayer.pause();
                }
                SecureMediaPlayer.showOnlineReminder(holder.player);
                return;
            }
            case 1: {
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 5415", Toast.LENGTH_LONG).show();
                }
                if (holder.player.activePlayer != null) {
                    holder.player.activePlayer.stop();
                }
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                // showMessageDialog takes a title, a message and the button label, in that order.
                holder.player.showMessageDialog("Login Error", "You are not logged in to this device.\n\n Msg 13455", "OK");
                return;
            }
            case 2: {
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 5770", Toast.LENGTH_LONG).show();
                }
                if (holder.player.activePlayer != null) {
                    holder.player.activePlayer.stop();
                }
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                holder.player.showMessageDialog("Login Error", "You have logged in from another  device.\n\nPlease contine viewing content on that device.\n\n Msg 13465", "OK");
                return;
            }
            case 3: {
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 5315", Toast.LENGTH_LONG).show();
                }
                if (holder.player.activePlayer != null) {
                    holder.player.activePlayer.stop();
                }
                String accountId = MoviesListActivity.accountId2;
                SurfaceView surface = SecureMediaPlayer.surfaceView;
                holder.player.showMessageDialog(" Error", "You have activated this key on another  device.\n\nPlease contine viewing content on that device.\n\n Msg 14465", "OK");
                return;
            }
            // Any mode above 3 behaves like mode 0 and differs only in the toast code.
            default: {
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 4175", Toast.LENGTH_LONG).show();
                }
                if (holder.player.activePlayer != null) {
                    holder.player.activePlayer.pause();
                }
                SecureMediaPlayer.showOnlineReminder(holder.player);
                return;
            }
        }
    }
}
