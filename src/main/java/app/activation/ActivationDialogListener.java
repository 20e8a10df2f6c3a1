/*
 * Handles the button clicks of the activation dialog, choosing the action by mode: 0 checks an
 * entered OTP, 1 asks for an OTP to be sent to a mobile number, and any other value checks the
 * entered serial number. Each action builds a request with AppUtils.encodeRequest and appends it
 * to MoviesListActivity.baseUrl3 after "qmxana.php?mid=". It then waits for the reply inside
 * onClick and treats it as plain text or as a Base64 payload. From the result it shows toasts and
 * enables, disables or reveals dialog controls. The serial step stores the serial in
 * activity.baseUrl2, which the OTP request later sends, and it enables the fields and
 * primaryButton that the OTP steps use.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;

import org.apache.http.protocol.HttpContext;

import app.util.AppUtils;

/**
 * Holds a mode and the dialog views each mode reads; a constructor sets every field once, and
 * onClick only reads them.
 */
public final class ActivationDialogListener implements View.OnClickListener {

    /**
     * 0 checks an OTP, 1 requests one, and any other value (the second constructor uses 2) runs
     * the serial-number check.
     */
    public final int mode;
    public final MoviesListActivity activity;
    public final Dialog dialog;
    /**
     * An HttpContext for modes 0 and 1, which onClick casts back; an IconTextView from the second
     * constructor, cast only in the serial check's US branch.
     */
    public final Object context;
    /**
     * The first constructor passes a Button here; modes 0 and 1 enable it opposite to
     * primaryButton.
     */
    public final TextView secondaryView;
    public final Button primaryButton;

    /**
     * Constructor for the OTP modes: the caller picks mode, and context must be an HttpContext
     * because modes 0 and 1 cast it.
     */
    public ActivationDialogListener(MoviesListActivity activity, Dialog dialog, HttpContext context, Button primaryButton, Button secondaryView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.context = context;
        this.primaryButton = primaryButton;
        this.secondaryView = secondaryView;
    }

    /**
     * Constructor for the serial check: mode is fixed at 2, so onClick takes the default branch.
     */
    public ActivationDialogListener(MoviesListActivity activity, Dialog dialog, IconTextView context, TextView secondaryView, Button primaryButton) {
        this.mode = 2;
        this.activity = activity;
        this.dialog = dialog;
        this.context = context;
        this.secondaryView = secondaryView;
        this.primaryButton = primaryButton;
    }

