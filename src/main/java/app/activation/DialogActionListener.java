/*
 * Handles the button clicks of several dialogs in the movie list screen, and the action index
 * given at construction picks the branch. Action 0 downloads the config for the current content
 * set. It checks and decodes the reply twice, writes the result to storage, reopens it through the
 * content resolver and hands the descriptor to the activity. Action 1 syncs logs and, if needed,
 * logs the user out, at most once every 15 seconds. Actions 2 and 3 check a forgot-password email,
 * and any other value leaves the content not activated and closes the dialog. Most state read and
 * written here lives in static or instance fields of MoviesListActivity.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import app.net.ContentUtils;
import app.util.AppUtils;

public final class DialogActionListener implements View.OnClickListener {
    public final MoviesListActivity activity;
    public final Dialog dialog;
    /**
     * Picks the branch in onClick: 0, 1, 2 or 3, with any other value taking the default branch.
     */
    public final int action;

    public DialogActionListener(MoviesListActivity activity, Dialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        MoviesListActivity activity = this.activity;
        switch (action) {
            case 0: {
                // The request is built from two pipe-prefixed fields by AppUtils.encodeRequest,
                // and the URL carries it as the mid query parameter after baseUrl4.
                String data = AppUtils.encodeRequest("|Action=GetConfigFileForContentSet", "|ContentSetGuid=" + MoviesListActivity.contentSetGuid);
                String url = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl4, "qmxana.php?mid=", data);
                String response;
                try {
                    // Any exception from the GET, not only an I/O error, shows the message dialog
                    // and ends the click.
                    response = MoviesListActivity.httpGet(url);
                } catch (Exception e) {
                    activity.showMessageDialog("Unable to get entered key's details", "Unable to get Subject Details. Please make sure that this device's internet connection is working and try again. Msg 3235", "OK");
                    return;
                }
                // Trimming makes a reply of only whitespace count as empty in the next check.
                response = response.trim();

                if (response.equals("")) {
                    activity.showMessageDialog("Unable to check for updated config",
                            "Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" + "Msg 6365", "OK");
                } else {
                    String strlen = response;
                    int len = strlen.length();
                    // len is whatever AppUtils.countRemoved derives from the reply length and the
                    // space character; only its comparison with 5 matters below.
                    len = AppUtils.countRemoved(len, strlen, " ", "");

                    // A result above 5 is reported as an unusable reply, and no decoding is tried.
                    if (len > 5) {
                        activity.showMessageDialog("Unable to check for updated config",
                                "Unable to get Subject Details. Please make sure that this device's internet connection is working and try again" + "\n\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" + "." + " Msg 13285.", "OK");
                    } else if (!AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", response)) {
                        // A reply that is not Base64 goes to AppUtils.toastConcat together with
                        // its message code.
                        AppUtils.toastConcat("Msg 5260 ", response, activity.getApplicationContext(), 1);
                    } else {
                        String decoded = MoviesListActivity.decodePayload(response);
                        // Everything from the last '|' onward is dropped. For example, a decoded
                        // "abc|x" gives the payload "abc".
                        int payloadEnd = decoded.lastIndexOf("|");
                        String payload = "";
                        payload = decoded.substring(0, payloadEnd);

                        // Server error markers are checked before the Base64 test, so an error
                        // text is shown in a dialog rather than a toast. The marker '$:!Server
                        // Error$:!' is shown as 'Error'.
                        if (payload.indexOf("$:!Server Error$:!") >= 0 || payload.indexOf("Server Error Invalid") >= 0) {
                            payload = payload.replace("$:!Server Error$:!", "Error");
                            payload = payload + "\n\n" + "Msg 13395";
                            activity.showMessageDialog("Unable to get entered key's details", payload, "OK");
                        } else if (!AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", payload)) {
                            AppUtils.toastConcat("Msg 11760 ", payload, activity.getApplicationContext(), 1);
                        } else {
                            byte[] configBytes = Base64.decode(payload, Base64.DEFAULT);

                            String fileName = "";
                            // An underscore and the lower-cased extension are added only when
                            // configFileExtension is non-empty. For example, the extension "ABC"
                            // makes the name end in "_abc.jlk".
                            if (MoviesListActivity.configFileExtension.equals("")) {
                                fileName = "9XrB5Nm" + ".jlk";
                            } else {
                                fileName = "9XrB5Nm" + "_" + MoviesListActivity.configFileExtension.toLowerCase() + ".jlk";
                            }

                            // storageDir is joined straight to the name, so it has to end with a
                            // path separator for the path to be valid.
                            String configPath = MoviesListActivity.storageDir + fileName;
                            // With append false, FileOutputStream replaces any earlier config file
                            // instead of adding to it.
                            boolean append = false;

                            // a failed write is shown and stops here; the config is read back below
                            try (FileOutputStream fos = new FileOutputStream(new File(configPath), append)) {
                                fos.write(configBytes);
                                fos.flush();
                            } catch (IOException e) {
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The written file is reached again as a document Uri from
                            // ContentUtils.document, so the read goes through the content resolver
                            // and not the File path.
                            Uri uri = ContentUtils.document(activity, configPath).getUri();

                            ParcelFileDescriptor pfd;
                            try {
                                // The file is opened read-only. A missing file and a denied
                                // permission are reported under different codes, and both end the
                                // click.
                                pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "2755 " + e.getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "2780 " + e.getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }
                            int fd = pfd.getFd();
                            // detachFd gives up the ParcelFileDescriptor's ownership of the raw
                            // descriptor, so closing pfd would no longer close fd. The plain
                            // integer is what goes to activity.gC.
                            pfd.detachFd();
                            String strReply = activity.gC(fd, MoviesListActivity.configFileExtension);
                            // The reply counts as success only if it contains "error" in no letter
                            // case.
                            if (strReply.toLowerCase().indexOf("error") < 0) {
                                // TextUtils.split takes a regular expression, which is why the
                                // pipe is escaped.
                                String[] parts = TextUtils.split(strReply, "\\|");
                                // fails when the reply has fewer than 22 fields
                                strReply = parts[0];
                                String requiredConfigValue = parts[21];
                                // Clears exitHandled, accountId2 and fileFound, the same reset
                                // that the default branch performs.
                                MoviesListActivity.exitHandled = false;
                                String accountId = "";
                                MoviesListActivity.accountId2 = accountId;
                                MoviesListActivity.fileFound = false;
                                TextView tv = dialog.findViewById(R.id.checkConfigText);
                                // WaitForConfigClickListener starts its validation message only
                                // after isLoaded has been set to true here.
                                activity.isLoaded = true;
                                tv.setText("Config successfully updated. Click the Close button to validate the updated config.");
                                // Fades the text from transparent to opaque and back again. With 5
                                // repeats the animation plays 6 times of 100 ms each, after a 20
                                // ms offset.
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(100); //You can manage the time of the blink with this parameter
                                anim.setStartOffset(20);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(5);
                                tv.startAnimation(anim);
                            } else {
                                // The damaged-file message joins the file name, storageDir and
                                // configData for the error dialog.
                                StringBuilder msgBuilder = AppUtils.builderOf3("The downloaded ", fileName, "at path: ");
                                strReply = AppUtils.appendPair(msgBuilder, MoviesListActivity.storageDir, "\n\nMight be damaged. Delete using File Manager and re-add the Subject.");
                                strReply = AppUtils.concatToBuilder(strReply, " Msg 10125 ").append(MoviesListActivity.configData).toString();
                                activity.showMessageDialog("Initialization error", strReply, "OK");
                            }
                        }
                    }
                }
                return;
            }
            case 1:
                // The body runs only if at least 15000 ms of elapsedRealtime have passed since the
                // last accepted click. The timestamp is reset before any network call, so a failed
                // attempt still blocks retries for 15 seconds.
                if (SystemClock.elapsedRealtime() - activity.elapsedMillis >= 15000) {
                    activity.elapsedMillis = SystemClock.elapsedRealtime();

                    String deviceId = AppUtils.filesDirPath(activity);

                    // syncContentLogs returns a status as text and a message. Boolean.parseBoolean
                    // treats anything other than "true", in any letter case, as false. A true
                    // status shows the message and skips the logout call.
                    String[] syncResult = ContentUtils.syncContentLogs(MoviesListActivity.loginToken, "LogOut", deviceId, MoviesListActivity.configV1, activity.getApplicationContext());
                    boolean status = Boolean.parseBoolean(syncResult[0]);
                    String result = syncResult[1];
                    if (status) {
                        AppUtils.showToast(activity, result, 1);
                    } else {
                        // logOutUser runs only when the log sync did not report true. Its success
                        // updates the logged-in state and the navigation bar.
                        status = MoviesListActivity.logOutUser(MoviesListActivity.loginToken, MoviesListActivity.contentSetGuid, activity);
                        if (status) {
                            AppUtils.showToast(activity, "Logout Successfull.", 1);
                            MoviesListActivity.loggedIn = false;
                            activity.loggedInSubjects.remove(activity.subjectName);
                            BottomNavigationView logoutNav = activity.findViewById(R.id.logoutLayout);
                            logoutNav.setBackgroundColor(Color.rgb(255, 255, 255));
                            Menu menu = logoutNav.getMenu();
                            MenuItem logoutItem = menu.findItem(R.id.navigation_logout);
                            // The logout item's view is hidden only while its title reads exactly
                            // "Log Out".
                            if (logoutItem.getTitle().equals("Log Out")) {
                                View logoutView = logoutNav.findViewById(R.id.navigation_logout);
                                logoutView.setVisibility(View.INVISIBLE);
                            }
                            // The dialog stays open when the logout fails, so the user can retry
                            // after 15 seconds.
                            dialog.dismiss();
                        }
                    }
                }
                return;
            case 2:
                // The email is checked for emptiness, then its length against maxEmailLength, then
                // the platform email pattern. Only an address that passes all three reaches
                // showChangePasswordDialog.
                EditText edtEmail = dialog.findViewById(R.id.edtForgotPassEmail);
                String strEmail = edtEmail.getText().toString().trim();

                if (strEmail.equals("")) {
                    String strLabel = "";

                    strLabel = "Please enter Email id less than 40 chars, to proceed with forgot password";
                    AppUtils.showToast(activity, strLabel, 1);
                } else if (strEmail.length() > activity.maxEmailLength) {
                    String strLabel = "";

                    strLabel = "Please enter Email id less than 40 chars, to proceed with forgot password";
                    AppUtils.showToast(activity, strLabel, 1);
                } else {
                    Pattern pattern = Patterns.EMAIL_ADDRESS;
                    if (!pattern.matcher(strEmail).matches()) {
                        String strLabel = "";

                        strLabel = "Please enter a valid Email Id, to proceed with forgot password, ";
                        AppUtils.showToast(activity, strLabel, 1);
                    } else {
                        // The first argument is loginToken here, while action 3 passes a URL the
                        // user typed.
                        activity.showChangePasswordDialog(MoviesListActivity.loginToken, strEmail);
                    }
                }
                return;
            case 3:
                View emailView = dialog.findViewById(R.id.edtForgotPassUrlEmail);
                EditText edtEmail2 = (EditText) emailView;
                String strEmail2 = edtEmail2.getText().toString().trim();
                if (strEmail2.equals("")) {
                    String strLabel = "";

                    strLabel = "Enter Email id less than 40 chars, to proceed with forgot password";
                    AppUtils.showToast(activity, strLabel, 1);
                } else if (strEmail2.length() > activity.maxEmailLength) {
                    String strLabel = "";

                    // Unlike action 2, the limit in this message comes from maxEmailLength. For
                    // example, 40 gives "Enter Email id less than 40 chars, ...".
                    strLabel = "Enter Email id less than ";
                    strLabel = strLabel + activity.maxEmailLength;
                    strLabel = strLabel + " chars, to proceed with forgot password, ";
                    AppUtils.showToast(activity, strLabel, 1);
                } else {
                    Pattern pattern = Patterns.EMAIL_ADDRESS;
                    if (!pattern.matcher(strEmail2).matches()) {
                        String strLabel = "";

                        strLabel = "To proceed with forgot password, please enter a valid Email Id.";
                        AppUtils.showToast(activity, strLabel, 1);
                    } else {
                        EditText urlInput = (EditText) dialog.findViewById(R.id.edtForgotPassUrl);
                        // The URL text is stored in activity.baseUrl2 as typed, then used as the
                        // first argument of showChangePasswordDialog.
                        activity.baseUrl2 = urlInput.getText().toString();
                        activity.showChangePasswordDialog(activity.baseUrl2, strEmail2);
                    }
                }
                return;
            default:
                // Any other action declines activation. It clears currentScreen, closes the dialog
                // and resets the same static state as a successful config update, and it also sets
                // activeKey to false.
                activity.currentScreen = "";
                dialog.dismiss();
                MoviesListActivity.exitHandled = false;

                String temp="";
                MoviesListActivity.accountId2 = temp;
                MoviesListActivity.fileFound = false;
                MoviesListActivity.activeKey = false;
                Toast.makeText(activity.getApplicationContext(), "Content not Activated. Activate during playback.\n\nMsg 3790.", Toast.LENGTH_LONG).show();
                Toast.makeText(activity.getApplicationContext(), "Content not Activated. Activate during playback.\n\nMsg 3790.", Toast.LENGTH_LONG).show();
                // Calling onWindowFocusChanged(true) directly reruns the activity's focus handling
                // once the dialog has closed.
                activity.onWindowFocusChanged(true);
        }
    }
}
