package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public final class SearchDialogListener implements DialogInterface.OnShowListener {
    public final Button submitButton;
    public final EditText inputField;
    public final MoviesListActivity activity;
    public SearchDialogListener(MoviesListActivity activity, Button submitButton, EditText inputField) {
        this.activity = activity;
        this.submitButton = submitButton;
        this.inputField = inputField;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // subjectKey must not be null. When it holds text, showing the dialog clicks submit at
        // once and then re-enables and focuses the input.
        if (!activity.subjectKey.equals("")) {
            submitButton.performClick();
            inputField.setEnabled(true);
            inputField.requestFocus();
        }
    }
}
