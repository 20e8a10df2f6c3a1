package app.state;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;

import app.activation.FileDownloadTask;

/**
 * The one running download: its task, sizes, progress, open output and last error code.
 */
public final class DownloadState {

    public static FileDownloadTask task;
    /** Full size of the file in bytes. */
    public static long totalSize;
    /** Bytes already on the device when this run started. */
    public static long startOffset;
    /** Bytes written in this run. */
    public static long downloadedBytes;
    public static int percent;
    public static ParcelFileDescriptor descriptor;
    public static FileOutputStream output;
    /** Error code added to the failure message, e.g. " M105". */
    public static String message = "";

    private DownloadState() {
    }
}
