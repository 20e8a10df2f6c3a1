/*
 * Handles button clicks by running one of several actions chosen by the integer kind, on a target
 * object cast to the type that kind expects. Kind 3 saves a browsed video folder, kind 4
 * authenticates with the server and then updates the expiry and launches content, kind 5 shows a
 * video-tag dialog, kind 6 syncs consumption logs before playback resumes, kind 7 validates the
 * stream host's TLS key before a live stream loads, and kind 8 closes a screen. Each server
 * exchange follows one pattern: encode a pipe-delimited request, GET it, trim the reply, screen
 * it, decode it and check it for markers or an echoed token. Much of the shared state lives in
 * static fields of MoviesListActivity.
 */
package app.ui.actions;

import app.activation.DialogShowListener;
import app.activation.TagSaveClickListener;
import app.activation.OnlineReminderShowListener;
import app.activation.DeviceId;

import app.net.ContentUtils;

import app.util.AppUtils;

import android.SecureOfflineEdition.FileSystemBrowser;
import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.playStream;
import android.SecureOfflineEdition.showQandA;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Only kinds 3 through 8 have a case. Any other kind falls out of the switch, so the click does
 * nothing.
 */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. It is final, so one listener instance always performs the
     * same action.
     */
    public final int kind;
    /**
     * Must be the type that the chosen kind casts it to: FileSystemBrowser, DialogShowListener,
     * SecureMediaPlayer, OnlineReminderShowListener, playStream or showQandA. A mismatch throws
     * ClassCastException when the button is clicked, not when the listener is built.
     */
    public final Object target;

    public ClickActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Scratch value shared by the cases. Case 3 stores the chosen folder path in it. Case 6
        // stores the decrypted log text, and if decryption fails it stays empty, so an empty
        // string is uploaded.
        String fromSaf = "";
        switch (kind) {
            case 3: {
                FileSystemBrowser browser = (FileSystemBrowser) target;
                SharedPreferences.Editor edit = browser.getSharedPreferences("AppSettings1", Context.MODE_PRIVATE).edit();
                edit.putString("VideoFolderPath", browser.currentPath);
                edit.commit();
                fromSaf = browser.currentPath;
                // Both static fields receive the same path, so other screens see the new folder
                // without rereading preferences.
                MoviesListActivity.accountId2 = fromSaf;
                MoviesListActivity.configFolderPath = fromSaf;
                browser.finish();
                return;
            }
            case 4: {
                long now = SystemClock.elapsedRealtime();
                DialogShowListener dialogShowListener = (DialogShowListener) target;
                MoviesListActivity activity = dialogShowListener.moviesListActivity;
                // Throttles authentication to one attempt per 15 seconds of elapsedRealtime, which
                // is monotonic. For example, with a last attempt at 100000 ms, a click at 110000
                // is ignored silently and a click at 115000 goes ahead. The timestamp is stored
                // before any network call, so taps during a slow request are also dropped.
                if (now - activity.elapsedMillis >= 15000) {
                    activity.elapsedMillis = SystemClock.elapsedRealtime();
                    String contentName = dialogShowListener.maxTitleSize;
                    String filesDir = AppUtils.filesDirPath(activity);
                    // Later paths are built by plain concatenation of directory and file name, so
                    // a trailing slash is required.
                    if (!filesDir.endsWith("/")) {
                        filesDir = filesDir.concat("/");
                    }
                    // The instance is discarded. It is built only for its effect on the static
                    // DeviceId.installId, which the next line reads, so this call must come first.
                    new DeviceId(activity);
                    // Hyphens are stripped before hashing, so the id hashes the same whether or
                    // not it is formatted with dashes.
                    String deviceGuid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));
                    // Request fields are pipe-prefixed key=value pairs, encoded into the mid query
                    // parameter of the request URL.
                    String authRequest = AppUtils.encodeRequest("|Action=DoAuthenticationWithLatestDeviceCheck",
                            AppUtils.concatToBuilder(AppUtils.joinTo(new StringBuilder("|SerialNumberToAuthenticate="),
                            MoviesListActivity.loginToken, "|db_field_drive_and_or_device_guid=", deviceGuid), "|AppVer=")
                            .append(MoviesListActivity.appVersion).toString());
                    String authUrl = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", authRequest);
                    // A two-element pair. Element 0 is "true" or "false" for whether the GET
                    // completed, and element 1 is the reply text that the later branches inspect.
                    String[] authResult;
                    String body = "";
                    boolean connected = true;
                    try {
                        body = MoviesListActivity.httpGet(authUrl);
                    } catch (Exception e) {
                        connected = false;
                    }
                    // Only an exception from httpGet gives false. Any reply body, even an empty or
                    // unreadable one, counts as connected, and its content decides what happens
                    // next.
                    if (!connected) {
                        authResult = new String[]{Boolean.toString(false), ""};
                    } else {
                        String trimmed = body.trim();
                        if (trimmed.equals("")) {
                            authResult = new String[]{Boolean.toString(true), trimmed};
                        } else if (AppUtils.removedCount(trimmed.length(), trimmed, " ", "") > 5) {
                            authResult = new String[]{Boolean.toString(true), trimmed};
                        } else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", trimmed)) {
                            Toast.makeText(activity.getApplicationContext(), "Msg 5370 ".concat(trimmed), 1).show();
                            authResult = new String[]{Boolean.toString(true), ""};
                        } else {
                            String decoded = MoviesListActivity.decodePayload(trimmed);
                            // The decoded payload carries a trailer after its last '|', which is
                            // cut off. A payload with no '|' makes lastIndexOf return -1, and
                            // substring then throws.
                            String substring = decoded.substring(0, decoded.lastIndexOf("|"));
                            if (substring.toLowerCase().indexOf("error") >= 0) {
                                authResult = new String[]{Boolean.toString(true), substring};
                            } else if (substring.toLowerCase().indexOf("invalid") >= 0) {
                                authResult = new String[]{Boolean.toString(true), substring};
                            } else if (substring.toLowerCase().indexOf("exhausted") >= 0) {
                                authResult = new String[]{Boolean.toString(true), substring};
                            } else {
                                authResult = new String[]{Boolean.toString(true), substring};
                            }
                        }
                    }
                    boolean succeeded = Boolean.parseBoolean(authResult[0]);
                    String reply = authResult[1];
                    if (!succeeded) {
                        AppUtils.showToast(activity, "211 Error  connecting to internet. Check wifi/2g/3g/4gthenclick Authenticate button", 1);
                    } else if (reply.indexOf("0KPR0C33D") >= 0) {
                        // With an 11-character login token, logs are synced first. If the sync
                        // succeeds, its message is shown and the rest of this path (cache reset,
                        // expiry check, launch) is skipped. If it fails, the content's .b0G log is
                        // reset to "0" and the flow continues.
                        if (MoviesListActivity.loginToken.length() == 11) {
                            String filesPath = AppUtils.filesDirPath(activity);
                            String[] syncResult = ContentUtils.syncContentLogs(MoviesListActivity.loginToken, "Authentication", filesPath, MoviesListActivity.configV1, activity.getApplicationContext());
                            boolean synced = Boolean.parseBoolean(syncResult[0]);
                            String syncMessage = syncResult[1];
                            if (synced) {
                                AppUtils.showToast(activity, syncMessage, 1);
                                return;
                            }
                            if (!synced) {
                                SecureMediaPlayer.writeTextFile(filesPath, "0", MoviesListActivity.contentName + ".b0G");
                            }
                        }
                        // The cache file is deleted and then rewritten with a fresh 6-character
                        // random string, so no earlier value survives.
                        File file = new File(AppUtils.startBuilder(filesDir).append(MoviesListActivity.cacheFileName).toString());
                        file.delete();
                        SecureMediaPlayer.writeTextFile(filesDir, ContentUtils.randomString(6), MoviesListActivity.cacheFileName);
                        try {
                            // Resets the counter file (lastWatched + cacheFileName + "_cnt") to an
                            // encrypted "0". A false return stops silently and an exception shows
                            // a toast. Either way the method ends before the expiry request, and
                            // the content is not launched.
                            if (!MoviesListActivity.writeBytesToFile(MoviesListActivity.lastWatched + MoviesListActivity.cacheFileName + "_cnt", MoviesListActivity.encryptDesede("0"))) {
                                return;
                            }
                        } catch (Exception e) {
                            AppUtils.showToast(activity, "Unable to write to device storage. 5365.", 1);
                            return;
                        }
                        String serialParams = AppUtils.concatToBuilder("|SerialNumber=" + MoviesListActivity.loginToken, "|CurrentExpiryDate=")
                                .append(MoviesListActivity.activationKey2).toString();
                        String requestToken = ContentUtils.randomString(24);
                        String expiryRequest = AppUtils.encodeRequest("|Action=gedfecia", AppUtils.concat3(serialParams, "|iid=", requestToken));
                        String url = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", expiryRequest);
                        String expiryResponse;
                        try {
                            // A failed GET shows an alert and returns, so nothing is dismissed or
                            // launched.
                            expiryResponse = MoviesListActivity.httpGet(url);
                        } catch (Exception e) {
                            activity.showAlertDialog("Unable to connect", "Please make sure that this device's internet connection is working and try again. Msg 5430", "OK");
                            return;
                        }
                        String expiryReply = expiryResponse.trim();
                        if (expiryReply.equals("")) {
                            activity.showAlertDialog("Error in internet connection", "Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3270", "OK");
                        } else if (AppUtils.removedCount(expiryReply.length(), expiryReply, " ", "") > 5) {
                            activity.showAlertDialog("Error", " Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 13475.", "OK");
                        } else if (!ContentUtils.isBase64(expiryReply)) {
                            AppUtils.toastConcat("Msg 8295 ", expiryReply, activity.getApplicationContext(), 1);
                        } else {
                            String decodedReply = MoviesListActivity.decodePayload(expiryReply);
                            String replyBody = decodedReply.substring(0, decodedReply.lastIndexOf("|"));
                            if (replyBody.indexOf(requestToken) < 0) {
                                activity.showAlertDialog("Error", " Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 15465.", "OK");
                            } else {
                                // With the token removed, the value is either the no-change marker
                                // or "expiry|key". For example, "12.3.45|K" splits into "12.3.45"
                                // and "K".
                                String replyValue = replyBody.replace(requestToken, "");
                                if (!replyValue.equals("$$N0Ch@@")) {
                                    // TextUtils.split takes a regex, so the pipe is escaped to
                                    // split on a literal '|'. A value that does not give exactly
                                    // two parts skips the update silently.
                                    String[] expiryParts = TextUtils.split(replyValue, "\\|");
                                    if (expiryParts.length == 2) {
                                        String newExpiry = expiryParts[0];
                                        String newKey = expiryParts[1];
                                        // Returns three strings. Only the third, parsed as an int,
                                        // decides anything, and a non-numeric value there throws
                                        // NumberFormatException. A value of 0 or less leaves the
                                        // expiry unchanged.
                                        String[] expiryCheck = ContentUtils.compareExpiryDates(newExpiry, MoviesListActivity.activationKey2);
                                        Boolean.parseBoolean(expiryCheck[0]);
                                        String decrypted = expiryCheck[1];
                                        if (Integer.parseInt(expiryCheck[2]) > 0) {
                                            // The new expiry must have exactly three dot-separated
                                            // parts, each matching the numeric pattern. For
                                            // example, "12.3.45" is accepted, "12.3" gives J1610,
                                            // and "12.x.45" gives J1630.
                                            String[] parts = TextUtils.split(newExpiry, "\\.");
                                            if (parts.length != 3) {
                                                AppUtils.showToast(activity, "Error J1610", 1);
                                            } else if (parts[0].matches("[-+]?\\d*\\.?\\d+") && (parts[1].matches("[-+]?\\d*\\.?\\d+")
                                                    && parts[2].matches("[-+]?\\d*\\.?\\d+"))) {
                                                // UED builds the FMT payload from the files
                                                // directory, the current and new expiry, the backup
                                                // key and the new key. The payload is sent with the
                                                // ValDtaReDT action.
                                                String updateRequest = AppUtils.encodeRequest("|Action=ValDtaReDT",
                                                        AppUtils.concat("|FMT=", activity.UED(AppUtils.filesDirPath(activity), MoviesListActivity.activationKey2, newExpiry, MoviesListActivity.activationKeyBackup, newKey)));
                                                String updateUrl = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", updateRequest);
                                                String updateReply;
                                                // Status flag, 0 while all is well and 1 once any
                                                // check fails. Each later step runs only while it is
                                                // still 0. An empty reply sets it without any
                                                // message.
                                                int failed;
                                                try {
                                                    updateReply = MoviesListActivity.httpGet(updateUrl);
                                                    failed = 0;
                                                } catch (Exception e) {
                                                    AppUtils.showToast(activity, "Error J1650", 1);
                                                    updateReply = "";
                                                    failed = 1;
                                                }
                                                if (failed == 0) {
                                                    String validation = updateReply.trim();
                                                    if (validation.equals("")) {
                                                        failed = 1;
                                                    }
                                                    if (failed == 0) {
                                                        if (AppUtils.removedCount(validation.length(), validation, " ", "") > 5) {
                                                            AppUtils.showToast(activity, "Error J1710", 1);
                                                            failed = 1;
                                                        }
                                                        if (failed == 0) {
                                                            if (!ContentUtils.isBase64(validation)) {
                                                                AppUtils.toastConcat("Msg 7525 ", validation, activity.getApplicationContext(), 1);
                                                                return;
                                                            }
                                                            String decodedValidation = MoviesListActivity.decodePayload(validation);
                                                            String validationBody = decodedValidation.substring(0, decodedValidation.lastIndexOf("|"));
                                                            // The three word checks are independent ifs, so one
                                                            // body can produce more than one toast.
                                                            if (validationBody.toLowerCase().indexOf("error") >= 0) {
                                                                AppUtils.showToast(activity, "Error J1730", 1);
                                                                failed = 1;
                                                            }
                                                            if (validationBody.toLowerCase().indexOf("invalid") >= 0) {
                                                                AppUtils.showToast(activity, "Error J1750", 1);
                                                                failed = 1;
                                                            }
                                                            // The searched word is assembled at runtime around
                                                            // activity.expiryWord. It matches only when that
                                                            // field completes the word.
                                                            if (validationBody.toLowerCase().indexOf("e" + activity.expiryWord + "hausted") >= 0) {
                                                                AppUtils.showToast(activity, AppUtils.appendPair(new StringBuilder("Error J17"), activity.appName, "0"), 1);
                                                                failed = 1;
                                                            }
                                                            if (failed == 0) {
                                                                // The text left after removing the trailer must
                                                                // itself be Base64. Its decoded bytes go to UEDAct
                                                                // together with lastWatched.
                                                                if (!ContentUtils.isBase64(validationBody)) {
                                                                    AppUtils.toastConcat("Msg 7290 ", validationBody, activity.getApplicationContext(), 1);
                                                                    return;
                                                                }
                                                                byte[] decode = Base64.decode(validationBody, 0);
                                                                String updateActResult = activity.UEDAct(MoviesListActivity.lastWatched, decode);
                                                                // Success requires UEDAct's result to equal this
                                                                // string exactly, and the string is built from
                                                                // activity.apiUrl.
                                                                String successString = "U" + activity.apiUrl + "DActsSuccess";
                                                                String deviceTag = activity.deviceId2;
                                                                if (updateActResult.equals(successString)) {
                                                                    String status = "Expiry date updated. " + deviceTag + deviceTag + "90";
                                                                    // The same long toast is queued twice, so the
                                                                    // message is shown twice in a row.
                                                                    Toast.makeText(activity.getApplicationContext(), status, 1).show();
                                                                    Toast.makeText(activity.getApplicationContext(), status, 1).show();
                                                                } else {
                                                                    String status2 = AppUtils.combine(deviceTag, "490 Error Updating Expiry date. Content might not play");
                                                                    Toast.makeText(activity.getApplicationContext(), status2, 1).show();
                                                                    Toast.makeText(activity.getApplicationContext(), status2, 1).show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                AppUtils.showToast(activity, "Error J1630", 1);
                                            }
                                        }
                                    }
                                }
                                dialogShowListener.alertDialog.dismiss();
                                activity.contentLocked = true;
                                MoviesListActivity.castList = MoviesListActivity.accountId2;
                                SecureMediaPlayer.watermarkStep = 1;
                                activity.launchContent(contentName);
                            }
                        }
                    } else if (reply.toLowerCase().indexOf("error") >= 0 && (reply.toLowerCase().indexOf("![http://") >= 0
                            || reply.toLowerCase().indexOf("![https://") >= 0)) {
                        String link = "";
                        if (reply.toLowerCase().indexOf("![http://") >= 0) {
                            link = reply.substring(reply.indexOf("![http://"), reply.length());
                            link = link.substring(0, link.indexOf(" "));
                        } else if (reply.toLowerCase().indexOf("![https://") >= 0) {
                            link = reply.substring(reply.indexOf("![https://"), reply.length());
                            link = link.substring(0, link.indexOf(" "));
                        }
                        String link2 = link.replace("![", "");
                        String reply2 = reply.replace("![", "");
                        ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("App Update Link", link2));
                        activity.showAuthFailedDialog("Authentication failed", reply2 + " . Msg 10127", "OK");
                    } else {
                        AppUtils.toastConcat("10149 Check internet / proxy/ firewall ", reply, activity.getApplicationContext(), 1);
                    }
                }
                return;
            }
            case 5: {
                SecureMediaPlayer player = (SecureMediaPlayer) target;
                // Playback is paused before the dialog opens. Resuming is left to the dialog's
                // button handlers.
                player.activePlayer.pause();
                Dialog dialog = new Dialog(player, R.style.VideoTagDialog);
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(R.color.tagDialogBackground);
                dialog.setTitle(Html.fromHtml("<font color='#ffffff'><small>Place a Video Tag</small></font>"));
                dialog.setContentView(R.layout.dialog_video_tag);
                TextView titleTextView = dialog.findViewById(R.id.tagTitleText);
                titleTextView.setText("Enter a description for your video tag and click the Tag button. Max 40 characters.");
                TextView hint = dialog.findViewById(R.id.tagHintText);
                hint.setText("Examples of good Video Tags :\nDirect Tax Act II Section 3(a) Stuck at X\nMutual Inductance Problem confused @ step 2\nRevise alkyl amide reaction under high pressure");
                // Both buttons use the same listener class and get the dialog so they can close
                // it. The last argument tells them apart: 0 for save and 1 for cancel.
                dialog.findViewById(R.id.buttonSaveTag).setOnClickListener(new TagSaveClickListener(player, dialog, 0));
                dialog.findViewById(R.id.buttonCancelTag).setOnClickListener(new TagSaveClickListener(player, dialog, 1));
                dialog.show();
                return;
            }
            case 6: {
                OnlineReminderShowListener reminderShowListener = (OnlineReminderShowListener) target;
                String filesDir = reminderShowListener.player.getApplicationContext().getFilesDir().toString();
                if (!filesDir.endsWith("/")) {
                    filesDir = filesDir.concat("/");
                }
                int accountType = MoviesListActivity.accountType;
                Dialog dialog = reminderShowListener.dialog;
                SecureMediaPlayer player = reminderShowListener.player;
                // Account type 9 decrypts the local log and uploads it. The buffer is sized to the
                // file's length, so a missing file leaves an empty array and the read is skipped
                // by the FileNotFoundException handler.
                if (accountType == 9) {
                    StringBuilder sb = AppUtils.startBuilder(filesDir);
                    sb.append(MoviesListActivity.configV1);
                    File logFile = new File(sb.toString());
                    byte[] bytes = new byte[(int) logFile.length()];
                    try {
                        FileInputStream inputStream = new FileInputStream(logFile);
                        try {
                            inputStream.read(bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A decryption failure is swallowed and fromSaf stays empty. If pendingTag
                        // has no "Android:", indexOf gives -1 and substring throws, which the same
                        // catch absorbs, so the upload still runs.
                        fromSaf = SecureMediaPlayer.decryptText(bytes);
                        if (!fromSaf.equals("")) {
                            int indexOf = player.pendingTag.indexOf("Android:");
                            String details = player.pendingTag;
                            player.pendingTag = details.substring(indexOf, details.length());
                        }
                    } catch (Exception e) {
                    }
                    String msgResp = SecureMediaPlayer.uploadConsumptionLogs(fromSaf.trim());
                    String logFileName = AppUtils.appendPair(new StringBuilder(), MoviesListActivity.contentName, ".b0G");
                    // On the upload marker, the content's .b0G log is deleted and rewritten as
                    // "0", the dialog is dismissed and playback resumes. Otherwise an error toast
                    // is shown and the dialog stays open.
                    if (msgResp.indexOf("0KL0GG3D") >= 0) {
                        String logFilePath = AppUtils.combine(filesDir, logFileName);
                        new File(logFilePath).delete();
                        SecureMediaPlayer.writeTextFile(filesDir, "0", logFileName);
                        dialog.dismiss();
                        player.activePlayer.start();
                        return;
                    }
                    Toast.makeText(player, player.labelPrefixA + "2" + player.labelPrefixA + player.labelPrefixA
                            + " Error connecting tointernet. Check wifi/2" + player.charG + "/3"
                            + player.charG + "/4" + player.charG + ", then click  Refresh button. ", 1).show();
                }
                if (MoviesListActivity.accountType == 11) {
                    String filesPath = player.getApplicationContext().getFilesDir().toString();
                    String[] syncResult = ContentUtils.syncContentLogs(MoviesListActivity.loginToken, "SyncPrompt", filesPath, MoviesListActivity.configV1, player.getApplicationContext());
                    boolean synced = Boolean.parseBoolean(syncResult[0]);
                    String syncMessage = syncResult[1];
                    // A successful sync returns a message. For country code US, two login markers
                    // clear loggedIn and show a dialog. For UF, a third marker does the same. Any
                    // other message only shows a toast, and playback stays paused.
                    if (synced) {
                        if (MoviesListActivity.countryCode.equalsIgnoreCase("US")) {
                            if (syncMessage.equals("$!$N0tL0ggedIn$!$")) {
                                MoviesListActivity.loggedIn = false;
                                player.showMessageDialog("Login Error", "You are not logged in to this device.\n\n Msg 13455", "OK");
                                return;
                            } else if (syncMessage.equals("$!$L0ggedInOnAn0therDevice$!$")) {
                                MoviesListActivity.loggedIn = false;
                                player.showMessageDialog("Login Error", "You have logged in from another  device.\n\nPlease contine viewing content on that device.\n\n Msg 13465", "OK");
                                return;
                            }
                        }
                        if (MoviesListActivity.accountType == 11 && MoviesListActivity.countryCode.equalsIgnoreCase("UF")) {
                            if (syncMessage.equals("$!$UFActivated0nAn0therDevice$!$")) {
                                MoviesListActivity.loggedIn = false;
                                player.showMessageDialog(" Error", "You have activated this key on another  device.\n\nPlease contine viewing content on that device.\n\n Msg 14665", "OK");
                                return;
                            }
                        }
                        Toast.makeText(player, AppUtils.joinTo(new StringBuilder(), player.labelPrefixA, "666 ", syncMessage), 1).show();
                        return;
                    } else {
                        String logFileName2 = AppUtils.appendPair(new StringBuilder(), MoviesListActivity.contentName, ".b0G");
                        // A failed sync resets the log to "0", dismisses the dialog and resumes
                        // playback.
                        if (!synced) {
                            SecureMediaPlayer.writeTextFile(filesPath, "0", logFileName2);
                            dialog.dismiss();
                            player.activePlayer.start();
                        }
                        return;
                    }
                }
                return;
            }
            case 7: {
                playStream stream = (playStream) target;
                // The stream host's check goes over the network, so it runs off the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Re-runs onClick for the same view on a new thread. That call sees a non-main
                    // looper and carries on past this check, and the main-thread call returns at
                    // once. From here on, toasts and content loading are posted back with
                    // runOnUiThread.
                    new Thread(() -> onClick(view)).start();
                    return;
                }
                String failedMsgNo = stream.helpDeskCode;
                String msgCode = stream.supportCode;
                StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
                // Relaxes StrictMode for this worker thread only.
                StrictMode.setThreadPolicy(builder.permitAll().build());
                SocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                SSLSocket sslSocket;
                try {
                    // Connects with the default HTTPS socket factory to a fixed host on port 443.
                    // A connect failure shows a toast whose code is built from supportCode. For
                    // example, a supportCode of "3" gives "4636 Unable to Refresh…".
                    sslSocket = (SSLSocket) socketFactory.createSocket("s3.ap-south-1.amazonaws.com", 443);
                } catch (IOException e) {
                    StringBuilder refreshError = AppUtils.builderOf3("46", msgCode, "6 Unable to Refresh Live Stream. Check internet connection and try again");
                    stream.runOnUiThread(() -> Toast.makeText(stream.getApplicationContext(), refreshError.toString(), 1).show());
                    return;
                }
                try {
                    sslSocket.startHandshake();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Certificate[] peerCerts = new Certificate[0];
                try {
                    peerCerts = sslSocket.getSession().getPeerCertificates();
                } catch (SSLPeerUnverifiedException e) {
                    e.printStackTrace();
                }
                if (peerCerts.length == 0) {
                    stream.showMessageDialog("Unable to get Live Stream details", "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg 3905");
                    return;
                }
                Certificate cert = peerCerts[0];
                // Reads the modulus by parsing the text form of the leaf certificate's public key.
                // This depends on that text containing "modulus=" followed by a comma-terminated
                // value.
                String publicKey = cert.getPublicKey().toString();
                // Rejects a key string with nothing after "modulus=". For example, a 20-character
                // string with the marker at index 12 gives 20 >= 20, which is rejected.
                if (publicKey.indexOf("modulus=") + 8 >= publicKey.length()) {
                    stream.showMessageDialog("Unable to get Live Stream details", "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg 3905");
                    return;
                }
                // The server's key modulus is sent for validation before streaming starts.
                String keyTail = publicKey.substring(publicKey.indexOf("modulus=") + 8, publicKey.length());
                // The modulus runs up to the next comma. If no comma follows, indexOf gives -1 and
                // substring throws.
                String modulus = keyTail.substring(0, keyTail.indexOf(","));
                String keyParams = AppUtils.concat("|Server=S3|PK=", modulus);
                String token = ContentUtils.randomString(24);
                String certRequest = AppUtils.encodeRequest("|Action=ValCert", AppUtils.concat3(keyParams, "|stok=", token));
                String certUrl = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl4, "qmxLv.php?mid=", certRequest);
                String certReply;
                try {
                    certReply = stream.httpGetCheckingDebug(certUrl);
                } catch (Exception e) {
                    String checkError = "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg "
                            + msgCode + "5" + failedMsgNo + "8";
                    stream.showMessageDialog("Unable to get Live Stream details", checkError);
                    return;
                }
                String trimmedReply = certReply.trim();
                if (trimmedReply.equals("")) {
                    stream.showMessageDialog("Unable to get Live Stream details", "Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 726" + msgCode);
                } else if (AppUtils.removedCount(trimmedReply.length(), trimmedReply, " ", "") > 5) {
                    stream.showMessageDialog("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 1" + failedMsgNo + "67" + msgCode + ".");
                } else {
                    // Unlike the other exchanges, the reply here is decoded without a Base64
                    // check. A decoded body with no '|' makes substring throw.
                    String decodedCert = MoviesListActivity.decodePayload(trimmedReply);
                    String certBody = decodedCert.substring(0, decodedCert.lastIndexOf("|"));
                    if (certBody.indexOf(token) < 0) {
                        stream.showMessageDialog("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 1" + msgCode + "47" + msgCode + ".");
                    } else {
                        String certResult = certBody.replace(token, "");
                        // Only a result containing this marker loads the stream, using currentUrl
                        // and on the UI thread. Every other result shows the session error dialog.
                        if (certResult.indexOf("OKToProceed") >= 0) {
                            stream.runOnUiThread(() -> stream.loadContent(stream.currentUrl));
                        } else {
                            certResult.replace("Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.", "Error");
                            stream.showMessageDialog("", "Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.\n\nMsg 1" + failedMsgNo + "99" + msgCode);
                        }
                    }
                }
                return;
            }
            case 8: {
                ((showQandA) target).finish();
                return;
            }
        }
    }
}
