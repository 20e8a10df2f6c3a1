/*
 * Handles a long click that offers removal of an activation. Only when the status text contains
 * Expiry: does it show a warning dialog. The dialog's Confirm button passes code 2 and the
 * activity to DialogClickListener, and its second button gets DialogButtonListener with code 14.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesOnSDCard;
import android.SecureOfflineEdition.R;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public final class RemoveActivationListener implements View.OnLongClickListener {

    public final MoviesOnSDCard activity;
    public final TextView statusView;

    public RemoveActivationListener(MoviesOnSDCard activity, TextView statusView) {
        this.activity = activity;
        this.statusView = statusView;
    }

    @Override
    public final boolean onLongClick(View v) {
        if(statusView.getText().toString().indexOf("Expiry:") >= 0){
            MoviesOnSDCard adapter = activity;
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.getContext());
            builder.setTitle("Remove Activation?");
            builder.setMessage("\nWarning !\n\nContent will become inaccessable.\n\nTo re-enable access you will have to get premission from Faculty/Institute.\n");
            builder.setIcon(R.drawable.ic_notification);
            builder.setPositiveButton("Confirm", new DialogClickListener(2,adapter));
            // The second button's label is built from the activity's letterE string.
            builder.setNegativeButton("Canc"+adapter.letterE+"l",new DialogButtonListener(14));
            builder.show();
        }
        // Returning true consumes every long click, so no ordinary click follows it, even when no
        // dialog was shown.
        return true;
    }
}
