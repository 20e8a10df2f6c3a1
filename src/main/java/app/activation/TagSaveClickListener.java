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

    public final int action;

    public final SecureMediaPlayer player;

    public TagSaveClickListener(SecureMediaPlayer secureMediaPlayer, Dialog dialog, int i) {
        this.action = i;
        this.player = secureMediaPlayer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        SecureMediaPlayer secureMediaPlayer = this.player;
        String string;
        switch (action) {
            case 0:
                string = ((EditText) dialog.findViewById(R.id.edtTagName)).getText().toString();
                int i = 0;
                // Scans up to the first separator character or the last character; the position is not used.
                while (i < string.length()
                        && !"!*'+,-./:;<=>?^`|".contains(Character.toString(string.charAt(i)))
                        && i != string.length() - 1) {
                    i++;
                }
                int currentPosition = secureMediaPlayer.mediaPlayer.getCurrentPosition();
                String moviePath = MoviesListActivity.currentMoviePath;
                String tagPath = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName;
                String internalPath = secureMediaPlayer.getFilesDir().toString();
                if (!internalPath.endsWith("/")) {
                    internalPath = internalPath + "/";
                }
                File fileTagPath = new File(tagPath);
                if (!fileTagPath.exists()) {
                    fileTagPath.mkdirs();
                }
                boolean extTest = false;
                try {
                    extTest = SecureMediaPlayer.writeBytesToFile(tagPath + "d9v.z", SecureMediaPlayer.encryptText("***"));
                } catch (Exception localTest) {
                }
                boolean intTest = false;
                try {
                    intTest = SecureMediaPlayer.writeBytesToFile(internalPath + "d9v.z", SecureMediaPlayer.encryptText("***"));
                } catch (Exception localTest) {
                }
                String[] result;
                saveTag:
                {
                    if (!extTest && !intTest) {
                        String message = "Error unable to save video tag to any device path. Msg 12020";
                        result = new String[]{Boolean.toString(false), message};
                    } else {
                        String extTagPath = MoviesListActivity.storageDir + MoviesListActivity.contentFolderName
                                + "/Tags_" + MoviesListActivity.contentFolderName;
                        String intTagPath = internalPath + "Tags_" + MoviesListActivity.contentFolderName;
                        File tagCheck = new File(extTagPath);
                        boolean extExists = tagCheck.exists();
                        long extLen;
                        int tagFound;
                        String tagFile;
                        if (!extExists) {
                            extLen = 0L;
                            tagFound = 0;
                            tagFile = "";
                        } else {
                            extLen = tagCheck.length();
                            if (tagCheck.length() == 0L) {
                                tagCheck.delete();
                                Toast.makeText(secureMediaPlayer,
                                        "16355 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                        Toast.LENGTH_LONG).show();
                                extLen = 0L;
                                tagFound = 0;
                            } else {
                                tagFound = 1;
                            }
                            if (extLen != 0L && tagCheck.length() < 17L) {
                                tagCheck.delete();
                                Toast.makeText(secureMediaPlayer,
                                        "16455 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                        Toast.LENGTH_LONG).show();
                                extLen = 0L;
                                tagFound = 0;
                            }
                            tagFile = extTagPath;
                        }

                        long intLen;
                        if (tagFound == 0) {
                            File tagCheck2 = new File(intTagPath);
                            boolean intExists = tagCheck2.exists();
                            if (!intExists) {
                                tagFile = "";
                                intLen = 0L;
                                tagFound = 0;
                            } else {
                                intLen = tagCheck2.length();
                                if (tagCheck2.length() == 0L) {
                                    tagCheck2.delete();
                                    Toast.makeText(secureMediaPlayer,
                                            "16365 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                            Toast.LENGTH_LONG).show();
                                    tagFile = "";
                                    intLen = 0L;
                                    tagFound = 0;
                                }
                                if (intLen != 0L && tagCheck2.length() < 17L) {
                                    tagCheck2.delete();
                                    Toast.makeText(secureMediaPlayer,
                                            "16555 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                            Toast.LENGTH_LONG).show();
                                    tagFile = "";
                                    intLen = 0L;
                                    tagFound = 0;
                                }
                            }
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

                        String key = MoviesListActivity.tagKey;
                        String tag7;
                        if (tagFound == 1) {
                            byte[] tagBytes2 = ContentUtils.readFileBytes(tagFile);
                            try {
                                tag7 = ContentUtils.decryptDes(key.substring(0, 8), key.substring(8, 16), tagBytes2);
                            } catch (Exception localL2) {
                                Toast.makeText(secureMediaPlayer,
                                        "16255 Previous Video Tags found Damaged and Deleted. Re-creating afresh... ",
                                        Toast.LENGTH_LONG).show();
                                tag7 = "";
                            }
                        } else {
                            tag7 = "";
                        }
                        String movieLength = String.valueOf(new File(moviePath).length());
                        String joinAllTags;
                        if (!tag7.equals("")) {
                            String[] tagArray = tag7.split("\\" + MoviesListActivity.FIELD_SEPARATOR);
                            int i5 = Integer.parseInt(MoviesListActivity.maxTagCount);
                            if (tagArray.length >= i5) {
                                String tag12 = MoviesListActivity.maxTagCount;
                                String tag13 = MoviesListActivity.tagLabel;
                                String base7 = "Maximum number of: " + tag12 + " allowed " + tag13 + "s exceeded. Please delete some ";
                                String base77 = base7 + tag13 + " to add more.";
                                String message = base77 + " Msg 12010";
                                result = new String[]{Boolean.toString(false), message};
                                break saveTag;
                            }
                            for (int i6 = 0; i6 < tagArray.length; i6++) {
                                String[] insTags = tagArray[i6].split("\\" + MoviesListActivity.QUERY_SEPARATOR);
                                for (int i7 = 0; i7 < insTags.length; i7++) {
                                    if (insTags[i7].equals(string)) {
                                        String base7s = "A " + MoviesListActivity.tagLabel + " with that name already exists. ";
                                        String message3 = base7s + " Msg 12000";
                                        result = new String[]{Boolean.toString(false), message3};
                                        break saveTag;
                                    }
                                }
                            }
                            String tag15 = MoviesListActivity.QUERY_SEPARATOR;
                            joinAllTags = new StringBuilder().append(tag7).append(movieLength)
                                    .append(tag15).append(currentPosition)
                                    .append(tag15).append(string)
                                    .append(tag15).append(moviePath)
                                    .append(MoviesListActivity.FIELD_SEPARATOR).toString();
                        } else {
                            String tag9 = MoviesListActivity.QUERY_SEPARATOR;
                            joinAllTags = new StringBuilder().append(tag7).append(movieLength)
                                    .append(tag9).append(currentPosition)
                                    .append(tag9).append(string)
                                    .append(tag9).append(moviePath)
                                    .append(MoviesListActivity.FIELD_SEPARATOR).toString();
                        }
                        String writePath;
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
                            String keyA = MoviesListActivity.tagKey;
                            byte[] tagBytesA = ContentUtils.encryptWithKey(joinAllTags, keyA.substring(0, 8), keyA.substring(8, 16));
                            writeResult = SecureMediaPlayer.writeBytesToFile(writePath, tagBytesA);
                        } catch (Exception localL3) {
                            String message4 = "Unable to write to storage path: " + writePath + "\n\n. Msg 6365.";
                            result = new String[]{Boolean.toString(false), message4};
                            break saveTag;
                        }
                        if (!writeResult) {
                            String base5 = "Unable to write to storage path: " + writePath + "\n\n . Msg 6385.";
                            result = new String[]{Boolean.toString(false), base5};
                        } else {
                            result = new String[]{Boolean.toString(true), ""};
                        }
                    }
                }

                boolean saveResult = Boolean.parseBoolean(result[0]);
                string = result[1];
                if (!saveResult) {
                    Toast.makeText(secureMediaPlayer, string, Toast.LENGTH_LONG).show();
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
