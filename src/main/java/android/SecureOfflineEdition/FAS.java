/*
 * Proxies a remote media URL to a local HTTP client and passes each chunk through the native fan
 * routine. The constructor loads the native library and takes a total length from the "_sz_" field
 * of MoviesListActivity.fileName when there is one. It then binds a loopback server socket, stores
 * its port in SecureMediaPlayer.serverPort and starts a daemon TaskRunner thread with this object.
 * handleClient streams from offset zero through proxyStream, which sends a ranged GET to
 * MoviesListActivity.fileName and copies the reply to the client. A remote read failure reopens
 * the connection at the current offset, and stop closes the socket and waits for the thread.
 */
package android.SecureOfflineEdition;

import app.ui.TaskRunner;

import app.net.ContentUtils;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class FAS {

    /**
     * Static and shared by all instances. It is set only when the name holds a complete size
     * field, and otherwise keeps its earlier value, which starts at 0.
     */
    public static long totalLength=0L;

    public static final int DEFAULT_OFFSET = 0;

    public final ServerSocket serverSocket;

    public final Thread serverThread;


    private final static String STATUS_BAD_REQUEST = (("4" + "0" + "0" + " B" + "a") + ("d R" + "e" + "qu" + "e") + "st");
    private final static String STATUS_RANGE_NOT_SATISFIABLE = (("416 R" + "a" + "ng" + "e" + " n") + ("0" + "t s" + "a" + "tisfi") + ("a" + "bl" + "e"));
    private final static String STATUS_INTERNAL_ERROR = (("5" + "0" + "0" + " Int" + "e") + ("rn" + "a" + "l S" + "e") + ("rv" + "e" + "r Err" + "0") + "r");


    public FAS() throws IOException {
        new Handler();
        System.loadLibrary("nfa");
        String fileName = MoviesListActivity.fileName;
        // For example, "clip_sz_700MB_a.mp4" gives sizeText "700MB_a.mp4" and sizeField "700MB".
        // The 4 skips the length of "_sz_".
        int sizeMarkerIndex = fileName.indexOf("_sz_");
        if (sizeMarkerIndex >= 0) {
            String sizeText = fileName.substring(sizeMarkerIndex + 4, fileName.length()).trim();
            int underscoreIndex = sizeText.indexOf("_");
            // Without an underscore after the size text, no size is parsed.
            if (underscoreIndex >= 0) {
                String sizeField = sizeText.substring(0, underscoreIndex).trim();
                totalLength = ContentUtils.parseFileSize(sizeField);

            }
        }

        InetSocketAddress addr = new InetSocketAddress("127.0.0.1", 0);
        serverSocket = new ServerSocket();
        serverSocket.bind(addr);


        int assignedPort = serverSocket.getLocalPort();

        // Static, so a newer server instance replaces the port the player connects to.
        SecureMediaPlayer.serverPort = assignedPort;

        serverThread = new Thread(new TaskRunner(8,this));
        serverThread.setDaemon(true);
        serverThread.start();

    }

    public static void handleClient(Socket socket) {
        InputStream inputStream = null;
        // Every client is served from offset 0, with no request bytes read and no end offset.
        long offset = DEFAULT_OFFSET;
        long endOffset=0;
        String playbackID = "";

        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        proxyStream(socket,offset,endOffset,null,inputStream, outputStream ,playbackID);
        // Runs once proxyStream has returned, so handleClient ends by throwing an undeclared
        // InterruptedException instead of returning.
        throw sneakyThrow(new InterruptedException());
    }

    /**
     * Answers a refused request with "400 Bad Request" and closes the socket. Write errors are
     * ignored.
     */
    public static void handleTransforms(Socket socket) {
        try {
            PrintWriter pw = new PrintWriter(socket.getOutputStream());
            pw.print("HTTP/1.0 " + STATUS_BAD_REQUEST + " \r\n");
            pw.print("Content-Type: text/plain\r\n\r\n");
            pw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public static void proxyStream(Socket socket,long offset,long endOffset,byte[] requestBuffer,InputStream inputStream, OutputStream outputStream, String playbackID){

        InputStream sourceStream = null;

        URL url = null;
        try {
            // The file name field is used directly as the remote URL.
            url = new URL(MoviesListActivity.fileName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
        // The range is open-ended from offset, so a reconnect resumes at the first byte not yet
        // read.
        connection.setRequestProperty("Range", "bytes=" + Long.toString(offset) + "-");
        // Both timeouts are 2,000,000 ms, about 33 minutes.
        connection.setConnectTimeout(2000000);
        connection.setReadTimeout(2000000);
        try {
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            sourceStream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing to read: the loop ends at once and the cleanup below closes the client.
            sourceStream = new ByteArrayInputStream(new byte[0]);

        }

        byte[] buffer = new byte[8192];
        int read;
        long startTime = System.currentTimeMillis();

        while (true) {
            // Checked before each read, so clearing isOffline stops the copy and goes to the
            // cleanup.
            if (!MoviesListActivity.isOffline) {
                break;
            }

            try {

                read = sourceStream.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    sourceStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                connection.disconnect();
                String tag = MoviesListActivity.logTag;
                // reconnect and continue from the current offset
                proxyStream(socket, offset,(endOffset-offset), requestBuffer, inputStream, outputStream, playbackID);
                // The nested call closes the client itself, so returning here keeps the cleanup
                // below from running twice.
                return;
            }

            // end of data source, finishing the client request and closing the connection.
            if (read < 1) break;

            // fan runs before offset advances, so it sees the offset of buffer[0]. After three full
            // chunks that offset is 24576.
            fan(buffer, offset, read, playbackID);

            // Advanced only after fan, so a reconnect asks for exactly the byte after the last
            // chunk read.
            offset += read;

            try {
                long currentTime = System.currentTimeMillis();

                // Every byte read is written. No total length caps the copy here.
                outputStream.write(buffer, DEFAULT_OFFSET, (read));
            } catch (IOException e2) {
                // local client closes the connection, abort everything and finish the connection.
                e2.printStackTrace();
                break;
            }
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed flush also means the client is gone, so the copy stops the same way.
                break;
            }
        }

        // Cleanup closes the remote stream first, then the connection, then the optional input
        // stream, and finally the client's output and socket.
        try {
            sourceStream.close();
            connection.disconnect();
            if (inputStream != null) {
                inputStream.close();
            }
            outputStream.flush();
            outputStream.close();
            socket.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            // If a close fails part-way, the remote side and the client socket are closed again on
            // their own.
            try {
                sourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection.disconnect();
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public final void stop() {
        try {
            serverSocket.close();
            // Closing the socket first makes any accept blocked on it throw. join then waits for
            // the server thread to end.
            serverThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static native void fan(byte[] buffer, long offset, int size, String playbackID);

}
