/*
 * Handles clicks for one of four jobs chosen by the action code: codes 0, 1 and 2 toggle masking
 * of one of three password fields in a dialog, and any other code runs a live-stream check. The
 * toggles read and flip the activity's matching passwordNShown flag, so the eye icon and the field
 * stay in step with that shared state. The check runs on the calling thread in three requests to
 * the same service script: a certificate check, then a session-details query, then a key query.
 * Results are stored in static MoviesListActivity fields and used to show one or two join buttons.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.Dialog;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;

import app.net.ContentUtils;
import app.util.AppUtils;

import java.io.IOException;
import java.security.cert.Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

// Handles click events for password visibility toggles and the live stream check button
public final class LiveStreamClickListener implements View.OnClickListener{
	
	/**
	 * Selects the branch in onClick: 0, 1 and 2 pick a password field, and every other value, such
	 * as 4, runs the live-stream check.
	 */
	public final int action;
	public final MoviesListActivity activity;
	/**
	 * Its type depends on the action: cast to the Dialog holding the password fields for codes 0
	 * to 2, and to the second join button for the live-stream check.
	 */
	public final KeyEvent.Callback callback;
	/**
	 * The eye icon (an IconTextView) for the toggle codes, or the check button that is hidden once
	 * a stream is found.
	 */
	public final TextView textView;
	
	/**
	 * The caller must pass a callback and view whose real types match the action code, or the
	 * casts in onClick throw ClassCastException.
	 */
	public LiveStreamClickListener(MoviesListActivity activity, KeyEvent.Callback callback, TextView textView, int action) {
		this.action = action;
		this.activity = activity;
		this.callback = callback;
		this.textView = textView;
	}
	
	/**
	 * The toggle branches only change one field and one flag; the default branch may make up to
	 * three blocking network calls before it returns.
	 */
	@Override
	public void onClick(View v) {
		EditText passwordEditText;
		switch (action) {

		case 0:
			// ACTION: Toggle password visibility of the first password field
			
				passwordEditText = ((EditText) ((Dialog) callback).findViewById(R.id.id_Etext_yt_password1));
				// Selection is saved before the transformation change and restored afterwards, so
				// the caret and selection stay where the user left them.
				int pwdStartSelection = passwordEditText.getSelectionStart();
				int pwdEndSelection = passwordEditText.getSelectionEnd();
				IconTextView eyeIcon = (IconTextView) textView;
				// Unmasking sets a null transformation and shows the open-eye glyph; masking sets
				// a new PasswordTransformationMethod and shows the slashed eye, and the flag
				// records which state is current.
				if (!activity.password1Shown) {
	                passwordEditText.setTransformationMethod(null);
	                eyeIcon.setText("{fa-eye}");
	                activity.password1Shown = true;					
				} else {
					if (activity.password1Shown) {
		                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
		                eyeIcon.setText("{fa-eye-slash}");
		                activity.password1Shown = false;					
					}
				}
				passwordEditText.setSelection(pwdStartSelection, pwdEndSelection);
				
			
				break;
		case 1:
			// ACTION: Toggle password visibility of the second password field
			
			passwordEditText = ((EditText) ((Dialog) callback).findViewById(R.id.id_Etext_yt_password2));
			int pwdStartSelection2 = passwordEditText.getSelectionStart();
			int pwdEndSelection2 = passwordEditText.getSelectionEnd();
			IconTextView eyeIcon2 = (IconTextView) textView;
			if (!activity.password2Shown) {
                passwordEditText.setTransformationMethod(null);
                eyeIcon2.setText("{fa-eye}");
                activity.password2Shown = true;					
			} else {
				if (activity.password2Shown) {
	                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
	                eyeIcon2.setText("{fa-eye-slash}");
	                activity.password2Shown = false;					
				}
			}
			passwordEditText.setSelection(pwdStartSelection2, pwdEndSelection2);
			break;						
		case 2:
			// ACTION: Toggle password visibility of the third password field
			
			passwordEditText = ((EditText) ((Dialog) callback).findViewById(R.id.id_password_et4));
			int pwdStartSelection1 = passwordEditText.getSelectionStart();
			int pwdEndSelection1 = passwordEditText.getSelectionEnd();
			IconTextView eyeIcon1 = (IconTextView) textView;
			if (!activity.password3Shown) {
                passwordEditText.setTransformationMethod(null);
                eyeIcon1.setText("{fa-eye}");
                activity.password3Shown = true;					
			} else {
				if (activity.password3Shown) {
	                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
	                eyeIcon1.setText("{fa-eye-slash}");
	                activity.password3Shown = false;					
				}
			}
			passwordEditText.setSelection(pwdStartSelection1, pwdEndSelection1);
			break;
		
		// Every action code other than 0, 1 or 2 comes here, so a new toggle code must get its own
		// case above or it will start a network check.
		default:
			// ACTION: Check for active live stream sessions and enable the join buttons
			
				StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(threadPolicy);
				
				String s3Host   = "s3.ap-south-1.amazonaws.com";
				String sentValue;
				String certData;
				String certRequest;

				SocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
				SSLSocket socket;
				try {
					// Uses the platform default SSL socket factory on port 443; a failure to
					// connect shows the 4555 toast and ends the click.
					socket = (SSLSocket) socketFactory.createSocket(s3Host, 443);
				} catch (IOException e) {
					AppUtils.showToast(activity, "4555 Unable to Check Live Stream. Make sure internet is working and try again", Toast.LENGTH_LONG);
					return;
				}

				try {
					// A handshake failure is only printed; it is caught by the certificate check
					// below, because an unverified session throws SSLPeerUnverifiedException and
					// certs stays empty.
					socket.startHandshake();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Certificate[] certs = new Certificate[0];
				try {
					certs = socket.getSession().getPeerCertificates();
				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
				}
				// No peer certificate means the check cannot go on, so the same 4555 toast is
				// shown and the method returns.
				if (certs.length == 0) {
					AppUtils.showToast(activity, "4555 Unable to Check Live Stream. Make sure internet is working and try again", Toast.LENGTH_LONG);
					return;
				}
				// Send the server's public key modulus along with a random token for validation
				sentValue = certs[0].getPublicKey().toString();
		    	// Keeps the text of the leaf key's toString between "modulus=" and the next comma,
		    	// so "...modulus=abc123,public exponent=..." becomes "abc123".
		    	sentValue = sentValue.substring(sentValue.indexOf("modulus=") + "modulus=".length(), sentValue.length());
		    	sentValue = sentValue.substring(0, sentValue.indexOf(","));
		    	certData = "|Server=S3|PK=" + sentValue;
		
				// sentValue is reused here for a fresh 24-character alphanumeric token; the reply
				// must contain this exact token to pass the check.
				sentValue = ContentUtils.randomAlphanumeric(24);
		    	certRequest = certData + "|stok=" + sentValue;   		    

	    		String secureFile = "qmxLv";					
	    		String secureExt = ".php";
	    		String requestUrl;
	    				
	    		// All three requests share this base, with the AppUtils-encoded action and payload
	    		// appended after "?mid=".
	    		requestUrl = MoviesListActivity.baseUrl4 + secureFile + secureExt + "?mid=";
				String encodedRequest = AppUtils.encodeRequest("|Action=ValCert", certRequest);
						
				requestUrl = requestUrl + encodedRequest;
						
				// The shared status field is cleared before each request, so a thrown call leaves
				// it empty when the method returns.
				activity.activationStatus = "";
				try {
					activity.activationStatus = MoviesListActivity.httpGet(requestUrl);
				} catch (Exception e) {
					activity.showMessageDialog("Unable to get Live Stream details", "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg 3438", "OK");
					return;
				}
				// Each reply goes through the same gates in order: empty, then more than five as
				// counted by AppUtils.countRemoved over spaces, then the base64 shape test, and
				// only then decoding.
				activity.activationStatus = activity.activationStatus.trim();
				if (activity.activationStatus.equals("")) {
					activity.showMessageDialog("Unable to get Live Stream details", "Please make sure that this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n" + "\n" + "Msg 3265", "OK");
				} else {
					int spaceCount = activity.activationStatus == null ? 0 : AppUtils.countRemoved(activity.activationStatus.length(), activity.activationStatus, " ", "");
					if (spaceCount > 5) {
						activity.showMessageDialog("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n" + "\n" + ". Msg 13375.", "OK");
					} else {
						// Accepts only whole groups of four base64 characters with optional "=" or
						// "==" padding at the end: "QUJD" and "QUI=" pass, "ABC" fails.
						final String pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
						if (!AppUtils.matchesPattern(pattern, activity.activationStatus)) {
							// Decoding failed
							Toast.makeText(activity.getApplicationContext(), "Msg 6770 " + activity.activationStatus, Toast.LENGTH_LONG).show();
						} else {
							activity.activationStatus = MoviesListActivity.decodePayload(activity.activationStatus);
							// The decoded text must contain a "|"; everything from the last one on
							// is dropped, so "OKToProceed|tok|x" becomes "OKToProceed|tok".
							activity.activationStatus = activity.activationStatus.substring(0, activity.activationStatus.lastIndexOf("|"));
							// The token check runs before the status check; a reply that lacks the
							// token is rejected with Msg 15375 whatever else it says.
							if (activity.activationStatus.indexOf(sentValue) < 0) {
								activity.showMessageDialog("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n" + "\n" + ". Msg 15375.", "OK");
							} else {
								// Removes the echoed token so later text checks see only the
								// server's status words.
								activity.activationStatus = activity.activationStatus.replace(sentValue, "");
		
								if (activity.activationStatus.indexOf("OKToProceed") < 0) {
									activity.activationStatus = activity.activationStatus.replace("Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.", "Error");
									activity.showMessageDialog("", "Error initiating streaming session. Please check this devices internet connection and disable proxies if any.\n Also check date & time on this device to be Current AND Matching the Time Zone set on this device.\n\nMsg 13595", "OK");
								} else {
		
									// The session query is sent only after the certificate check
									// returned the token and OKToProceed, and it carries the
									// static content set id and login token.
									String sessionRequest = "|ContentSetID=" + MoviesListActivity.contentSetGuid + "|SerialNumber=" + MoviesListActivity.loginToken;
									sessionRequest = AppUtils.encodeRequest("|Action=GetCurrentStreamingSessionDetails2StreamsIn1SubjectAndroid", sessionRequest);
	
									requestUrl = MoviesListActivity.baseUrl4 + secureFile + secureExt + "?mid=" + sessionRequest;									
									activity.activationStatus = "";
									try {
										activity.activationStatus = MoviesListActivity.httpGet(requestUrl);
									} catch (Exception e) {
										activity.showMessageDialog("Unable to get Live Stream details", "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg 3238", "OK");
										return;
									}
									activity.activationStatus = activity.activationStatus.trim();											
									if (activity.activationStatus.equals("")) {
										activity.showMessageDialog("Unable to get Live Stream details", "Please make sure that this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n" + "\n" + "Msg 3255", "OK");
									} else {
						
										spaceCount = activity.activationStatus == null ? 0 : AppUtils.countRemoved(activity.activationStatus.length(), activity.activationStatus, " ", "");
										if (spaceCount > 5) {
											activity.showMessageDialog("Unable to get Live Stream details", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n" + "\n" + ". Msg 13275.", "OK");
										} else if (!AppUtils.matchesPattern(pattern, activity.activationStatus)) {
											// Decoding failed
											Toast.makeText(activity.getApplicationContext(), "Msg 5495 " + activity.activationStatus, Toast.LENGTH_LONG).show();
										} else {
											activity.activationStatus = MoviesListActivity.decodePayload(activity.activationStatus);
											activity.activationStatus = activity.activationStatus.substring(0, activity.activationStatus.lastIndexOf("|"));
											// A reply with the server error marker, or with "error
											// " in any letter case, goes to the error dialog;
											// otherwise the reply holds the stream details.
											if (activity.activationStatus.indexOf("$:!Server Error$:!") < 0 && activity.activationStatus.toLowerCase().indexOf("error ") < 0) {
												// Fetch the key of the live stream
												String keyRequest = "|ContentSetID=" + MoviesListActivity.contentSetGuid + "|SerialNumber=" + MoviesListActivity.loginToken;
												keyRequest = AppUtils.encodeRequest("|Action=GetCLKey", keyRequest);
												String keyPath = MoviesListActivity.baseUrl4 + secureFile + secureExt + "?mid=" + keyRequest;

												// Stays "Error" when the fetch fails, which splits
												// into one field and so triggers the Msg 9090 toast
												// instead of setting the key.
												String keyDetails = "Error";
												// The labelled block lets any key fetch failure skip
												// parsing while the stream details are still applied
												// below.
												fetchKey: {
													String keyResponse;
													try {
														keyResponse = MoviesListActivity.httpGet(keyPath);
													} catch (Exception e) {
														activity.showMessageDialog("Unable to get Live Stream details", "Unable to Check Live Stream. Please make sure that this device's internet connection is working and try again. Msg 7700", "OK");
														break fetchKey;
													}
													keyResponse = keyResponse.trim();
													if (keyResponse.equals("")) {
														activity.showMessageDialog("Unable to get Live Stream details", "Make sure this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check Login prompt from your ISP or FUP Limit' exceed prompt.\n" + "\n" + "Msg 7765", "OK");
													} else if (AppUtils.countRemoved(keyResponse.length(), keyResponse, " ", "") > 5) {
														activity.showMessageDialog("Error", "Unable to get Live Stream details. Please make sure that this device's internet connection is working and try again.\n" + "\n" + "In a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n" + "\n" + ". Msg 5775.", "OK");
													} else if (!AppUtils.matchesPattern(pattern, keyResponse)) {
														// Decoding failed
														Toast.makeText(activity.getApplicationContext(), "Msg 6655 " + keyResponse, Toast.LENGTH_LONG).show();
													} else {
														String decodedKey = MoviesListActivity.decodePayload(keyResponse);
														keyDetails = decodedKey.substring(0, decodedKey.lastIndexOf("|"));
													}
												}
												// A key reply of "id|value" sets clKeyId to "id" and
												// clKeyValue to "value"; any further fields are
												// ignored.
												String[] keyFields = TextUtils.split(keyDetails, "\\|");
												if (keyFields.length >= 2) {
													MoviesListActivity.clKeyId = keyFields[0];
													MoviesListActivity.clKeyValue = keyFields[1];
												} else {
													AppUtils.showToast(activity, "----------- Msg 9090 --------", Toast.LENGTH_LONG);
												}

												// Streams are separated by ";"; this split is used
												// only by the two-stream branch below.
												final String[] streams = TextUtils.split(activity.activationStatus, "\\;");
												Button checkButton = (Button) textView;
												if (activity.activationStatus.indexOf(";") >= 0) {
													// Two streams: one join button per stream
													final String[] fields = TextUtils.split(streams[0], "\\|");
													String startTime = "";
													// The start time is the eighth pipe field; with
													// fewer than eight fields the button reads just
													// "Join - ".
													if (fields.length >= 8) {
														startTime = fields[7];
													}
													final String[] fields1 = TextUtils.split(streams[1], "\\|");
													String startTime1 = "";
													if (fields1.length >= 8) {
														startTime1 = fields1[7];
													}
													// The first stream labels the activity's join button
													// and the second labels the callback button, and the
													// check button is then hidden.
													activity.activateButton.setText("Join - " + startTime); 
													activity.activateButton.setEnabled(true);
													activity.activateButton.setVisibility(View.VISIBLE);
													Button secondJoinButton = (Button) callback;
													secondJoinButton.setText("Join - " + startTime1);
													secondJoinButton.setEnabled(true);
													secondJoinButton.setVisibility(View.VISIBLE);  
													checkButton.setVisibility(View.GONE);
												} else {
													// A single-stream reply must have at least six pipe
													// fields, in order: license key, account id, session
													// id, HTTPS base URL, a suffix, and a number.
													final String[] fields = TextUtils.split(activity.activationStatus, "\\|");
					
													MoviesListActivity.licenseKey = fields[0];
													MoviesListActivity.accountId = fields[1];
													MoviesListActivity.sessionId = fields[2];
													MoviesListActivity.HTTPS_BASE_URL = fields[3];
													String classSuffix = fields[4];
													// The sixth field must look like a number such as
													// "12", "-3.5" or ".5"; otherwise the join button
													// stays hidden and the click ends.
													if (fields[5].matches("[-+]?\\d*\\.?\\d+") == false) {
														AppUtils.showToast(activity, "Unable to start streaming.  D2650", Toast.LENGTH_LONG);
														return;
													}
													// The seventh field is optional; when it is missing,
													// uploadPath and HTTP_BASE_URL both become empty.
													if (fields.length >= 7) {
														MoviesListActivity.uploadPath = fields[6];
													} else {
														MoviesListActivity.uploadPath = "";
													}
													MoviesListActivity.HTTP_BASE_URL = MoviesListActivity.uploadPath; 
													activity.activateButton.setEnabled(true);
													activity.activateButton.setVisibility(View.VISIBLE);
													checkButton.setVisibility(View.GONE); 
												}
												// Shown for both the one-stream and two-stream
												// results, after the join buttons are enabled.
												AppUtils.showToast(activity, "Live stream currently on for this subject. Click 'Join Live Session' button to join.", Toast.LENGTH_LONG);
											} else {
												// The server error marker is replaced with plain
												// "Error" before the reply text is shown with Msg
												// 13495.
												activity.activationStatus = activity.activationStatus.replace("$:!Server Error$:!", "Error");
												activity.showMessageDialog("", activity.activationStatus + "\n\n" + "Msg 13495", "OK");
											}
										}
									}
								}
							}
						}
					}
				}
				return;
					
		}
		
	}
	
}