    @Override
    public final void onClick(View v) {
        final Button activateButton = this.primaryButton;
        final TextView otpButtonView = this.secondaryView;
        final Object context = this.context;
        final MoviesListActivity activity = this.activity;
        final Dialog dialog = this.dialog;
        switch (mode) {
            case 0: {
                final EditText otpMobileEditText = dialog.findViewById(R.id.editTextOTPMobNo);
                final String mobileNoText = otpMobileEditText.getText().toString();
                final EditText otpEditText = dialog.findViewById(R.id.editTextOTP);
                final String otpText = otpEditText.getText().toString();
                final HttpContext httpCon = (HttpContext) context;
                // The client GUID, mobile number and OTP are sent as read from the fields, with no
                // checks in this mode.
                final String otpRequest = AppUtils.encodeRequest("|Action=VaildateOTP",
                        AppUtils.concat3(AppUtils.concat3("|ClientGUID=" + MoviesListActivity.clientGuid, "|MobileNo=", mobileNoText), "|OTP=", otpText));
                final String url = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", otpRequest);
                // reply holds a flag ("true"/"false") and a message. Null means the request did
                // not throw and the reply still needs sorting.
                String[] reply = null;
                // Starts empty so that, on an exception, nothing is parsed; the catch fills reply
                // with a false flag and an empty message instead.
                String rawResponse = "";
                try {
                    rawResponse = activity.httpGetWithContext(url, httpCon);
                } catch (Exception ignored) {
                    reply = new String[]{Boolean.toString(false), ""};
                }
                if (reply == null) {
                    final String responseStr = rawResponse.trim();
                    // Replies are either plain text or a Base64 payload ending in "|"
                    if (responseStr.equals("")) {
                        reply = new String[]{Boolean.toString(true), responseStr};
                    } else if (AppUtils.removedCount(responseStr.length(), responseStr, " ", "") > 5) {
                        reply = new String[]{Boolean.toString(true), responseStr};
                    } else if (!AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", responseStr)) {
                        Toast.makeText(activity.getApplicationContext(), "Msg 5760 ".concat(responseStr),
                                Toast.LENGTH_LONG).show();
                        reply = new String[]{Boolean.toString(true), ""};
                    } else {
                        final String decoded = MoviesListActivity.decodePayload(responseStr);
                        // Keeps only the text before the last "|", e.g. a decoded "OTP OK|1"
                        // becomes "OTP OK".
                        String replyText = decoded.substring(0, decoded.lastIndexOf("|"));
                        // "error" in any letter case sets the flag to false; the text is still
                        // kept as the message to show.
                        if (replyText.toLowerCase().indexOf("error") >= 0) {
                            reply = new String[]{Boolean.toString(false), replyText};
                        } else {
                            reply = new String[]{Boolean.toString(true), replyText};
                        }
                    }
                }
                boolean connectionSuccessful = Boolean.parseBoolean(reply[0]);
                final String msg = reply[1];
                // Only a message containing "OTP OK" counts as success; an empty message from a
                // failed request or an unreadable reply takes the other path.
                int posOTPOK = msg.indexOf("OTP OK");
                if (posOTPOK < 0) {
                    activateButton.setEnabled(true);
                    otpButtonView.setEnabled(false);
                    Toast.makeText(activity.getApplicationContext(), msg,
                            Toast.LENGTH_LONG).show();
                } else {
                    // On success the two controls swap: primaryButton is disabled and
                    // secondaryView is enabled.
                    activateButton.setEnabled(false);
                    otpButtonView.setEnabled(true);
                    AppUtils.showToast(activity, "OTP OK - Proceed with activation by clicking 'Activate' button.", Toast.LENGTH_LONG);
                }
                break;
            }
            case 1: {
                final EditText otpMobileEditText = dialog.findViewById(R.id.editTextOTPMobNo);
                final String mobileNoText = otpMobileEditText.getText().toString();
                final EditText otpEmailEditText = dialog.findViewById(R.id.editTextUsername);
                final String studEmailText = otpEmailEditText.getText().toString().trim();
                // TextUtils.isDigitsOnly is true for an empty string, so an empty number is
                // stopped by the length check instead. Only a minimum of 10 is enforced, e.g.
                // "12345" is rejected while 11 digits pass.
                if (!TextUtils.isDigitsOnly(mobileNoText)) {
                    AppUtils.showToast(activity, "Mobile number can only contain digits.", Toast.LENGTH_LONG);
                } else if (mobileNoText.length() < 10) {
                    AppUtils.showToast(activity, "Enter Mobile number 10 digits.", Toast.LENGTH_LONG);
                } else {
                    // The serial number stored by this listener's serial-number step (the default
                    // branch).
                    final String serialNo = activity.baseUrl2;
                    final HttpContext httpCon = (HttpContext) context;
                    final String otpRequest = AppUtils.encodeRequest("|Action=SendActivationOTP",
                            AppUtils.concat3(AppUtils.concat3("|MobileNo=".concat(mobileNoText), "|StudentEmail=", studEmailText), "|SerialNumber=", serialNo));
                    final String url = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", otpRequest);
                    String[] reply = null;
                    String rawResponse = "";
                    try {
                        rawResponse = activity.httpGetWithContext(url, httpCon);
                    } catch (Exception ignored) {
                        reply = new String[]{Boolean.toString(false), ""};
                    }
                    if (reply == null) {
                        final String responseStr = rawResponse.trim();
                        if (responseStr.equals("")) {
                            reply = new String[]{Boolean.toString(true), responseStr};
                        } else if (AppUtils.removedCount(responseStr.length(), responseStr, " ", "") > 5) {
                            reply = new String[]{Boolean.toString(true), responseStr};
                        } else if (!AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", responseStr)) {
                            Toast.makeText(activity.getApplicationContext(), "Msg 5190 ".concat(responseStr),
                                    Toast.LENGTH_LONG).show();
                            reply = new String[]{Boolean.toString(true), ""};
                        } else {
                            final String decoded = MoviesListActivity.decodePayload(responseStr);
                            String replyText = decoded.substring(0, decoded.lastIndexOf("|"));
                            if (replyText.toLowerCase().indexOf("error") >= 0) {
                                // Unlike mode 0, the flag is true in both cases; only the message
                                // text decides what follows.
                                reply = new String[]{Boolean.toString(true), replyText};
                            } else {
                                reply = new String[]{Boolean.toString(true), replyText};
                            }
                        }
                    }
                    boolean connectionSuccessful = Boolean.parseBoolean(reply[0]);
                    final String msg = reply[1];
                    // Every message is shown here, even an empty one, before it is checked.
                    Toast.makeText(activity.getApplicationContext(), msg,
                            Toast.LENGTH_LONG).show();
                    final String lowerMsg = msg.toLowerCase();
                    // A message with no "error" in any letter case locks the mobile field and
                    // primaryButton and enables secondaryView.
                    if (lowerMsg.indexOf("error") == -1) {
                        activateButton.setEnabled(false);
                        otpMobileEditText.setEnabled(false);
                        otpButtonView.setEnabled(true);
                    }
                }
                break;
            }
            default: {
                // The serial is stored in activity.baseUrl2 before it is checked, so mode 1 later
                // sends the text entered here.
                activity.baseUrl2 = ((EditText) dialog.findViewById(R.id.editTextSerialNo)).getText().toString();
                // Letters, digits, '.', '?' and spaces are allowed; an empty entry matches and is
                // then rejected by the length check.
                if (!activity.baseUrl2.matches("[a-zA-Z0-9.? ]*")) {
                    AppUtils.showToast(activity, "Serial Number can only contain letters and numbers.", Toast.LENGTH_LONG);
                } else {
                    // Example: "US123456789" (11 characters) and "AB1234567" (9) go on; a
                    // 10-character serial gets the length toast.
                    if (activity.baseUrl2.length() == 9 || activity.baseUrl2.length() == 11) {
                        final EditText usernameEditText = dialog.findViewById(R.id.editTextUsername);
                        final String srNoTypeRequest = AppUtils.encodeRequest("|Action=GetSrNoType",
                                "|SerialNumber=" + activity.baseUrl2);
                        final String url = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", srNoTypeRequest);
                        String rawResponse = "";
                        try {
                            // Uses httpGet without the HttpContext; an exception leaves
                            // rawResponse empty, which is reported as a connection error below.
                            rawResponse = MoviesListActivity.httpGet(url);
                        } catch (Exception ignored) {
                        }
                        final String srNoType = rawResponse.trim();

                        if (srNoType.equals("")) {
                            AppUtils.showToast(activity, "Error in connecting to Internet. 6201.", Toast.LENGTH_LONG);
                        } else {
                            if (AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", srNoType)) {
                                final String decoded = MoviesListActivity.decodePayload(srNoType);
                                String replyText = decoded.substring(0, decoded.lastIndexOf("|"));
                                if (replyText.toLowerCase().indexOf("error") >= 0) {
                                    AppUtils.showToast(activity, replyText, Toast.LENGTH_LONG);
                                } else {
                                    final boolean firstTime;
                                    // Only the exact reply "1st" marks a first activation; any
                                    // other reply without "error" is treated as a repeat one.
                                    if (replyText.equals("1st")) {
                                        firstTime = true;
                                    } else {
                                        firstTime = false;
                                    }
                                    // The US branch needs exactly 11 characters starting with "US"
                                    // in any letter case, e.g. "us123456789" qualifies but the
                                    // 9-character "US1234567" does not.
                                    if (activity.baseUrl2.length() == 11 && activity.baseUrl2.substring(0, 2).equalsIgnoreCase("US")) {
                                        Toast.makeText(activity.getApplicationContext(), "Fill remaining fields to proceed. User Name will be Email ID.",
                                                Toast.LENGTH_LONG).show();
                                        Toast.makeText(activity.getApplicationContext(), "Fill remaining fields to proceed. User Name will be Email ID.",
                                                Toast.LENGTH_LONG).show();
                                        ((EditText) dialog.findViewById(R.id.editTextEmail)).setVisibility(View.VISIBLE);
                                        usernameEditText.setHint("Email ID/User Name");
                                        usernameEditText.setEnabled(true);
                                        // context is the IconTextView given by the second
                                        // constructor.
                                        IconTextView nameButton = (IconTextView) context;
                                        nameButton.setVisibility(View.VISIBLE);
                                        if (!firstTime) {
                                            otpButtonView.setVisibility(View.VISIBLE);
                                        }
                                        // On a first activation secondaryView becomes a label that
                                        // cannot be clicked or focused, asking for an 8-character
                                        // password.
                                        if (firstTime) {
                                            otpButtonView.setVisibility(View.VISIBLE);
                                            otpButtonView.setText("<-- Create Password (8 Char)");
                                            otpButtonView.setClickable(false);
                                            otpButtonView.setFocusable(false);
                                        }
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), "Fill remaining fields to proceed with Serial Key validation & activation.", Toast.LENGTH_LONG).show();
                                        usernameEditText.setEnabled(true);
                                    }
                                    // Both branches end here: the name, password, mobile and OTP
                                    // fields and primaryButton are all enabled.
                                    dialog.findViewById(R.id.editTextName).setEnabled(true);
                                    dialog.findViewById(R.id.editTextPassword1).setEnabled(true);
                                    dialog.findViewById(R.id.editTextOTPMobNo).setEnabled(true);
                                    dialog.findViewById(R.id.editTextOTP).setEnabled(true);
                                    activateButton.setEnabled(true);
                                }
                            } else {
                                // A reply that is not Base64 is shown with code 7459.
                                AppUtils.toastConcat("Msg 7459 ", srNoType, activity.getApplicationContext(), Toast.LENGTH_LONG);
                            }
                        }
                    } else {
                        AppUtils.showToast(activity, "Please enter a 9 or 11 character Serial Number.", Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }
}
