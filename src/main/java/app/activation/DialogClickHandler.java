/*
 * Handles button clicks in the movies-list dialogs, choosing one of four actions from the kind
 * given at construction: play a stored video tag, delete one, log in, or activate with a serial
 * number and personal details. The tag actions parse the entries string into records, each holding
 * four fields. Login and activation build pipe-delimited request strings and send them with
 * MoviesListActivity.httpGet. A reply is accepted only after it passes a Base64 check; it is then
 * decoded with decodePayload and cut at its last pipe. Outcomes are written back into static and
 * instance fields of MoviesListActivity and shown as toasts or dialogs.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.net.ContentUtils;
import app.util.AppUtils;

/**
 * Handles the buttons of the video tag, login and activation dialogs; {@code kind} selects the action.
 */
public final class DialogClickHandler implements View.OnClickListener {
	/**
	 * The screen that owns the dialog. It holds the form values, the list selection index and the
	 * session flags that this handler reads and overwrites.
	 */
	public final MoviesListActivity activity;
	public final Dialog dialog;
	/**
	 * For kinds 0 and 1 this is the serialized tag list that gets parsed. On activation it is
	 * passed to playMedia and compared with "Live". On login it is handed to onLoginSuccess.
	 */
	public final String entries;
	/**
	 * Selects the action: 0 plays a tag, 1 deletes a tag, 2 logs in, and any other value runs
	 * activation.
	 */
	public final int kind;

	public DialogClickHandler(MoviesListActivity activity, Dialog dialog, String entries, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.dialog = dialog;
		this.entries = entries;
	}

	@Override
	public final void onClick(View v) {

		// Each case ends in its own return, so no case falls through into the next.
		switch (kind) {
			case 0: {
				// Play the selected video tag
				if (this.activity.selectedIndex >= 0) {
					// The label of the row at activity.selectedIndex is compared with the third
					// field of each record. This makes the match depend on the displayed text, not
					// on the row position.
					String selectedTag = ((ListView) this.dialog.findViewById(R.id.videoList)).getItemAtPosition(this.activity.selectedIndex).toString();
					// The backslash escapes the separator so that a one-character separator such
					// as a pipe is matched literally by the regex split.
					String[] tagEntries = this.entries.split("\\" + MoviesListActivity.FIELD_SEPARATOR);
					String tagId = "";
					// Blank records are skipped, and only records with exactly four fields are
					// considered. The first record whose third field equals the label wins. For
					// example, a record with fields {x, 12, Lecture 1, /sd/v/l1.bin} gives tag id
					// 12 and lastPath /sd/v/l1.bin.
					for (int i = 0; i < tagEntries.length; i++) {
						if (tagEntries[i].trim().equals(""))
							continue;
						String[] fields = tagEntries[i].split("\\" + MoviesListActivity.QUERY_SEPARATOR);
						if (fields.length == 4 && fields[2].equals(selectedTag)) {
							tagId = fields[1];
							MoviesListActivity.lastPath = fields[3];
							break;
						}
					}
					// A matching record is required. If none matched, tagId is still the empty
					// string, parseInt throws NumberFormatException, and lastPath keeps its
					// earlier value.
					MoviesListActivity.selectedTagId = Integer.parseInt(tagId);

					Intent intent = new Intent();
					intent.setClassName(this.activity.getApplicationContext().getPackageName(),
							AppUtils.appendTo(new StringBuilder(), this.activity.classPrefix, ".SecureMediaPlayer"));

					// The media name is the last path segment. For a path ending in a slash,
					// TextUtils.split keeps the trailing empty piece, so the second-to-last piece
					// is taken. For example, "/sd/course/lec1/" gives "lec1".
					String mediaName = "";
					if (MoviesListActivity.lastPath != null) {
						String tmpMediaUrl = MoviesListActivity.lastPath.trim();
						if (!tmpMediaUrl.equals("")) {
							String[] pathParts = TextUtils.split(tmpMediaUrl, "\\/");
							if (tmpMediaUrl.endsWith("/")) {
								mediaName = pathParts[pathParts.length - 2];
							} else {
								mediaName = pathParts[pathParts.length - 1];
							}
							// An encoded slash inside the segment is treated as a further
							// separator. For example, "a%2Fb%2Fc" becomes "c".
							if (mediaName.indexOf("%2F") >= 0) {
								String[] encodedParts = TextUtils.split(mediaName, "\\%2F");
								mediaName = encodedParts[encodedParts.length - 1];
							}
						}
					}

					// DeviceId is constructed before its static installId is read. The id has its
					// hyphens removed and is then hashed with md5Hex to give the device GUID
					// passed to playMedia.
					new DeviceId(this.activity);
					String deviceGuid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));

					// currentMediaUrl is set to the tag path before playback, so any code that
					// reads currentMediaUrl afterwards sees this path.
					MoviesListActivity.currentMediaUrl = MoviesListActivity.lastPath;
					this.activity.playMedia(MoviesListActivity.currentMediaUrl, deviceGuid, mediaName, "Local");
					// The dialog is dismissed only after playMedia has been called. With no
					// selection it stays open and only the toast below is shown.
					dialog.dismiss();
					return;
				}
				AppUtils.showToast(this.activity, "Please select a Video Tag to Play.", Toast.LENGTH_SHORT);
				return;
			}
            case 1:

