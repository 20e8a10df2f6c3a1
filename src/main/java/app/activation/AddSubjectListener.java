/*
 * Adds a subject after a button press. It asks the server for the config file of the activity's
 * content set, then checks and decodes the reply. The decoded bytes are written as a file in a
 * cleanTitle/subject-name folder pair under the saved document root, and the file is read back
 * through the activity. On success it loads the config, switches to the dirlist layout, either
 * resumes through window focus or opens the activation dialog, and dismisses the dialog. Each
 * failure shows a message dialog or toast and ends the click. State is shared with
 * MoviesListActivity through its static fields accountId2, posterPath, dataLoaded,
 * configFolderPath, exitHandled, fileFound and lastError2.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import app.net.ContentUtils;
import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public final class AddSubjectListener implements View.OnClickListener {
    public final MoviesListActivity activity;
    /**
     * The four buttons are only changed together. After a server rejection or a damaged config,
     * the first two are enabled and the last two disabled.
     */
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    /**
     * Dismissed only on the success path, after the config was read back without an error marker.
     * Every failure leaves it open so the user can retry.
     */
    public final Dialog dialog;

    public AddSubjectListener(
            MoviesListActivity activity,
            Button firstButton,
            Button secondButton,
            Button thirdButton,
            Button fourthButton,
            Dialog dialog
    ) {
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.dialog = dialog;
    }

    /**
     * Each failure branch below ends the click with its own message number, so a reported number
     * points at exactly one check.
     */
    @Override
    public final void onClick(View view) {
        String response;
        byte[] configBytes;
        String configFileName;
        String filesDir;

        // The content set guid comes from activity.errorTitle. The encoded request becomes the mid
        // query parameter of qmxana.php on baseUrl4.
        String request = AppUtils.encodeRequest("|Action=GetConfigFileForContentSet", "|ContentSetGuid=" + activity.errorTitle);
        String url = AppUtils.appendThree(new StringBuilder(), MoviesListActivity.baseUrl4, "qmxana.php?mid=", request);

        try {
            // Any exception from httpGet, not only I/O ones, ends the click with the connectivity
            // message Msg 3235.
            response = MoviesListActivity.httpGet(url);
        } catch (Exception e) {
            activity.showMessageDialog(
                    "Unable to get entered key's details",
                    "Unable to get Subject Details. Please make sure that this device's internet connection is working and try again. Msg 3235",
                    "OK"
            );
            return;
        }
        // Trimming makes a whitespace-only reply count as empty. It also stops a trailing newline
        // from failing the base64 pattern below.
        response = response.trim();

        if (response.equals("")) {
            StringBuilder sb = new StringBuilder();
            sb.append("Please make sure that this device's internet connection is working and try again.\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\nMsg 6265");
            activity.showMessageDialog(
                    "Unable to get entered key's details",
                    sb.toString(),
                    "OK"
            );
        } else {
            // A reply for which AppUtils.countRemoved, given the reply's length, the reply and a
            // single space, returns more than 5 is treated as a non-API page. The message names
            // ISP login and usage-limit pages as examples.
            if (AppUtils.countRemoved(response.length(), response, " ", "") > 5) {
                activity.showMessageDialog(
                        "Unable to get entered key's details",
                        "Unable to get Subject Details. Please make sure that this device's internet connection is working and try again\n\nIn a Browser Check for: Login prompt from your ISP or FUP Limit' exceed prompt from BSNL, Jio etc.\n\n. Msg 13285.",
                        "OK"
                );
            } else {
                // The pattern accepts only standard base64 whose length is a multiple of 4 with
                // correct padding. For example "QUI=" passes but "QU=" fails. A failing reply is
                // shown raw in a Msg 4195 toast.
                if (AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", response)) {
                    String decodedResponse = MoviesListActivity.decodePayload(response);
                    // The decoded text must contain a '|'. Everything from the last one onward is
                    // dropped, so "ABCD|x" leaves "ABCD".
                    String payload = decodedResponse.substring(0, decodedResponse.lastIndexOf("|"));
                    int serverErrorIndex = payload.indexOf("$:!Server Error$:!");
                    // Either marker string anywhere in the payload counts as a server rejection.
                    boolean rejected = serverErrorIndex >= 0;
                    if (!rejected) {
                        rejected = payload.indexOf("Server Error Invalid") >= 0;
                    }
                    if (rejected) {
                        activity.showMessageDialog(
                                "Unable to get entered key's details",
                                payload.replace("$:!Server Error$:!", "Error") + "\n\nMsg 13395",
                                "OK"
                        );
                        this.firstButton.setEnabled(true);
                        this.secondButton.setEnabled(true);
                        this.thirdButton.setEnabled(false);
                        this.fourthButton.setEnabled(false);
                    } else {
                        // The payload is itself base64 and must pass the same pattern. Otherwise
                        // it is shown in a Msg 12190 toast and nothing is written.
                        if (AppUtils.matchesPattern("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", payload)) {
                            // Flag 0 is Base64.DEFAULT.
                            configBytes = Base64.decode(payload, 0);
                            // An empty accountId2 means the saved folder has not been read yet. It is
                            // reloaded from AppSettings1, copied to posterPath, and dataLoaded is
                            // cleared.
                            if (MoviesListActivity.accountId2.equals("")) {
                                // Mode 0 is Context.MODE_PRIVATE.
                                SharedPreferences preferences = activity.getSharedPreferences("AppSettings1", 0);
                                MoviesListActivity.accountId2 = preferences.getString(MoviesListActivity.VIDEO_FOLDER_PATH_KEY, "").toString().trim();
                                MoviesListActivity.posterPath = MoviesListActivity.accountId2;
                                MoviesListActivity.dataLoaded = false;
                            }
                            Uri path = Uri.parse(MoviesListActivity.posterPath);
                            // posterPath is used as the URI string of the root document folder
                            // under which subjects are stored.
                            DocumentFile rootFolder = ContentUtils.document(activity.getApplicationContext(), path.toString());
                            // The cleanTitle folder is created only when no folder of that name
                            // is found, and a failed create stops the whole click here.
                            DocumentFile subjectsFolder = rootFolder.findFile(MoviesListActivity.cleanTitle);
                            if ((subjectsFolder == null || !subjectsFolder.isDirectory()) && rootFolder.createDirectory(MoviesListActivity.cleanTitle) == null) {
                                activity.showMessageDialog(
                                        "Unable to create folder",
                                        "Check if you have allowed access  to the Documents folder. \n\nUnInstall and Reinstall App and allow access to the Documents folder when prompted. Msg 7275",
                                        "OK"
                                );
                            } else {
                                // The scan keeps the last directory named cleanTitle among the
                                // root's children. Listing again also finds a folder that was just
                                // created above.
                                DocumentFile[] files = rootFolder.listFiles();
                                DocumentFile subjectFolder = null;
                                DocumentFile matchingFolder = null;
                                for (DocumentFile docFile : files) {
                                    if (docFile.isDirectory() && docFile.getName().equals(MoviesListActivity.cleanTitle)) {
                                        matchingFolder = docFile;
                                    }
                                }
                                // Every whitespace character becomes an underscore, so "Organic
                                // Chemistry 2" gives the folder name "Organic_Chemistry_2".
                                String replacedTitle = activity.subjectName.replaceAll("\\s", "_");
                                for (DocumentFile docFile2 : matchingFolder.listFiles()) {
                                    if (docFile2.isDirectory() && docFile2.getName().equals(replacedTitle)) {
                                        subjectFolder = docFile2;
                                    }
                                }
                                // The subject folder is created only when no folder of that name
                                // exists. A failed create reports the intended path with Msg 6175.
                                if (subjectFolder == null && matchingFolder.createDirectory(replacedTitle) == null) {
                                    StringBuilder message = new StringBuilder();
                                    message.append("Unable to create folder:");
                                    message.append(" ");
                                    message.append(matchingFolder.getUri().toString());
                                    message.append("/");
                                    message.append(replacedTitle);
                                    message.append("\n\n");
                                    message.append("Check write protect on path and/or enable write permission from File Manager or from Android system options for this app. Msg 6175.");
                                    String contentError = message.toString();
                                    activity.showMessageDialog("Unable to create folder", contentError, "OK");
                                } else {
                                    // The DocumentFile returned by createDirectory is not kept, so
                                    // the new folder is found by listing again.
                                    if (subjectFolder == null) {
                                        DocumentFile[] subFolders = matchingFolder.listFiles();
                                        for (DocumentFile folder : subFolders) {
                                            if (folder.isDirectory() && folder.getName().equals(replacedTitle)) {
                                                subjectFolder = folder;
                                            }
                                        }
                                    }
                                    // An empty configFileExtension gives "9XrB5Nm.jlk". An
                                    // extension of "PDF" gives "9XrB5Nm_pdf.jlk".
                                    configFileName = MoviesListActivity.configFileExtension.equals("") ? "9XrB5Nm.jlk" : "9XrB5Nm_" + MoviesListActivity.configFileExtension.toLowerCase() + ".jlk";
                                    // No MIME type, whose extension a folder path's createFile would add to the name.
                                    DocumentFile configFile = subjectFolder.createFile("", configFileName);
                                    // A null result means the provider could not create the file.
                                    // It is reported with Msg 2765.
                                    if (configFile == null) {
                                        String errMsg = "Unable to create folder: " + subjectFolder.getUri().toString() + "/" + replacedTitle + "\n\n" + "Check write protect on path and/or enable write permission from File Manager or from Android system options for this app. Msg 2765.";
                                        activity.showMessageDialog(
                                                "Unable to create folder",
                                                errMsg,
                                                "OK"
                                        );
                                    } else {
                                        Uri configUri = configFile.getUri();

                                        try {
                                            // The try-with-resources closes the stream before the
                                            // same URI is reopened for reading below, so the read
                                            // sees all written bytes.
                                            try (OutputStream outputStream = activity.getContentResolver().openOutputStream(configUri)) {
                                                // ContentResolver.openOutputStream can return null.
                                                // That case ends the click with Msg 3285.
                                                if (outputStream == null) {
                                                    activity.showMessageDialog(
                                                            "Un" + "a" + "bl" + "e" + " t" + "o" + " cr" + "e" + "a" + "t" + "e" + " f" + "o" + "ld" + "e" + "r",
                                                            "Unable to create folder" + ": " + subjectFolder.getUri().toString() + "/" + replacedTitle + "\n\n" + "Check write protect on path and/or enable write permission from File Manager or from Android system options for this app. Msg 3285.",
                                                            "OK"
                                                    );
                                                    return;
                                                }
                                                outputStream.write(configBytes);
                                            }
                                        } catch (FileNotFoundException e) {
                                            // FileNotFoundException is a subclass of IOException,
                                            // so its catch must come before the IOException one or
                                            // the code will not compile. Each catch shows its own
                                            // number and the exception message in a long toast
                                            // (duration 1) and ends the click.
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2620 " + e.getMessage(), 1).show();
                                            return;
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2635 " + e.getMessage(), 1).show();
                                            return;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2640 " + e.getMessage(), 1).show();
                                            return;
                                        }

                                        ParcelFileDescriptor parcelFileDescriptor;
                                        try {
                                            // The file just written is reopened read-only, so gC
                                            // reads exactly what was saved.
                                            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(configUri, "r");
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2720 " + e.getMessage(), 1).show();
                                            return;
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, "2725 " + e.getMessage(), 1).show();
                                            return;
                                        }
                                        int fd = parcelFileDescriptor.getFd();
                                        // After detachFd the wrapper no longer owns the raw
                                        // descriptor. The number passed to gC stays open after the
                                        // wrapper is dropped, and nothing in this method closes
                                        // it.
                                        parcelFileDescriptor.detachFd();
                                        String configText = activity.gC(fd, MoviesListActivity.configFileExtension);
                                        // Any case-insensitive "error" in gC's result, such as
                                        // "ERROR: bad key", marks the file as damaged. The message
                                        // then includes its URI and MoviesListActivity.configData.
                                        if (configText.toLowerCase().indexOf("error") >= 0) {
                                            String damagedMessage = AppUtils.concatToBuilder(
                                                    AppUtils.builderOf3("The downloaded ", configFileName, "at path: ")
                                                            .append(configUri.toString())
                                                            .append("\n\nMight be damaged. Delete using File Manager and re-add the Subject.")
                                                            .toString(),
                                                    " Msg 10125 ").append(MoviesListActivity.configData).toString();
                                            activity.showMessageDialog("Initialization error", damagedMessage, "OK");
                                            this.firstButton.setEnabled(true);
                                            this.secondButton.setEnabled(true);
                                            this.thirdButton.setEnabled(false);
                                            this.fourthButton.setEnabled(false);
                                        } else {
                                            // The regex "\\|" splits on a literal pipe. Unlike
                                            // String.split, TextUtils.split keeps trailing empty
                                            // fields, so "a|b|" gives three values.
                                            String[] configValues = TextUtils.split(configText, "\\|");
                                            // The config must have at least 22 fields.
                                            String firstConfigValue = configValues[0];
                                            String requiredConfigValue = configValues[21];
                                            // Field 5 equal to "Y" selects the short success text.
                                            // Any other value adds the save path and tells the
                                            // user to download content files into it.
                                            if (configValues[5].trim().equals("Y")) {
                                                String successMessage = AppUtils.appendPair(new StringBuilder("Subject: "), activity.subjectName, ", successfully added.\n\nNote your Serial Key as you will need it later for activation.");
                                                // Long toasts of the same text are queued one after
                                                // another, so repeating the call keeps the message
                                                // on screen longer.
                                                Toast.makeText(activity.getApplicationContext(), successMessage, 1).show();
                                                Toast.makeText(activity.getApplicationContext(), successMessage, 1).show();
                                                Toast.makeText(activity.getApplicationContext(), successMessage, 1).show();
                                            } else {
                                                String addMsg = "Subject: " + activity.subjectName + ", successfully added at path: " + configUri.toString() + ".\n\nDownload content files using links provided by your faculty/institute and save to this path.Note your Serial Key as you will need it later for activation.";
                                                Toast.makeText(activity.getApplicationContext(), addMsg, 1).show();
                                                Toast.makeText(activity.getApplicationContext(), addMsg, 1).show();
                                            }
                                            // The layout is switched before loadConfig, and
                                            // configFolderPath is set to the path part of the
                                            // subject folder's URI, which loadConfig is called
                                            // right after.
                                            activity.setContentView(R.layout.dirlist);
                                            MoviesListActivity.configFolderPath = subjectFolder.getUri().getPath();
                                            activity.loadConfig(MoviesListActivity.configFileExtension, false);
                                            filesDir = activity.getApplicationContext().getFilesDir().toString();
                                            // Adding the trailing slash makes the marker name join
                                            // as a child of the files directory, for example
                                            // ".../files" plus "/" plus the marker name.
                                            if (!filesDir.endsWith("/")) {
                                                filesDir = filesDir.concat("/");
                                            }
                                            File markerFile = new File(AppUtils.startBuilder(filesDir).append(MoviesListActivity.markerFileName).toString());
                                            // When the marker file exists, accountId2 is cleared,
                                            // so the next add reloads it from AppSettings1.
                                            // exitHandled and fileFound are reset, and the focus
                                            // handler is run directly. Otherwise the activation
                                            // dialog opens with an empty argument, and
                                            // contentLocked is cleared.
                                            if (markerFile.exists()) {
                                                MoviesListActivity.exitHandled = false;
                                                MoviesListActivity.accountId2 = "";
                                                MoviesListActivity.fileFound = false;
                                                activity.onWindowFocusChanged(true);
                                            } else {
                                                MoviesListActivity.lastError2 = "";
                                                activity.showActivationDialog("");
                                                activity.contentLocked = false;
                                            }
                                            // Reached only when the config was written, read back,
                                            // loaded and followed by the marker branch.
                                            this.dialog.dismiss();
                                        }
                                    }
                                }
                            }
                        } else {
                            AppUtils.toastConcat("Msg 12190 ", payload, activity.getApplicationContext(), 1);
                        }
                    }
                } else {
                    AppUtils.toastConcat("Msg 4195 ", response, activity.getApplicationContext(), 1);
                }
            }
        }
    }
}
