/*
 * Handles the clicks of an activation and password-reset flow, with the int action choosing the
 * branch in onClick: 0 checks a serial key with the server and offers to add its subject, 1 asks
 * for an OTP, 2 validates the OTP, and any other value sets a new password. Each branch builds a
 * pipe-separated request, fetches it over HTTP, rejects empty or non-Base64 replies, decodes the
 * rest with MoviesListActivity.decodePayload, then sets the buttons. Action 1 stores
 * pendingMessage, which action 2 sends as MobileNo, and action 0 leaves the accepted key in
 * subjectKey.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;

import org.apache.http.protocol.HttpContext;

import app.util.AppUtils;

/**
 * One class serves every step; the Object fields change type with action, so each branch casts
 * them to what it expects.
 */
final public class SerialAndPasswordClickListener implements Button.OnClickListener{
	
	/**
	 * Dialog holding the input fields for action 0, action 2 and the default branch; the serial
	 * number String for action 1.
	 */
	public final Object dialog;
    /**
     * TextView for actions 0 and 2 (the subject label, or a view made visible after a valid OTP),
     * HttpContext for action 1, user name String for the default branch.
     */
    public final Object detail;
    /**
     * Case 0 turns primary and secondary back on after a failed check so the key can be sent
     * again, while confirm is only enabled by a step that succeeds.
     */
    public final Button primaryButton,secondaryButton,confirmButton;
    /**
     * A fourth Button for action 0, the user name for action 1, an HttpContext for action 2 and
     * the serial number for the default branch.
     */
    public final Object extra;
    /**
     * Host activity; supplies the HTTP helpers, message dialogs and the public fields the branches
     * read and write.
     */
    public final MoviesListActivity activity;
    /**
     * Selects the onClick branch: 0, 1, 2, or anything else for setting a new password.
     */
    public final int action;
    /**
     * Parameters are named after the fields. Callers must pass objects matching the casts of the chosen
     * action. For 1, dialog is the serial number, extra the user name and detail an HttpContext.
     * For values above 2, extra is the serial number, detail the user name and dialog a Dialog. A
     * mismatch throws ClassCastException in onClick.
     */
    public SerialAndPasswordClickListener(MoviesListActivity activity, Object dialog,String extra, Object detail, Button primaryButton, Button secondaryButton, Button confirmButton, int action) {
        // A non-null String extra cannot pass the Button cast of action 0 or the HttpContext cast
        // of action 2, so this constructor fits action 1 and the default branch; the other two
        // constructors cover 0 and 2.
        this.activity=activity;
        this.dialog=dialog;
        this.extra=extra;
        this.detail=detail;
        this.primaryButton=primaryButton;
        this.secondaryButton=secondaryButton;
        this.confirmButton=confirmButton;
        this.action=action;
    }

