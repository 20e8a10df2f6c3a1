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

/**
 * kind decides how target is cast: 1 AlertDialog, 2 MoviesOnSDCard, 0 DialogHolder, anything else
 * SecureMediaPlayer. A mismatched pair throws ClassCastException.
 */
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
                MoviesOnSDCard SDCardActivity = (MoviesOnSDCard) (this.target);
                String path = AppUtils.filesDirPath(SDCardActivity.activity);
                // The trailing slash keeps the file name from being joined onto the last directory
                // name.
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                File f = new File(AppUtils.startBuilder(path).append(MoviesListActivity.activationFileName).toString());
                if (f.exists()) {
                    boolean deleted = f.delete();

                    // A toast appears only when the deletion succeeds. A missing file is ignored
                    // silently.
                    if (deleted) {
                        AppUtils.showToast(SDCardActivity.activity, "Activation Deleted\n\n", 1);
                    }
                }
                break;
            }

            case 0: {
                DialogHolder pickerACtivity = (DialogHolder) (this.target);
                NumberPicker NumberPickerView = pickerACtivity.numberPicker;
                // Clearing focus commits any value typed into the picker before getValue reads it.
                NumberPickerView.clearFocus();
                ((PdfViewer) pickerACtivity.getHost()).goToPage(NumberPickerView.getValue());
                break;
            }

            default: {

                ((SecureMediaPlayer) this.target).finish();
                break;
            }
        }

    }
}
