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
	public final MoviesListActivity activity;
	public final Dialog dialog;
	public final String entries;
	public final int kind;

	public DialogClickHandler(MoviesListActivity activity, Dialog dialog, String entries, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.dialog = dialog;
		this.entries = entries;
	}

	@Override
	public final void onClick(View v) {

		switch (kind) {
			case 0: {
				// Play the selected video tag
				if (this.activity.selectedIndex >= 0) {
					String selectedTag = ((ListView) this.dialog.findViewById(R.id.videoList)).getItemAtPosition(this.activity.selectedIndex).toString();
					String[] ap_flds = this.entries.split("\\" + MoviesListActivity.FIELD_SEPARATOR);
					String qguid = "";
					for (int k0 = 0; k0 < ap_flds.length; k0++) {
						if (ap_flds[k0].trim().equals(""))
							continue;
						String[] x = ap_flds[k0].split("\\" + MoviesListActivity.QUERY_SEPARATOR);
						if (x.length == 4 && x[2].equals(selectedTag)) {
							qguid = x[1];
							MoviesListActivity.lastPath = x[3];
							break;
						}
					}
					MoviesListActivity.selectedTagId = Integer.parseInt(qguid);

					Intent i1 = new Intent();
					i1.setClassName(this.activity.getApplicationContext().getPackageName(),
							AppUtils.appendTo(new StringBuilder(), this.activity.classPrefix, ".SecureMediaPlayer"));

					String tmpPath = "";
					if (MoviesListActivity.lastPath != null) {
						String tmpMediaUrl = MoviesListActivity.lastPath.trim();
						if (!tmpMediaUrl.equals("")) {
							String[] ss = TextUtils.split(tmpMediaUrl, "\\/");
							if (tmpMediaUrl.endsWith("/")) {
								tmpPath = ss[ss.length - 2];
							} else {
								tmpPath = ss[ss.length - 1];
							}
							if (tmpPath.indexOf("%2F") >= 0) {
								String[] ss1 = TextUtils.split(tmpPath, "\\%2F");
								tmpPath = ss1[ss1.length - 1];
							}
						}
					}

					new DeviceId(this.activity);
					String dGuid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));

					MoviesListActivity.currentMediaUrl = MoviesListActivity.lastPath;
					this.activity.playMedia(MoviesListActivity.currentMediaUrl, dGuid, tmpPath, "Local");
					dialog.dismiss();
					return;
				}
				AppUtils.showToast(this.activity, "Please select a Video Tag to Play.", Toast.LENGTH_SHORT);
				return;
			}
            case 1:

                if (this.activity.selectedIndex < 0) {
                    AppUtils.showToast(this.activity, "Please select a Video Tag to Delete.", Toast.LENGTH_SHORT);
                } else {
                    // Rebuild the tag list without the selected tag
                    String selectedTag = ((ListView) this.dialog.findViewById(R.id.videoList)).getItemAtPosition(this.activity.selectedIndex).toString();
                    String[] ap_flds = this.entries.split("\\" + MoviesListActivity.FIELD_SEPARATOR);
                    String tmpPath = "";
                    for (int k0 = 0; k0 < ap_flds.length; k0++) {
                        if (ap_flds[k0].trim().equals(""))
                            continue;
                        String[] aquery_flds = ap_flds[k0].split("\\" + MoviesListActivity.QUERY_SEPARATOR);
                        if (aquery_flds.length == 4 && !aquery_flds[2].equals(selectedTag)) {
                            tmpPath = tmpPath + aquery_flds[0] + "?" + aquery_flds[1] + "?" + aquery_flds[2] + "?" + aquery_flds[3] + "|";
                        }
                    }

                    String tagDir = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName;
                    String sp1 = AppUtils.getStoragePath(this.activity);
                    if (!sp1.endsWith("/")) {
                        sp1 = sp1.concat("/");
                    }
                    File dir1 = new File(tagDir);
                    if (!dir1.exists()) {
                        dir1.mkdirs();
                    }

                    // Probe which location is writable
                    boolean z2 = false;
                    try {
                        z2 = MoviesListActivity.writeBytesToFile(tagDir + "d9v.z", MoviesListActivity.encryptDesede("***"));
                    } catch (Exception e) {
                    }
                    boolean z1 = false;
                    try {
                        z1 = MoviesListActivity.writeBytesToFile(sp1 + "d9v.z", MoviesListActivity.encryptDesede("***"));
                    } catch (Exception e) {
                    }

                    if (!z2 && !z1) {
                        AppUtils.showToast(this.activity, "12030 Unable to write video tag to any device path", Toast.LENGTH_LONG);
                    } else {
                        String filename = "";
                        if (z2) {
                            filename = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName + "/Tags_" + MoviesListActivity.contentFolderName;
                        } else if (z1) {
                            filename = AppUtils.appendParam(sp1, "Tags_").append(MoviesListActivity.contentFolderName).toString();
                        }
                        boolean z;
                        try {
                            String keyPart = MoviesListActivity.tagEncryptionKey.substring(0, 8);
                            String key3 = keyPart + MoviesListActivity.tagEncryptionKey.substring(8, 16) + keyPart; // 24 bytes
                            SecretKeySpec secretKey = new SecretKeySpec(key3.getBytes(), "DESede");
                            IvParameterSpec iv = new IvParameterSpec(MoviesListActivity.tagEncryptionIv.getBytes("UTF-8"));
                            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
                            z = MoviesListActivity.writeBytesToFile(filename, cipher.doFinal(tmpPath.getBytes("utf-8")));
                        } catch (Exception e) {
                            AppUtils.showToast(this.activity,
                                    "7365 Unable to write to storage path: " + filename, Toast.LENGTH_LONG);
                            return;
                        }
                        if (!z) {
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
                authenticate(v);
            }
            return;
			default: {
				// Activation
				this.activity.serialNumber = ((EditText) this.dialog.findViewById(R.id.editTextSerialNo)).getText().toString();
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

				this.activity.userName = ((EditText) this.dialog.findViewById(R.id.editTextName)).getText().toString();
				this.activity.email = ((EditText) this.dialog.findViewById(R.id.editTextUsername)).getText().toString();
				this.activity.mobile = ((EditText) this.dialog.findViewById(R.id.editTextOTPMobNo)).getText().toString();
				String cityText = ((EditText) this.dialog.findViewById(R.id.txtCity)).getText().toString();
				this.activity.city = cityText;

				String u = this.activity.serialNumber.trim();
				String v2 = this.activity.userName.trim();
				String w = this.activity.email.trim();
				String x = this.activity.mobile.trim();
				String s;

				if (!u.trim().equals("") && !v2.trim().equals("") && !w.trim().equals("") && !x.trim().equals("") && !cityText.trim().equals("")) {
					if (!u.matches("[a-zA-Z0-9.? ]*")) {
						s = "Serial Number can only contain letters and numbers.";
					} else if (u.length() != 9 && u.length() != 11) {
						s = "Please enter a 9 or 11 character Serial Number.";
					} else if (!v2.matches("[a-zA-Z.? ]*")) {
						s = "Please use only characters from A to Z in Name.";
					} else if (!cityText.matches("[a-zA-Z.? ]*")) {
						s = "Please use only characters from A to Z in City.";
					} else if (w.length() > this.activity.attemptLimit) {
						s = "Please enter Email id less than " + String.valueOf(this.activity.attemptLimit) + " characters.";
					} else if (!Patterns.EMAIL_ADDRESS.matcher(w).matches()) {
						s = "Please enter a valid Email Id.";
					} else if (!TextUtils.isDigitsOnly(x)) {
						s = "Mobile number can only contain digits.";
					} else if (x.length() > 30) {
						s = "Mobile number cannot be longer than 11 characters.";
					} else {
						s = "";
					}
				} else {
					s = "All fields are required.";
				}

				if (!s.equals("")) {
					this.activity.showMessageDialog("Error", s, "Close");
				} else if ((this.activity.examMonth = ((Spinner) this.dialog.findViewById(R.id.spMonth)).getSelectedItem().toString().trim()).equals("")) {
					Toast.makeText(this.activity.getApplicationContext(),
							"Please selevct an Exam Month.", Toast.LENGTH_LONG)
							.show();
				} else {
					this.activity.examMonth = TextUtils.split(this.activity.examMonth, "\\ - ")[0];
					if ((this.activity.examYear = ((Spinner) this.dialog.findViewById(R.id.spYear)).getSelectedItem().toString()).equals("")) {
						Toast.makeText(this.activity.getApplicationContext(),
								"Please selevct an Exam Year.", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(this.activity, "Please wait 10 seconds, trying to activate...",
								Toast.LENGTH_SHORT).show();

						if (new File(MoviesListActivity.currentMediaUrl).isDirectory() && !MoviesListActivity.currentMediaUrl.endsWith("/")) {
							MoviesListActivity.currentMediaUrl = AppUtils.appendTo(new StringBuilder(), MoviesListActivity.currentMediaUrl, "/");
						}
						String encryptedBinPath = MoviesListActivity.currentMediaUrl.replace(MoviesListActivity.configFolderPath, "");
						activate:
						{
							String configPath;
							if (MoviesListActivity.storageMode.equals("MSD")) {
								File f1 = new File(MoviesListActivity.currentMediaUrl);
								if (!f1.exists() || !f1.canWrite()) {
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

							String pathofd1;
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
								pathofd1 = configPath;
							} else {
								pathofd1 = "";
							}

							new DeviceId(this.activity);
							String dGuid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));

							this.activity.scsm();
							this.activity.checkDeveloperMode();

							Display dd = this.activity.getWindowManager().getDefaultDisplay();
							int height2 = dd.getHeight();
							int width2 = dd.getWidth();
							String di = "Android Device: " + Build.DEVICE + " , Manuf: "
									+ Build.MANUFACTURER + " , Model: " + Build.MODEL + " , API Level: "
									+ String.valueOf(Build.VERSION.SDK_INT) + " , Display " + String.valueOf(height2)
									+ " h x " + String.valueOf(width2) + " w";
							String l1 = this.activity.DAA(configPath, dGuid, di);

							if (l1.indexOf("DAAError") > 0) {
								Toast.makeText(this.activity, "Activation failure  MLA100", Toast.LENGTH_SHORT).show();
							} else {
								if (MoviesListActivity.registrationEnabled && MoviesListActivity.fileTypeMode == 0) {
									if (MoviesListActivity.currentMediaUrl.equals("")) {
										String fallback = MoviesListActivity.fallbackMediaPath;
										if (fallback != null && !fallback.equals("")) {
											MoviesListActivity.currentMediaUrl = MoviesListActivity.fallbackMediaPath;
										}
									}
									String epoch;
									if (MoviesListActivity.currentMediaUrl.length() > 10) {
										String mediaUrl = MoviesListActivity.currentMediaUrl;
										epoch = mediaUrl.substring(mediaUrl.length() - 10);
										if (!epoch.matches("[-+]?\\d*\\.?\\d+")) {
											epoch = "";
										}
									} else {
										epoch = "";
									}

									String request = AppUtils.appendParam(l1, "|db_field_serial_number=").append(this.activity.serialNumber).toString();

									if (this.activity.serialNumber.length() == 11 && this.activity.serialNumber.substring(0, 2).equalsIgnoreCase("US")) {
										request = AppUtils.appendParam(request, "|password=").append(this.activity.password).toString();
									}
									l1 = AppUtils.appendParam(AppUtils.appendParam(AppUtils.joinUrl(AppUtils.appendParam(request,
											"|db_field_Name=").append(this.activity.userName).append("|db_field_Email=").append(this.activity.email)
											.append("|db_field_Mobile=").append(this.activity.mobile).append("|db_field_City=").append(this.activity.city)
											.append("|db_field_Exam=").append(this.activity.examMonth).append("."), this.activity.examYear,
											"|CycleTimeStampEpoch=", epoch), "|AndroidDeviceFingerPrint=")
											.append(MoviesListActivity.md5Hex(di)).toString(), "|AndroidDeviceFingerPrint=")
											.append(MoviesListActivity.md5Hex(MoviesListActivity.md5Hex(di))).toString();
								}
								String aid = AppUtils.withAction("|Action=DoAndroidActivation|",
										AppUtils.appendParam(l1, "|AppVer=").append(MoviesListActivity.appVersion).toString());
								String url1 = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.activationUrl, "?mid=", aid);
								String aid2;
								try {
									aid2 = MoviesListActivity.httpGet(url1);
								} catch (Exception e) {
									this.activity.showMessageDialog("Activation failure",
											"Unable to connect to activation servers. Please make sure that this device is connected to the internet and try again.",
											"OK");
									break activate;
								}
								aid2 = aid2.trim();
								if (aid2.equals("")) {
									this.activity.showMessageDialog("Activation Error",
											"Unable to connect to activation servers. Please check the device's internet connection and try again.",
											"Close");
								} else if (AppUtils.countChars(aid2.length(), aid2, " ", "") > 5) {
									this.activity.showMessageDialog("Error Contact SupportMsg J2010", aid2, "Close");
								} else if (!ContentUtils.isBase64(aid2)) {
									AppUtils.showMessage("Msg 6270 ", aid2, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
								} else {
									String decodedResponse = MoviesListActivity.decodePayload(aid2);
									String y = decodedResponse.substring(0, decodedResponse.lastIndexOf("|"));

									if (y.toLowerCase().indexOf("error") >= 0) {
										if (y.toLowerCase().indexOf("![http://") < 0 && y.toLowerCase().indexOf("![https://") < 0) {
											this.activity.showAlertDialog("Activation failure", y, "OK");
										} else {
											String msg1;
											if (y.toLowerCase().indexOf("![http://") >= 0) {
												msg1 = y.substring(y.indexOf("![http://"), y.length());
												msg1 = msg1.substring(0, msg1.indexOf(" "));
											} else if (y.toLowerCase().indexOf("![https://") >= 0) {
												msg1 = y.substring(y.indexOf("![https://"), y.length());
												msg1 = msg1.substring(0, msg1.indexOf(" "));
											} else {
												msg1 = "";
											}

											String link = msg1.replace("![", "");
											String message = y.replace("![", "");
											ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(
													Context.CLIPBOARD_SERVICE);
											clipboard.setPrimaryClip(ClipData.newPlainText("App Update Link", link));
											this.activity.showAlertDialog("Activation failure", message, "OK");
										}
									} else if (y.toLowerCase().indexOf("invalid") >= 0) {
										this.activity.showAlertDialog("Activation failure", y, "OK");
									} else if (y.toLowerCase().indexOf("exhausted") >= 0) {
										this.activity.showAlertDialog("Activation failure", y, "OK");
									} else if (!ContentUtils.isBase64(y)) {
										AppUtils.showMessage("Msg 6550 ", y, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
									} else {
										byte[] decoded = Base64.decode(y, Base64.DEFAULT);

										if (!MoviesListActivity.registrationEnabled && MoviesListActivity.fileTypeMode == 1
												&& MoviesListActivity.storageMode.equals("Device")) {
											if (MoviesListActivity.currentMediaUrl.equals("") && !MoviesListActivity.fallbackMediaPath.equals("")) {
												String fallback = MoviesListActivity.fallbackMediaPath;
												if (fallback != null) {
													MoviesListActivity.currentMediaUrl = fallback;
												}
											}
										} else {
											pathofd1 = configPath;
										}

										String activationResult = this.activity.Act(pathofd1, dGuid, decoded);

										if (activationResult.equals("ActivationSuccess")) {
											if (this.activity.serialNumber.length() == 9) {
												String aid020 = AppUtils.withAction("|Action=GetContentConsumptionLogIfAnyWithFirstActivationOfSrNoIndicator",
														"|serial_number=" + this.activity.serialNumber);
												String url020 = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", aid020);
												String response020 = "";
												try {
													response020 = MoviesListActivity.httpGet(url020);
												} catch (Exception e) {
												}
												String fly = response020.trim();
												if (!ContentUtils.isBase64(fly)) {
													Toast.makeText(this.activity.getApplicationContext(), "Msg 6480 "
															+ fly, Toast.LENGTH_LONG).show();
													break activate;
												}
												String fly2 = MoviesListActivity.decodePayload(fly);
												fly2 = fly2.substring(0, fly2.lastIndexOf("|"));

												if (fly2.toLowerCase().indexOf("error") < 0 && fly2.toLowerCase().indexOf("invalid") < 0) {
													if (!ContentUtils.isBase64(fly2)) {
														AppUtils.showMessage("Msg 5920 ", fly2, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
														break activate;
													}
													byte[] ab = Base64.decode(fly2, Base64.DEFAULT);
													String storagePath = AppUtils.getStoragePath(this.activity);
													MoviesListActivity.writeBytesToFile(AppUtils.startBuilder(!storagePath.endsWith("/")
															? storagePath.concat("/") : storagePath)
															.append(MoviesListActivity.configV1).toString(), ab);
												}
											}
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

											if (new File(MoviesListActivity.currentMediaUrl).isDirectory()) {
												MoviesListActivity.lastPath = AppUtils.appendTo(new StringBuilder(),
														MoviesListActivity.currentMediaUrl, "741v8k.bin");
											} else {
												MoviesListActivity.lastPath = MoviesListActivity.currentMediaUrl;
											}

											this.activity.marker = "";
											if (!MoviesListActivity.currentMediaUrl.equals("")) {
												String dName = !entries.equals("Live")
														? ContentUtils.lastPathSegment(MoviesListActivity.currentMediaUrl) : "";
												this.activity.playMedia(MoviesListActivity.currentMediaUrl, dGuid, dName, entries);
											} else {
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

						this.dialog.dismiss();
					}
				}
				return;
			}
		}
	}

	private void authenticate(View v) {
		try {
			// Ignore repeated clicks within 15 seconds
			if ((SystemClock.elapsedRealtime() - this.activity.elapsedMillis) < 15000L) {
				return;
			}

			this.activity.elapsedMillis = SystemClock.elapsedRealtime();

			String email1 = ((EditText) this.dialog.findViewById(R.id.username)).getText().toString().trim();
			if (email1.length() > this.activity.attemptLimit) {
				AppUtils.showToast(this.activity,
						"Please enter Email id less than " + String.valueOf(this.activity.attemptLimit) + " chars",
						Toast.LENGTH_LONG);
				return;
			}
			if (!Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
				AppUtils.showToast(this.activity, "Please enter a valid Email Id.", Toast.LENGTH_LONG);
				return;
			}
			if (((CheckBox) this.dialog.findViewById(R.id.chkSavePassword)).isChecked()) {
				this.activity.isCancelled = true;
			} else {
				this.activity.isCancelled = false;
			}
			String passwordText = ((EditText) this.dialog.findViewById(R.id.password)).getText().toString().trim();
			this.activity.currentUrl = passwordText;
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
			String requestId = ContentUtils.randomAlphanumeric(24);
			String pdata = AppUtils.withAction("|Action=gedfecia", AppUtils.concat3(expiryParams, "|iid=", requestId));
			String aid = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", pdata);
			String personalizedString;
			try {
				personalizedString = MoviesListActivity.httpGet(aid);
			} catch (Exception e1) {
				this.activity.showMessageDialog("Unable to connect",
						" Please make sure that this device's internet connection is working and try again. Msg 4538",
						"OK");
				return;
			}
			personalizedString = personalizedString.trim();
			if (personalizedString.equals("")) {
				this.activity.showMessageDialog(
						"Error in internet connection",
						"Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 3290",
						"OK");
				return;
			}
			if (AppUtils.countChars(personalizedString.length(), personalizedString, " ", "") > 5) {
				this.activity.showMessageDialog("Error",
						" Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 13575.",
						"OK");
				return;
			}
			if (!ContentUtils.isBase64(personalizedString)) {
				AppUtils.showMessage("Msg 6380 ", personalizedString, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
				return;
			}
			String personalizedString1 = MoviesListActivity.decodePayload(personalizedString);
			personalizedString1 = personalizedString1.substring(0,
					personalizedString1.lastIndexOf("|"));
			if (personalizedString1.indexOf(requestId) < 0) {
				this.activity.showMessageDialog("Error",
						" Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 15565.",
						"OK");
				return;
			}
			personalizedString1 = personalizedString1.replace(requestId, "");
			if (!personalizedString1.equals("$$N0Ch@@")) {
				String[] adata = TextUtils.split(personalizedString1, "\\|");
				if (adata.length == 2) {
					String newExpiry = adata[0];
					String pd = adata[1];
					String[] dates = ContentUtils.compareDates(newExpiry, MoviesListActivity.activationKey2);
					Boolean.parseBoolean(dates[0]);

					if (Integer.parseInt(dates[2]) > 0) {
						// Current Expiry Date, Updated Expiry date
						String[] parts = TextUtils.split(newExpiry, "\\.");
						if (parts.length != 3) {
							AppUtils.showToast(this.activity, "Error J2610", Toast.LENGTH_LONG);
						} else if (parts[0].matches("[-+]?\\d*\\.?\\d+") && parts[1].matches("[-+]?\\d*\\.?\\d+")
								&& parts[2].matches("[-+]?\\d*\\.?\\d+")) {
							String l1 = AppUtils.withAction("|Action=ValDtaReDT",
									AppUtils.concat("|FMT=", this.activity.UED(AppUtils.getStoragePath(this.activity),
											MoviesListActivity.activationKey2, newExpiry, MoviesListActivity.activationKeyBackup, pd)));
							String url = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", l1);
							String aid2;
							boolean z2;
							try {
								aid2 = MoviesListActivity.httpGet(url);
								z2 = false;
							} catch (Exception e) {
								AppUtils.showToast(this.activity, "Error J2650", Toast.LENGTH_LONG);
								aid2 = "";
								z2 = true;
							}

							if (!z2) {
								aid2 = aid2.trim();
								if (aid2.equals("")) {
									z2 = true;
								}
								if (!z2) {
									if (AppUtils.countChars(aid2.length(), aid2, " ", "") > 5) {
										AppUtils.showToast(this.activity, "Error J2710", Toast.LENGTH_LONG);
										z2 = true;
									}
									if (!z2) {
										if (!ContentUtils.isBase64(aid2)) {
											AppUtils.showMessage("Msg 5170 ", aid2, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
											return;
										}

										String decodedUpdate = MoviesListActivity.decodePayload(aid2);
										String update = decodedUpdate.substring(0, decodedUpdate.lastIndexOf("|"));

										if (update.toLowerCase().indexOf("error") >= 0) {
											AppUtils.showToast(this.activity, "Error J2730", Toast.LENGTH_LONG);
											z2 = true;
										}

										if (update.toLowerCase().indexOf("invalid") >= 0) {
											AppUtils.showToast(this.activity, "Error J2750", Toast.LENGTH_LONG);
											z2 = true;
										}

										int exhaustedIndex = update.toLowerCase().indexOf("e" + this.activity.expiryWord + "hausted");
										String appName = this.activity.appName;
										if (exhaustedIndex >= 0) {
											AppUtils.showToast(this.activity, AppUtils.concat3("Error J27", appName, "0"), Toast.LENGTH_LONG);
											z2 = true;
										}

										if (!z2) {
											if (!ContentUtils.isBase64(update)) {
												AppUtils.showMessage("Msg 6370 ", update, this.activity.getApplicationContext(),
														Toast.LENGTH_LONG);
												return;
											}

											boolean savedSuccessfully = this.activity.UEDAct(MoviesListActivity.lastWatched,
													Base64.decode(update, Base64.DEFAULT))
													.equals("U" + this.activity.apiUrl + "DActsSuccess");

											String msg2 = this.activity.deviceId2;
											if (savedSuccessfully) {
												msg2 = "Expiry date updated. Msg " + msg2 + appName + "90";
												Toast.makeText(this.activity.getApplicationContext(), msg2, Toast.LENGTH_LONG).show();
												Toast.makeText(this.activity.getApplicationContext(), msg2, Toast.LENGTH_LONG).show();
											} else {
												msg2 = AppUtils.concat3("Error in Updating Expiry date. Content might not play ",
														msg2, "590");
												Toast.makeText(this.activity.getApplicationContext(), msg2, Toast.LENGTH_LONG).show();
												Toast.makeText(this.activity.getApplicationContext(), msg2, Toast.LENGTH_LONG).show();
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
			String guid = MoviesListActivity.md5Hex(DeviceId.installId.toString().replaceAll("\\-", ""));
			String lid = MoviesListActivity.loginToken;

			Display dd = this.activity.getWindowManager().getDefaultDisplay();
			int height2 = dd.getHeight();
			int width2 = dd.getWidth();

			String di = "Android Device: " + Build.DEVICE + " , Manuf: "
					+ Build.MANUFACTURER + " , Model: " + Build.MODEL + " , API Level: "
					+ String.valueOf(Build.VERSION.SDK_INT) + " , Display " + String.valueOf(height2)
					+ " h x " + String.valueOf(width2) + " w";
			StringBuilder guidPrefix = new StringBuilder("|ContentSetGUID=");
			AppUtils.appendAll(guidPrefix, MoviesListActivity.contentSetGuid, "|SerialNumber=", lid, "|UserName=");
			AppUtils.appendAll(guidPrefix, email1, "|Password=", passwordText, "|db_field_drive_and_or_device_guid=");
			String loginRequest = AppUtils.withAction("|Action=LoginUser",
					AppUtils.appendParam(AppUtils.joinUrl(guidPrefix, guid, "|db_field_guid_of_what=Device|system_configuration=",
							di), "|AppVer=").append(MoviesListActivity.appVersion).toString());
			String loginUrl = AppUtils.joinUrl(new StringBuilder(), MoviesListActivity.baseUrl3, "qmxana.php?mid=", loginRequest);
			String[] adata;
			login:
			{
				String loginResponse;
				try {
					loginResponse = MoviesListActivity.httpGet(loginUrl);
				} catch (Exception e) {
					adata = new String[]{Boolean.toString(false), ""};
					break login;
				}
				String lid2 = loginResponse.trim();
				if (lid2.equals("")) {
					adata = new String[]{Boolean.toString(true), lid2};
				} else if (AppUtils.countChars(lid2.length(), lid2, " ", "") > 5) {
					adata = new String[]{Boolean.toString(true), lid2};
				} else if (!AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$",
						lid2)) {
					Toast.makeText(this.activity.getApplicationContext(), "Msg 5435 ".concat(lid2), Toast.LENGTH_LONG).show();
					adata = new String[]{Boolean.toString(true), lid2};
				} else {
					String mid1 = MoviesListActivity.decodePayload(lid2);

					if (mid1.indexOf("|") >= 0) {
						mid1 = mid1.substring(0, mid1.lastIndexOf("|"));
					} else {
						AppUtils.showToast(this.activity,
								AppUtils.joinUrl(new StringBuilder("15"), this.activity.appName, "0 Bad Response: ", mid1),
								Toast.LENGTH_LONG);
					}

					if (mid1.toLowerCase().indexOf("error") >= 0) {
						adata = new String[]{Boolean.toString(true), mid1};
					} else if (mid1.toLowerCase().indexOf("invalid") >= 0) {
						adata = new String[]{Boolean.toString(true), mid1};
					} else if (mid1.toLowerCase().indexOf("exhausted") >= 0) {
						adata = new String[]{Boolean.toString(true), mid1};
					} else {
						adata = new String[]{Boolean.toString(true), mid1};
					}
				}
			}

			if (adata.length == 2) {
				boolean success = Boolean.parseBoolean(adata[0]);
				String response = adata[1].trim();

				if (!success) {
					AppUtils.showToast(this.activity,
							"1211 Error connecting to internet. Check wifi/2g/3g/4g " +
									" then click Authenticate button. ",
							Toast.LENGTH_LONG);

				} else if (response.indexOf(this.activity.deviceId + "KProceed") >= 0) {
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
						this.activity.cacheMap.put(this.activity.dialogTitle, new String[]{MoviesListActivity.loginToken, email1, MoviesListActivity.contentSetGuid});

						String persistentDirectoryPath = AppUtils.getStoragePath(this.activity);
						persistentDirectoryPath = AppUtils.appendTo(AppUtils.startBuilder(!persistentDirectoryPath
								.endsWith("/") ? persistentDirectoryPath.concat("/") : persistentDirectoryPath),
								MoviesListActivity.guidPrefix6, ".pwd");

						if (this.activity.isCancelled) {
							File dir = new File(persistentDirectoryPath);
							if (!dir.exists()) {
								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(dir);
									fos.write(this.activity.currentUrl.getBytes());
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
							File dir = new File(persistentDirectoryPath);
							if (dir.exists()) {
								boolean deleted = dir.delete();
								if (deleted)
									Toast.makeText(this.activity, "Saving password deleted.",
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(this.activity, "4165 Error in deleting saved password.",
											Toast.LENGTH_SHORT).show();
							}
						}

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
					if (response.toLowerCase().indexOf("![http://") >= 0) {
						String link1 = response.substring(response.indexOf("![http://"), response.length());
						link = link1.substring(0, link1.indexOf(" "));
					} else if (response.toLowerCase().indexOf("![https://") >= 0) {
						String link1 = response.substring(response.indexOf("![https://"), response.length());
						link = link1.substring(0, link1.indexOf(" "));
					} else {
						link = "";
					}
					link = link.replace("![", "");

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
					alertDialog.show();
					((TextView) alertDialog.findViewById(android.R.id.message))
							.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					AppUtils.showMessage("10116 ", response, this.activity.getApplicationContext(), Toast.LENGTH_LONG);
				}
			} else {
				AppUtils.showToast(this.activity, "2330: ", Toast.LENGTH_LONG);
			}
		} finally {
		}
	}
}
