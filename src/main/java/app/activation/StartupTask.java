/*
 * Runs the startup scan behind a modal spinner, then decides what the list screen shows. Before
 * the scan it normalises the config file extension and shows a dialog the user cannot cancel. In
 * the background it empties the activity's subject folder list and lets the activity rescan and
 * load its config. Back on the UI thread it reads the static fileFound flag and subjectFolders. A
 * missing config file leads to a welcome screen with a pulsing add-subject button. Otherwise,
 * saved subject folders continue startup through verifyEnvironment, and with none, a file path
 * passed in by another app is played locally.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;

import java.io.File;

public final class StartupTask extends AsyncTask<String, Integer, Void> {
    public final MoviesListActivity activity;
    public final ProgressDialog progressDialog;

    public StartupTask(MoviesListActivity activity) {
        super();
        this.activity = activity;
        // Each task instance creates its own dialog, so the same dialog is shown in onPreExecute
        // and closed at the end of doInBackground.
        this.progressDialog = new ProgressDialog(activity.activity);
    }

    @Override protected void onPreExecute() {
        // The length guard keeps substring(0, 1) from throwing on an empty extension. For example,
        // 'mP4' becomes 'Mp4' and a one-character 'x' becomes 'X'.
        if (MoviesListActivity.configFileExtension.length() >= 1) {
            String extension = MoviesListActivity.configFileExtension;
            MoviesListActivity.configFileExtension = extension.substring(0, 1).toUpperCase() + extension.substring(1).toLowerCase();
        }
        StringBuilder sb = new StringBuilder("Looking for content from ");
        sb.append(MoviesListActivity.appTitle);
        sb.append(". Please Wait...");
        String msg = sb.toString();
        ProgressDialog dialog = this.progressDialog;
        dialog.setMessage(msg);
        // The dialog cannot be cancelled, so the user cannot dismiss it while the scan runs.
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
    }

    @Override protected Void doInBackground(String[] params) {
        MoviesListActivity activity = this.activity;
        // The list is cleared first so the rescan starts empty; onPostExecute later uses its size
        // to choose a branch.
        activity.subjectFolders.clear();
        activity.scanAndLoadConfig(MoviesListActivity.configFileName, MoviesListActivity.accountId2);
        progressDialog.dismiss();
        return null;
    }

    @Override protected void onProgressUpdate(Integer[] values) { progressDialog.show(); }

    @Override protected void onPostExecute(Void result) {
        MoviesListActivity activity = this.activity;
        int partIndex;
        boolean fileFound = MoviesListActivity.fileFound;
        // When fileFound is false after the scan, the first-run welcome screen is built in place
        // of the list.
        if (!fileFound) {
            StringBuilder firstTimeBuilder = new StringBuilder("          First time running ");
            firstTimeBuilder.append(MoviesListActivity.appTitle);
            firstTimeBuilder.append(" app?");
            String firstTimeMsg = firstTimeBuilder.toString();
            Window window = activity.getWindow();
            // setDecorFitsSystemWindows exists from API 30. On older releases the 0x700 bits of
            // the decor view's system UI visibility are cleared instead, and every other bit is
            // kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(true);
            } else {
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~0x700);
            }
            // The welcome layout replaces the content view, so every view looked up below must
            // belong to that layout.
            activity.setContentView(R.layout.winbox);
            TextView titleView = activity.findViewById(R.id.dialogTitle);
            titleView.setTextColor(Color.parseColor("#008cdd"));
            StringBuilder titleBuilder = new StringBuilder("Welcome to ");
            titleBuilder.append(MoviesListActivity.appTitle);
            String title = titleBuilder.toString();
            titleView.setText(Html.fromHtml(title));
            titleView.setTextSize(21);
            titleView.setTypeface(null, 1);
            TextView categoryView = activity.findViewById(R.id.category);
            categoryView.setBackgroundColor(Color.parseColor("#008cdd"));
            StringBuilder categoryBuilder = new StringBuilder("<font color='#ffffff'><b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            categoryBuilder.append(firstTimeMsg);
            categoryBuilder.append("</b></font>");
            categoryView.setText(Html.fromHtml(categoryBuilder.toString()));
            TextView infoView = activity.findViewById(R.id.dialogInfo);
            infoView.setText("+ Click Here To Add Subject >>");
            infoView.setTextColor(-16777216);
            infoView.setBackgroundColor(Color.parseColor("#80caf2"));
            infoView.setTypeface(null, 1);
            infoView.setGravity(17);
            infoView.setPadding(32, 16, 32, 16);
            // The view fades from transparent to opaque over 1000 ms. With 6 repeats it runs 7
            // times, roughly 7 seconds in all.
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(1000L);
            animation.setRepeatCount(6);
            animation.setRepeatMode(2);
            infoView.startAnimation(animation);
            infoView.setOnClickListener(new MoviesListClickListener(activity, 6));
            // Clearing these statics and setting exitHandled leaves no account or config folder
            // selected while the welcome screen is up.
            MoviesListActivity.accountId2 = "";
            MoviesListActivity.configFolderPath = "";
            MoviesListActivity.exitHandled = true;
        } else {
            // lastWatched is set to the files directory with a trailing slash ensured. For
            // example, 'a/b' becomes 'a/b/' and 'a/b/' stays as it is.
            String lastFolder = AppUtils.filesDirPath(activity);
            MoviesListActivity.lastWatched = lastFolder;
            if (!lastFolder.endsWith("/")) {
                StringBuilder lastWatchedBuilder = new StringBuilder();
                lastWatchedBuilder.append(MoviesListActivity.lastWatched);
                lastWatchedBuilder.append("/");
                MoviesListActivity.lastWatched = lastWatchedBuilder.toString();
            }
            // With at least one subject folder, the online flag is set, both live options are
            // turned off, list offset and position are reset to 0, and verifyEnvironment(false)
            // continues startup.
            if (activity.subjectFolders.size() >= 1) {
                MoviesListActivity.accountId2 = "";
                MoviesListActivity.configFolderPath = "";
                MoviesListActivity.isOnline = true;
                activity.zoomLiveEnabled = false;
                activity.arrideLiveEnabled = false;
                MoviesListActivity.listOffset = 0;
                MoviesListActivity.listPosition = 0;
                activity.verifyEnvironment(false);
                MoviesListActivity.exitHandled = true;
            } else {
                // With no subject folders, the config for the current extension is loaded first;
                // then an optional file path from the launching intent is handled.
                String extension = MoviesListActivity.configFileExtension;
                activity.loadConfig(extension, false);
                String categoryFromIntent = activity.getIntent().getStringExtra("PlayFilePathFromExternalApp");
                MoviesListActivity.category = categoryFromIntent;
                if (categoryFromIntent != null) {
                    // lastError2 gets a trailing slash only when it names an existing directory.
                    if (new File(MoviesListActivity.lastError2).isDirectory()) {
                        if (!MoviesListActivity.lastError2.endsWith("/")) {
                            StringBuilder folderBuilder = new StringBuilder();
                            folderBuilder.append(MoviesListActivity.lastError2);
                            folderBuilder.append("/");
                            MoviesListActivity.lastError2 = folderBuilder.toString();
                        }
                    }
                    File intentFile = new File(MoviesListActivity.category);
                    // A missing file is only reported by a toast. Execution still goes on to
                    // playMedia with the same path.
                    if (!intentFile.exists() || !intentFile.isFile()) {
                        StringBuilder notFoundBuilder = new StringBuilder("File not found: ");
                        notFoundBuilder.append(MoviesListActivity.category);
                        Toast.makeText(activity, notFoundBuilder.toString(), Toast.LENGTH_LONG).show();
                    }
                    String category = MoviesListActivity.category;
                    String label = "";
                    if (category != null && !(category = category.trim()).equals("")) {
                        // TextUtils.split keeps empty pieces. So '/m/clip.mp4' gives ['', 'm',
                        // 'clip.mp4'] and the label 'clip.mp4', while '/m/dir/' ends in an empty
                        // piece, so length - 2 picks 'dir'.
                        String[] pathParts = TextUtils.split(category, "\\/");
                        if (category.endsWith("/")) {
                            partIndex = pathParts.length - 2;
                        } else {
                            partIndex = pathParts.length - 1;
                        }
                        label = pathParts[partIndex];
                        // A name that still holds an encoded slash keeps only its last piece; for
                        // example, 'a%2Fb.mp4' becomes 'b.mp4'.
                        if (label.indexOf("%2F") >= 0) {
                            String[] encodedParts = TextUtils.split(label, "\\%2F");
                            label = encodedParts[encodedParts.length - 1];
                        }
                    }
                    // The new instance is not kept; only the static DeviceId.installId is read
                    // afterwards.
                    new DeviceId(activity);
                    // The token passed to playMedia is md5Hex of the install id's string with
                    // every '-' removed.
                    String deviceIdString = DeviceId.installId.toString().replaceAll("\\-", "");
                    String token = MoviesListActivity.md5Hex(deviceIdString);
                    activity.scsm();
                    activity.playMedia(MoviesListActivity.category, token, label, "Local");
                } else if (MoviesListActivity.configX1.trim().equals("Y")) {
                    activity.showAlertDialog("Error", "This app cannot be run directly.", "OK");
                }
            }
        }
    }
}
