package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

/**
 * Kind 2 is "Log Out All": every subject in loggedInSubjects (value {serial, label, contentSetGuid}) is
 * logged out on the server; a subject that logged out leaves the map. Any other kind (5 on the
 * login-failure dialog) only closes the dialog.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MoviesListActivity activity;
    public final int kind;

    public MainDialogClickListener(MoviesListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2: {
                boolean allLoggedOut = true;
                Iterator<Map.Entry<String, String[]>> subjects = activity.loggedInSubjects.entrySet().iterator();
                while (subjects.hasNext()) {
                    String[] subject = subjects.next().getValue();
                    if (MoviesListActivity.logOutUser(subject[0], subject[2], activity)) {
                        subjects.remove();
                    } else {
                        allLoggedOut = false;
                    }
                }
                if (allLoggedOut) {
                    MoviesListActivity.loggedIn = false;
                    Toast.makeText(activity, "Logout Successfull.", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
                return;
            }
            default:
                dialog.dismiss();
        }
    }
}
