/*
 * Downloads a URL into a named file inside a Storage Access Framework tree folder, resuming after
 * the bytes already on disk with an HTTP Range request. doInBackground takes the url, folder tree
 * URI, title and file name. It reads the expected size from an "_sz_" tag in the file name, probes
 * the link with HEAD, then streams the body in 100 KB chunks and reports whole-percent progress
 * through updateProgress. Counters, the open stream and the last error note live in static
 * DownloadState fields, and the pause and cancel flags are read from DownloadState.task, so a
 * second task running at the same time would overwrite them. onPostExecute turns result codes 1 to
 * 4 (downloaded, failed, paused, cancelled) into a final status message.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MyContext;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.documentfile.provider.DocumentFile;
import app.download.DownloadCallback;
import app.state.DownloadState;
import app.util.AppUtils;
import app.net.ContentUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class FileDownloadTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Static, so it is shared by every task; doInBackground sets it and title-cases it, and it is
     * later read for the progress and pause messages.
     */
    public static String displayTitle = "";
    public DownloadCallback listener;
    /**
     * Checked between chunks of the download loop; when it is true, the loop stops and the task
     * ends with result 4.
     */
    public boolean cancelled;
    public String fileName;
    /**
     * Checked just before cancelled and ends the task with result 3, which keeps the foreground
     * notification and leaves sourceUrl as it is.
     */
    public boolean paused;
    /**
     * Last percent passed to updateProgress.
     */
    public int progress;
    public String sourceUrl;

    // Called from the download thread; the pause limits how often the notification is refreshed.
    public final void updateProgress(Integer percent) {
        progress = percent;
        final int value = percent;

        DownloadCallback cb = listener;
        try {
            cb.progress = value;

            int titleLen = displayTitle.trim().length();

            // Long title
            if (titleLen > 30) {
                String base = "Downloading, ";
                // A 40-character title posts "Downloading, " followed by its first 30 characters
                // and "...".
                String shortTitle = displayTitle.substring(0, 30);
                String message = base + shortTitle + "...";
                cb.postStatus(value, message);
            }

            // Short/empty title
            if (titleLen >= 0 && titleLen <= 30) {
                String msg = "Downloading, " + displayTitle + "...";
                cb.postStatus(value, msg);
            }

            Thread.sleep(200L);
        } catch (Exception ex) {
        }
    }

    @Override
    public final Integer doInBackground(final String... params) {
        // These are the only values onPostExecute branches on.
        final int STATUS_RESULT_DOWNLOADED = 1;
        final int STATUS_RESULT_FAILED = 2;
        final int STATUS_RESULT_PAUSED = 3;
        final int STATUS_RESULT_CANCELLED = 4;
        Uri uri;

        Thread currentThread = Thread.currentThread();
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the download thread is scheduled after
        // default-priority threads such as the UI thread.
        currentThread.setPriority(3);
        String sourceUrl = "";
        String fileName = "";
        String title = "";
        String folderPath = "";
        // A non-empty array must hold four entries, because these indexes run outside any try
        // block.
        if ((params != null) && (params.length > 0)) {
            sourceUrl = params[0];
            folderPath = params[1];
            title = params[2];
            fileName = params[3];
        }

        this.sourceUrl = sourceUrl;
        displayTitle = title;
        this.fileName = fileName;

        // capitalize the first letter of each word of the title
        StringBuilder result = new StringBuilder();
        char[] chars = title.toCharArray();
        int count = chars.length;
        boolean capitalizeNext = true;

        // Example: "the o'neil-west story" becomes "The O'Neil-West Story". The first letter, and
        // each letter after a space, apostrophe, hyphen or slash, is upper-cased, and every other
        // letter is lower-cased.
        for (int index = 0; index < count; ++index) {
            char source = chars[index];
            char converted;
            if (capitalizeNext) {
                converted = Character.toUpperCase(source);
            } else {
                converted = Character.toLowerCase(source);
            }

            result.append(converted);
            capitalizeNext = (" '-/".indexOf(converted) >= 0);
        }

        displayTitle = result.toString();
        uri = Uri.parse(folderPath);
        // folderPath must be a document tree URI, such as one returned by a folder picker.
        DocumentFile directory = DocumentFile.fromTreeUri(MyContext.instance, uri);
        DocumentFile destinationFile;
        // An existing file is reused, so a partial download is resumed instead of being replaced
        // by a second file.
        if (directory.findFile(fileName) == null) {
            destinationFile = directory.createFile("application/octet-stream", fileName);
            // When createFile returns null, a second lookup catches a file that appeared in the
            // meantime; the task fails with result 2 only when both attempts come up empty.
            if (destinationFile == null) {
                destinationFile = directory.findFile(fileName);
                if (destinationFile == null) {
                    DownloadState.message = "Write failed M75";
                    return STATUS_RESULT_FAILED;
                }
            }
        } else {
            destinationFile = directory.findFile(fileName);
        }

        // downloaded counts only the bytes written in this run, and the static counters are reset
        // so that onPostExecute does not read a previous task's totals.
        long downloaded = 0L;
        DownloadState.totalSize = 0L;
        DownloadState.downloadedBytes = 0L;
        int status = STATUS_RESULT_DOWNLOADED;

        try {
            try {
                // ---- extract size from filename ----
                String szTag = "_sz_";
                // Example: "clip_sz_1048576_hd.mp4" gives sizePart "1048576_hd.mp4" and sizeValue
                // "1048576", which is read directly as a byte count; a value with other characters
                // goes to ContentUtils.parseFileSize.
                int start = fileName.indexOf(szTag) + szTag.length();

                String sizePart = fileName.substring(start, fileName.length());
                int underscoreIndex = sizePart.indexOf("_");
                // With no underscore after the size, indexOf returns -1 and substring throws,
                // which ends the task with result 2 and the note " M105".
                String sizeValue = sizePart.substring(0, underscoreIndex);

                if (TextUtils.isDigitsOnly(sizeValue)) {
                    DownloadState.totalSize = Long.parseLong(sizeValue);
                } else {
                    DownloadState.totalSize = ContentUtils.parseFileSize(sizeValue);
                }
            } catch (Exception ex) {
                DownloadState.message = " M105";
                return STATUS_RESULT_FAILED;
            }

            // ---- bad link check ----
            try {
                // A null or empty URL skips the probe.
                if ((sourceUrl != null) && (!TextUtils.isEmpty(sourceUrl))) {
                    Request.Builder headBuilder = new Request.Builder();
                    headBuilder.url(sourceUrl);
                    headBuilder.method("HEAD", null);

                    Request headRequest = headBuilder.build();
                    OkHttpClient client = new OkHttpClient();

                    Response headResponse = client.newCall(headRequest).execute();
                    // Only the code and headers are read, which stay readable once it is closed.
                    headResponse.close();

                    int code = headResponse.code();
                    // A non-2xx reply does not fail the probe; only a network error, or a
                    // non-numeric Content-Length on a 2xx reply, reaches the catch.
                    if (code >= 200 && code < 300) {

                        // a non-numeric length counts as a bad link
                        String contentLength = headResponse.header("Content-Length");
                        if (contentLength != null) {
                            Long.parseLong(contentLength);
                        }
                    }
                }
            } catch (Exception ex) {
                DownloadState.message = "Bad Link M95";
                return STATUS_RESULT_FAILED;
            }

            try {
                // resume after the bytes already written
                DownloadState.startOffset = 0L;
                if (!destinationFile.exists()) {
                    DownloadState.startOffset = 0L;
                } else {
                    DownloadState.startOffset = destinationFile.length();
                }

                // When the file already holds totalSize bytes, no request is sent and status stays
                // 1, so onPostExecute reports success because startOffset alone reaches totalSize.
                if (DownloadState.totalSize != DownloadState.startOffset) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(sourceUrl);

                    // Example: with 5000 bytes on disk the header is "bytes=5000-", which asks for
                    // the rest of the file; HTTP header names are case-insensitive, so "RANGE"
                    // works.
                    String range = "bytes=" + DownloadState.startOffset + "-";
                    builder.header("RANGE", range);

                    long offset = DownloadState.startOffset;
                    if (offset > 0L) {
                        // Reports the share already on disk before the first new byte arrives, so
                        // 250 of 1000 bytes gives 25.
                        int percent = DownloadState.percent = (int) (offset * 100L / DownloadState.totalSize);
                        DownloadState.task.updateProgress(percent);
                    }

                    Request request = builder.build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();

                    int code = response.code();
                    // A non-2xx reply writes nothing and leaves status at 1, and onPostExecute
                    // reports that as partial when the file is shorter than totalSize.
                    if (code >= 200 && code < 300) {
                        // A reply other than 206 (a server that ignores the range) carries the
                        // whole file, so it is written from the start.
                        if (code != 206) {
                            DownloadState.startOffset = 0L;
                        }
                        try {
                            // "rw" keeps the bytes already there; "w" may truncate them.
                            DownloadState.descriptor = MyContext.instance.getContentResolver()
                                    .openFileDescriptor(destinationFile.getUri(), "rw");
                        } catch (FileNotFoundException ex) {
                            Toast.makeText(MyContext.instance, "3315", Toast.LENGTH_LONG);
                            return STATUS_RESULT_FAILED;
                        }

                        (DownloadState.output = new FileOutputStream(DownloadState.descriptor.getFileDescriptor()))
                                .getChannel()
                                .position(DownloadState.startOffset);

                        // Writing starts at the startOffset set on the channel above, so a 206
                        // reply appends to the bytes on disk and any other 2xx reply overwrites
                        // the file from its beginning.
                        InputStream stream = response.body().source().inputStream();
                        InputStream in = new BufferedInputStream(stream);
                        // Each read fills at most 102400 bytes.
                        byte[] buffer = new byte[102400];

                        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                            // The flags are read from DownloadState.task, which DownloadBinder
                            // sets to this same task before starting it.
                            FileDownloadTask task = DownloadState.task;
                            // The check comes before the write, so the chunk just read is dropped;
                            // a later resume starts from the file length and requests those bytes
                            // again.
                            if (task.paused) {
                                status = STATUS_RESULT_PAUSED;
                                break;
                            }
                            if (task.cancelled) {
                                status = STATUS_RESULT_CANCELLED;
                                break;
                            }

                            DownloadState.output.write(buffer, 0, read);

                            downloaded += read;
                            DownloadState.downloadedBytes = downloaded;
                            // startOffset is added because downloaded counts only this run: 400
                            // bytes resumed plus 100 new bytes of a 1000-byte file gives 50.
                            int percent = (int) ((DownloadState.startOffset + downloaded) * 100L / DownloadState.totalSize);
                            // Reporting only when the whole percent changes limits updateProgress,
                            // and its 200 ms pause, to about one call per percent.
                            if (DownloadState.percent != percent) {
                                DownloadState.percent = percent;
                                DownloadState.task.updateProgress(percent);
                            }
                        }
                        // Complete, paused or cancelled, the file is closed.
                        DownloadState.output.close();
                        DownloadState.descriptor.close();
                    }
                    // The reply is closed whatever its code.
                    response.close();
                }
            } catch (Exception ex) {
                // Failures in the resume and copy steps land here; the inner catch also covers
                // output or descriptor still being null when the failure came before they were
                // opened.
                DownloadState.message = " M105";
                try {
                    DownloadState.output.close();
                    DownloadState.descriptor.close();
                } catch (Exception closeError) {
                }
                return STATUS_RESULT_FAILED;
            }
        } catch (Throwable error) {
            // errors end the task with the status reached so far
        }

        // Result 1 when the copy finished or was skipped, or 3 or 4 when a flag stopped the loop.
        return status;
    }

    @Override
    public final void onPostExecute(Integer result) {
        // Runs on the main thread after doInBackground. Every result except pause removes the
        // foreground notification and clears sourceUrl and the MoviesFromOnline download fields.
        final Integer value = result;

        DownloadCallback cb = listener;
        if (value == 1) {
            cancelled = false;
            paused = false;
            cb.service.stopForeground(true);
            long combined = DownloadState.startOffset + DownloadState.downloadedBytes;
            // A result of 1 can still leave the file short, for example when the stream ended
            // early or the reply was not 2xx.
            if (combined < DownloadState.totalSize) {
                cb.postStatus(-1, "Partially Downloaded.");
            } else {
                cb.postStatus(-1, "Download Succeeded.");
            }
            sourceUrl = "";
            MoviesFromOnline.downloadFileName = "";
            MoviesFromOnline.downloadPath = "";
        } else {
            if (value.intValue() == 2) {
                cancelled = false;
                paused = false;
                cb.service.stopForeground(true);
                long downloaded = DownloadState.downloadedBytes;
                String statusMsg;
                // When this run wrote no bytes, the message is generic and the DownloadState note,
                // such as "Bad Link M95", is not added.
                if (downloaded == 0L) {

                    statusMsg = "Download failed. Check Internet conn, link or selected folder ''Internal Storage/Documents'";

                } else {
                    if (DownloadState.startOffset + downloaded < DownloadState.totalSize) {
                        statusMsg = "Partially Downloaded";
                    } else {
                        statusMsg = "Download failed";
                    }
                    // A non-blank note from doInBackground is appended after ". ", and the closing
                    // "." is added when the status is posted.
                    if (!DownloadState.message.trim().equals("")) {
                        statusMsg = AppUtils.concatToBuilder(statusMsg, ". ")
                                .append(DownloadState.message)
                                .toString();
                    }
                }
                cb.postStatus(-1, statusMsg + ".");
                sourceUrl = "";
                MoviesFromOnline.downloadFileName = "";
                MoviesFromOnline.downloadPath = "";
            } else {
                if (value.intValue() == 3) {
                    // A pause keeps the foreground notification and reposts the last percent; a
                    // title longer than 25 trimmed characters is cut to 25 characters followed by
                    // "...".
                    int titleLen = displayTitle.trim().length();
                    if (titleLen > 25) {
                        String prefix = "Download paused. ";
                        String shortTitle = displayTitle.substring(0, 25);
                        String msg = prefix + shortTitle + "...";
                        cb.postStatus(cb.progress, msg);
                    }
                    // Covers lengths 0 to 25, since a length is never negative.
                    if (titleLen >= 0 && titleLen <= 25) {
                        String msg = AppUtils.appendPair(new StringBuilder("Download paused. "), displayTitle, "...");
                        cb.postStatus(cb.progress, msg);
                    }
                } else if (value.intValue() == 4) {
                    cb.service.stopForeground(true);
                    cb.postStatus(-1, "Download cancelled");
                    sourceUrl = "";
                    MoviesFromOnline.downloadFileName = "";
                    MoviesFromOnline.downloadPath = "";
                }
            }
        }
    }


}