                // A negative selectedIndex means no row is selected.
                if (this.activity.selectedIndex < 0) {
                    AppUtils.showToast(this.activity, "Please select a Video Tag to Delete.", Toast.LENGTH_SHORT);
                } else {
                    // Rebuild the tag list without the selected tag
                    String selectedTag = ((ListView) this.dialog.findViewById(R.id.videoList)).getItemAtPosition(this.activity.selectedIndex).toString();
                    // The list is rebuilt by dropping every four-field record whose label equals
                    // the selection, so duplicates with that label are all removed. Records that
                    // do not have exactly four fields are dropped as well. Kept records are
                    // written back as fields joined by "?" and each record ends with "|". For
                    // example, {x,12,A,/p} becomes "x?12?A?/p|".
                    String[] tagEntries = this.entries.split("\\" + MoviesListActivity.FIELD_SEPARATOR);
                    String remainingTags = "";
                    for (int i = 0; i < tagEntries.length; i++) {
                        if (tagEntries[i].trim().equals(""))
                            continue;
                        String[] fields = tagEntries[i].split("\\" + MoviesListActivity.QUERY_SEPARATOR);
                        if (fields.length == 4 && !fields[2].equals(selectedTag)) {
                            remainingTags = remainingTags + fields[0] + "?" + fields[1] + "?" + fields[2] + "?" + fields[3] + "|";
                        }
                    }

                    // storageDir and contentFolderName are joined with no separator added between
                    // them.
                    String tagDir = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName;
                    String storagePath = AppUtils.getStoragePath(this.activity);
                    if (!storagePath.endsWith("/")) {
                        storagePath = storagePath.concat("/");
                    }
                    // The folder is created before the probe write so that the write into it can
                    // succeed.
                    File tagFolder = new File(tagDir);
                    if (!tagFolder.exists()) {
                        tagFolder.mkdirs();
                    }

                    // Probe which location is writable
                    boolean wroteTagFolder = false;
                    // A small encrypted probe file is written to each candidate location. Any
                    // exception counts as a failed write, so the two flags show which locations
                    // can be used.
                    try {
                        wroteTagFolder = MoviesListActivity.writeBytesToFile(tagDir + "d9v.z", MoviesListActivity.encryptDesede("***"));
                    } catch (Exception e) {
                    }
                    boolean wroteStorage = false;
                    try {
                        wroteStorage = MoviesListActivity.writeBytesToFile(storagePath + "d9v.z", MoviesListActivity.encryptDesede("***"));
                    } catch (Exception e) {
                    }

                    // If neither location is writable, nothing is saved and the dialog stays open.
                    if (!wroteTagFolder && !wroteStorage) {
                        AppUtils.showToast(this.activity, "12030 Unable to write video tag to any device path", Toast.LENGTH_LONG);
                    } else {
                        String filename = "";
                        // When both probes succeed, the content folder is preferred over the
                        // general storage path.
                        if (wroteTagFolder) {
                            filename = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName + "/Tags_" + MoviesListActivity.contentFolderName;
                        } else if (wroteStorage) {
                            filename = AppUtils.appendParam(storagePath, "Tags_").append(MoviesListActivity.contentFolderName).toString();
                        }
                        boolean written;
                        try {
                            // The 24-byte DESede key is built as K1+K2+K1 from characters 0-7,
                            // 8-15 and then 0-7 again of tagEncryptionKey. The key therefore needs
                            // at least 16 characters. A shorter key, or an IV that is not 8 bytes,
                            // throws inside this try and leads to the 7365 toast.
                            String keyPart = MoviesListActivity.tagEncryptionKey.substring(0, 8);
                            String tripleKey = keyPart + MoviesListActivity.tagEncryptionKey.substring(8, 16) + keyPart; // 24 bytes
                            SecretKeySpec secretKey = new SecretKeySpec(tripleKey.getBytes(), "DESede");
                            IvParameterSpec iv = new IvParameterSpec(MoviesListActivity.tagEncryptionIv.getBytes("UTF-8"));
                            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
                            // The whole remaining list is encrypted in one doFinal call, and the
                            // tag file is replaced with the result.
                            written = MoviesListActivity.writeBytesToFile(filename, cipher.doFinal(remainingTags.getBytes("utf-8")));
                        } catch (Exception e) {
                            AppUtils.showToast(this.activity,
                                    "7365 Unable to write to storage path: " + filename, Toast.LENGTH_LONG);
                            return;
                        }
                        // On a successful write the dialog closes and reloadVideoTags refreshes
                        // the list so that the removed tag disappears.
                        if (!written) {
                            AppUtils.showToast(this.activity,
                                    AppUtils.concat("7385 Unable to write to storage path: ", filename),
                                    Toast.LENGTH_LONG);
                        } else {
                            this.dialog.dismiss();
                            MoviesListActivity.reloadVideoTags(this.activity);
                        }
                    }
                }

                return;
            case 2: {
                // Login logic lives in authenticate. The return that follows keeps the flow from
                // reaching the activation case.
                authenticate(v);
            }
            return;
			default: {
				// Activation
				this.activity.serialNumber = ((EditText) this.dialog.findViewById(R.id.editTextSerialNo)).getText().toString();
				// Only an 11-character serial starting with "US" (case-insensitive) needs a
				// password. The password must be 8 to 12 characters after trimming, using letters,
				// digits, '.', '?' or space.
				if (this.activity.serialNumber.length() == 11 && this.activity.serialNumber.substring(0, 2).equalsIgnoreCase("US")) {

					this.activity.password = ((EditText) this.dialog.findViewById(R.id.editTextPassword1)).getText().toString().trim();
					if (this.activity.password.equals("") || this.activity.password.length() < 8 || this.activity.password.length() > 12) {
						AppUtils.showToast(this.activity, "Please enter a password between 8 to 12 characters.", Toast.LENGTH_LONG);
						return;
					}
					if (!this.activity.password.matches("[a-zA-Z0-9.? ]*")) {
						AppUtils.showToast(this.activity, "Password can only contain letters and numbers.", Toast.LENGTH_LONG);
						return;
					}
				}

				// The activity keeps the untrimmed field text, and those untrimmed values are what
				// the activation request later sends. Validation below uses trimmed copies.
				this.activity.userName = ((EditText) this.dialog.findViewById(R.id.editTextName)).getText().toString();
				this.activity.email = ((EditText) this.dialog.findViewById(R.id.editTextUsername)).getText().toString();
				this.activity.mobile = ((EditText) this.dialog.findViewById(R.id.editTextOTPMobNo)).getText().toString();
				String cityText = ((EditText) this.dialog.findViewById(R.id.txtCity)).getText().toString();
				this.activity.city = cityText;

				String serial = this.activity.serialNumber.trim();
				String name = this.activity.userName.trim();
				String email = this.activity.email.trim();
				String mobile = this.activity.mobile.trim();
				String error;

				// All five fields must be non-empty after trimming. The checks then run in order
				// and the first failure sets the message. The serial must be 9 or 11 characters.
				// Name and city may contain only letters, '.', '?' and space. The email must pass
				// the length limit and the Android email pattern. The mobile number must be digits
				// only, at most 30.
				if (!serial.trim().equals("") && !name.trim().equals("") && !email.trim().equals("") && !mobile.trim().equals("") && !cityText.trim().equals("")) {
					if (!serial.matches("[a-zA-Z0-9.? ]*")) {
						error = "Serial Number can only contain letters and numbers.";
					} else if (serial.length() != 9 && serial.length() != 11) {
						error = "Please enter a 9 or 11 character Serial Number.";
					} else if (!name.matches("[a-zA-Z.? ]*")) {
						error = "Please use only characters from A to Z in Name.";
					} else if (!cityText.matches("[a-zA-Z.? ]*")) {
						error = "Please use only characters from A to Z in City.";
					} else if (email.length() > this.activity.maxEmailLength) {
						error = "Please enter Email id less than " + String.valueOf(this.activity.maxEmailLength) + " characters.";
					} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						error = "Please enter a valid Email Id.";
					} else if (!TextUtils.isDigitsOnly(mobile)) {
						error = "Mobile number can only contain digits.";
					} else if (mobile.length() > 30) {
						error = "Mobile number cannot be longer than 11 characters.";
					} else {
						error = "";
					}
				} else {
					error = "All fields are required.";
				}

