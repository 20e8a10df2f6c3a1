/*
 * Handles a dialog button press with an action chosen by kind, casting target to a different type
 * for each kind. Kind 0 moves a PdfViewer to the page chosen in a NumberPicker, 1 dismisses an
 * AlertDialog, 2 deletes the activation file from the app's files directory, and any other kind
 * finishes a SecureMediaPlayer. Each caller must pair kind with a target of the matching type, or
 * the cast throws ClassCastException.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.MoviesOnSDCard;
import android.SecureOfflineEdition.PdfViewer;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.util.AppUtils;

import java.io.File;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Object target;

    public final int kind;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target =  target;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {


        switch (kind) {

            case 1: { ((AlertDialog) this.target).dismiss();
                break;
            }

            case 2: {
                MoviesOnSDCard adapter = (MoviesOnSDCard) (this.target);
                String path = AppUtils.filesDirPath(adapter.activity);
                // The slash is added when missing so the file name is joined as a child; for
                // example "dir" becomes "dir/" followed by the name.
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                File activationFile = new File(AppUtils.startBuilder(path).append(MoviesListActivity.activationFileName).toString());
                if (activationFile.exists()) {
                    // The toast is shown only when the delete succeeds. A missing file or a failed
                    // delete produces no message.
                    boolean deleted = activationFile.delete();

                    if (deleted) {
                        AppUtils.showToast(adapter.activity, "Activation Deleted\n\n", 1);
                    }
                }
                break;
            }

            case 0: {
                DialogHolder holder = (DialogHolder) (this.target);
                NumberPicker picker = holder.numberPicker;
                // Clearing focus first commits any value still being typed into the picker, so
                // getValue returns it.
                picker.clearFocus();
                ((PdfViewer) holder.getHost()).goToPage(picker.getValue());
                break;
            }

            // Any kind other than 0, 1 or 2 closes the player activity.
            default: {

                ((SecureMediaPlayer) this.target).finish();
                break;
            }
        }

    }
}
