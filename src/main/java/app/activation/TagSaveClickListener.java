/*
 * Saves a video tag from a dialog in the secure player; any action other than 0 only resumes
 * playback and closes the dialog. Action 0 probes write access by writing a test file both
 * externally and internally. It then reads and decrypts the existing tag list for the current
 * content folder, refuses the new tag when the list is full or the name already appears, appends a
 * record and writes the re-encrypted list back. The outcome travels as a two-element String array
 * of success flag and message and is toasted. Playback then resumes and the dialog is dismissed.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.net.ContentUtils;

import java.io.File;

public final class TagSaveClickListener implements android.view.View.OnClickListener {

    public final Dialog dialog;

    /**
     * 0 saves a tag; any other value only restarts activePlayer and dismisses the dialog.
     */
    public final int action;

    public final SecureMediaPlayer player;

    public TagSaveClickListener(SecureMediaPlayer secureMediaPlayer, Dialog dialog, int action) {
        this.action = action;
        this.player = secureMediaPlayer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        SecureMediaPlayer secureMediaPlayer = this.player;
        String text;
        switch (action) {
            case 0:
                text = ((EditText) dialog.findViewById(R.id.edtTagName)).getText().toString();
                int i = 0;
                // Scans up to the first separator character or the last character; the position is not used.
                while (i < text.length()
                        && !"!*'+,-./:;<=>?^`|".contains(Character.toString(text.charAt(i)))
                        && i != text.length() - 1) {
                    i++;
                }
                // The position comes from the player's mediaPlayer field, while resuming at the
                // end uses activePlayer.
                int currentPosition = secureMediaPlayer.mediaPlayer.getCurrentPosition();
                String moviePath = MoviesListActivity.currentMoviePath;
                // storageDir and contentFolderName are joined as given, with no slash inserted
                // between them.
                String tagPath = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName;
                String internalPath = secureMediaPlayer.getFilesDir().toString();
                // A trailing slash is ensured so the probe file and tag file names can be appended
                // directly.
                if (!internalPath.endsWith("/")) {
                    internalPath = internalPath + "/";
                }
                File fileTagPath = new File(tagPath);
                if (!fileTagPath.exists()) {
                    // The mkdirs result is not checked; a failure surfaces as a failed external
                    // probe below.
                    fileTagPath.mkdirs();
                }
                boolean extTest = false;
                // The probe encrypts a short fixed text and writes it as d9v.z in the external
                // folder; the returned flag, or false after any exception, records whether that
                // location is writable.
                try {
                    extTest = SecureMediaPlayer.writeBytesToFile(tagPath + "d9v.z", SecureMediaPlayer.encryptText("***"));
                } catch (Exception e) {
                }
                boolean intTest = false;
                try {
                    // Same probe for the app's internal files directory, run as well so that
                    // either location can take the tag file.
                    intTest = SecureMediaPlayer.writeBytesToFile(internalPath + "d9v.z", SecureMediaPlayer.encryptText("***"));
                } catch (Exception e) {
                }
                String[] result;
                saveTag:
                {
                    // With neither location writable the save stops here with message 12020.
                    if (!extTest && !intTest) {
                        String message = "Error unable to save video tag to any device path. Msg 12020";
                        result = new String[]{Boolean.toString(false), message};
                    } else {
                        // The external tag file sits inside the content folder as Tags_ plus the
                        // folder name, e.g. folder Trip gives storageDir + "Trip/Tags_Trip"; the
                        // internal one sits directly in the files directory.
                        String extTagPath = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName
                                + "/Tags_" + MoviesListActivity.contentFolderName;
                        String intTagPath = internalPath + "Tags_" + MoviesListActivity.contentFolderName;
                        File extTagFile = new File(extTagPath);
                        boolean extExists = extTagFile.exists();
                        long extLen;
                        int tagFound;
                        String tagFile;
                        if (!extExists) {
                            extLen = 0L;
                            tagFound = 0;
                            tagFile = "";
                        } else {
                            extLen = extTagFile.length();
                            // A zero-length file is deleted and treated as absent; a file under 17
                            // bytes is also deleted as damaged, a check that only runs when extLen
                            // was not already cleared.
                            if (extTagFile.length() == 0L) {
                                extTagFile.delete();
                                Toast.makeText(secureMediaPlayer,
                                        "16355 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                        Toast.LENGTH_LONG).show();
                                extLen = 0L;
                                tagFound = 0;
                            } else {
                                tagFound = 1;
                            }
                            if (extLen != 0L && extTagFile.length() < 17L) {
                                extTagFile.delete();
                                Toast.makeText(secureMediaPlayer,
                                        "16455 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                        Toast.LENGTH_LONG).show();
                                extLen = 0L;
                                tagFound = 0;
                            }
                            tagFile = extTagPath;
                        }

                        long intLen;
                        // The internal file is examined only when no usable external file was
                        // found; otherwise intLen stays 0 and the external file is read.
                        if (tagFound == 0) {
                            File intTagFile = new File(intTagPath);
                            boolean intExists = intTagFile.exists();
                            if (!intExists) {
                                tagFile = "";
                                intLen = 0L;
                                tagFound = 0;
                            } else {
                                intLen = intTagFile.length();
                                if (intTagFile.length() == 0L) {
                                    intTagFile.delete();
                                    Toast.makeText(secureMediaPlayer,
                                            "16365 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                            Toast.LENGTH_LONG).show();
                                    tagFile = "";
                                    intLen = 0L;
                                    tagFound = 0;
                                }
                                if (intLen != 0L && intTagFile.length() < 17L) {
                                    intTagFile.delete();
                                    Toast.makeText(secureMediaPlayer,
                                            "16555 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                            Toast.LENGTH_LONG).show();
                                    tagFile = "";
                                    intLen = 0L;
                                    tagFound = 0;
                                }
                            }
                            // tagFile is pointed at the internal path whenever that file existed,
                            // even if it was just deleted; the length-based choice below overrides
                            // this when its length ended up 0.
                            if (intExists) {
                                tagFile = intTagPath;
                            }
                        } else {
                            intLen = 0L;
                        }

                        // Prefer whichever tag file holds data; the larger one wins if both do.
                        if (extLen == 0L && intLen == 0L) {
                            tagFile = "";
                            tagFound = 0;
                        } else {
                            // E.g. external 40 bytes with internal 0 selects the external path;
                            // external 0 with internal 64 selects the internal path and sets
                            // tagFound to 1, which the internal check above never does itself.
                            if (extLen != 0L && intLen == 0L) {
                                tagFile = extTagPath;
                                tagFound = 1;
                            }
                            if (extLen == 0L && intLen != 0L) {
                                tagFile = intTagPath;
                                tagFound = 1;
                            }
                            if (extLen != 0L && intLen != 0L) {
                                if (extLen > intLen) {
                                    tagFile = extTagPath;
                                } else {
                                    tagFile = intTagPath;
                                }
                                tagFound = 1;
                            }
                        }

                        // Characters 0–7 and 8–15 of tagKey are the two key arguments, so a tagKey
                        // shorter than 16 characters makes substring throw outside the try.
                        String key = MoviesListActivity.tagKey;
                        String existingTags;
                        if (tagFound == 1) {
                            byte[] tagBytes = ContentUtils.readFileBytes(tagFile);
                            try {
                                existingTags = ContentUtils.decryptDes(key.substring(0, 8), key.substring(8, 16), tagBytes);
                            } catch (Exception e) {
                                Toast.makeText(secureMediaPlayer,
                                        "16255 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                        Toast.LENGTH_LONG).show();
                                // A file that fails to decrypt is treated as holding no tags, so
                                // the write below replaces its contents with only the new record.
                                existingTags = "";
                            }
                        } else {
                            existingTags = "";
                        }
                        // The movie's size in bytes as text; File.length returns 0 when the path
                        // does not exist.
                        String movieLength = String.valueOf(new File(moviePath).length());
                        String joinAllTags;
                        if (!existingTags.equals("")) {
                            // Records are split on FIELD_SEPARATOR, escaped with a backslash so
                            // that a regex metacharacter is taken literally; the trailing
                            // separator leaves no empty last element.
                            String[] tagArray = existingTags.split("\\" + MoviesListActivity.FIELD_SEPARATOR);
                            // maxTagCount is stored as text and parsed here; with a limit of 20
                            // and 20 records already stored, the new tag is refused with message
                            // 12010.
                            int maxTags = Integer.parseInt(MoviesListActivity.maxTagCount);
                            if (tagArray.length >= maxTags) {
                                String maxTagCount = MoviesListActivity.maxTagCount;
                                String tagLabel = MoviesListActivity.tagLabel;
                                String messageStart = "Maximum number of: " + maxTagCount + " allowed " + tagLabel + "s exceeded. Please delete some ";
                                String messageBody = messageStart + tagLabel + " to add more.";
                                String message = messageBody + " Msg 12010";
                                result = new String[]{Boolean.toString(false), message};
                                break saveTag;
                            }
                            for (int tagIndex = 0; tagIndex < tagArray.length; tagIndex++) {
                                // Every field of every record is compared with the new name, not
                                // only the name field, so a name equal to a stored size, position
                                // or path is also refused as a duplicate (12000).
                                String[] tagFields = tagArray[tagIndex].split("\\" + MoviesListActivity.QUERY_SEPARATOR);
                                for (int fieldIndex = 0; fieldIndex < tagFields.length; fieldIndex++) {
                                    if (tagFields[fieldIndex].equals(text)) {
                                        String duplicateText = "A " + MoviesListActivity.tagLabel + " with that name already exists. ";
                                        String duplicateMessage = duplicateText + " Msg 12000";
                                        result = new String[]{Boolean.toString(false), duplicateMessage};
                                        break saveTag;
                                    }
                                }
                            }
                            String separator = MoviesListActivity.QUERY_SEPARATOR;
                            // The new record is size, position, name and path joined by
                            // QUERY_SEPARATOR and closed by FIELD_SEPARATOR, appended after the
                            // decrypted text.
                            joinAllTags = new StringBuilder().append(existingTags).append(movieLength)
                                    .append(separator).append(currentPosition)
                                    .append(separator).append(text)
                                    .append(separator).append(moviePath)
                                    .append(MoviesListActivity.FIELD_SEPARATOR).toString();
                        } else {
                            // With no existing tags the same record starts a fresh list.
                            String separator = MoviesListActivity.QUERY_SEPARATOR;
                            joinAllTags = new StringBuilder().append(existingTags).append(movieLength)
                                    .append(separator).append(currentPosition)
                                    .append(separator).append(text)
                                    .append(separator).append(moviePath)
                                    .append(MoviesListActivity.FIELD_SEPARATOR).toString();
                        }
                        String writePath;
                        // The write goes to the external path whenever its probe succeeded, even
                        // if the list was read from the internal file; the internal path is used
                        // only when the external probe failed.
                        if (extTest) {
                            writePath = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName
                                    + "/Tags_" + MoviesListActivity.contentFolderName;
                        } else if (intTest) {
                            writePath = internalPath + "Tags_" + MoviesListActivity.contentFolderName;
                        } else {
                            writePath = "";
                        }
                        boolean writeResult;
                        try {
                            String writeKey = MoviesListActivity.tagKey;
                            // Encrypted with the same two 8-character halves of tagKey used for
                            // reading, and the whole list replaces the file's contents.
                            byte[] encryptedTags = ContentUtils.encryptWithKey(joinAllTags, writeKey.substring(0, 8), writeKey.substring(8, 16));
                            writeResult = SecureMediaPlayer.writeBytesToFile(writePath, encryptedTags);
                        } catch (Exception e) {
                            // An exception during encryption or writing ends the save with message
                            // 6365, while a false return from the write gives 6385.
                            String writeError = "Unable to write to storage path: " + writePath + "\n\n. Msg 6365.";
                            result = new String[]{Boolean.toString(false), writeError};
                            break saveTag;
                        }
                        if (!writeResult) {
                            String writeFailed = "Unable to write to storage path: " + writePath + "\n\n . Msg 6385.";
                            result = new String[]{Boolean.toString(false), writeFailed};
                        } else {
                            result = new String[]{Boolean.toString(true), ""};
                        }
                    }
                }

                // Both outcomes end the same way: the message is toasted, activePlayer restarts
                // and the dialog is dismissed.
                boolean saveResult = Boolean.parseBoolean(result[0]);
                text = result[1];
                if (!saveResult) {
                    Toast.makeText(secureMediaPlayer, text, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(secureMediaPlayer, "Video Tag Successfully Set", Toast.LENGTH_LONG).show();
                }
                secureMediaPlayer.activePlayer.start();
                dialog.dismiss();
                return;
            default:
                secureMediaPlayer.activePlayer.start();
                dialog.dismiss();
                return;
        }
    }
}
