/*
 * Handles a tap on an entry of the online video list. When the last list load was not empty, it
 * parses the XML in MoviesListActivity.XMLapikey again, takes the Video element at the tapped
 * position, and reads its name, size, sub-folder, download URL and file name. The tag names for
 * the last three come from fields of the target activity. A missing sub-folder or a file name
 * without "_sz_" ends the tap with a long toast. Otherwise the file is downloaded at once through
 * createNewDownload, or, for ".mp_" names when streaming is enabled, a dialog hands the same
 * values to StreamFileClickListener or ConfirmClickListener.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.net.ContentUtils;

/**
 * The target is MoviesFromOnline's video list (mode 0).
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Selects the behaviour in onItemClick. Only 0 is handled; any other value makes every click
     * throw.
     */
    public final int mode;
    /**
     * Must be a MoviesFromOnline when mode is 0, because the click casts it without a check.
     */
    public final Object target;

    public ItemClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                MoviesFromOnline moviesFromOnline = (MoviesFromOnline) this.target;
                // isEmptyResult is static, so the test reflects the last list load of any
                // MoviesFromOnline; while it is set, a tap does nothing.
                if (!MoviesFromOnline.isEmptyResult) {
                    // The XML is parsed again from XMLapikey on every click. A negative position is
                    // clamped to 0, which selects the first Video element.
                    Element element = (Element) moviesFromOnline.parseXML(MoviesListActivity.XMLapikey).getElementsByTagName("Video").item(position <= 0 ? 0 : position);
                    String name = element.getElementsByTagName("Name").item(0).getTextContent();
                    // Size is read through getElementText, while the name above and the other
                    // fields below take the text of the first matching child directly.
                    String size = MoviesFromOnline.getElementText(element, "Size");
                    // An all-digit size is passed on unchanged; any other text, such as a size
                    // with a unit, goes through ContentUtils.parseFileSize and comes back as the
                    // decimal string of the resulting long.
                    String fileSize = !TextUtils.isDigitsOnly(size) ? Long.toString(ContentUtils.parseFileSize(size)) : size;
                    // The sub-folder, URL and file-name tags are looked up by names held in fields
                    // of the activity rather than fixed strings.
                    Node subFolderNode = element.getElementsByTagName(moviesFromOnline.tagSubFolder).item(0);
                    // Without a sub-folder element no download or dialog starts; the tap ends
                    // after a long toast.
                    if (subFolderNode == null) {
                        StringBuilder sb = new StringBuilder();
                        // The toast text is assembled from literal fragments and the activity's
                        // vowel fields, so its final wording depends on those fields.
                        StringBuilder append = sb.append("SGX1190 C").append(moviesFromOnline.vowelA).append("nn").append(moviesFromOnline.vowelO).append("t d").append(moviesFromOnline.vowelO);
                        append.append("wnl").append(moviesFromOnline.vowelO).append(moviesFromOnline.vowelA);
                        append.append("d l").append(moviesFromOnline.vowelI).append("nk w").append(moviesFromOnline.vowelI);
                        append.append("th").append(moviesFromOnline.vowelO).append(moviesFromOnline.vowelU);
                        append.append("t p").append(moviesFromOnline.vowelA).append("r").append(moviesFromOnline.vowelE);
                        append.append("nt f").append(moviesFromOnline.vowelO).append("ld").append(moviesFromOnline.vowelE);
                        Toast.makeText(moviesFromOnline, append.append("r.").toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    String subFolder = subFolderNode.getTextContent();
                    try {
                        // The sub-folder text is URL-decoded as UTF-8. Java always supports UTF-8,
                        // and if the exception were raised, the raw text would be kept.
                        subFolder = URLDecoder.decode(subFolder, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    String url = element.getElementsByTagName(moviesFromOnline.tagDownloadUrl).item(0).getTextContent();
                    String fileName = element.getElementsByTagName(moviesFromOnline.tagDownloadFileName).item(0).getTextContent();
                    // A file name that lacks the "_sz_" marker ends the tap with a long toast,
                    // assembled the same way as the one above.
                    if (fileName.indexOf("_sz_") < 0) {
                        StringBuilder sb2 = new StringBuilder();
                        StringBuilder append2 = sb2.append("F").append(moviesFromOnline.vowelI).append("l").append(moviesFromOnline.vowelE).append(" pr").append(moviesFromOnline.vowelO);
                        append2.append("c").append(moviesFromOnline.vowelE).append("ss").append(moviesFromOnline.vowelE).append("d w");
                        append2.append(moviesFromOnline.vowelI).append("th v").append(moviesFromOnline.vowelE).append("ry ");
                        append2.append(moviesFromOnline.vowelO).append("ld v").append(moviesFromOnline.vowelE).append("rs");
                        append2.append(moviesFromOnline.vowelI).append(moviesFromOnline.vowelO).append("n ");
                        append2.append(moviesFromOnline.vowelO).append("f c").append(moviesFromOnline.vowelO).append("nt");
                        append2.append(moviesFromOnline.vowelE).append("nt pr").append(moviesFromOnline.vowelE).append("p");
                        append2.append(moviesFromOnline.vowelA).append("r").append(moviesFromOnline.vowelE).append("r c");
                        append2.append(moviesFromOnline.vowelA).append("nn").append(moviesFromOnline.vowelO).append("t b");
                        append2.append(moviesFromOnline.vowelE).append(" d").append(moviesFromOnline.vowelO).append("wnl");
                        append2.append(moviesFromOnline.vowelO).append(moviesFromOnline.vowelA).append("d").append(moviesFromOnline.vowelE).append("d d");
                        append2.append(moviesFromOnline.vowelI).append("r").append(moviesFromOnline.vowelE).append("ctly ");
                        append2.append(moviesFromOnline.vowelI).append("n ").append(moviesFromOnline.vowelA).append("pp.");
                        Toast.makeText(moviesFromOnline, append2.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ".mp_" paths can offer a choice, and only when streamingEnabled is
                    // set. The dialog cannot be cancelled, so the user must pick Close, Stream or
                    // Download.
                    if (fileName.contains(".mp_")) {
                        // With streaming turned off, ".mp_" files are downloaded directly, just
                        // like every other file.
                        if (!MoviesListActivity.streamingEnabled) {
                            moviesFromOnline.createNewDownload(fileSize, url, subFolder, name, fileName);
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(moviesFromOnline);
                        // Stream and Download each get their own listener, built from the same
                        // five values that a direct download uses; Download also gets mode 0.
                        // Close uses DialogButtonListener 0.
                        builder.setMessage("Select whether you want to Download or Stream this file.").setCancelable(false).setNeutralButton("Close", new DialogButtonListener(0)).setPositiveButton("Stream", new StreamFileClickListener(moviesFromOnline, fileSize, url, subFolder, name, fileName)).setNegativeButton("Download", new ConfirmClickListener(moviesFromOnline, fileSize, url, subFolder, name, fileName, 0));
                        builder.create().show();
                        return;
                    }
                    // Names without ".mp_" start a download at once, with no dialog.
                    moviesFromOnline.createNewDownload(fileSize, url, subFolder, name, fileName);
                    return;
                }
                return;
            default:
                // An unknown mode throws a NullPointerException, since throw null does so.
                throw null;
        }
    }
}
