/*
 * Handles a click on a stream button by checking with the backend before opening the player. It
 * opens a TLS socket to an S3 host and reads the modulus of the first peer certificate's public
 * key. It sends that modulus, plus a random 24-character token, to an endpoint built from
 * baseUrl4. The reply must be Base64-shaped, and after decodePayload it must contain the same
 * token and 'OKToProceed'; each failed step shows a message and stops. Then the activationStatus
 * entry matching the button text fills static fields of MoviesListActivity, playStream is started
 * and the dialog is dismissed.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.net.ContentUtils;
import app.util.AppUtils;

import java.io.IOException;
import java.security.cert.Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * mode only selects between the two switch branches, 0 and any other value. dialog is dismissed
 * only after the player activity has been started.
 */
public final class StreamClickListener implements View.OnClickListener {

    public final int mode;
    public final MoviesListActivity activity;
    public final AlertDialog dialog;

    public StreamClickListener(MoviesListActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Runs on the UI thread and blocks it for the TLS handshake and the HTTP request. The clicked
     * view must be a Button, because its label picks the activation entry.
     */
    @Override public void onClick(View view) {
        MoviesListActivity activity = this.activity;

        switch (mode) {
            // Reads the public key modulus of the S3 server certificate, has the backend validate it,
            // then applies the stream parameters matching the clicked button and starts ".playStream".
            case 0: { StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

                           // StrictMode is set to permit everything just above because the socket
                           // and HTTP calls below run on the UI thread. Without that, Android
                           // throws NetworkOnMainThreadException.
                           String certRequest = "";

                                       // The default HTTPS socket factory opens a raw TLS socket,
                                       // so the server certificate can be read directly instead of
                                       // through an HTTP request.
                                       SocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
                                       SSLSocket socket = null;
                                       Certificate[] certs;


                                       // A failed connection to port 443 on the S3 host shows a
                                       // toast and ends the click before any request is built.
                                       try {
                                           socket = (SSLSocket) factory.createSocket("s3.ap-south-1.amazonaws.com", 443);
                                       } catch(IOException e){
                                           AppUtils.showToast(activity,"4555Unable to Join Live Stream. Check  internet is working and try again", 1);
                                           return;
                                       }

                                       // Handshake errors are only logged. In that case the
                                       // getPeerCertificates call below fails and certs stays
                                       // empty.
                                       try { socket.startHandshake(); } catch (IOException e) { e.printStackTrace(); }
                                       // Starting from an empty array lets the length check below
                                       // catch both a failed handshake and an unverified peer.
                                       certs = new Certificate[]{};

                                       try {
                                           certs = socket.getSession().getPeerCertificates();
                                       } catch (SSLPeerUnverifiedException e) {
                                           e.printStackTrace();
                                       }
                                       if (certs.length == 0) {
                                           AppUtils.showToast(activity,"4555Unable to Join Live Stream. Check  internet is working and try again", 1);
                                           return;
                                       }
                                       // Only the first certificate, the server's own certificate
                                       // in the presented chain, is used.
                                       String modulus = certs[0].getPublicKey().toString();

                                       String sub1 = "modulus=";
                                       // The modulus is the text between 'modulus=' and the next
                                       // comma in the key's string form. For example,
                                       // '{modulus=ab12,publicExponent=3}' yields 'ab12'.
                                       int start = modulus.indexOf(sub1);
                                       modulus = modulus.substring((start+sub1.length()),modulus.length());

                                       sub1 = ",";
                                       int end = modulus.indexOf(sub1);
                                       modulus = modulus.substring(0,end);


                                       // Before encoding, the request data grows to
                                       // '|Server=S3|PK=<modulus>|stok=<token>'.
                                       sub1 = "|Server=" + "S3";
                                       String sub2 = "|PK=";
                                       sub1 += sub2;
                                       // At this point certRequest is "|Server=S3|PK=<modulus>".
                                       certRequest += sub1 + modulus;
                                       // random token the server has to echo back
                                       String stok = ContentUtils.randomAlphanumeric(24);

                                       // sub2 becomes '|Action=ValCert' and is passed to
                                       // encodeRequest as the action, separate from the data.
                                       sub2 = "|Action=";
                                       sub1 = "ValCert";
                                       sub2 += sub1;
                                       StringBuilder certData = new StringBuilder();
                                       certData.append(certRequest);
                                       certData.append("|stok=");
                                       certData.append(stok);
                                       // The encoded result becomes the value of the mid query
                                       // parameter.
                                       certRequest = AppUtils.encodeRequest(sub2, certData.toString());

                                       // The final URL is baseUrl4, then 'qmxLv.php?mid=', then
                                       // the encoded request.
                                       StringBuilder certUrl = new StringBuilder();
                                       certUrl.append(MoviesListActivity.baseUrl4);
                                       sub1 = "qmxLv.php?mid=";
                                       certUrl.append(sub1);
                                       certUrl.append(certRequest);
                                       sub1 = certUrl.toString();

                                       String result = "";
                                       try {
                                           // Any exception from httpGet shows a dialog whose text
                                           // has deviceId2 directly followed by '538', and the
                                           // click ends.
                                           result = MoviesListActivity.httpGet(sub1);

                                       } catch (Exception e) {

                                           String deviceId = activity.deviceId2; sub1 = "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg " + deviceId + "538";


                                           activity.showMessageDialog("Unable to get Live Stream details", sub1, "OK");
                                           return;
                                       }

                                       // The reply is trimmed so surrounding whitespace or
                                       // newlines do not fail the Base64 pattern below.
                                       result = result.trim();

                                       // An empty reply gets message 7265. break leaves the
                                       // switch, which ends onClick because nothing follows the
                                       // switch.
                                       if (result.equals("")) {

                                           MoviesListActivity.showOkMessage("Unable to get Live Stream details", "Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 7265", activity);


                                        break;
                                       }

                                       // The reply is rejected with message 14375 when
                                       // AppUtils.removedCount returns more than 5. Its arguments
                                       // are the reply length, the reply, a single space and an
                                       // empty string.
                                       if (AppUtils.removedCount(result.length(), result, " ", "") > 5) {

                                           MoviesListActivity.showOkMessage("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 14375.", activity);

                                        break;
                                       }

                                       // This is the standard Base64 shape: groups of four from
                                       // A-Z, a-z, 0-9, '+' and '/', with a last group that may
                                       // end in '=' or '=='. 'abcd' passes; 'abc' and an empty
                                       // string fail.
                                       boolean ok = AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", result);
                                       if (!ok) {

                                           String prefix = "Msg 4955 ";
                                           // The raw reply is shown after 'Msg 4955 ', so the user
                                           // sees the unexpected text itself.
                                           AppUtils.toastConcat(prefix, result, activity.getApplicationContext(), 1);

                                           break;
                                       }

                                       // decodePayload turns the checked reply into the text that
                                       // is searched below.
                                       result = MoviesListActivity.decodePayload(result);

                                       // Everything from the last '|' on is dropped. For example,
                                       // 'x|tok|OKToProceed|y' becomes 'x|tok|OKToProceed'.
                                       result = result.substring(0, result.lastIndexOf("|"));

                                               // The reply must contain the token generated for
                                               // this click, so a reply produced for another
                                               // request fails with message 15375.
                                               ok = result.indexOf(stok) >= 0;
                                               if (!ok) {

                                                   MoviesListActivity.showOkMessage("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 15375.", activity);

                                                   break;
                                               }

                                               // Every occurrence of the token is removed before
                                               // the text is searched for the go-ahead marker.
                                               result = result.replace(stok, "");
                                               // Token validation ends


                                               ok = result.indexOf("OKToProceed") >= 0;
                                               // Without 'OKToProceed' in the decoded text, the
                                               // session error with code 13995 is shown and the
                                               // click ends.
                                               if (!ok) {

                                                   result = result.replace("Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.", "Error");


                                                   MoviesListActivity.showOkMessage("", "Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.\n\nMsg 13995", activity);

                                                   break;
                                               }


                                           // The clicked view is cast to Button, and its label
                                           // chooses which activationStatus entry is applied.
                                           String buttonText = ((Button) view).getText().toString();

                                           // activationStatus holds ';'-separated entries of
                                           // '|'-separated fields. Without a ';', no entry is
                                           // applied and playStream still starts with the current
                                           // static values.
                                           if (this.activity.activationStatus.indexOf(";") >= 0) {
                                               String[] entries = TextUtils.split(this.activity.activationStatus, "\\;");
                                               String[] firstEntry = TextUtils.split(entries[0], "\\|");
                                               // Field 7 must appear in the button text. An entry
                                               // with fewer than 8 fields compares against '', and
                                               // indexOf('') is 0, so it matches any button. For
                                               // example, field 7 'HD' matches a button labelled
                                               // 'Watch HD'.
                                               ok = buttonText.indexOf(firstEntry.length >= 8 ? firstEntry[7] : "") >= 0;
                                               if (ok) {

                                                   // Fields 0 to 3 fill licenseKey, accountId,
                                                   // sessionId and HTTPS_BASE_URL, in that order.
                                                   MoviesListActivity.licenseKey = firstEntry[0];

                                                   MoviesListActivity.accountId = firstEntry[1];

                                                   MoviesListActivity.sessionId = firstEntry[2];

                                                   MoviesListActivity.HTTPS_BASE_URL = firstEntry[3];

                                                   String classSuffix = firstEntry[4];

                                                   // Field 5 must look like a number: '12', '-3', '0.5'
                                                   // and '.5' pass, while '1.' and '' fail. A failure
                                                   // shows D2650 and ends the click, with fields 0 to 3
                                                   // already written.
                                                   if (!firstEntry[5].matches("[-+]?\\d*\\.?\\d+")) { AppUtils.showToast(activity, "Unable to start streaming.  D2650",1); return; }

                                                   // Field 6 becomes uploadPath, or '' when the entry
                                                   // has no field 6. HTTP_BASE_URL then takes the same
                                                   // value.
                                                   if (firstEntry.length >= 7) {

                                                       MoviesListActivity.uploadPath = firstEntry[6];
                                                   } else {

                                                       MoviesListActivity.uploadPath = "";
                                                   }

                                                   MoviesListActivity.HTTP_BASE_URL = MoviesListActivity.uploadPath;

                                               } else {
                                                   // The second entry is tried, with the same field
                                                   // rules, only when the first does not match. A third
                                                   // or later entry is never read.
                                                   String[] secondEntry = TextUtils.split(entries[1], "\\|");
                                                   ok = buttonText.indexOf(secondEntry.length >= 8 ? secondEntry[7] : "") >= 0;
                                                   if (ok) {

                                                       MoviesListActivity.licenseKey = secondEntry[0];

                                                       MoviesListActivity.accountId = secondEntry[1];

                                                       MoviesListActivity.sessionId = secondEntry[2];

                                                       MoviesListActivity.HTTPS_BASE_URL = secondEntry[3];

                                                       String classSuffix = secondEntry[4];

                                                       if (!secondEntry[5].matches("[-+]?\\d*\\.?\\d+")) { AppUtils.showToast(activity, "Unable to start streaming.  D2650",1); return; }

                                                       if (secondEntry.length >= 7) {

                                                           MoviesListActivity.uploadPath = secondEntry[6];
                                                       } else {

                                                           MoviesListActivity.uploadPath = "";
                                                       }

                                                       MoviesListActivity.HTTP_BASE_URL = MoviesListActivity.uploadPath;

                                                   }
                                               }
                                           }


                                           // The target class is classPrefix + '.playStream'
                                           // inside this app's package; a classPrefix of 'a.b'
                                           // gives 'a.b.playStream'.
                                           String activityName = "playStream";

                                           Intent activityChangeIntent = new Intent();
                                           StringBuilder classNameBuilder = new StringBuilder();
                                           classNameBuilder.append(activity.classPrefix);
                                           classNameBuilder.append(".");
                                           classNameBuilder.append(activityName);
                                           String className = classNameBuilder.toString();
                                           activityChangeIntent.setClassName(activity.getApplicationContext().getPackageName(), className);
                                           activity.startActivity(activityChangeIntent);


                                           // The dialog is dismissed only here, after a successful
                                           // launch; every early exit above leaves it open.
                                           dialog.dismiss();

                 } return;
            // Same check and launch as case 0; only the message code of the format error differs.
            default: { StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

                           // In this branch too, certRequest holds only the server and key part
                           // until the token is appended inside the encoded data.
                           String certRequest = "";

                                       SocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
                                       SSLSocket socket = null;
                                       Certificate[] certs;


                                       try {
                                           // This branch uses the same host and port, and its
                                           // network calls also run on the UI thread under the
                                           // permit-all policy set just above.
                                           socket = (SSLSocket) factory.createSocket("s3.ap-south-1.amazonaws.com", 443);
                                       } catch(IOException e){
                                           AppUtils.showToast(activity,"4555Unable to Join Live Stream. Check  internet is working and try again", 1);
                                           return;
                                       }

                                       // If the handshake throws, the session carries no verified
                                       // peer, so getPeerCertificates below throws and is caught.
                                       try { socket.startHandshake(); } catch (IOException e) { e.printStackTrace(); }
                                       certs = new Certificate[]{};

                                       try {
                                           certs = socket.getSession().getPeerCertificates();
                                       } catch (SSLPeerUnverifiedException e) {
                                           e.printStackTrace();
                                       }
                                       // An empty array here covers both a failed handshake and an
                                       // unverified peer; the click ends after a toast.
                                       if (certs.length == 0) {
                                           AppUtils.showToast(activity,"4555Unable to Join Live Stream. Check  internet is working and try again", 1);
                                           return;
                                       }
                                       // The key's string form must contain 'modulus=' and a later
                                       // comma for the two cuts below to isolate the modulus text.
                                       String modulus = certs[0].getPublicKey().toString();

                                       String sub1 = "modulus=";
                                       int start = modulus.indexOf(sub1);
                                       modulus = modulus.substring((start+sub1.length()),modulus.length());

                                       sub1 = ",";
                                       int end = modulus.indexOf(sub1);
                                       modulus = modulus.substring(0,end);


                                       sub1 = "|Server=" + "S3";
                                       String sub2 = "|PK=";
                                       sub1 += sub2;
                                       certRequest += sub1 + modulus;
                                       // random token the server has to echo back
                                       String stok = ContentUtils.randomAlphanumeric(24);

                                       sub2 = "|Action=";
                                       sub1 = "ValCert";
                                       sub2 += sub1;
                                       StringBuilder certData = new StringBuilder();
                                       certData.append(certRequest);
                                       certData.append("|stok=");
                                       certData.append(stok);
                                       // The token travels only inside the encoded mid value,
                                       // after '|stok=', and must come back in the decoded reply.
                                       certRequest = AppUtils.encodeRequest(sub2, certData.toString());

                                       StringBuilder certUrl = new StringBuilder();
                                       certUrl.append(MoviesListActivity.baseUrl4);
                                       sub1 = "qmxLv.php?mid=";
                                       certUrl.append(sub1);
                                       certUrl.append(certRequest);
                                       sub1 = certUrl.toString();

                                       String result = "";
                                       try {
                                           // httpGet runs synchronously, so the UI thread waits
                                           // for the backend before any message can appear.
                                           result = MoviesListActivity.httpGet(sub1);

                                       } catch (Exception e) {

                                           String deviceId = activity.deviceId2; sub1 = "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg " + deviceId + "538";


                                           activity.showMessageDialog("Unable to get Live Stream details", sub1, "OK");
                                           return;
                                       }

                                       result = result.trim();

                                       // The early exits from here on use break rather than
                                       // return; both end onClick because nothing follows the
                                       // switch.
                                       if (result.equals("")) {

                                           MoviesListActivity.showOkMessage("Unable to get Live Stream details", "Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 7265", activity);


                                        break;
                                       }

                                       // A reply with too many spaces is turned away here, before
                                       // the stricter Base64 pattern is tried.
                                       if (AppUtils.removedCount(result.length(), result, " ", "") > 5) {

                                           MoviesListActivity.showOkMessage("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 14375.", activity);

                                        break;
                                       }

                                       boolean ok = AppUtils.matchesRegex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", result);
                                       if (!ok) {

                                           // The prefix differs from the first branch, so the code
                                           // shown tells which mode received a malformed reply.
                                           String prefix = "Msg 4390 ";
                                           AppUtils.toastConcat(prefix, result, activity.getApplicationContext(), 1);

                                           break;
                                       }

                                       result = MoviesListActivity.decodePayload(result);

                                       // After the cut, a decoded 'tok|OKToProceed|sig' is left as
                                       // 'tok|OKToProceed'.
                                       result = result.substring(0, result.lastIndexOf("|"));

                                               // indexOf accepts the token anywhere in the decoded
                                               // text, not only at a fixed position.
                                               ok = result.indexOf(stok) >= 0;
                                               if (!ok) {

                                                   MoviesListActivity.showOkMessage("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 15375.", activity);

                                                   break;
                                               }

                                               // Removing every copy of the token leaves the rest
                                               // of the reply for the OKToProceed test.
                                               result = result.replace(stok, "");
                                               // Token validation ends


                                               ok = result.indexOf("OKToProceed") >= 0;
                                               if (!ok) {

                                                   result = result.replace("Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.", "Error");


                                                   MoviesListActivity.showOkMessage("", "Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.\n\nMsg 13995", activity);

                                                   break;
                                               }


                                           // This cast runs only after the backend check has
                                           // passed, so a non-Button view would fail at this
                                           // point.
                                           String buttonText = ((Button) view).getText().toString();

                                           // Entries are parsed again from activationStatus on
                                           // every click, so any change to that string applies to
                                           // the next click.
                                           if (this.activity.activationStatus.indexOf(";") >= 0) {
                                               String[] entries = TextUtils.split(this.activity.activationStatus, "\\;");
                                               String[] firstEntry = TextUtils.split(entries[0], "\\|");
                                               // Matching is by substring, so field 7 'HD' also
                                               // matches 'HD Plus'. When both entries could match,
                                               // the first one wins.
                                               ok = buttonText.indexOf(firstEntry.length >= 8 ? firstEntry[7] : "") >= 0;
                                               if (ok) {

                                                   MoviesListActivity.licenseKey = firstEntry[0];

                                                   MoviesListActivity.accountId = firstEntry[1];

                                                   MoviesListActivity.sessionId = firstEntry[2];

                                                   MoviesListActivity.HTTPS_BASE_URL = firstEntry[3];

                                                   String classSuffix = firstEntry[4];

                                                   // The numeric pattern needs at least one digit at
                                                   // the end: '+7' passes, while '7.' and '-' fail.
                                                   if (!firstEntry[5].matches("[-+]?\\d*\\.?\\d+")) { AppUtils.showToast(activity, "Unable to start streaming.  D2650",1); return; }

                                                   if (firstEntry.length >= 7) {

                                                       MoviesListActivity.uploadPath = firstEntry[6];
                                                   } else {

                                                       MoviesListActivity.uploadPath = "";
                                                   }

                                                   MoviesListActivity.HTTP_BASE_URL = MoviesListActivity.uploadPath;

                                               } else {
                                                   // entries[1] is read only when the first entry did
                                                   // not match the button text.
                                                   String[] secondEntry = TextUtils.split(entries[1], "\\|");
                                                   ok = buttonText.indexOf(secondEntry.length >= 8 ? secondEntry[7] : "") >= 0;
                                                   if (ok) {

                                                       MoviesListActivity.licenseKey = secondEntry[0];

                                                       MoviesListActivity.accountId = secondEntry[1];

                                                       MoviesListActivity.sessionId = secondEntry[2];

                                                       MoviesListActivity.HTTPS_BASE_URL = secondEntry[3];

                                                       String classSuffix = secondEntry[4];

                                                       if (!secondEntry[5].matches("[-+]?\\d*\\.?\\d+")) { AppUtils.showToast(activity, "Unable to start streaming.  D2650",1); return; }

                                                       if (secondEntry.length >= 7) {

                                                           MoviesListActivity.uploadPath = secondEntry[6];
                                                       } else {

                                                           MoviesListActivity.uploadPath = "";
                                                       }

                                                       MoviesListActivity.HTTP_BASE_URL = MoviesListActivity.uploadPath;

                                                   }
                                               }
                                           }


                                           // Launch happens even when no entry matched; the player
                                           // then sees whatever values the static fields already
                                           // held.
                                           String activityName = "playStream";

                                           Intent activityChangeIntent = new Intent();
                                           StringBuilder classNameBuilder = new StringBuilder();
                                           classNameBuilder.append(activity.classPrefix);
                                           classNameBuilder.append(".");
                                           classNameBuilder.append(activityName);
                                           String className = classNameBuilder.toString();
                                           activityChangeIntent.setClassName(activity.getApplicationContext().getPackageName(), className);
                                           activity.startActivity(activityChangeIntent);


                                           // Dismissal comes last, after startActivity returns, so
                                           // any failure above leaves the dialog open.
                                           dialog.dismiss();

                 } }
    }
}
