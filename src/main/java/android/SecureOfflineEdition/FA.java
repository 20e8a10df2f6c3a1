package android.SecureOfflineEdition;

import app.net.ContentUtils;
import app.ui.TaskRunner;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Properties;

public class FA {
    /**
     * Byte length of the source document, read once in the constructor.
     */
    public long fileLength = 0L;

    public final Context context;

    public final ServerSocket serverSocket;

    public final Thread serverThread;


    public final static String STATUS_BAD_REQUEST = (("4" + "0" + "0" + " B" + "a") + ("d R" + "e" + "qu" + "e") + "st");
    public final static String STATUS_RANGE_NOT_SATISFIABLE = (("416 R" + "a" + "ng" + "e" + " n") + ("0" + "t s" + "a" + "tisfi") + ("a" + "bl" + "e"));
    public final static String STATUS_INTERNAL_ERROR = (("5" + "0" + "0" + " Int" + "e") + ("rn" + "a" + "l S" + "e") + ("rv" + "e" + "r Err" + "0") + "r");

    public String sourceUri;


    public FA(Context context) throws IOException {
        new Handler();
        // Must be loaded before the first call to fan. Without it, the native method throws
        // UnsatisfiedLinkError.
        System.loadLibrary("nfa");

        this.context = context;
        sourceUri = MoviesListActivity.currentMediaUrl;

        DocumentFile documentFile = ContentUtils.document(context, sourceUri);
        documentFile.exists();
        documentFile.canRead();
        fileLength = documentFile.length();

        // init server socket
        InetSocketAddress addr = new InetSocketAddress("127.0.0.1", 0);
        // Port 0 in the address lets the system pick a free port, and binding to loopback means
        // only this device can connect.
        serverSocket = new ServerSocket();
        serverSocket.bind(addr);

        int assignedPort = serverSocket.getLocalPort();

        // Static, so building another server overwrites the port the player connects to.
        SecureMediaPlayer.serverPort = assignedPort;

        // run server request listener thread
        serverThread = new Thread(new TaskRunner(7, this));
        // A daemon thread does not keep the process's JVM alive on its own.
        serverThread.setDaemon(true);
        serverThread.start();
    }

    public static void sendTextError(Socket socket, String httpStatusString, String text) {
        FA.sendResponse(socket, httpStatusString, MIME_PLAINTEXT, null, null, 0L, null, text);
        // sendResponse has already closed the socket. sneakyThrow then throws the checked
        // InterruptedException unchecked, so this method never returns normally.
        throw sneakyThrow(new InterruptedException());
    }

