/*
 * Forwards one download request from a dialog to the activity that opened it. The request is made
 * of file size, URL, sub-folder, title and file name. The action code given at construction picks
 * the target: 0 casts the activity to MoviesFromOnline and calls createNewDownload, and any other
 * value casts it to MoviesListActivity and calls startDownload. Both calls take the same five
 * values in the same order.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    public final String fileSize;

    /**
     * Decides which activity type the stored activity is cast to, so it must match the activity's
     * real class or the cast in onClick throws ClassCastException.
     */
    public final int action;

    public final AppCompatActivity activity;

    public final String url;

    public final String subFolder;

    public final String title;

    public final String fileName;

    public ConfirmClickListener(AppCompatActivity activity, String fileSize, String url, String subFolder, String title, String fileName, int action) {
        this.action = action;
        this.activity = activity;
        this.fileSize = fileSize;
        this.url = url;
        this.subFolder = subFolder;
        this.title = title;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatActivity moviesFromOnline;
        // The dialog and the pressed button index are ignored, so every button this listener is
        // attached to starts the same download.
        switch (action) {
            case 0: {
                moviesFromOnline = this.activity;
                String str = this.fileSize;
                String str2 = this.url;
                String str3 = this.subFolder;
                String str4 = this.title;
                String str5 = this.fileName;
                ((MoviesFromOnline) moviesFromOnline).createNewDownload(str, str2, str3, str4, str5);
                return;
            }
            default: {
                moviesFromOnline = this.activity;
                String str = this.fileSize;
                String str2 = this.url;
                String str3 = this.subFolder;
                String str4 = this.title;
                String str5 = this.fileName;
                ((MoviesListActivity) moviesFromOnline).startDownload(str, str2, str3, str4, str5);
                return;
            }
        }
    }
}