    @Override
    public void onClick(android.view.View v) {
        // Each case ends in return, so no branch falls through into the next.
        switch(action){
            case 0: {
                // The key is taken as typed, without trimming, so surrounding spaces count toward
                // its length.
                String accessKey = ((EditText) ((Dialog) dialog).findViewById(R.id.editText31)).getText().toString();
                // Only lengths 9 and 11 go on; a 10-character key, for example, stops here with a
                // toast and no request.
                if (accessKey.length() != 9 && accessKey.length() != 11 ) {
                    AppUtils.showToast(activity, "Please enter a 9 or 11 character Serial Key", 0);
                    return;
                } else {
                    // All four buttons are disabled while the request runs; the paths below that
                    // show a message dialog re-enable only primary and secondary.
                    primaryButton.setEnabled(false);
                    secondaryButton.setEnabled(false);
                    confirmButton.setEnabled(false);
                    ((Button) extra).setEnabled(false);
                    // The key's field name is SRN followed by the activity's keyPrefix.
                    String keyFieldName="SRN"+activity.keyPrefix;
                    String request = AppUtils.concat("|Action=ValidateSrNoAndGetContentSetDetails", AppUtils.concatToBuilder("|"+keyFieldName+"=" + accessKey, "|CurrentConfigFileExtension=").append(MoviesListActivity.configFileExtension).toString());
                    MoviesListActivity.configP2Extra=((activity).gH());
                    MoviesListActivity.configQ2Extra=((activity).gK());
                    String encodedRequest= MoviesListActivity.encodeParam(request);
                    // The encoded request travels as the mid query parameter of qmxana.php on
                    // baseUrl4; the other branches use baseUrl3.
                    String url = AppUtils.appendThree(new StringBuilder(), MoviesListActivity.baseUrl4, "qmxana.php?mid=", encodedRequest);

                    String rawReply;
                    try {
                        // Any exception from the fetch, not only a network error, ends here with a
                        // retry dialog.
                        rawReply = MoviesListActivity.httpGet(url);
                    } catch (Exception e) {
                        activity.showMessageDialog("Unable to get entered key's details", "Unable to get Downloads List. Please make sure that this device's internet connection is working and try again. Msg 3235", "OK");
                        primaryButton.setEnabled(true);
                        secondaryButton.setEnabled(true);
                        confirmButton.setEnabled(false);
                        ((Button) extra).setEnabled(false);
                        return;
                    }
                    // Replies are trimmed before every check, so a reply of only whitespace counts
                    // as empty.
                    String reply = rawReply.trim();
                    if (reply.equals("")) {
                        activity.showMessageDialog("Unable to get entered key's details", "Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 7255", "OK");
                        primaryButton.setEnabled(true);
                        secondaryButton.setEnabled(true);
                        confirmButton.setEnabled(false);
                        ((Button) extra).setEnabled(false);
                    }
                    else if (AppUtils.removedCount(reply.length(), reply, " ", "") > 5) {
                        // Reached when AppUtils.removedCount, given the reply and a space, returns
                        // more than 5; the reply is then reported as a connection problem.
                        activity.showMessageDialog("Unable to get entered key's details", "Unable to get Downloads List. Please make sure that this device's internet connection is working and try again\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 13675.", "OK");
                        primaryButton.setEnabled(true);
                        secondaryButton.setEnabled(true);
                        confirmButton.setEnabled(false);
                        ((Button) extra).setEnabled(false);
                    } else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", reply)) {
                        // A reply not shaped like Base64 (groups of four from A-Z, a-z, 0-9, + and
                        // /, with optional = padding) is shown raw in a toast.
                        AppUtils.showPrefixedToast("Msg 4530 ", reply, activity.getApplicationContext(), 1);
                    } else {
                        // Only text that passed the Base64 check is decoded.
                        reply = MoviesListActivity.decodePayload(reply);

                        // Everything from the last '|' on is dropped, e.g. 'A|B|C|x' becomes
                        // 'A|B|C'; the decoded text must hold at least one '|', as lastIndexOf
                        // returning -1 makes substring throw.
                        reply = reply.substring(0, reply.lastIndexOf("|"));
                        // Either server error marker anywhere in the text sends the reply to a
                        // dialog, with that marker replaced by 'Error'.
                        if (reply.indexOf("$:!Server Error$:!") >= 0 || reply.indexOf("Server Error Invalid") >= 0) {
                            activity.showMessageDialog("Unable to get entered key's details", AppUtils.concat3("\n\n", reply.replace("$:!Server Error$:!", "Error"), "\n\nMsg 13295"), "OK");
                            primaryButton.setEnabled(true);
                            secondaryButton.setEnabled(true);
                            confirmButton.setEnabled(false);
                            ((Button) extra).setEnabled(false);
                        } else {
                            // The reply needs at least three '|'-separated fields, or the reads
                            // below go out of bounds; e.g. 'p|q|r' gives p, q and r.
                            String[] fields = TextUtils.split(reply, "\\|");
                            activity.statusMessage = fields[0];
                            activity.errorTitle = fields[1];
                            activity.errorDetail = fields[2];
                            // A leading 'hdd', 'pen' or 'msd' in any case is cut off only when the
                            // detail is longer than three characters: 'HDDPhysics' becomes
                            // 'Physics', while 'pen' alone is kept whole.
                            if (activity.errorDetail.length() > 3) {
                                if (!activity.errorDetail.substring(0, 3).toLowerCase().equals("hdd") && !activity.errorDetail.substring(0, 3).toLowerCase().equals("pen") && !activity.errorDetail.substring(0, 3).toLowerCase().equals("msd")) {
                                    activity.subjectName = activity.errorDetail;
                                } else {
                                    activity.subjectName = activity.errorDetail.substring(3, activity.errorDetail.length());
                                }
                            } else {
                                activity.subjectName = activity.errorDetail;
                            }
                            // Trimming after the cut turns e.g. 'PEN Physics' into 'Physics'.
                            activity.subjectName = activity.subjectName.trim();
                            // The first field must contain the current config extension, ignoring
                            // case; with an empty extension contains("") is true, so every key
                            // passes this check.
                            if (!activity.statusMessage.toLowerCase().contains(MoviesListActivity.configFileExtension.toLowerCase())) {
                                reply = "The entered serial key is not for any subject of: " + MoviesListActivity.appTitle;
                                activity.showMessageDialog("Serial Key Mismatch", reply + "\n\nMsg 14295", "OK");
                                primaryButton.setEnabled(true);
                                secondaryButton.setEnabled(true);
                                confirmButton.setEnabled(false);
                                ((Button) extra).setEnabled(false);
                            } else {
                                String storedConfig;
                                String downloadFileName;
                                // With no extension the name ends in 'm.jlk'; otherwise the
                                // lower-cased extension is inserted, so 'ABC' gives a name ending
                                // in 'm_abc.jlk'.
                                if (MoviesListActivity.configFileExtension.equals("")) {
                                    downloadFileName = AppUtils.appendPair(new StringBuilder().append(activity.subjectFilePrefix).append("XrB5"), activity.subjectFileMiddle, "m.jlk");
                                } else {
                                    downloadFileName = activity.subjectFilePrefix + "XrB5" + activity.subjectFileMiddle + "m_" + MoviesListActivity.configFileExtension.toLowerCase() + ".jlk";
                                }
                                // reject the subject if it is already present in one of the saved locations
                                if (activity.subjectFolders.size() > 0) {
                                    // A folder whose file cannot be opened ends the whole click
                                    // with a toast, so later folders are not checked.
                                    for (int i = 0; i < activity.subjectFolders.size(); i++) {
                                        String favouritePath=(String) activity.subjectFolders.get(i);
                                        // Each saved folder is a URI string; the file name is
                                        // appended after an encoded slash ('%2F') so the URI names
                                        // a document inside that folder.
                                        String path = favouritePath + "%2F" + downloadFileName;
                                        Uri uri= Uri.parse(path);
                                        ParcelFileDescriptor pfd;
                                        try {
                                            // Opened read-only through the content resolver; a
                                            // missing document or a refused permission reaches the
                                            // two catches below.
                                            pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2570 "+e.getMessage(), Toast.LENGTH_LONG).show();
                                            return;
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2580 "+e.getMessage(), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // detachFd hands the raw descriptor over, so the
                                        // ParcelFileDescriptor will no longer close it and closing
                                        // falls to whatever uses fd.
                                        int fd=pfd.getFd();
                                        pfd.detachFd();
                                        storedConfig = activity.gC(fd,MoviesListActivity.configFileExtension);
                                        // Any 'error', in any case, in gC's result is treated as a
                                        // damaged file and ends the click.
                                        if (storedConfig.toLowerCase().indexOf("error") >= 0) {
                                            storedConfig = "The downloaded " + MoviesListActivity.configFileExtension + "at path: "+favouritePath+"\n\nMight be damaged. Delete using File Manager and re-add the Subject.";
                                            activity.showMessageDialog("Initialization error", storedConfig + " Msg 10225 ", "OK");
                                            primaryButton.setEnabled(true);
                                            secondaryButton.setEnabled(true);
                                            confirmButton.setEnabled(false);
                                            ((Button) extra).setEnabled(false);
                                            return;
                                        } else {
                                            String[] storedFields = TextUtils.split(storedConfig, "\\|");
                                            // Field index 21, the 22nd '|'-separated value, is
                                            // compared with the reply's second field ignoring
                                            // case; the stored text needs at least 22 fields.
                                            storedConfig = storedFields[21].trim();
                                            if (activity.errorTitle.toLowerCase().equals(storedConfig.toLowerCase())) {
                                                activity.showMessageDialog("Already Exists", "This Subject you are trying to add: " + activity.subjectName + ", is already present on this device at this path: " + favouritePath+"\n\nMsg 14395", "OK");
                                                primaryButton.setEnabled(true);
                                                secondaryButton.setEnabled(true);
                                                confirmButton.setEnabled(false);
                                                ((Button) extra).setEnabled(false);
                                                return;
                                            }
                                        }
                                    }
                                }

                                // Reached only when no saved folder holds a matching subject, or
                                // when none are saved.
                                String subjectLabel = "Subject: " + activity.subjectName;
                                ((TextView) detail).setText(subjectLabel);
                                ((TextView) detail).setTextColor(Color.parseColor("#000000"));
                                TextView instructionView = (TextView) ((Dialog) dialog).findViewById(R.id.textView7);
                                instructionView.setText("\nClick the 'Confirm Add Subject' button to add this subject to this device.");
                                instructionView.setTextColor(Color.parseColor("#000000"));
                                // This is the only path that enables confirm and extra, and the
                                // accepted key is kept on the activity in subjectKey.
                                primaryButton.setEnabled(false);
                                secondaryButton.setEnabled(false);
                                confirmButton.setEnabled(true);
                                ((Button) extra).setEnabled(true);
                                activity.subjectKey = accessKey;
                            }
                        }
                    }
                    return;
                }
            }
            // Requests an OTP for a serial number and user name; the reply's second field is kept
            // for action 2.
            case 1: {

                String username=(String) extra;
                String serialNumber=(String) dialog;
                String request = AppUtils.encodeRequest("|Action=SendOTPForForgotPassword", AppUtils.concatToBuilder("|SerialNumber=" + serialNumber, "|UserName=").append(username).toString());
                String url = AppUtils.appendThree(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", request);

                String reply;
                try {
                    // The HttpContext held in detail goes with this request; action 2 passes its
                    // context the same way.
                    reply = activity.httpGetWithContext(url,(HttpContext) detail);
                } catch (Exception e) {
                    activity.showMessageDialog("Unable to Send OTP", " Please make sure that this device is connected to the internet and try again. Msg 5610.", "OK");
                    return;
                }
                reply = reply.trim();
                if (reply.equals("")) {
                    AppUtils.showToast(activity, "6205 Unable to send OTP. Error in connecting to Internet. ", 1);
                } else if (reply.toLowerCase().indexOf("error") >= 0) {
                    // An 'error' anywhere in the undecoded reply is shown raw, checked before the
                    // Base64 test.
                    AppUtils.showToast(activity, reply, 1);
                } else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", reply)) {
                    AppUtils.showPrefixedToast("Msg 7695 ", reply, activity.getApplicationContext(), 1);
                } else {
                    reply = MoviesListActivity.decodePayload(reply);
                    reply = reply.substring(0, reply.lastIndexOf("|"));
                    // The decoded message is toasted whether or not it reports an error.
                    Toast.makeText(activity.getApplicationContext(), reply, Toast.LENGTH_LONG).show();
                    // Only a message without 'error' moves the dialog on: secondary stays usable
                    // and the second '|'-separated field is saved, so the message needs at least
                    // two fields.
                    if (reply.toLowerCase().indexOf("error") == -1) {
                        primaryButton.setEnabled(false);
                        secondaryButton.setEnabled(true);
                        confirmButton.setEnabled(false);
                        String[] replyParts = TextUtils.split(reply, "\\|");
                        // pendingMessage is sent as MobileNo by action 2, so this step must
                        // succeed before an OTP can be checked against a number.
                        activity.pendingMessage = replyParts[1];
                    }
                }


                return;
            }
            case 2: {

                EditText otpInput = (EditText) ((Dialog) dialog).findViewById(R.id.editText24);
                String userInputOTP = otpInput.getText().toString();
                userInputOTP = userInputOTP.trim();
                // A number-like value of six or more characters goes on, e.g. '123456' or
                // '0012345'; '12345' or '12a456' gets the toast at the end.
                if (userInputOTP == "" || (userInputOTP.matches("[-+]?\\d*\\.?\\d+") && userInputOTP.length() >= 6)) {
                    // The request joins ClientGUID, the MobileNo saved by action 1, and the OTP
                    // under a field named keyPrefix followed by 'TP'.
                    String request = AppUtils.encodeRequest("|Action=VaildateOTP", AppUtils.appendThree(AppUtils.concatToBuilder(AppUtils.concatToBuilder("|ClientGUID=" + MoviesListActivity.clientGuid, "|MobileNo=").append(activity.pendingMessage).toString(), "|"), activity.keyPrefix, "TP=", userInputOTP));
                    String url = AppUtils.appendThree(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", request);
                    String reply;
                    try {
                        // Here the HttpContext arrives in extra, as set by the constructor for
                        // action 2.
                        reply = activity.httpGetWithContext(url,(HttpContext) extra);
                    } catch (Exception e) {
                        activity.showMessageDialog(AppUtils.appendPair(new StringBuilder("Unable to Validate "), activity.keyPrefix, "TP"), " Please make sure that this device is connected to the internet and try again. Msg 5630.", "OK");
                        return;
                    }
                    reply = reply.trim();
                    if (reply.equals("")) {
                        AppUtils.showToast(activity, "6215 Unable to Validate OTP. Error in connecting to the Internet", 1);
                    } else if (AppUtils.removedCount(reply.length(), reply, " ", "") > 5) {
                        // A reply for which removedCount with a space returns more than 5 is shown
                        // in full in a dialog.
                        activity.showMessageDialog("Error  in Internet Connection. Msg J2030", reply, "Close");
                    } else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", reply)) {
                        AppUtils.showPrefixedToast("Msg 8945 ", reply, activity.getApplicationContext(), 1);
                    } else {
                        reply = MoviesListActivity.decodePayload(reply);
                        reply = reply.substring(0, reply.lastIndexOf("|"));
                        // Success disables primary and secondary, reveals the view in detail and
                        // enables confirm; a message holding 'error' is only toasted.
                        if (reply.toLowerCase().indexOf("error") == -1) {
                            primaryButton.setEnabled(false);
                            secondaryButton.setEnabled(false);
                            ((TextView) detail).setVisibility(android.widget.LinearLayout.VISIBLE);
                            confirmButton.setEnabled(true);
                            Toast.makeText(activity.getApplicationContext(), reply, Toast.LENGTH_LONG).show();
                        } else {
                            AppUtils.showToast(activity, reply, 1);
                        }
                    }
                } else {
                    AppUtils.showToast(activity, " 13765Please enter the six character numeric OTP sent to your mobile number. Sometimes OTPs can get delayed, please wait for 10 minutes or request another OTP after 10 minutes.", 1);

                }

                return;
            }

            default: {
                // Covers every action other than 0, 1 and 2, including negative values; the
                // password is trimmed, so only inner spaces remain.
                String password = ((EditText) ((Dialog) dialog).findViewById(R.id.editText29)).getText().toString().trim();
                String username=(String) detail;
                // The pattern allows letters, digits, '.', '?' and spaces; anything else, such as
                // '#', is refused before the length test.
                if (!password.matches("[a-zA-Z0-9.? ]*")) {
                    AppUtils.showToast(activity, "Password can only contain letters and numbers.", 1);
                } else if (password.equals("") || password.length() < 8 || password.length() > 12) {
                    // Length must be 8 to 12 after trimming: 'abc12345' (8) passes, 'abc1234' (7)
                    // and a 13-character value fail.
                    AppUtils.showToast(activity, "Please enter a a Password between 8 to 12 characters.", 1);
                } else {
                    String serialNumber=(String) extra;
                    String passwordParams = AppUtils.concat3(AppUtils.concatToBuilder("|SerialNumber=" + serialNumber, "|UserName=").append(username).toString(), "|NewPwd=", password);
                    // The display size is read only to describe the device in the request's
                    // system_configuration field.
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    int height = display.getHeight();
                    int width = display.getWidth();
                    // E.g. 'Android Device: d , Manuf: m , Model: x , API Level: 30 , Display 1920
                    // h x 1080 w', height before width.
                    String systemConfig = "Android Device: " + Build.DEVICE + " , Manuf: " + Build.MANUFACTURER + " , Model: " + Build.MODEL + " , API Level: " + String.valueOf(Build.VERSION.SDK_INT) + " , Display " + String.valueOf(height) + " h x " + String.valueOf(width) + " w";
                    String request = AppUtils.encodeRequest("|Action=ForgotPasswordSetNewPassword", AppUtils.concat3(passwordParams, "|system_configuration=", systemConfig));
                    String url = AppUtils.appendThree(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", request);

                    String reply;
                    try {
                        // This branch uses plain httpGet with no HttpContext, unlike actions 1 and
                        // 2.
                        reply = MoviesListActivity.httpGet(url);
                    } catch (Exception e) {
                        activity.showMessageDialog("Unable to Change Password", " Please make sure that this device is connected to the internet and try again. Msg 5635.", "OK");
                        return;
                    }
                    reply = reply.trim();
                    if (reply.equals("")) {
                        AppUtils.showToast(activity, "6315 Unable to Change PasswordError in connecting to Internet", 1);
                    } else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", reply)) {
                        AppUtils.showPrefixedToast("Msg 8670 ", reply, activity.getApplicationContext(), 1);
                    } else {
                        reply = MoviesListActivity.decodePayload(reply);
                        reply = reply.substring(0, reply.lastIndexOf("|"));
                        // On success all three buttons are disabled, leaving the back button as
                        // the way out.
                        if (reply.toLowerCase().indexOf("error") == -1) {
                            primaryButton.setEnabled(false);
                            secondaryButton.setEnabled(false);
                            confirmButton.setEnabled(false);
                            AppUtils.showToast(activity, reply + " Click the back button to return to Login.", 1);
                        } else {
                            AppUtils.showPrefixedToast("5195 ", reply, activity.getApplicationContext(), 1);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds an action 0 listener: the Button extra and TextView detail match the casts in case 0.
     */
    public SerialAndPasswordClickListener(MoviesListActivity activity, Dialog dialog, Button primaryButton, Button secondaryButton, Button confirmButton, Button extra, TextView detail) {
        this.action=0;
        this.activity=activity;
        this.dialog=dialog;
        this.primaryButton=primaryButton;
        this.secondaryButton=secondaryButton;
        this.confirmButton=confirmButton;
        this.extra=extra;
        this.detail=detail;
    }

    /**
     * Builds an action 2 listener: the HttpContext goes in extra and the TextView shown after a
     * valid OTP in detail.
     */
    public SerialAndPasswordClickListener(MoviesListActivity activity, Dialog dialog, HttpContext extra, Button primaryButton, Button secondaryButton, TextView detail, Button confirmButton) {
        this.action=2;
        this.activity=activity;
        this.dialog=dialog;
        this.extra=extra;
        this.primaryButton=primaryButton;
        this.secondaryButton=secondaryButton;
        this.detail=detail;
        this.confirmButton=confirmButton;
    }
}
