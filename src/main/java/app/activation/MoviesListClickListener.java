/*
 * Handles taps on the movies list screen, picking one of nine actions by the caseId fixed at
 * construction; any other id logs the user out. The actions drive the MoviesListActivity passed
 * in: they open its dashboard, add-subject dialog or links, reset its static launch flags before a
 * storage permission check, and build dialogs. Case 7 shows broadcast messages, then marks them
 * viewed and writes them back encrypted to the activity's messages file. Case 8 builds an HTML
 * progress report with a two-half CSS pie chart and shows it in a WebView dialog.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import app.net.ContentUtils;
import androidx.core.content.ContextCompat;
import app.util.AppUtils;

public final class MoviesListClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; 0 to 8 have their own actions, and every other value falls to
     * logout.
     */
    public final int caseId;
    /**
     * Activity whose fields, static flags and helper methods each branch reads and changes.
     */
    public final MoviesListActivity activity;

    /**
     * The argument order here is activity then id, the reverse of DispatchingTouchListener's
     * constructor.
     */
    public MoviesListClickListener(MoviesListActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0: {
                activity.setupDashboard();
                return;
            }
            case 1:
                // Resets the static launch state so the screen treats the next focus change as a
                // fresh start from this list.
                MoviesListActivity.exitHandled = false;
                MoviesListActivity.fileFound = false;
                MoviesListActivity.launchSource = "MLA";
                MoviesListActivity.activeKey = false;
                // Rebuilds the options menu so it reflects the flags just cleared.
                activity.invalidateOptionsMenu();
                // With storage access already granted, the focus-change handler is called directly
                // to run the same path a real focus change would.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    activity.onWindowFocusChanged(true);
                    return;
                }
                // Clearing these fields before asking for permission means no screen or dialog is
                // recorded as active while the system prompt is up.
                activity.currentScreen = "";
                activity.dialogShown = false;
                if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Request code 138 tags the storage request; the answer arrives later in the
                    // activity's permission callback, not here.
                    activity.requestPermissions(activity.storagePermissions, 138);
                    return;
                }
                return;
            case 2: {
                // Reads the saved video folder from the "AppSettings1" preferences; a missing
                // entry comes back as an empty string.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("AppSettings1", 0);
                String savedFolderPath = sharedPreferences.getString("VideoFolderPath", "");
                // A blank or whitespace-only path runs the same reset and permission flow as case
                // 1, so the folder can be set up before a subject is added.
                if (savedFolderPath.toString().trim().equals("")) {
                    MoviesListActivity.exitHandled = false;
                    MoviesListActivity.fileFound = false;
                    MoviesListActivity.launchSource = "MLA";
                    MoviesListActivity.activeKey = false;
                    activity.invalidateOptionsMenu();
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        activity.currentScreen = "";
                        activity.dialogShown = false;
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(activity.storagePermissions, 138);
                            return;
                        }
                        return;
                    }
                    activity.onWindowFocusChanged(true);
                    return;
                }
                // Only a non-blank saved folder path reaches the add-subject dialog from this
                // case.
                activity.showAddSubjectDialog();
                return;
            }
            case 3:
                // An empty link means no store is set, so a short notice is shown instead of
                // opening a URL.
                if (activity.buyCoursesLink.equals("")) {
                    AppUtils.showToast(activity, "Buy Courses - Coming Soon", Toast.LENGTH_SHORT);
                    return;
                } else {
                    activity.openUrl(activity.buyCoursesLink);
                    return;
                }
            case 4:
                // The toast is shown and then the base download path is opened as a URL, both on
                // every tap.
                AppUtils.showToast(activity, "Free Resources Clicked", Toast.LENGTH_SHORT);
                activity.openUrl(activity.baseDownloadPath);
                return;
            case 5: {
                AlertDialog featuresDialog = new AlertDialog.Builder(activity).create();
                featuresDialog.setTitle("App Features");
                WebView webView = new WebView(activity);
                webView.setVerticalScrollBarEnabled(true);
                webView.setScrollbarFadingEnabled(false);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // The asset base URL lets the relative image name resolve to a file bundled in the
                // app's assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", "<html><body style='margin:0; padding:0;'><img src='app_features.jpg' style='width:100%; height:auto; max-width:100%; display:block;'></body></html>", "text/html", "utf-8", null);
                featuresDialog.setView(webView);
                // The OK button's behaviour comes from DialogButtonListener with code 7.
                featuresDialog.setButton("OK", new DialogButtonListener(7));
                featuresDialog.setIcon(R.drawable.logo);
                featuresDialog.show();
                return;
            }
            case 6: {
                // Unlike case 2, this opens the add-subject dialog with no check of the saved
                // folder path.
                activity.showAddSubjectDialog();
                return;
            }
            case 7: {
                // Builds the messages dialog: buttons to mark read, refresh and close, a
                // last-received date and the message HTML.
                final Dialog dialog = new Dialog(activity, R.style.TransparentProgressDialog);
                dialog.getWindow().setBackgroundDrawableResource(R.color.googleColor);
                dialog.setTitle(Html.fromHtml("<font color='#ffffff'><small>Messages from " + MoviesListActivity.appTitle + "</small></font>"));
                dialog.setContentView(R.layout.custommessagedialoglayout);
                final TextView textView = (TextView) dialog.findViewById(R.id.dateText);
                ((Button) dialog.findViewById(R.id.buttonMarkRead)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // Marking read here only hides the hint view and closes the dialog; the
                        // file itself is updated below when the dialog opens.
                        Toast.makeText(activity.getApplicationContext(), "All messages marked as read", Toast.LENGTH_SHORT).show();
                        activity.actionViewLayout.findViewById(R.id.hintView).setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                // Refresh is handled by ActionClickListener with code 0, which receives this
                // listener and the dialog.
                dialog.findViewById(R.id.buttonRefresh).setOnClickListener(new ActionClickListener(this, dialog, 0));
                ((Button) dialog.findViewById(R.id.buttonclose)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                Rect rect = new Rect();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                // Sizing follows show() and uses the activity's visible frame; for a 1080 by 1920
                // frame the dialog becomes 972 by 1344 pixels.
                dialog.getWindow().setLayout((int) (((double) rect.width()) * 0.9d), (int) (((double) rect.height()) * 0.7d));
                WebView messageView = (WebView) dialog.findViewById(R.id.webViewMessage);
                // The message view is sized from the same frame, so 1080 by 1920 gives 918 by 960
                // pixels, slightly narrower than the dialog.
                messageView.setLayoutParams(new LinearLayout.LayoutParams((int) (((double) rect.width()) * 0.85d), (int) (((double) rect.height()) * 0.5d)));
                messageView.setFocusableInTouchMode(false);
                messageView.clearFocus();
                String filesDirPath = activity.getFilesDir().toString();
                // Adds a trailing slash only when absent, so the file name is joined with exactly
                // one separator.
                if (!filesDirPath.endsWith("/")) {
                    filesDirPath = filesDirPath + "/";
                }
                String messagesFilePath = AppUtils.startBuilder(filesDirPath).append(MoviesListActivity.messagesFileName).toString();
                File file = new File(messagesFilePath);
                // With no messages file, the label reads Never; when the file exists, the next
                // check replaces it with its last-modified time.
                if (!file.exists() && !file.isDirectory()) {
                    textView.setText("     Messages last received: Never");
                }
                if (file.exists()) {
                    textView.setText("     Messages last received: " + new Date(file.lastModified()).toString());
                }
                // Index 0 of the result holds the messages XML, which is changed and saved below,
                // and index 6 the HTML shown in the view.
                String[] messages = ContentUtils.loadBroadcastMessages(activity.getApplicationContext());
                String messagesXml = messages[0];
                String messagesHtml = messages[6];
                messageView.loadDataWithBaseURL("", messagesHtml, "text/html", "UTF-8", "");
                boolean saved = false;
                // Every message flagged N becomes Y, so all of them count as viewed once this
                // dialog has been opened.
                String viewedXml = messagesXml.replace("<MessageViewed>N</MessageViewed>", "<MessageViewed>Y</MessageViewed>");
                // The first 8 characters are the key, the next 8 the IV.
                String keyPart = MoviesListActivity.messagesCipherKey.substring(0, 8);
                String ivPart = MoviesListActivity.messagesCipherKey.substring(8, 16);
                try {
                    // The viewed XML is encrypted with the split key and IV, then replaces the
                    // messages file at the same path.
                    byte[] encrypted = ContentUtils.encryptWithKey(viewedXml, keyPart, ivPart);
                    // writeBytesToFile reports success as a boolean; an exception from either call
                    // leaves saved false as well.
                    if (MoviesListActivity.writeBytesToFile(messagesFilePath, encrypted)) {
                        saved = true;
                    } else {
                        saved = false;
                    }
                } catch (Exception ignored) {
                }
                // Any failure to encrypt or write shows the long warning; only a successful save
                // hides the unread hint.
                if (!saved) {
                    AppUtils.showToast(activity, "16965 Not able to save messages, Check write protect status on storage", Toast.LENGTH_LONG);
                } else {
                    activity.actionViewLayout.findViewById(R.id.hintView).setVisibility(View.GONE);
                }
                return;
            }
            case 8: {
                // Builds a progress dialog from the activity's subject statistics, drawn as HTML
                // in a WebView.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Your Progress in this subject");
                WebView progressView = new WebView(activity);
                // computeProgress runs first so progressPercent is fresh; the static text and
                // count fields are read later while the page is built.
                activity.computeProgress();
                int percent = activity.progressPercent;
                // Clamping keeps the percentage in 0 to 100 so each rotation below stays within 0
                // to 180 degrees.
                if (percent < 0) {
                    percent = 0;
                }
                if (percent > 100) {
                    percent = 100;
                }
                // Each half of the pie covers 50%, drawn as a rotation of up to 180 degrees.
                int secondRotation = 0;
                // For 30 percent the first half turns 108 degrees and the second stays at 0.
                int firstRotation = percent <= 50 ? (int) (((double) percent) * 3.6d) : 0;
                // For 75 percent the first half is held at 180 and the second turns (75 - 50) *
                // 3.6 = 90 degrees.
                if (percent > 50) {
                    secondRotation = (int) (((double) (percent - 50)) * 3.6d);
                    firstRotation = 180;
                }
                // The nested concat, startBuilder and appendPair calls join the pieces in reading
                // order: styles carrying both rotations, subject and time text, duration,
                // percentage, pie markup, watched counts by band, and a closing note. In the
                // styles, pieSlice21 is turned 180 degrees, so the second half starts where the
                // first one ends.
                String progressHtml = AppUtils.concat(AppUtils.appendPair(AppUtils.startBuilder(AppUtils.appendPair(AppUtils.startBuilder(AppUtils.concat("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><!-- code from: https://javabeat.net/pie-chart-css3-html/ --><html><head><title> Pie </title><meta name=\"Generator\" content=\"EditPlus\"><meta name=\"Author\" content=\"\"><meta name=\"Keywords\" content=\"\"><meta name=\"Description\" content=\"\"><style>\t.pieContainer {\t\theight: 140px;\t}\t .pieBackground {\t\tbackground-color: #bfc1c2;\t\tposition: absolute;\t\twidth: 140px;\t\theight: 140px;\t\t-moz-border-radius: 70px;\t\t-webkit-border-radius: 70px;\t\t-o-border-radius: 70px;\t\tborder-radius: 70px;\t\t-moz-box-shadow: -1px 1px 3px #000;\t\t-webkit-box-shadow: -1px 1px 3px #000;\t\t-o-box-shadow: -1px 1px 3px #000;\t\tbox-shadow: -1px 1px 3px #000;\t}\t .pie {\t\tposition: absolute;\t\twidth: 140px;\t\theight: 140px;\t\t-moz-border-radius: 70px;\t\t-webkit-border-radius: 70px;\t\t-o-border-radius: 70px;\t\tborder-radius: 70px;\t\tclip: rect(0px, 70px, 140px, 0px);\t}\t .hold {\t\tposition: absolute;\t\twidth: 140px;\t\theight: 140px;\t\t-moz-border-radius: 70px;\t\t-webkit-border-radius: 70px;\t\t-o-border-radius: 70px;\t\tborder-radius: 70px;\t\tclip: rect(0px, 140px, 140px, 70px);\t}\t #pieSlice1 .pie {\t\tbackground-color: #588c7e;\t\t-webkit-transform:rotate(150deg);\t\t-moz-transform:rotate(150deg);\t\t-o-transform:rotate(150deg);\t\ttransform:rotate(150deg);\t}\t #pieSlice2 {\t\t-webkit-transform:rotate(150deg);\t\t-moz-transform:rotate(150deg);\t\t-o-transform:rotate(150deg);\t\ttransform:rotate(150deg);\t}\t #pieSlice2 .pie {\t\tbackground-color: #f2e394;\t\t-webkit-transform:rotate(40deg);\t\t-moz-transform:rotate(40deg);\t\t-o-transform:rotate(40deg);\t\ttransform:rotate(40deg);\t}\t #pieSlice3 {\t\t-webkit-transform:rotate(190deg);\t\t-moz-transform:rotate(190deg);\t\t-o-transform:rotate(190deg);\t\ttransform:rotate(190deg);\t} \t #pieSlice3 .pie {\t\tbackground-color: #f2ae72;\t\t-webkit-transform:rotate(70deg);\t\t-moz-transform:rotate(70deg);\t\t-o-transform:rotate(70deg);\t\ttransform:rotate(70deg);\t}\t #pieSlice4 {\t\t-webkit-transform:rotate(260deg);\t\t-moz-transform:rotate(260deg);\t\t-o-transform:rotate(260deg);\t\ttransform:rotate(260deg);\t}\t #pieSlice4 .pie {\t\tbackground-color: #d96459;\t\t-webkit-transform:rotate(100deg);\t\t-moz-transform:rotate(100deg);\t\t-o-transform:rotate(100deg);\t\ttransform:rotate(100deg);\t}.legend {\t\tclear:left;\t\tfloat:left;\t\tfont-size:12px;\t\tborder:0px solid grey;\t\tpadding:5px;\t\twidth:225px;\t}.legend DIV {\t\tmargin:3px 0;\t}.legend span {\t\tfloat:right;\t\tpadding-left:.5em;\t}\t#browse-FF-lbl {\t\tborder-left:#588c7e solid 1em;\t\tpadding-left:.5em;\t} #browse-IE-lbl {\t\tborder-left:#f2e394 solid 1em;\t\tpadding-left:.5em;\t}#browse-Safari-lbl {\t\tborder-left:#f2ae72 solid 1em;\t\tpadding-left:.5em;\t}#browse-Chrome-lbl {\t\tborder-left:darkcyan solid 1em;\t\tpadding-left:.5em;\t}#browse-Other-lbl {\t\tborder-left:#d96459 solid 1em;\t\tpadding-left:.5em;\t}#browse-Unknown-lbl {\t\tborder-left:grey solid 1em;\t\tpadding-left:.5em;\t}\t #pieSlice11 {\t\t-webkit-transform:rotate(0deg);\t\t-moz-transform:rotate(0deg);\t\t-o-transform:rotate(0deg);\t\ttransform:rotate(0deg);\t}\t #pieSlice11 .pie {\t\tbackground-color: green;\t\t-webkit-transform:rotate("
                        + Integer.toString(firstRotation) + "deg);\t\t-moz-transform:rotate(" + Integer.toString(firstRotation)
                        + "deg);\t\t-o-transform:rotate(" + Integer.toString(firstRotation) + "deg);\t\ttransform:rotate("
                        + Integer.toString(firstRotation)
                        + "deg);\t}\t \t #pieSlice21 {\t\t-webkit-transform:rotate(180deg);\t\t-moz-transform:rotate(180deg);\t\t-o-transform:rotate(180deg);\t\ttransform:rotate(180deg);\t}\t #pieSlice21 .pie {\t\tbackground-color: green;\t\t-webkit-transform:rotate("
                        + Integer.toString(secondRotation) + "deg);\t\t-moz-transform:rotate(" + Integer.toString(secondRotation)
                        + "deg);\t\t-o-transform:rotate(" + Integer.toString(secondRotation) + "deg);\t\ttransform:rotate("
                        + Integer.toString(secondRotation) + "deg);\t}\t </style></head><body><div>",
                        "<div class=\"legend\" style=\"float:left;margin-right:125px;font-family:Arial;font-size:small;\">")),
                        MoviesListActivity.progressSubjectText, "<br><br>")).append(MoviesListActivity.progressTimeText)
                        .append("<br><br>Subject Duration: <span style=\"background-color:#ffef96\">&nbsp;")
                        .append(MoviesListActivity.subjectHours)
                        .append(" hours&nbsp;</span><br><br><br></div><div id=\"browse-FF-lbl\" style=\"float:left;margin-right:15px;font-family:Arial;font-size:small;\">")
                        .append(Integer.toString(percent))
                        .append("% Complete</div><br><br><div class=\"pieContainer\" style=\"float:left;\">\t\t<div class=\"pieBackground\"></div>\t\t<div id=\"pieSlice11\" class=\"hold\"><div class=\"pie\"></div></div>\t\t<div id=\"pieSlice21\" class=\"hold\"><div class=\"pie\"></div></div>\t\t</div></div><br><br><br><br><br><br><br><br><br><br><br><div style=\"float:left;width:100%;\">\t\t\t<div style=\"float:left;width:350px;\">\t\t\t<b style=\"font-family:Arial;font-size:small;color:blue;\">\t\tStats\t\t\t\t  </b>\t\t\t\t  <br><br>\t\t\t\t  <div style=\"float:left;font-family:Arial;font-size:small;\">\t\tNumber of Videos Watched: <span style=\"background-color:#ffef96\">&nbsp;")
                        .append(MoviesListActivity.watchedCount)
                        .append("&nbsp;</span>\t\t\t\t\t  <br><br>\t\t\t\t <table>\t\t\t\t\t<tr>\t\t\t\t\t  <td>Watched upto 25%</td>\t\t\t\t\t  <td>\t\t\t\t\t\t<div style='background-color:#ffcc5c; width:100px'>\t\t\t\t\t\t   &nbsp;")
                        .append(MoviesListActivity.watchedUpTo25Count)
                        .append(" Files\t\t\t\t\t\t</div>\t\t\t\t\t  </td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t  <td>Watched upto 50%</td>\t\t\t\t\t  <td>\t\t\t\t\t\t<div style='background-color:#ffeead; width:100px'>\t\t\t\t\t\t  &nbsp;")
                        .append(MoviesListActivity.watchedUpTo50Count)
                        .append(" Files\t\t\t\t\t\t</div>\t\t\t\t\t  </td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t  <td>Watched upto 80%</td>\t\t\t\t\t  <td>\t\t\t\t\t\t<div style='background-color:#96ceb4; width:100px'>\t\t\t\t\t\t  &nbsp;")
                        .append(MoviesListActivity.watchedUpTo80Count)
                        .append(" Files\t\t\t\t\t\t</div>\t\t\t\t\t  </td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t  <td>Watched above 80%&nbsp;</td>\t\t\t\t\t  <td>\t\t\t\t\t\t<div style='background-color:#ffa9a6; width:100px'>\t\t\t\t\t\t  &nbsp;"),
                        MoviesListActivity.watchedAbove80Count,
                        " Files\t\t\t\t\t\t</div>\t\t\t\t\t  </td>\t\t\t\t\t</tr>\t\t\t\t\t\t  </table>\t\t\t  </div>\t\t\t</div>"),
                        "</div>  <div style=\"float:left;width:90%;\"> \t\t<br><br>\t  <span style=\"font-family:Arial;font-size:small;color:blue;\">\t\t* Note: Don't speed up the views just to complete the progress bar. Pace up your learning not the progress bar.\t\t</span>  </div></body></html>");
                // JavaScript is switched on before the page loads, so it applies to this content.
                progressView.getSettings().setJavaScriptEnabled(true);
                progressView.loadDataWithBaseURL(null, progressHtml, "text/html", "utf-8", null);
                // Page navigation inside the dialog is handled by InternalWebViewClient.
                progressView.setWebViewClient(new InternalWebViewClient());
                // The Close button's behaviour comes from DialogButtonListener with code 4.
                builder.setView(progressView).setNegativeButton("Close", new DialogButtonListener(4));
                builder.show();
                return;
            }
            default: {
                // Any caseId outside 0 to 8 logs the user out, so a wrong id here ends the session
                // rather than doing nothing.
                activity.logOutUser();
                return;
            }
        }
    }
}