    public static void streamFile(FileChannel channel, OutputStream os, long toWrite) throws IOException {

            // Each pass reads up to 32768 bytes (32 KiB) into one reused array.
            int packet = 32768;

            byte[] buf = new byte[packet];

            String playbackID="";
            // The playbackID handed to fan depends on storageMode and enableSearch. MSD uses
            // configFolderPath or lastError2, Device uses lastWatched, and any other mode leaves
            // it empty.
            if (MoviesListActivity.storageMode.equals("MSD")) {
                if(MoviesListActivity.enableSearch){
                    playbackID=MoviesListActivity.configFolderPath;
                }else{playbackID=MoviesListActivity.lastError2;}
            }

            if (MoviesListActivity.storageMode.equals("Device")) {
                // For "Device" storage, the config folder prefix is cut off lastError2. With
                // lastError2 "/a/b/c" and configFolderPath "/a", destPath is "/b/c", giving
                // lastWatched + "/b/c/".
                String destPath = MoviesListActivity.lastError2.replace(MoviesListActivity.configFolderPath,"");
                if(!MoviesListActivity.enableSearch){playbackID=MoviesListActivity.lastWatched+destPath+"/";}
                else {playbackID=MoviesListActivity.lastWatched;}
            }

            while (toWrite > 0) {
                // Checked before every chunk, so clearing isOffline ends the body part-way and
                // sendResponse then closes the socket.
                if (!MoviesListActivity.isOffline) {
                    return;
                }

                // Position is taken before the read, so offset is the file position of buf[0].
                long offset = channel.position();

                // Each pass gets a fresh zeroed buffer, and get(buf) copies all 32768 bytes. After
                // a short read, buf therefore holds zeros past index read-1.
                ByteBuffer byteBuffer = ByteBuffer.allocate(packet);

                int read = channel.read(byteBuffer);
                ((Buffer) byteBuffer).position(0);
                byteBuffer.get(buf);

                // a block made of one repeated byte
                if (read > 21) {
                    // Only the first 22 bytes are compared, and only when at least 22 were read; a
                    // match sets SecureMediaPlayer.damagedBlockSeen.
                    byte firstByte = buf[0];
                    if ((buf[1] == firstByte) && (buf[2] == firstByte) && (buf[3] == firstByte) && (buf[4] == firstByte) && (buf[5] == firstByte) && (buf[6] == firstByte) && (buf[7] == firstByte) && (buf[8] == firstByte)
                            && (buf[9] == firstByte) && (buf[10] == firstByte) && (buf[11] == firstByte) && (buf[12] == firstByte) && (buf[13] == firstByte) && (buf[14] == firstByte) && (buf[15] == firstByte)
                            && (buf[16] == firstByte) && (buf[17] == firstByte) && (buf[18] == firstByte) && (buf[19] == firstByte) && (buf[20] == firstByte) && (buf[21] == firstByte)) {
                        SecureMediaPlayer.damagedBlockSeen=true;
                    }
                }

                // Tested after the repeated-byte check, so end of stream (-1) skips both fan and
                // the write.
                if (read < 0) break;

                fan(buf, offset, read, playbackID);

                // The write is capped at toWrite, so no more than the requested length is sent.
                // For example, toWrite 1000 with read 32768 writes 1000 bytes.
                os.write(buf, 0, (int) Math.min(read, toWrite));
                os.flush();

                // This goes to zero or below after the last chunk, which ends the loop.
                toWrite = toWrite - read;
            }
    }

    public static void sendResponse(Socket socket, String status, String mimeType, Properties header, FileChannel data, long fileLength, byte[] encodedData, String stringData) {
        try {
            OutputStream os = socket.getOutputStream();

            PrintWriter pw = new PrintWriter(os);
            // Status line with a trailing space before CRLF, for example "HTTP/1.0 " + status + "
            // \r\n".
            String sb = "HTTP/1.0 " + status + " \r\n";
            pw.print(sb);

            if (mimeType != null) {
                String tag = MoviesListActivity.logTag;
                pw.print("Content-Type: " + mimeType + "\r\n");
            }

            // Headers are written in the order the Properties keys enumerate, which is not
            // insertion order.
            if (header != null) {
                Enumeration e = header.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = header.getProperty(key);
                    pw.print(key + ": " + value + "\r\n");
                }
            }


            // blank line
            pw.print("\r\n");
            // Flushes the writer so the headers reach os before any body bytes are written to os
            // directly.
            pw.flush();

            // The file body takes precedence; stringData is sent only when no channel is given.
            if (data != null) {
                long toWrite = fileLength;
                streamFile(data, os, toWrite);
            } else if (stringData != null) {
                pw.print(stringData);
                pw.flush();
            }

            os.flush();
            os.close();

        } catch (IOException ioe) {
            // IOExceptions from writing are swallowed, so a client that disconnects mid-stream
            // ends the response quietly.
            ioe.getMessage();
        } finally {
            try {
                // Runs on every path, including after an exception, so each response ends with the
                // connection closed.
                if (socket != null) {
                    socket.close();
                }
            } catch (Throwable t) {
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original checked exception propagates although no throws
        // clause declares it.
        throw (T) thrown;
    }


    static private final String MIME_PLAINTEXT = "text/plain";

    public static native void fan(byte[] toWrite, long offset, int size, String playbackID);
}
