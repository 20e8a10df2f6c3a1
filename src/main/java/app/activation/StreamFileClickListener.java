/*
 * Writes a small stream file holding the item's address into the item's sub-folder under the
 * movies storage tree, then asks the activity to refresh its list. The folders are resolved as
 * DocumentFile objects from tree URIs. If the sub-folder cannot be found, an error message is
 * passed to showWriteError and nothing is written. If the stream file still does not exist after
 * the write attempt, a second error naming the folder URI and file name is shown. On success a
 * toast is shown and startRefreshTask is called with "S".
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import androidx.documentfile.provider.DocumentFile;

public final class StreamFileClickListener implements DialogInterface.OnClickListener {

    public final String subFolder;

    public final String fileName;

    public final MoviesFromOnline activity;

    /** The item's download address, which the stream file holds for the player (FAS). */
    public final String address;

    public StreamFileClickListener(MoviesFromOnline activity, String fileSize, String address, String subFolder, String title, String fileName) {
        this.activity = activity;
        this.address = address;
        this.subFolder = subFolder;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MoviesFromOnline online = this.activity;
        DocumentFile storageRoot = DocumentFile.fromTreeUri(online, Uri.parse(MoviesListActivity.storageDirMovies));
        final String subFolder = this.subFolder;
        // The sub-folder is joined with %2F, the encoded slash, so it forms part of the tree URI's
        // document path; e.g. subFolder "Films" gives storageDirMovies + "%2FFilms".
        String folderPath = MoviesListActivity.storageDirMovies + "%2F" + subFolder;
        DocumentFile folder = DocumentFile.fromTreeUri(online, Uri.parse(folderPath));
        boolean exists = folder.exists();
        // Single-character pieces held by the activity are spliced between fixed fragments to
        // assemble both error messages below.
        String partB = online.vowelI;
        String partZ = online.vowelA;
        String partY = online.vowelE;
        // The folder counts as missing only when all three checks fail: it does not exist, it
        // cannot be read, and the root holds no child with that name.
        if (!exists && !folder.canRead() && storageRoot.findFile(subFolder) == null) {
            StringBuilder builder = new StringBuilder(" Msg 1610 F");
            String partC = online.vowelO;
            builder.append(partC).append("ld").append(partY).append("r: ");
            builder.append(subFolder);
            builder.append("\n\nc");
            builder.append(partC);
            builder.append(online.vowelU).append("ld n").append(partC).append("t b");
            builder.append(partY).append(" cr").append(partY).append(partZ);
            builder.append("t").append(partY).append("d.\n\nCh").append(partY);
            builder.append("ck wr").append(partB).append("t").append(partY);
            builder.append(" pr").append(partC).append("t").append(partY);
            builder.append("ct ").append(partC).append("n st").append(partC);
            builder.append("r").append(partZ).append("g").append(partY);
            builder.append(" ").append(partC).append("r m").append(partC);
            builder.append("v").append(partY).append(" .jlk f").append(partB);
            builder.append("l").append(partY).append(" t").append(partC);
            builder.append(" ").append(partB).append("nt").append(partY);
            builder.append("rn").append(partZ).append("l st").append(partC);
            builder.append("r").append(partZ).append("g").append(partY);
            // The assembled text is handed to the activity's showWriteError; this branch writes no
            // file.
            online.showWriteError(builder.append(".\n\nEnsure selected folder is: ''Internal Storage/Documents'").toString());
        } else {
            final String fileName = this.fileName;
            // The stream file's name is the item's file name followed by CACHE_TOKEN_SUFFIX.
            final String cacheTokenFilename = fileName + MoviesListActivity.CACHE_TOKEN_SUFFIX;
            final Uri folderUri = Uri.parse(folderPath);
            final DocumentFile targetFolder = DocumentFile.fromTreeUri(online, folderUri);
            // An existing stream file is left as it is, so repeating the action does not overwrite
            // the address already stored.
            if (targetFolder.findFile(cacheTokenFilename) == null) {
                // A document with a binary MIME type is created and the address is written as
                // UTF-8 bytes; try-with-resources closes the stream, and any exception during
                // creation or writing is caught and ignored here.
                try (OutputStream out = online.getContentResolver().openOutputStream(targetFolder.createFile("application/octet-stream", cacheTokenFilename).getUri())) {
                    out.write(address.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                }
            }
            // Success is judged by looking the file up again, not by the outcome of the write
            // attempt above.
            if (targetFolder.findFile(cacheTokenFilename) == null) {
                StringBuilder builder = new StringBuilder("2760 Un").append(partZ).append("bl").append(partY).append(" to cr");
                builder.append(partY).append(partZ).append("t").append(partY);
                builder.append(" stream file: \n\n");
                builder.append(targetFolder.getUri().toString());
                builder.append("/");
                builder.append(fileName);
                builder.append("\n\nCh");
                builder.append(partY).append("ck permissions on p").append(partZ).append("th ");
                builder.append(partZ).append("nd/or ").append(partY).append("n");
                builder.append(partZ).append("bl").append(partY).append(" wr");
                builder.append(partB).append("t").append(partY).append(" p");
                builder.append(partY).append("rm").append(partB).append("ss");
                builder.append(partB).append("on from F").append(partB).append("l");
                builder.append(partY).append(" M").append(partZ).append("n");
                builder.append(partZ).append("g").append(partY).append("r or from Andro");
                builder.append(partB).append("d syst").append(partY).append("m opt");
                builder.append(partB).append("ons for th").append(partB).append("s ");
                online.showWriteError(builder.append(partZ)
                        .append("pp.\n\nEnsure selected folder is: ''Internal Storage/Documents'").toString());
            } else {
                // The toast points the user to the main list, and the refresh started next is
                // passed "S".
                Toast.makeText(online, "File has been moved to the main list. Stream the file from there.", Toast.LENGTH_LONG).show();
                online.startRefreshTask("S");
            }
        }
    }
}
