/*
 * Once the reminder dialog is shown, its positive button gets ClickActionListener kind 6, bound to
 * this listener, which holds the player and the dialog.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.ui.actions.ClickActionListener;

public final class OnlineReminderShowListener implements android.content.DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public final SecureMediaPlayer player;

    public OnlineReminderShowListener(SecureMediaPlayer secureMediaPlayer, AlertDialog alertDialog) {
        this.player = secureMediaPlayer;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The dialog's buttons exist only after it is shown, so the button is fetched here, and
        // setting a new listener also stops the button's default dismiss on click.
        Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        android.widget.Button.OnClickListener actionListener = new ClickActionListener(6, this);
        positiveButton.setOnClickListener(actionListener);
    }
}
