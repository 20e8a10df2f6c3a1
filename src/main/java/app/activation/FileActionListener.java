/*
 * Runs the positive action of a confirmation dialog. Deletion turns a URI string into a
 * DocumentFile through ContentUtils.document and reports the result by toast. After a successful
 * delete it stores the file's parent folder in MoviesListActivity.lastError2 and calls
 * verifyEnvironment(false) on the activity.
 */
package app.activation;

import app.net.ContentUtils;
import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.MoviesOnSDCard;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;


/**
 * Dialog button handler. Mode 0 deletes the document URI given as payload, and any other mode
 * opens the link (first) of a StringPair payload.
 */
public final class FileActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    /**
     * A MoviesListActivity in mode 0 and a MoviesOnSDCard otherwise; onClick casts it without a
     * check.
     */
    public final Object target;
    public final Object payload;                  // path to delete, or the holder of the link to open

    public FileActionListener(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                MoviesListActivity activity = (MoviesListActivity) target;
                final String path = (String) payload;
                boolean deleted = false;
                DocumentFile file = ContentUtils.document(activity.getApplicationContext(),
                        path);
                // Only for display: "%20" becomes a space, e.g. "My%20Film.mp4" is shown as "My
                // Film.mp4".
                String shownPath = path.replace("%20", " ");
                // A file that does not exist gets no toast at all.
                if (file.exists()) {
                    // Any exception counts as a failed delete: delete() then returns false.
                    deleted = file.delete();
                    if (deleted) {
                        Toast.makeText(activity.getApplicationContext(), "Deleted:\n\n" + shownPath, Toast.LENGTH_SHORT).show();
                        // Stores the parent folder of the URI's path, e.g. a path ending
                        // "/Movies/a.mp4" gives "/Movies".
                        MoviesListActivity.lastError2 = new java.io.File(Uri.parse(path).getPath()).getParent();
                        activity.verifyEnvironment(false);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "3265 File Could Not Be Deleted:\n\n" + shownPath, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            default: {
                String link = (String) ((StringPair) payload).first;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that need not be
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((MoviesOnSDCard) target).getContext().startActivity(intent);
            }
        }
    }
}