				// The month is read from its spinner inside the condition, so an empty selection
				// stops the flow here, after the field checks have passed.
				if (!error.equals("")) {
					this.activity.showMessageDialog("Error", error, "Close");
				} else if ((this.activity.examMonth = ((Spinner) this.dialog.findViewById(R.id.spMonth)).getSelectedItem().toString().trim()).equals("")) {
					Toast.makeText(this.activity.getApplicationContext(),
							"Please selevct an Exam Month.", Toast.LENGTH_LONG)
							.show();
				} else {
					// Only the text before the first " - " is kept. For example, "Jun - Session"
					// becomes "Jun".
					this.activity.examMonth = TextUtils.split(this.activity.examMonth, "\\ - ")[0];
					if ((this.activity.examYear = ((Spinner) this.dialog.findViewById(R.id.spYear)).getSelectedItem().toString()).equals("")) {
						Toast.makeText(this.activity.getApplicationContext(),
								"Please selevct an Exam Year.", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(this.activity, "Please wait 10 seconds, trying to activate...",
								Toast.LENGTH_SHORT).show();

						// A trailing slash is added to directory paths so that the file name
						// appended after activation forms a valid path inside the folder.
						if (new File(MoviesListActivity.currentMediaUrl).isDirectory() && !MoviesListActivity.currentMediaUrl.endsWith("/")) {
							MoviesListActivity.currentMediaUrl = AppUtils.appendTo(new StringBuilder(), MoviesListActivity.currentMediaUrl, "/");
						}
						// The part of the media path below configFolderPath is kept. In Device
						// mode it is recreated under local storage.
						String encryptedBinPath = MoviesListActivity.currentMediaUrl.replace(MoviesListActivity.configFolderPath, "");
						// Every break out of this block skips the remaining activation steps but
						// still reaches the dialog.dismiss that follows the block.
						activate:
						{
							String configPath;
							// In MSD mode the media folder must exist and be writable. configPath
							// is the media folder when search is off and configFolderPath when it
							// is on. Every other mode starts with an empty configPath.
							if (MoviesListActivity.storageMode.equals("MSD")) {
								File mediaFolder = new File(MoviesListActivity.currentMediaUrl);
								if (!mediaFolder.exists() || !mediaFolder.canWrite()) {
									Toast.makeText(this.activity,
											"AJ100 Can't write to MSD Card. Writing to MSD card required when saving activateon to MSD card",
											Toast.LENGTH_SHORT).show();
									break activate;
								}
								if (!MoviesListActivity.enableSearch)
									configPath = MoviesListActivity.currentMediaUrl; // MSD Device All Content Opening Path
								else
									configPath = MoviesListActivity.configFolderPath;
							} else {
								configPath = "";
							}

							String activationPath;
							// In Device mode the storage root, with a trailing slash, is kept in
							// lastWatched and must be writable. With search off, configPath
							// becomes root + relative path and its folders are created. With
							// search on, it is the root itself. In every other mode activationPath
							// stays empty.
							if (MoviesListActivity.storageMode.equals("Device")) {
								if (!(MoviesListActivity.lastWatched = AppUtils.getStoragePath(this.activity)).endsWith("/")) {
									MoviesListActivity.lastWatched = AppUtils.appendTo(new StringBuilder(), MoviesListActivity.lastWatched, "/");
								}

								if (!new File(MoviesListActivity.lastWatched).canWrite()) {
									Toast.makeText(this.activity,
											"AJ200 Activation failure no writable storage found. Allow writing to storage",
											Toast.LENGTH_SHORT).show();
									break activate;
								}

								if (!MoviesListActivity.enableSearch) {
									configPath = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.lastWatched, encryptedBinPath, "/");
									new File(configPath).mkdirs();
								} else {
									configPath = MoviesListActivity.lastWatched;
								}
								activationPath = configPath;
							} else {
								activationPath = "";
							}

							new DeviceId(this.activity);
							String deviceGuid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));

							// scsm and checkDeveloperMode are called before the activation
							// parameters are built.
							this.activity.scsm();
							this.activity.checkDeveloperMode();

							Display display = this.activity.getWindowManager().getDefaultDisplay();
							int height = display.getHeight();
							int width = display.getWidth();
							// This description is sent with the request. Its md5 is also sent as a
							// fingerprint, along with the md5 of that md5.
							String deviceInfo = "Android Device: " + Build.DEVICE + " , Manuf: "
									+ Build.MANUFACTURER + " , Model: " + Build.MODEL + " , API Level: "
									+ String.valueOf(Build.VERSION.SDK_INT) + " , Display " + String.valueOf(height)
									+ " h x " + String.valueOf(width) + " w";
							// DAA builds the base parameter string. A "DAAError" found after its
							// first character ends the attempt with MLA100.
							String activationParams = this.activity.DAA(configPath, deviceGuid, deviceInfo);

							if (activationParams.indexOf("DAAError") > 0) {
								Toast.makeText(this.activity, "Activation failure  MLA100", Toast.LENGTH_SHORT).show();
							} else {
								// The user's details are added only when registration is enabled
								// and fileTypeMode is 0. An empty media URL is first replaced by
								// fallbackMediaPath if that is set.
								if (MoviesListActivity.registrationEnabled && MoviesListActivity.fileTypeMode == 0) {
									if (MoviesListActivity.currentMediaUrl.equals("")) {
										String fallback = MoviesListActivity.fallbackMediaPath;
										if (fallback != null && !fallback.equals("")) {
											MoviesListActivity.currentMediaUrl = MoviesListActivity.fallbackMediaPath;
										}
									}
									String epoch;
									// The last 10 characters of the media URL are sent as the
									// cycle epoch only if they form a number. For example,
									// ".../pack1234567890" sends "1234567890", while
									// ".../s/lec1.bin" sends "".
									if (MoviesListActivity.currentMediaUrl.length() > 10) {
										String mediaUrl = MoviesListActivity.currentMediaUrl;
										epoch = mediaUrl.substring(mediaUrl.length() - 10);
										if (!epoch.matches("[-+]?\\d*\\.?\\d+")) {
											epoch = "";
										}
									} else {
										epoch = "";
									}

									String request = AppUtils.appendParam(activationParams, "|db_field_serial_number=").append(this.activity.serialNumber).toString();

									// The password is added only for 11-character serials starting
									// with "US", which are the same serials that had to supply
									// one.
									if (this.activity.serialNumber.length() == 11 && this.activity.serialNumber.substring(0, 2).equalsIgnoreCase("US")) {
										request = AppUtils.appendParam(request, "|password=").append(this.activity.password).toString();
									}
									// The following are added to the request: name, email, mobile,
									// city, exam month and year joined by ".", the cycle epoch,
									// and two AndroidDeviceFingerPrint values (the md5 of
									// deviceInfo and the md5 of that hash).
									activationParams = AppUtils.appendParam(AppUtils.appendParam(AppUtils.joinUrl(AppUtils.appendParam(request,
											"|db_field_Name=").append(this.activity.userName).append("|db_field_Email=").append(this.activity.email)
											.append("|db_field_Mobile=").append(this.activity.mobile).append("|db_field_City=").append(this.activity.city)
											.append("|db_field_Exam=").append(this.activity.examMonth).append("."), this.activity.examYear,
											"|CycleTimeStampEpoch=", epoch), "|AndroidDeviceFingerPrint=")
											.append(MoviesListActivity.md5Hex(deviceInfo)).toString(), "|AndroidDeviceFingerPrint=")
											.append(MoviesListActivity.md5Hex(MoviesListActivity.md5Hex(deviceInfo))).toString();
								}
								// The action name and the app version are added, and the whole
								// string is sent as the mid query parameter of activationUrl.
								String activationRequest = AppUtils.withAction("|Action=DoAndroidActivation|",
										AppUtils.appendParam(activationParams, "|AppVer=").append(MoviesListActivity.appVersion).toString());
								String url = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.activationUrl, "?mid=", activationRequest);
								String reply;
								// A thrown exception means the server could not be reached. The
								// message dialog is shown and the attempt ends.
								try {
									reply = MoviesListActivity.httpGet(url);
								} catch (Exception e) {
									this.activity.showMessageDialog("Activation failure",
											"Unable to connect to activation servers. Please make sure that this device is connected to the internet and try again.",
											"OK");
									break activate;
								}
								reply = reply.trim();
								// The reply is sorted in order: an empty reply is a connection
								// error, and a reply for which countChars on spaces exceeds 5 is
								// shown as a plain-text message.
								if (reply.equals("")) {
									this.activity.showMessageDialog("Activation Error",
											"Unable to connect to activation servers. Please check the device's internet connection and try again.",
											"Close");
								} else if (AppUtils.countChars(reply.length(), reply, " ", "") > 5) {
									// The readable server text is shown as it is, under the J2010
									// title.
									this.activity.showMessageDialog("Error Contact SupportMsg J2010", reply, "Close");
								} else if (!ContentUtils.isBase64(reply)) {
									// A reply that is not Base64 is shown raw under code 6270 and
									// cannot be decoded.
									AppUtils.showMessage("Msg 6270 ", reply, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
								} else {
									String decodedResponse = MoviesListActivity.decodePayload(reply);
									// The decoded reply must contain a pipe. Everything from the
									// last pipe onward is dropped before the keyword checks.
									String replyBody = decodedResponse.substring(0, decodedResponse.lastIndexOf("|"));

									// The keyword checks are case-insensitive. An "error" body
									// that contains a "![" link marker has the link cut out up to
									// the next space, so a space must follow the link. The marker
									// is stripped, the link is copied to the clipboard, and the
									// message is shown.
									if (replyBody.toLowerCase().indexOf("error") >= 0) {
										if (replyBody.toLowerCase().indexOf("![http://") < 0 && replyBody.toLowerCase().indexOf("![https://") < 0) {
											this.activity.showAlertDialog("Activation failure", replyBody, "OK");
										} else {
											String rawLink;
											if (replyBody.toLowerCase().indexOf("![http://") >= 0) {
												rawLink = replyBody.substring(replyBody.indexOf("![http://"), replyBody.length());
												rawLink = rawLink.substring(0, rawLink.indexOf(" "));
											} else if (replyBody.toLowerCase().indexOf("![https://") >= 0) {
												rawLink = replyBody.substring(replyBody.indexOf("![https://"), replyBody.length());
												rawLink = rawLink.substring(0, rawLink.indexOf(" "));
											} else {
												rawLink = "";
											}

											String link = rawLink.replace("![", "");
											String message = replyBody.replace("![", "");
											ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(
													Context.CLIPBOARD_SERVICE);
											clipboard.setPrimaryClip(ClipData.newPlainText("App Update Link", link));
											this.activity.showAlertDialog("Activation failure", message, "OK");
										}
									} else if (replyBody.toLowerCase().indexOf("invalid") >= 0) {
										// An "invalid" reply from the server ends the attempt with
										// the server's own text.
										this.activity.showAlertDialog("Activation failure", replyBody, "OK");
									} else if (replyBody.toLowerCase().indexOf("exhausted") >= 0) {
										// An "exhausted" reply is handled the same way as
										// "invalid": the server text is shown.
										this.activity.showAlertDialog("Activation failure", replyBody, "OK");
									} else if (!ContentUtils.isBase64(replyBody)) {
										// The body must itself be Base64, because its decoded
										// bytes are what Act receives.
										AppUtils.showMessage("Msg 6550 ", replyBody, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
									} else {
										byte[] decoded = Base64.decode(replyBody, Base64.DEFAULT);

										// Only when registration is off, fileTypeMode is 1 and
										// mode is Device does activationPath keep its earlier
										// value, with the media URL falling back if empty. Every
										// other combination uses configPath.
										if (!MoviesListActivity.registrationEnabled && MoviesListActivity.fileTypeMode == 1
												&& MoviesListActivity.storageMode.equals("Device")) {
											if (MoviesListActivity.currentMediaUrl.equals("") && !MoviesListActivity.fallbackMediaPath.equals("")) {
												String fallback = MoviesListActivity.fallbackMediaPath;
												if (fallback != null) {
													MoviesListActivity.currentMediaUrl = fallback;
												}
											}
										} else {
											activationPath = configPath;
										}

										// Act returns "ActivationSuccess" on success. Any other
										// string is shown to the user as the reason for failure.
										String activationResult = this.activity.Act(activationPath, deviceGuid, decoded);

										if (activationResult.equals("ActivationSuccess")) {
											// A 9-character serial fetches a content consumption
											// log. A network exception leaves the response empty,
											// and that response must still pass the Base64 check.
											if (this.activity.serialNumber.length() == 9) {
												String consumptionRequest = AppUtils.withAction("|Action=GetContentConsumptionLogIfAnyWithFirstActivationOfSrNoIndicator",
														"|serial_number=" + this.activity.serialNumber);
												String consumptionUrl = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", consumptionRequest);
												String consumptionResponse = "";
												try {
													consumptionResponse = MoviesListActivity.httpGet(consumptionUrl);
												} catch (Exception e) {
												}
												String consumptionReply = consumptionResponse.trim();
												if (!ContentUtils.isBase64(consumptionReply)) {
													Toast.makeText(this.activity.getApplicationContext(), "Msg 6480 "
															+ consumptionReply, Toast.LENGTH_LONG).show();
													break activate;
												}
												String consumptionLog = MoviesListActivity.decodePayload(consumptionReply);
												consumptionLog = consumptionLog.substring(0, consumptionLog.lastIndexOf("|"));

												// The log is decoded and saved as configV1 under
												// local storage only when it contains neither
												// "error" nor "invalid".
												if (consumptionLog.toLowerCase().indexOf("error") < 0 && consumptionLog.toLowerCase().indexOf("invalid") < 0) {
													if (!ContentUtils.isBase64(consumptionLog)) {
														AppUtils.showMessage("Msg 5920 ", consumptionLog, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
														break activate;
													}
													byte[] logBytes = Base64.decode(consumptionLog, Base64.DEFAULT);
													String storagePath = AppUtils.getStoragePath(this.activity);
													MoviesListActivity.writeBytesToFile(AppUtils.startBuilder(!storagePath.endsWith("/")
															? storagePath.concat("/") : storagePath)
															.append(MoviesListActivity.configV1).toString(), logBytes);
												}
											}
											// An 11-character serial syncs content logs instead.
											// Element 0 of the result is a failure flag as text
											// and element 1 is its message.
											if (this.activity.serialNumber.length() == 11) {
												String storagePath = AppUtils.getStoragePath(this.activity);
												String[] arrResult = ContentUtils.syncContentLogs(this.activity.serialNumber,
														"Activation", storagePath,
														MoviesListActivity.configV1, this.activity.getApplicationContext());

												boolean failed = Boolean.parseBoolean(arrResult[0]);
												String errorMessage = arrResult[1];

												if (failed) {
													Toast.makeText(this.activity.getApplicationContext(), "2325 " + errorMessage,
															Toast.LENGTH_LONG).show();
													break activate;
												}
											}

											// For a folder, the fixed bin file name is appended.
											// This relies on the trailing slash added earlier. A
											// file path is used as it is.
											if (new File(MoviesListActivity.currentMediaUrl).isDirectory()) {
												MoviesListActivity.lastPath = AppUtils.appendTo(new StringBuilder(),
														MoviesListActivity.currentMediaUrl, "741v8k.bin");
											} else {
												MoviesListActivity.lastPath = MoviesListActivity.currentMediaUrl;
											}

											this.activity.marker = "";
											if (!MoviesListActivity.currentMediaUrl.equals("")) {
												// A "Live" entry plays with an empty display name.
												// Otherwise the last path segment of the media URL
												// is used.
												String dName = !entries.equals("Live")
														? ContentUtils.lastPathSegment(MoviesListActivity.currentMediaUrl) : "";
												this.activity.playMedia(MoviesListActivity.currentMediaUrl, deviceGuid, dName, entries);
											} else {
												// With no media to open, the playback flags are
												// reset and the success message is shown. Its
												// wording depends on isLoadingMore.
												// onWindowFocusChanged(true) is then called
												// directly.
												MoviesListActivity.fileFound = false;
												MoviesListActivity.accountId = "";
												MoviesListActivity.playbackActive = false;
												MoviesListActivity.playbackCancelled = false;
												boolean loadingMore = MoviesListActivity.isLoadingMore;
												String message = "";
												if (loadingMore) {
													message = "Content Successfully Activated. Check folders for available content.";
												}
												if (!loadingMore) {
													message = "Content Successfully Activated. Download content using links from faculty/institute";
												}
												Toast.makeText(this.activity.getApplicationContext(),
														message.concat("\n\nMsg 3655."), Toast.LENGTH_LONG).show();
												AppUtils.showMessage(message,
														"\n\nMsg 3655.", this.activity.getApplicationContext(), Toast.LENGTH_LONG);
												this.activity.onWindowFocusChanged(true);
											}
										} else {
											this.activity.showMessageDialog("Activation failure", activationResult, "OK");
										}
									}
								}
							}
						}

						// Reached after the labeled block has finished or been left with break,
						// but not when a validation step returned earlier.
						this.dialog.dismiss();
					}
				}
				return;
			}
		}
	}

	/**
	 * Logs in using the email and password from the dialog. First it asks the server whether the
	 * stored expiry date has changed and, if so, applies the new one. It then sends the login
	 * request. If the response contains activity.deviceId followed by "KProceed", it marks the
	 * session as logged in and saves or deletes the stored password.
	 */
	private void authenticate(View v) {
		try {
			// Ignore repeated clicks within 15 seconds
			if ((SystemClock.elapsedRealtime() - this.activity.elapsedMillis) < 15000L) {
				return;
			}

			this.activity.elapsedMillis = SystemClock.elapsedRealtime();

			String email = ((EditText) this.dialog.findViewById(R.id.username)).getText().toString().trim();
			if (email.length() > this.activity.maxEmailLength) {
				AppUtils.showToast(this.activity,
						"Please enter Email id less than " + String.valueOf(this.activity.maxEmailLength) + " chars",
						Toast.LENGTH_LONG);
				return;
			}
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				AppUtils.showToast(this.activity, "Please enter a valid Email Id.", Toast.LENGTH_LONG);
				return;
			}
			// The flag is stored now but is only acted on after a successful login, when the
			// password file is written or deleted.
			if (((CheckBox) this.dialog.findViewById(R.id.chkSavePassword)).isChecked()) {
				this.activity.savePassword = true;
			} else {
				this.activity.savePassword = false;
			}
			String passwordText = ((EditText) this.dialog.findViewById(R.id.password)).getText().toString().trim();
			// The password is stored on the activity before validation, and it is what gets
			// written to the password file later.
			this.activity.loginPassword = passwordText;
			if (passwordText.equals("") || passwordText.length() < 8 || passwordText.length() > 12) {
				AppUtils.showToast(this.activity, "Please enter a password between 8 to 12 chars",
						Toast.LENGTH_LONG);
				return;
			}

			if (!passwordText.matches("[a-zA-Z0-9.? ]*")) {
				AppUtils.showToast(this.activity, "Password can only contain letters and numbers.",
						Toast.LENGTH_LONG);
				return;
			}

			this.activity.getApplicationContext().getFilesDir().toString().endsWith("/");

			// Ask the server whether the expiry date has changed
			String expiryParams = AppUtils.appendParam("|SerialNumber=" + MoviesListActivity.loginToken,
					"|CurrentExpiryDate=").append(MoviesListActivity.activationKey2).toString();
			// A random 24-character id is sent with the expiry query. The decoded reply must echo
			// it back, which ties the reply to this request.
			String requestId = ContentUtils.randomAlphanumeric(24);
			String expiryRequest = AppUtils.withAction("|Action=gedfecia", AppUtils.concat3(expiryParams, "|iid=", requestId));
			String expiryUrl = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", expiryRequest);
			String expiryReply;
			try {
				expiryReply = MoviesListActivity.httpGet(expiryUrl);
			} catch (Exception e) {
				this.activity.showMessageDialog("Unable to connect",
						" Please make sure that this device's internet connection is working and try again. Msg 4538",
						"OK");
				return;
			}
			// Empty replies, replies with more than 5 spaces and non-Base64 replies each end
			// authenticate before login is attempted.
			expiryReply = expiryReply.trim();
			if (expiryReply.equals("")) {
				this.activity.showMessageDialog(
						"Error in internet connection",
						"Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3290",
						"OK");
				return;
			}
			if (AppUtils.countChars(expiryReply.length(), expiryReply, " ", "") > 5) {
				this.activity.showMessageDialog("Error",
						" Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 13575.",
						"OK");
				return;
			}
			if (!ContentUtils.isBase64(expiryReply)) {
				AppUtils.showMessage("Msg 6380 ", expiryReply, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
				return;
			}
			String expiryBody = MoviesListActivity.decodePayload(expiryReply);
			expiryBody = expiryBody.substring(0,
					expiryBody.lastIndexOf("|"));
			// If the echoed id is missing, the reply is rejected. Otherwise the id is removed so
			// that only the payload is left.
			if (expiryBody.indexOf(requestId) < 0) {
				this.activity.showMessageDialog("Error",
						" Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 15565.",
						"OK");
				return;
			}
			expiryBody = expiryBody.replace(requestId, "");
			// When the remaining body equals the fixed marker string, the expiry update is
			// skipped. Otherwise the body must split into exactly two pipe-separated parts: the
			// new expiry and the new key.
			if (!expiryBody.equals("$$N0Ch@@")) {
				String[] expiryParts = TextUtils.split(expiryBody, "\\|");
				if (expiryParts.length == 2) {
					String newExpiry = expiryParts[0];
					String newKey = expiryParts[1];
					String[] dates = ContentUtils.compareDates(newExpiry, MoviesListActivity.activationKey2);
					Boolean.parseBoolean(dates[0]);

					// compareDates returns its results as strings. Only a positive value in
					// element 2 starts the update.
					if (Integer.parseInt(dates[2]) > 0) {
						// Current Expiry Date, Updated Expiry date
						String[] parts = TextUtils.split(newExpiry, "\\.");
						if (parts.length != 3) {
							AppUtils.showToast(this.activity, "Error J2610", Toast.LENGTH_LONG);
						} else if (parts[0].matches("[-+]?\\d*\\.?\\d+") && parts[1].matches("[-+]?\\d*\\.?\\d+")
								&& parts[2].matches("[-+]?\\d*\\.?\\d+")) {
							// UED builds the FMT value from the storage path, the current key, the
							// new expiry, the backup key and the new key.
							String updateRequest = AppUtils.withAction("|Action=ValDtaReDT",
									AppUtils.concat("|FMT=", this.activity.UED(AppUtils.getStoragePath(this.activity),
											MoviesListActivity.activationKey2, newExpiry, MoviesListActivity.activationKeyBackup, newKey)));
							String updateUrl = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", updateRequest);
							String updateReply;
							boolean updateFailed;
							try {
								updateReply = MoviesListActivity.httpGet(updateUrl);
								updateFailed = false;
							} catch (Exception e) {
								AppUtils.showToast(this.activity, "Error J2650", Toast.LENGTH_LONG);
								updateReply = "";
								updateFailed = true;
							}

							// updateFailed collects every failed check. The keyword checks all
							// run, so more than one error toast can appear for the same reply.
							if (!updateFailed) {
								updateReply = updateReply.trim();
								if (updateReply.equals("")) {
									updateFailed = true;
								}
								if (!updateFailed) {
									if (AppUtils.countChars(updateReply.length(), updateReply, " ", "") > 5) {
										AppUtils.showToast(this.activity, "Error J2710", Toast.LENGTH_LONG);
										updateFailed = true;
									}
									if (!updateFailed) {
										if (!ContentUtils.isBase64(updateReply)) {
											AppUtils.showMessage("Msg 5170 ", updateReply, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
											return;
										}

										String decodedUpdate = MoviesListActivity.decodePayload(updateReply);
										String update = decodedUpdate.substring(0, decodedUpdate.lastIndexOf("|"));

										if (update.toLowerCase().indexOf("error") >= 0) {
											AppUtils.showToast(this.activity, "Error J2730", Toast.LENGTH_LONG);
											updateFailed = true;
										}

										if (update.toLowerCase().indexOf("invalid") >= 0) {
											AppUtils.showToast(this.activity, "Error J2750", Toast.LENGTH_LONG);
											updateFailed = true;
										}

										// The searched word is built around activity.expiryWord,
										// and the toast code built around it includes appName.
										int exhaustedIndex = update.toLowerCase().indexOf("e" + this.activity.expiryWord + "hausted");
										String appName = this.activity.appName;
										if (exhaustedIndex >= 0) {
											AppUtils.showToast(this.activity, AppUtils.concat3("Error J27", appName, "0"), Toast.LENGTH_LONG);
											updateFailed = true;
										}

										if (!updateFailed) {
											if (!ContentUtils.isBase64(update)) {
												AppUtils.showMessage("Msg 6370 ", update, this.activity.getApplicationContext(),
														Toast.LENGTH_LONG);
												return;
											}

											// The update counts as saved only when UEDAct returns
											// exactly "U" + apiUrl + "DActsSuccess".
											boolean savedSuccessfully = this.activity.UEDAct(MoviesListActivity.lastWatched,
													Base64.decode(update, Base64.DEFAULT))
													.equals("U" + this.activity.apiUrl + "DActsSuccess");

											String message = this.activity.deviceId2;
											if (savedSuccessfully) {
												message = "Expiry date updated. Msg " + message + appName + "90";
												Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
												Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
											} else {
												message = AppUtils.concat3("Error in Updating Expiry date. Content might not play ",
														message, "590");
												Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
												Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						} else {
							AppUtils.showToast(this.activity, "Error J2630", Toast.LENGTH_LONG);
						}
					}
				}
			}

			// Log in
			new DeviceId(this.activity);
			// Login continues whatever the expiry step produced, unless that step returned early.
			// The device GUID is derived the same way as in activation.
			String deviceGuid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));
			String serial = MoviesListActivity.loginToken;

			Display display = this.activity.getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			int width = display.getWidth();

			String deviceInfo = "Android Device: " + Build.DEVICE + " , Manuf: "
					+ Build.MANUFACTURER + " , Model: " + Build.MODEL + " , API Level: "
					+ String.valueOf(Build.VERSION.SDK_INT) + " , Display " + String.valueOf(height)
					+ " h x " + String.valueOf(width) + " w";
			// Sent fields: content set GUID, serial, user name, password, device GUID, the device
			// description and the app version.
			StringBuilder guidPrefix = new StringBuilder("|ContentSetGUID=");
			AppUtils.appendAll(guidPrefix, MoviesListActivity.contentSetGuid, "|SerialNumber=", serial, "|UserName=");
			AppUtils.appendAll(guidPrefix, email, "|Password=", passwordText, "|db_field_drive_and_or_device_guid=");
			String loginRequest = AppUtils.withAction("|Action=LoginUser",
					AppUtils.appendParam(AppUtils.joinUrl(guidPrefix, deviceGuid, "|db_field_guid_of_what=Device|system_configuration=",
							deviceInfo), "|AppVer=").append(MoviesListActivity.appVersion).toString());
			String loginUrl = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", loginRequest);
			String[] loginResult;
			// Element 0 of loginResult is false only when httpGet throws. Every other branch sets
			// true, so false means only that the request could not be sent.
			login:
			{
				String loginResponse;
				try {
					loginResponse = MoviesListActivity.httpGet(loginUrl);
				} catch (Exception e) {
					loginResult = new String[]{Boolean.toString(false), ""};
					break login;
				}
				String loginReply = loginResponse.trim();
				if (loginReply.equals("")) {
					loginResult = new String[]{Boolean.toString(true), loginReply};
				} else if (AppUtils.countChars(loginReply.length(), loginReply, " ", "") > 5) {
					loginResult = new String[]{Boolean.toString(true), loginReply};
				} else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$",
						loginReply)) {
					// The strict pattern requires groups of four Base64 characters with optional
					// final padding. For example, "abcd" and "ab==" pass, while "abc" fails.
					Toast.makeText(this.activity.getApplicationContext(), "Msg 5435 ".concat(loginReply), Toast.LENGTH_LONG).show();
					loginResult = new String[]{Boolean.toString(true), loginReply};
				} else {
					String loginBody = MoviesListActivity.decodePayload(loginReply);

					// The decoded body is cut at its last pipe. With no pipe the whole body is
					// kept and a Bad Response toast is shown.
					if (loginBody.indexOf("|") >= 0) {
						loginBody = loginBody.substring(0, loginBody.lastIndexOf("|"));
					} else {
						AppUtils.showToast(this.activity,
								AppUtils.joinUrl(new StringBuilder("15"), this.activity.appName, "0 Bad Response: ", loginBody),
								Toast.LENGTH_LONG);
					}

					if (loginBody.toLowerCase().indexOf("error") >= 0) {
						loginResult = new String[]{Boolean.toString(true), loginBody};
					} else if (loginBody.toLowerCase().indexOf("invalid") >= 0) {
						loginResult = new String[]{Boolean.toString(true), loginBody};
					} else if (loginBody.toLowerCase().indexOf("exhausted") >= 0) {
						loginResult = new String[]{Boolean.toString(true), loginBody};
					} else {
						loginResult = new String[]{Boolean.toString(true), loginBody};
					}
				}
			}

			if (loginResult.length == 2) {
				boolean success = Boolean.parseBoolean(loginResult[0]);
				String response = loginResult[1].trim();

				if (!success) {
					AppUtils.showToast(this.activity,
							"1211 Error connecting to internet. Check wifi/2g/3g/4g " +
									" then click Authenticate button. ",
							Toast.LENGTH_LONG);

				} else if (response.indexOf(this.activity.deviceId + "KProceed") >= 0) {
					// The Proceed marker must include activity.deviceId. After it is found,
					// content logs are synced, and only if the sync succeeds is the session marked
					// as logged in.
					String storagePath = AppUtils.getStoragePath(this.activity);
					String[] arrResult = ContentUtils.syncContentLogs(MoviesListActivity.loginToken, "LogIn", storagePath,
							MoviesListActivity.configV1, this.activity.getApplicationContext());
					boolean failed = Boolean.parseBoolean(arrResult[0]);
					String errorMessage = arrResult[1];
					if (failed) {
						AppUtils.showToast(this.activity, errorMessage, Toast.LENGTH_LONG);
					} else {
						this.dialog.dismiss();

						this.activity.contentLocked = true;
						MoviesListActivity.activeAccountId = MoviesListActivity.accountId;
						SecureMediaPlayer.watermarkStep = 1;
						MoviesListActivity.loggedIn = true;
						// Listed for Log Out All on the dashboard: subject name -> {serial, user, content set GUID}.
						this.activity.loggedInSubjects.put(this.activity.subjectName, new String[]{MoviesListActivity.loginToken, email, MoviesListActivity.contentSetGuid});

						// The saved password lives at storage root + passwordFileStem + ".pwd". A
						// file that already exists is never overwritten, and unticking the option
						// deletes it.
						String persistentDirectoryPath = AppUtils.getStoragePath(this.activity);
						persistentDirectoryPath = AppUtils.appendTo(AppUtils.startBuilder(!persistentDirectoryPath
								.endsWith("/") ? persistentDirectoryPath.concat("/") : persistentDirectoryPath),
								MoviesListActivity.passwordFileStem, ".pwd");

						if (this.activity.savePassword) {
							File passwordFile = new File(persistentDirectoryPath);
							if (!passwordFile.exists()) {
								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(passwordFile);
									fos.write(this.activity.loginPassword.getBytes());
									fos.flush();
								} catch (IOException ioe) {
									Toast.makeText(this.activity, "4135 Error in saving password.",
											Toast.LENGTH_SHORT).show();
								} finally {
									if (fos != null) {
										try {
											fos.close();
										} catch (IOException ioe) {
											Toast.makeText(this.activity, "4170 Error in saving password.",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						} else {
							File passwordFile = new File(persistentDirectoryPath);
							if (passwordFile.exists()) {
								boolean deleted = passwordFile.delete();
								if (deleted)
									Toast.makeText(this.activity, "Saving password deleted.",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(this.activity, "4165 Error in deleting saved password.",
											Toast.LENGTH_SHORT).show();
							}
						}

						// onLoginSuccess runs only after the password file has been handled, and
						// it receives the entries string.
						this.activity.onLoginSuccess(entries);
					}

				} else if (response.equals("")) {
					AppUtils.showToast(this.activity,
							"Error in Logging In - Check internet connection 1485.", Toast.LENGTH_LONG);
				} else if (response.toLowerCase().indexOf("error") >= 0
						&& (response.toLowerCase().indexOf("![http://") >= 0
						|| response.toLowerCase().indexOf("![https://") >= 0)) {
					// Show the update link from the response as a clickable link
					String link;
					// The link is cut from its marker up to the next space, so a space has to
					// follow the link in the response.
					if (response.toLowerCase().indexOf("![http://") >= 0) {
						String linkStart = response.substring(response.indexOf("![http://"), response.length());
						link = linkStart.substring(0, linkStart.indexOf(" "));
					} else if (response.toLowerCase().indexOf("![https://") >= 0) {
						String linkStart = response.substring(response.indexOf("![https://"), response.length());
						link = linkStart.substring(0, linkStart.indexOf(" "));
					} else {
						link = "";
					}
					link = link.replace("![", "");

					// The marker and link are replaced by an HTML anchor and newlines become <br>,
					// so Html.fromHtml renders a clickable link.
					String anchor = AppUtils.concat3("<a href='", link, "'>Click here to get the latest app</a>");
					response = response.replace(AppUtils.concat("![", link), anchor + "<br>").replace("\n", "<br>");
					ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(
							Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("App Update Link", link));
					response = response + " . Msg 10105";
					AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
					alertDialog.setTitle("Login failure");
					alertDialog.setMessage(Html.fromHtml(response));
					alertDialog.setButton("OK", new MainDialogClickListener(this.activity, 5));
					alertDialog.setIcon(R.drawable.error);
					// The message TextView exists only after show(), so the link movement method
					// is set afterwards to make the anchor respond to taps.
					alertDialog.show();
					((TextView) alertDialog.findViewById(android.R.id.message))
							.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					// Any other response is shown as it is under code 10116.
					AppUtils.showMessage("10116 ", response, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
				}
			} else {
				AppUtils.showToast(this.activity, "2330: ", Toast.LENGTH_LONG);
			}
		} finally {
		}
	}
}
