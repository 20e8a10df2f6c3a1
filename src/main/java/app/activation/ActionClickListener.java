/*
 * Handles a click in one of two ways, chosen by the constructor's mode. In mode 0, the target is a
 * MoviesListClickListener and the view is a Dialog. The click first asks the server whether the
 * stored expiry value should change, and applies a newer one through the activity's UED and UEDAct
 * methods. It then fetches broadcast messages, stores them and shows them in the dialog's WebView.
 * In any other mode, the target is a playStream activity and the view is a Button, and the click
 * toggles the lecture WebView between filling its parent and its normal layout. Both server calls
 * go through MoviesListActivity.httpGet, to baseUrl3 + "qmxana.php?mid=", using static
 * MoviesListActivity fields.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.playStream;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.net.ContentUtils;
import app.util.AppUtils;

public final class ActionClickListener implements View.OnClickListener {
    
    /**
     * Cast by whichever handler runs: to MoviesListClickListener in mode 0, to playStream
     * otherwise. A mismatched object makes the cast throw.
     */
    public final Object target;
    /**
     * Cast to Dialog in mode 0 and to Button otherwise, so it must match the mode given.
     */
    public final KeyEvent.Callback view;
    /**
     * 0 selects the expiry and message refresh; every other value selects the layout toggle.
     */
    public final int mode;

    public ActionClickListener(Object target, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    /**
     * Runs two stages in order: the expiry check, then the message refresh. Only some failures in
     * the expiry stage end the click early: a failed or malformed first reply, a reply missing the
     * token, or a non-Base64 update reply or body. Other expiry failures, and replies that need no
     * update, fall through so the messages are still fetched.
     */
    private void MainFunction() {
        boolean loginEmpty = MoviesListActivity.loginToken.equals("");
        MoviesListClickListener listener = (MoviesListClickListener) this.target;
        // Without a serial number in loginToken no request is built. Only a toast is shown.
        if (loginEmpty) {
            AppUtils.showToast(listener.activity,"13365 Unable to get messages.View a lecture/document then click Refresh\n",1);
        } else {
            boolean expDateChanged ;
            String expiryParams = AppUtils.concatToBuilder("|SerialNumber=" + MoviesListActivity.loginToken, "|CurrentExpiryDate=").append(MoviesListActivity.activationKey2).toString();
            // A fresh token is made on each click. The reply must contain it and is then stripped
            // of it, so a reply to any other request is rejected.
            String requestToken = ContentUtils.randomAlphanumeric(24);
            String tokenParams = AppUtils.concat3(expiryParams, "|iid=", requestToken);
            String expiryRequest = AppUtils.withAction("|Action=gedfecia", tokenParams);
            String expiryUrl = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", expiryRequest);
            String result = "";
            try {
                // A network exception shows a dialog and ends the whole click, so the message
                // refresh is skipped too.
                result = MoviesListActivity.httpGet(expiryUrl);
            } catch (Exception e) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Unable to connect", "Please make sure that this device's internet connection is working and try again. Msg 5430", activity);
                return;
            }
            // Trimming first makes a whitespace-only reply count as empty.
            result = result.trim();
            if (result.equals("")) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Error in internet connection", "Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 4270", activity);
                return;
            }
            int resultLen = result.length();
            // A reply for which countRemoved gives more than 5 is rejected as not being a server
            // payload, as the message about ISP login prompts suggests.
            if (AppUtils.countRemoved(resultLen, result, " ", "") > 5) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Error", " Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" +
                        ". Msg 14475.", activity);
                return;
            }
            // Non-Base64 text is shown to the user in a toast, prefixed with "Msg 4960".
            if (!ContentUtils.isBase64(result)) {
                AppUtils.showPrefixedToast("Msg 4960 ", result, listener.activity.getApplicationContext(), 1);
                return;
            }
            String decodedReply = MoviesListActivity.decodePayload(result);
            // The text from decodePayload must contain a '|'. Without one, lastIndexOf gives -1 and substring
            // throws.
            String replyBody = decodedReply.substring(0, decodedReply.lastIndexOf("|"));
            // The reply must echo the token sent with the request
            if (replyBody.indexOf(requestToken) < 0) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Error", " Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" +
                        ". Msg 14465.", activity);
                return;
            }
            replyBody = replyBody.replace(requestToken, "");
            // The literal "$$N0Ch@@" skips the whole update and goes straight to the messages.
            if (!replyBody.equals("$$N0Ch@@")) {
                // The regex "\\|" splits on '|'. Only a body such as "A|B" with exactly two parts
                // goes on; any other count silently skips to the messages.
                String[] expiryParts = TextUtils.split(replyBody, "\\|");
                if (expiryParts.length == 2) {
                    String newExpDate = expiryParts[0];
                    String newKey = expiryParts[1];
                    // compareDates returns strings. Index 0 is parsed as a boolean, and index 2 as
                    // an int by parseInt, which throws if it is not an integer. Only a positive
                    // diff leads to an update; zero or below skips to the messages.
                    String[] dateCheck = ContentUtils.compareDates(newExpDate, MoviesListActivity.activationKey2);
                    expDateChanged = Boolean.parseBoolean(dateCheck[0]);
                    String derivedNewKey = dateCheck[1];
                    int diff = Integer.parseInt(dateCheck[2]);
                    if (diff > 0) {
                        // The new date must split on '.' into exactly three parts.
                        String[] dateParts = TextUtils.split(newExpDate, "\\.");
                        if (dateParts.length != 3) {
                            AppUtils.showToast(listener.activity, "Error J3610", 1);
                        } else {
                            // Each part must be an optional sign, optional digits and decimal
                            // point, then at least one digit: "07" and "-3" pass, while "" and
                            // "ab" fail.
                            if (!dateParts[0].matches("[-+]?\\d*\\.?\\d+") || !dateParts[1].matches("[-+]?\\d*\\.?\\d+") || !dateParts[2].matches("[-+]?\\d*\\.?\\d+")) {
                                AppUtils.showToast(listener.activity, "Error J3630", 1);
                            } else {
                                boolean fetchFailed ;
                                MoviesListActivity activity = listener.activity;
                                String filesDir = AppUtils.filesDirPath(listener.activity);
                                // UED receives the files directory, the current key, the new date,
                                // the backup key and the new key. Its result goes to the server as
                                // the FMT value of the ValDtaReDT request.
                                String encryVal = listener.activity.UED(filesDir, MoviesListActivity.activationKey2, newExpDate, MoviesListActivity.activationKeyBackup, newKey);
                                String updateRequest = AppUtils.withAction("|Action=ValDtaReDT", AppUtils.concat("|FMT=", encryVal));
                                String updateUrl = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", updateRequest);
                                String updateReply = "";
                                try {
                                    updateReply = MoviesListActivity.httpGet(updateUrl);
                                    // From here on, most failures set fetchFailed instead of
                                    // returning, so the message refresh below still runs.
                                    fetchFailed = false;
                                } catch (Exception e) {
                                    fetchFailed = true;
                                    AppUtils.showToast(activity, "Error J3650", 1);
                                }
                                if (!fetchFailed) {
                                    updateReply = updateReply.trim();
                                    // An empty update reply fails quietly, with no toast.
                                    if (updateReply.equals("")) {
                                        fetchFailed = true;
                                    }
                                    if (!fetchFailed) {
                                        int updateReplyLength = updateReply.length();
                                        if (AppUtils.countRemoved(updateReplyLength, updateReply, " ", "") > 5) {
                                            AppUtils.showToast(activity, "Error J3710", 1);
                                            fetchFailed = true;
                                        }
                                        if (!fetchFailed) {
                                            if (!ContentUtils.isBase64(updateReply)) {
                                                AppUtils.showPrefixedToast("Msg 5570 ", updateReply, activity.getApplicationContext(), 1);
                                                return;
                                            }
                                            String decodedUpdate = MoviesListActivity.decodePayload(updateReply);
                                            String updateBody = decodedUpdate.substring(0, decodedUpdate.lastIndexOf("|"));
                                            // The three words are checked separately and
                                            // case-insensitively. Each one found shows its own
                                            // toast and sets fetchFailed.
                                            if (updateBody.toLowerCase().indexOf("error") >= 0) {
                                                AppUtils.showToast(activity, "Error J3730", 1);
                                                fetchFailed = true;
                                            }
                                            if (updateBody.toLowerCase().indexOf("invalid") >= 0) {
                                                AppUtils.showToast(activity, "Error J3750", 1);
                                                fetchFailed = true;
                                            }
                                            if (updateBody.toLowerCase().indexOf("exhausted") < 0) {
                                            } else {
                                                AppUtils.showToast(activity, AppUtils.appendPair(new StringBuilder("Error J37"), activity.appName, "0"), 1);
                                                fetchFailed = true;
                                            }
                                            if (!fetchFailed) {
                                                byte[] decodedPayload = null;
                                                if (!ContentUtils.isBase64(updateBody)) {
                                                    AppUtils.showPrefixedToast("Msg 13590 ", updateBody, activity.getApplicationContext(), 1);
                                                    return;
                                                }
                                                // The body is Base64 a second time. Flag 0 is
                                                // Base64.DEFAULT, and the raw bytes go to UEDAct
                                                // together with the lastWatched path.
                                                decodedPayload = Base64.decode(updateBody, 0);
                                                String storagePath=MoviesListActivity.lastWatched;
                                                String updateResult = activity.UEDAct(storagePath, decodedPayload);
                                                String expectedResult = "U" + activity.apiUrl + "DActsSuccess";
                                                // Only the exact string "U" + apiUrl + "DActsSuccess"
                                                // from UEDAct counts as success.
                                                if (updateResult.equals(expectedResult)) {
                                                    Toast.makeText(activity.getApplicationContext(), AppUtils.appendPair(new StringBuilder("Expiry date updated. Msg 5"), activity.G, "90"), 1).show();
                                                    Toast.makeText(activity.getApplicationContext(), AppUtils.appendPair(new StringBuilder("Expiry date updated. Msg 5"), activity.G, "90"), 1).show();
                                                } else {
                                                    Toast.makeText(activity.getApplicationContext(), "Error in Updating Expiry date. Content might not play. Msg 5490", 1).show();
                                                    Toast.makeText(activity.getApplicationContext(), "Error in Updating Expiry date. Content might not play. Msg 5490", 1).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Fetch the broadcast messages and show them in the dialog
            final String[] storedMessages = ContentUtils.loadBroadcastMessages(listener.activity.getApplicationContext());
            // loadBroadcastMessages returns an array. Index 0 is the stored XML, 2 the keys CSV, 4
            // the unread flag as a boolean string and 6 the HTML used below.
            String storedXml = storedMessages[0];
            String messagesPath = storedMessages[1];
            String messageKeysCSV = storedMessages[2];
            String messageCount = storedMessages[3];
            boolean hasUnread = Boolean.parseBoolean(storedMessages[4]);
            String unreadCount = storedMessages[5];

            MoviesListActivity activity = listener.activity;
            // The badge is only ever shown here, never hidden.
            if (hasUnread) {
                activity.actionViewLayout.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
            }

            String contentSetParam = "|ContentSetGUID=" + MoviesListActivity.contentSetGuid;
            // The request sends the content set GUID, the keys of the messages already stored, the
            // serial number and "Device=Android".
            String messageKeyParams = AppUtils.concat3(contentSetParam, "|CurrentMessageKeysCSV=", messageKeysCSV);
            String accountid_othercode = MoviesListActivity.i1;
            String serialParams = AppUtils.concatToBuilder(messageKeyParams, "|SerialNumber=").append(MoviesListActivity.loginToken).toString();
            String messagesRequest = AppUtils.withAction("|Action=GetBroadcastMessages", AppUtils.concat(serialParams, "|Device=Android"));
            String messagesUrl = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", messagesRequest);
            String messagesReply = null;
            try {
                // Failures here show a dialog and return before the dialog text is changed.
                messagesReply = MoviesListActivity.httpGet(messagesUrl);
            } catch (Exception e) {
                MoviesListActivity activity2 = listener.activity;
                MoviesListActivity.showOkMessage("Unable to receive Messages from the faculty/institute", "Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3445", activity2);
                return;
            }
            messagesReply = messagesReply.trim();
            if (messagesReply.equals("")) {
                MoviesListActivity activity3 = listener.activity;
                MoviesListActivity.showOkMessage("Unable to receive Messages from the faculty/institute", "Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3365", activity3);
                return;
            }
            if (AppUtils.countRemoved(messagesReply.length(), messagesReply, " ", "") > 5) {
                MoviesListActivity activity4 = listener.activity;
                MoviesListActivity.showOkMessage("Unable to receive Messages from the faculty/institute", " Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" +
                        ". Msg 13777.", activity4);
                return;
            }
            if (!ContentUtils.isBase64(messagesReply)) {
                AppUtils.showPrefixedToast("Msg 2675 ", messagesReply, activity.getApplicationContext(), 1);
                return;
            }
            String decodedMessages = MoviesListActivity.decodePayload(messagesReply);
            String messagesBody = decodedMessages.substring(0, decodedMessages.lastIndexOf("|"));
            messagesBody = messagesBody.replace("3r70r", "");
            if (messagesBody.toLowerCase().indexOf("3r70r") >= 0) {
                MoviesListActivity activity5 = listener.activity;
                MoviesListActivity.showOkMessage("", "It looks like Message Broadcast Receipt from faculty/institute  is being blocked.Check this devices internet connection and disable proxies/firewalls if any.\n\n" + messagesBody + "\n\nMsg 13795", activity5);
                return;
            }
            // Set once the reply passes the checks, even when it holds no message XML to save.
            MoviesListActivity.messagesFetched = true;
            int startPos = messagesBody.indexOf("<BroadcastMessages>");
            int endPos = messagesBody.indexOf("</BroadcastMessages>");
            // Saving happens only when both tags are present. A failed save is ignored, so the
            // WebView then shows what was stored before.
            if (startPos >= 0 && endPos >= 0) {
                try {
                    ContentUtils.saveBroadcastMessages(activity.getApplicationContext(), storedXml, messagesBody);
                } catch (Exception e) {
                }
            }
            // Reading back from storage means the WebView shows saved content, whether or not this
            // reply was saved.
            final String html = ContentUtils.loadBroadcastMessages(activity.getApplicationContext())[6];
            Dialog dialog = (Dialog) this.view;
            final WebView webView = dialog.findViewById(R.id.webViewMessage);
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            final TextView textview = dialog.findViewById(R.id.textMessage);
            textview.setText("Broadcast Messages Refreshed.");
            // The alpha goes from 0 to 1 over 100 ms, after a 20 ms offset, and repeats 5 times
            // with its direction reversing each time, so the status text flashes.
            Animation blink = new AlphaAnimation(0.0f, 1.0f);
            blink.setDuration(100L);
            blink.setStartOffset(20L);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(5);
            textview.startAnimation(blink);
            return;

        }
    }

    /**
     * Reads the button text once, so on one click only the branch matching the old text runs. Text
     * containing neither word leaves the layout unchanged.
     */
    private void TogleView() {
        Button button = (Button) this.view;
        String btnText = button.getText().toString();
        int stretchIndex = btnText.indexOf("Stretch");
        playStream activity = (playStream) this.target;
        if (stretchIndex != -1) {
            WebView wbvLec = activity.findViewById(R.id.wbvLec);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wbvLec.getLayoutParams();

            // Aligning to all four parent edges makes the WebView fill its RelativeLayout parent.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            wbvLec.setLayoutParams(layoutParams);
            button.setText(">> Normal <<");
        }

        if (btnText.indexOf("Normal") != -1) {
            WebView wbvLec = activity.findViewById(R.id.wbvLec);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wbvLec.getLayoutParams();

            // Adding a rule with subject 0 removes it, which restores the normal layout.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            wbvLec.setLayoutParams(layoutParams);
            button.setText("<< Stretch >>");
        }

    }

    @Override
    public void onClick(View v) {
        // Mode 0 refreshes the expiry and messages; every other mode toggles the layout.
        if (this.mode == 0) {
            MainFunction();
        } else {
            TogleView();
        }
    }

}
