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

/**
 * Click handler with two roles. With mode 0, target must be a MoviesListClickListener and view a
 * Dialog. With any other mode, target must be a playStream and view a Button.
 */
public final class ActionClickListener implements View.OnClickListener {
    
    public final Object target;
    public final KeyEvent.Callback view;
    public final int mode;

    public ActionClickListener(Object target, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    /**
     * Sends the current expiry date to the server and, when told to, updates it in a second
     * request. It then always tries to refresh the broadcast messages, unless a step returns
     * early.
     */
    private void MainFunction() {
        boolean loginEmpty = MoviesListActivity.loginToken.equals("");
        MoviesListClickListener listener = (MoviesListClickListener) this.target;
        // Without a serial number in Z1 no request is built. Only a toast is shown.
        if (loginEmpty) {
            AppUtils.showToast(listener.activity,"13365 Unable to get messages.View a lecture/document then click Refresh\n",1);
        } else {
            boolean expDateChanged ;
            String rndPseudoTocken = AppUtils.concatToBuilder("|SerialNumber=" + MoviesListActivity.loginToken, "|CurrentExpiryDate=").append(MoviesListActivity.activationKey2).toString();
            // A fresh 24-character token per request, checked against the reply to tie it to this
            // request.
            String Tocken = ContentUtils.randomAlphanumeric(24);
            String st = AppUtils.concat3(rndPseudoTocken, "|iid=", Tocken);
            String st1 = AppUtils.withAction("|Action=gedfecia", st);
            String finpath = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", st1);
            String result = "";
            try {
                result = MoviesListActivity.httpGet(finpath);
            } catch (Exception e) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Unable to connect", "Please make sure that this device's internet connection is working and try again. Msg 5430", activity);
                return;
            }
            result = result.trim();
            if (result.equals("")) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Error in internet connection", "Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 4270", activity);
                return;
            }
            int resultLen = result.length();
            // A base64 reply contains no spaces. Space-filled text is treated as a captive or
            // limit page, the same as an empty reply.
            if (AppUtils.countRemoved(resultLen, result, " ", "") > 5) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Error", " Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" +
                        ". Msg 14475.", activity);
                return;
            }
            if (!ContentUtils.isBase64(result)) {
                AppUtils.showPrefixedToast("Msg 4960 ", result, listener.activity.getApplicationContext(), 1);
                return;
            }
            String ResultPennding = MoviesListActivity.decodePayload(result);
            // The text from r must contain a '|'. Without one, lastIndexOf gives -1 and substring
            // throws.
            String DecryptedValue = ResultPennding.substring(0, ResultPennding.lastIndexOf("|"));
            // The reply must echo the token sent with the request
            if (DecryptedValue.indexOf(Tocken) < 0) {
                MoviesListActivity activity = listener.activity;
                MoviesListActivity.showOkMessage("Error", " Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" +
                        ". Msg 14465.", activity);
                return;
            }
            // Drop the echoed token so that only the payload is compared and split below.
            DecryptedValue = DecryptedValue.replace(Tocken, "");
            // This exact value means no expiry update. Control goes straight to the broadcast
            // messages.
            if (!DecryptedValue.equals("$$N0Ch@@")) {
                String[] strSplited = TextUtils.split(DecryptedValue, "\\|");
                // The payload must be exactly "newExpiry|newKey". Any other shape silently skips
                // the update.
                if (strSplited.length == 2) {
                    String newExpDate = strSplited[0];
                    String newKey = strSplited[1];
                    // compareDates returns [changed flag, key, day difference]. The difference
                    // must parse as an int, and only a positive one continues.
                    String[] daysArr = ContentUtils.compareDates(newExpDate, MoviesListActivity.activationKey2);
                    expDateChanged = Boolean.parseBoolean(daysArr[0]);
                    String derivedNewKey = daysArr[1];
                    int diff = Integer.parseInt(daysArr[2]);
                    if (diff > 0) {
                        // The new date must split on '.' into three numeric parts, e.g.
                        // "31.12.2030". The parts contain no '.', so the regex's decimal branch
                        // never applies here.
                        String[] firstdatearr = TextUtils.split(newExpDate, "\\.");
                        if (firstdatearr.length != 3) {
                            AppUtils.showToast(listener.activity, "Error J3610", 1);
                        } else {
                            if (!firstdatearr[0].matches("[-+]?\\d*\\.?\\d+") || !firstdatearr[1].matches("[-+]?\\d*\\.?\\d+") || !firstdatearr[2].matches("[-+]?\\d*\\.?\\d+")) {
                                AppUtils.showToast(listener.activity, "Error J3630", 1);
                            } else {
                                // From here each failure sets fetchFailed rather than returning,
                                // so execution falls through to the message refresh. An empty
                                // second reply fails with no toast.
                                boolean fetchFailed ;
                                MoviesListActivity activity = listener.activity;
                                String deviceInfodettrimed = AppUtils.filesDirPath(listener.activity);
                                String encryVal = listener.activity.UED(deviceInfodettrimed, MoviesListActivity.activationKey2, newExpDate, MoviesListActivity.activationKeyBackup, newKey);
                                String st11 = AppUtils.withAction("|Action=ValDtaReDT", AppUtils.concat("|FMT=", encryVal));
                                String finpath2 = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", st11);
                                String result2 = "";
                                try {
                                    result2 = MoviesListActivity.httpGet(finpath2);
                                    fetchFailed = false;
                                } catch (Exception e) {
                                    fetchFailed = true;
                                    AppUtils.showToast(activity, "Error J3650", 1);
                                }
                                if (!fetchFailed) {
                                    result2 = result2.trim();
                                    if (result2.equals("")) {
                                        fetchFailed = true;
                                    }
                                    if (!fetchFailed) {
                                        int result2_len = result2.length();
                                        if (AppUtils.countRemoved(result2_len, result2, " ", "") > 5) {
                                            AppUtils.showToast(activity, "Error J3710", 1);
                                            fetchFailed = true;
                                        }
                                        if (!fetchFailed) {
                                            if (!ContentUtils.isBase64(result2)) {
                                                AppUtils.showPrefixedToast("Msg 5570 ", result2, activity.getApplicationContext(), 1);
                                                // Unlike the other failures, a non-base64 reply
                                                // returns here and skips the message refresh.
                                                return;
                                            }
                                            String ResultPennding2 = MoviesListActivity.decodePayload(result2);
                                            String DecryptedValueNew2 = ResultPennding2.substring(0, ResultPennding2.lastIndexOf("|"));
                                            // All three keyword checks run, so one reply can raise
                                            // more than one toast.
                                            if (DecryptedValueNew2.toLowerCase().indexOf("error") >= 0) {
                                                AppUtils.showToast(activity, "Error J3730", 1);
                                                fetchFailed = true;
                                            }
                                            if (DecryptedValueNew2.toLowerCase().indexOf("invalid") >= 0) {
                                                AppUtils.showToast(activity, "Error J3750", 1);
                                                fetchFailed = true;
                                            }
                                            if (DecryptedValueNew2.toLowerCase().indexOf("exhausted") < 0) {
                                            } else {
                                                AppUtils.showToast(activity, AppUtils.appendPair(new StringBuilder("Error J37"), activity.appName, "0"), 1);
                                                fetchFailed = true;
                                            }
                                            if (!fetchFailed) {
                                                byte[] decodedPayload = null;
                                                if (!ContentUtils.isBase64(DecryptedValueNew2)) {
                                                    AppUtils.showPrefixedToast("Msg 13590 ", DecryptedValueNew2, activity.getApplicationContext(), 1);
                                                    return;
                                                }
                                                // The inner payload must itself be base64. Flag 0 is
                                                // Base64.DEFAULT.
                                                decodedPayload = Base64.decode(DecryptedValueNew2, 0);
                                                String fmt=MoviesListActivity.lastWatched;
                                                String serialNumberUpdated = activity.UEDAct(fmt, decodedPayload);
                                                String expectedResult = "U" + activity.apiUrl + "DActsSuccess";
                                                // Only the exact string "U" + H + "DActsSuccess"
                                                // from UEDAct counts as success.
                                                if (serialNumberUpdated.equals(expectedResult)) {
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
            final String[] strings = ContentUtils.loadBroadcastMessages(listener.activity.getApplicationContext());
            String cbmfilenameLocal = strings[0];
            String cbmfilepathLocal = strings[1];
            String messageKeysCSV = strings[2];
            String derivedNewKey = strings[3];
            boolean notify_boadcast = Boolean.parseBoolean(strings[4]);
            String emulator = strings[5];

            MoviesListActivity activity = listener.activity;
            // 0 is View.VISIBLE. The badge is only ever shown here, never hidden.
            if (notify_boadcast) {
                ((TextView) activity.actionViewLayout.findViewById(R.id.notification_badge)).setVisibility(0);
            }

            // Sending the known message keys along with the content set and serial identifies
            // which messages this device already holds.
            String currentExpiryDate = "|ContentSetGUID=" + MoviesListActivity.contentSetGuid;
            String st6 = AppUtils.concat3(currentExpiryDate, "|CurrentMessageKeysCSV=", messageKeysCSV);
            String accountid_othercode = MoviesListActivity.i1;
            String st7 = AppUtils.concatToBuilder(st6, "|SerialNumber=").append(MoviesListActivity.loginToken).toString();
            String st8 = AppUtils.withAction("|Action=GetBroadcastMessages", AppUtils.concat(st7, "|Device=Android"));
            String finpath2 = AppUtils.joinTo(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", st8);
            String result3 = null;
            try {
                result3 = MoviesListActivity.httpGet(finpath2);
            } catch (Exception e) {
                MoviesListActivity activity2 = listener.activity;
                MoviesListActivity.showOkMessage("Unable to receive Messages from the faculty/institute", "Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3445", activity2);
                return;
            }
            result3 = result3.trim();
            if (result3.equals("")) {
                MoviesListActivity activity3 = listener.activity;
                MoviesListActivity.showOkMessage("Unable to receive Messages from the faculty/institute", "Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3365", activity3);
                return;
            }
            if (AppUtils.countRemoved(result3.length(), result3, " ", "") > 5) {
                MoviesListActivity activity4 = listener.activity;
                MoviesListActivity.showOkMessage("Unable to receive Messages from the faculty/institute", " Please make sure that this device's internet connection is working and try again.\n\n" +
                        "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n" +
                        ". Msg 13777.", activity4);
                return;
            }
            if (!ContentUtils.isBase64(result3)) {
                AppUtils.showPrefixedToast("Msg 2675 ", result3, activity.getApplicationContext(), 1);
                return;
            }
            String resultPending = MoviesListActivity.decodePayload(result3);
            String DecryptedValue2 = resultPending.substring(0, resultPending.lastIndexOf("|"));
            // The marker is removed in its exact case first, so the check below only catches
            // other-case forms of it.
            DecryptedValue2 = DecryptedValue2.replace("3r70r", "");
            if (DecryptedValue2.toLowerCase().indexOf("3r70r") >= 0) {
                MoviesListActivity activity5 = listener.activity;
                MoviesListActivity.showOkMessage("", "It looks like Message Broadcast Receipt from faculty/institute  is being blocked.Check this devices internet connection and disable proxies/firewalls if any.\n\n" + DecryptedValue2 + "\n\nMsg 13795", activity5);
                return;
            }
            // Set once the reply passes every check, even if it holds no message block.
            MoviesListActivity.messagesFetched = true;
            int startPos = DecryptedValue2.indexOf("<BroadcastMessages>");
            int endPos = DecryptedValue2.indexOf("</BroadcastMessages>");
            // Only a reply with both tags is stored. A failed save is ignored, and the dialog
            // shows whatever was stored before.
            if (startPos >= 0 && endPos >= 0) {
                try {
                    ContentUtils.saveBroadcastMessages(activity.getApplicationContext(), cbmfilenameLocal, DecryptedValue2);
                } catch (Exception e) {
                }
            }
            // Reload from storage so the dialog shows what was actually saved, not the raw reply.
            final String html = ContentUtils.loadBroadcastMessages(activity.getApplicationContext())[6];
            Dialog dialog = (Dialog) this.view;
            final WebView webView = dialog.findViewById(R.id.webViewMessage);
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            final TextView textview = dialog.findViewById(R.id.textMessage);
            textview.setText("Broadcast Messages Refreshed.");
            // 100 ms fades, reversed and repeated 5 times, give 6 runs: three blinks in about 620
            // ms including the 20 ms offset. Without fillAfter the text ends fully visible.
            Animation variableAlphaanimation = new AlphaAnimation(0.0f, 1.0f);
            variableAlphaanimation.setDuration(100L);
            variableAlphaanimation.setStartOffset(20L);
            variableAlphaanimation.setRepeatMode(Animation.REVERSE);
            variableAlphaanimation.setRepeatCount(5);
            textview.startAnimation(variableAlphaanimation);
            return;

        }
    }

    /**
     * Switches the lecture WebView between filling its parent and its normal layout, driven by the
     * button's label.
     */
    private void TogleView() {
        Button button = (Button) this.view;
        // Both checks below test this saved label, not the new text set by the first branch, so
        // one click flips the state only once.
        String btnText = button.getText().toString();
        int i1 = btnText.indexOf("Stretch");
        playStream activity = (playStream) this.target;
        if (i1 != -1) {
            WebView wbvLec = activity.findViewById(R.id.wbvLec);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wbvLec.getLayoutParams();

            // Pinning all four edges to the parent stretches the WebView over the whole layout.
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
        if (this.mode == 0) {
            MainFunction();
        } else {
            TogleView();
        }
    }

}
