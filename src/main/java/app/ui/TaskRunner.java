/*
 * Runs one of several unrelated jobs, chosen by kind, on whatever thread executes it: accept loops
 * for local stream server sockets, serving one HTTP/1.0 video request with byte ranges, hiding
 * player controls and spinners, warning about a damaged file and stopping playback, and a
 * repeating check on the displays showing HTML pages. Each accepted socket becomes a new worker
 * whose socket constructor starts a daemon thread running serveRequest. serveRequest parses the
 * request with parseHeaders, writes the status line and headers, then hands the socket and its
 * streams to FAS.proxyStream. Static flags and paths on MoviesListActivity decide whether a
 * request is answered and which playback ID is passed on.
 */
package app.ui;

import app.activation.StreamWatchdog;
import app.activation.DocumentErrorTask;
import app.activation.ErrorMessageTask;
import app.activation.ProgressUpdater;
import app.activation.ControlsVisibilityTask;
import app.activation.PlayerTouchListener;
import app.activation.ActivityHolder;
import app.activation.VideoStartTask;
import app.activation.SpinnerVisibilityTask;
import app.activation.DispatchingTouchListener;
import app.activation.VideoStreamWorker;

import dialog.DialogTask;
import display.DisplayFlagTask;

import android.SecureOfflineEdition.FA;
import android.SecureOfflineEdition.FAS;
import android.SecureOfflineEdition.MoviesFromOnline;
import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.playStream;
import android.SecureOfflineEdition.showHTML;
import android.SecureOfflineEdition.showQandA;
import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public final class TaskRunner implements Runnable {

    /**
     * The object a task works on; its expected type depends on kind, and run casts it without
     * checking, so a mismatched pair fails with ClassCastException.
     */
    public final Object target;
    /**
     * Selects the case in run; values 7 to 19 are handled, and any other value makes run return
     * without doing anything.
     */
    public final int kind;

    /**
     * Unlike the socket constructor, this one starts no thread, so the caller must run or post the
     * instance itself.
     */
    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Parses the request line and headers; requests without the stream token or from Gecko browsers are rejected.
    public static boolean parseHeaders(Socket socket, BufferedReader reader, Properties headers) {
        // Returns false for an empty stream or a non-GET method; every other rejection calls
        // FAS.handleTransforms and then throws NullPointerException, which IOException handlers do
        // not catch, so it reaches the caller's broader handler.
        try {
            String requestLine = reader.readLine();
            if (requestLine == null) return false;
            // The tag may appear anywhere in the request line, for example inside the path.
            if (requestLine.indexOf(SecureMediaPlayer.currentTag) < 0) {
                FAS.handleTransforms(socket);
                // the request is rejected here; nothing after the call is expected to run
                throw null;
            }
            StringTokenizer tokenizer = new StringTokenizer(requestLine);
            // The first token is the method and the second would be the path; a line with a method
            // but no path is rejected.
            if (!tokenizer.hasMoreTokens()) { FAS.handleTransforms(socket); throw null; }
            String method = tokenizer.nextToken();
            if (!method.equals("GET")) return false;
            if (!tokenizer.hasMoreTokens()) { FAS.handleTransforms(socket); throw null; }
            String line;
            // The reader wraps only the bytes already read, so this loop ends at the end of that
            // buffer rather than at the blank line that closes the headers.
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("User-Agent:") >= 0 && line.indexOf("Mozilla") >= 0
                        && line.indexOf("Gecko") >= 0) {
                    FAS.handleTransforms(socket);
                    throw null;
                }
                // Lines without a colon, including the blank separator line, are skipped.
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                // Names are lowercased so lookups such as "range" match any case; the split is at
                // the first colon, so "Host: a:80" stores "a:80", and a repeated name keeps its
                // last value.
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        } catch (IOException ioe) {
            FAS.handleTransforms(socket);
            throw null;
        }
        return true;
    }

    // Serves one HTTP request for the local video stream, honouring byte ranges.
    public static void serveRequest(Socket socket) {
        // Only offline mode is served; otherwise nothing is answered and run closes the socket.
        if (!MoviesListActivity.isOffline) return;
        // Waits up to 50 polls of 50 ms, about 2.5 seconds, for the cache to be enabled; if it
        // still is not, the request goes unanswered and run closes the socket.
        if (!MoviesListActivity.enableCache) {
            for (int waitCount = 0; waitCount < 50; waitCount++) {
                try { Thread.sleep(50); if (MoviesListActivity.enableCache) break; }
                catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            }
            if (!MoviesListActivity.enableCache) return;
        }
        long startTime = System.currentTimeMillis();
        long pos = 0L, readLength = 0L;
        try {
            InputStream is = socket.getInputStream();
            if (is == null) return;
            byte[] buf = new byte[8192];
            // Only the bytes returned by this single read are parsed as the request; the same
            // buffer is later passed on to proxyStream.
            int bytesRead = is.read(buf, 0, 8192);
            if (bytesRead <= 0) return;
            InputStream headerStream = new ByteArrayInputStream(buf, 0, bytesRead);
            BufferedReader headerReader = new BufferedReader(new InputStreamReader(headerStream));
            Properties requestHeaders = new Properties();
            // A false result returns quietly; a rejection throws past this method and is caught in
            // run.
            if (!parseHeaders(socket, headerReader, requestHeaders)) return;
            String range = requestHeaders.getProperty("range");
            Properties responseHeaders = new Properties();
            responseHeaders.put("Accept-Ranges", "bytes");
            String status;
            // With no Range header the whole file is sent with status 200 and its full length.
            if (range != null) {
                if (!range.startsWith("bytes=")) {
                    FAS.handleTransforms(socket);
                    throw null;
                }
                // Strips "bytes=" so that, for example, "bytes=100-199" leaves "100-199".
                range = range.substring(6);
                long offset = -1, end = -1;
                int minus = range.indexOf('-');
                // A missing start such as "-500" has its dash at index 0 and so falls to the else
                // branch, serving from byte 0 to the end.
                if (minus > 0) {
                    try {
                        offset = Long.parseLong(range.substring(0, minus));
                        // an unparsable end keeps the start and leaves the end open
                        try {
                            String endText = range.substring(minus + 1);
                            if (!endText.equals("")) end = Long.parseLong(endText);
                        } catch (NumberFormatException nfe) { }
                    } catch (NumberFormatException nfe) { offset = 0; }
                } else { offset = 0; end = -1; }
                // With totalLength 1000, a start of 1000 or more is refused.
                if (offset >= FAS.totalLength) {
                    FAS.handleTransforms(socket);
                    throw null;
                }
                // An open or too large end is clamped to the last byte: "bytes=500-" with
                // totalLength 1000 gives end 999.
                if (end < 0 || end >= FAS.totalLength) end = FAS.totalLength - 1;
                // For "bytes=100-199" this gives 100 bytes and the header "bytes 100-199/1000"; an
                // end before the start gives a negative length, which is raised to 0.
                readLength = end - offset + 1;
                if (readLength < 0) readLength = 0;
                pos = offset;
                responseHeaders.put("Content-Range", "bytes " + offset + "-" + end + "/" + FAS.totalLength);
                responseHeaders.put("Content-Length", "" + readLength);
                status = "206 Partial Content";
            } else {
                status = "200 OK";
                responseHeaders.put("Content-Length", "" + FAS.totalLength);
            }
            String mime = "video/mp4";
            OutputStream os = null;
            try {
                os = socket.getOutputStream();
                PrintWriter pw = new PrintWriter(os);
                // Content-Type comes first; the other headers follow in the hashtable order of
                // Properties, not in the order they were put.
                pw.print("HTTP/1.0 " + status + " \r\n");
                if (mime != null) pw.print("Content-Type: " + mime + "\r\n");
                for (Enumeration e = responseHeaders.keys(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    pw.print(key + ": " + responseHeaders.getProperty(key) + "\r\n");
                }
                pw.print("\r\n");
                pw.flush();
            } catch (IOException ioe) { ioe.getMessage(); }

            // For a storage mode other than "MSD" or "Device", the ID stays empty.
            String playbackID = "";
            if (MoviesListActivity.storageMode.equals("MSD")) {
                playbackID = MoviesListActivity.enableSearch ? MoviesListActivity.configFolderPath : MoviesListActivity.lastError2;
            }
            if (MoviesListActivity.storageMode.equals("Device")) {
                String base = MoviesListActivity.lastWatched;
                // If lastError2 is configFolderPath followed by "/x", subPath is "/x" and, without
                // search, the ID becomes lastWatched + "/x/".
                String subPath = MoviesListActivity.lastError2.replace(MoviesListActivity.configFolderPath, "");
                playbackID = MoviesListActivity.enableSearch ? base : base + subPath + "/";
            }
            // Streaming starts at pos, which is the range start or 0 for a full request.
            FAS.proxyStream(socket, pos, 0L, buf, is, os, playbackID);
            is.close();
        } catch (IOException ioe) {
            // An IOException anywhere above ends here; failures inside handleTransforms are
            // swallowed so the socket is still closed in run.
            try {
                FAS.handleTransforms(socket);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                FA localStreamServer = (FA) target;
                try {
                    // Blocks on accept and builds one worker per connection; the loop ends only
                    // when accept throws, for example once the server socket is closed.
                    while (true) {
                        new VideoStreamWorker(localStreamServer, localStreamServer.serverSocket.accept());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 8: {
                FAS urlStreamServer = (FAS) target;
                try {
                    while (true) {
                        // The socket constructor starts its own daemon thread, so no reference to
                        // the new instance is kept.
                        new TaskRunner(urlStreamServer.serverSocket.accept());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 9:
                try {
                    // Runs on the daemon thread started by the socket constructor;
                    // NullPointerExceptions from rejected requests are caught below.
                    serveRequest((Socket) target);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // The socket is closed on every path, whether serveRequest returned early,
                    // finished or threw.
                    try { ((Socket) target).close(); } catch (IOException ignored) { }
                }
            case 10: {
                ((MoviesFromOnline) ((DialogTask) target).owner).InitializeList();
                return;
            }
            case 11: {
                ProgressUpdater progressUpdater = (ProgressUpdater) target;
                // GONE removes a button from the layout, while INVISIBLE keeps its space; the
                // title and spinner keep theirs.
                TextView textView = (TextView) ((SecureMediaPlayer) progressUpdater.host).findViewById(R.id.toolbar_title1);
                Spinner spinner = (Spinner) ((SecureMediaPlayer) progressUpdater.host).findViewById(R.id.content);
                ((Button) ((SecureMediaPlayer) progressUpdater.host).findViewById(R.id.moviesFromOnline)).setVisibility(View.GONE);
                ((Button) ((SecureMediaPlayer) progressUpdater.host).findViewById(R.id.watchTurnOnTest)).setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);
                return;
            }
            case 12: {
                PlayerTouchListener playerTouchListener = (PlayerTouchListener) this.target;
                Activity activity = playerTouchListener.player;
                SecureMediaPlayer player = playerTouchListener.player;
                // Shows or hides the controls via task 0, then after 3 seconds, or 6 when playback
                // had started, posts task 1; the sleeps block the thread running this case, while
                // the view changes go through runOnUiThread.
                activity.runOnUiThread(new ControlsVisibilityTask(this, 0));
                try {
                    Thread.sleep(3000L);
                    if (player.started) {
                        Thread.sleep(3000L);
                        player.started = false;
                    }
                    // Cleared whether or not the extra wait happened, but skipped if the sleep is
                    // interrupted.
                    player.userPaused = false;
                } catch (InterruptedException ignored) {
                }
                player.runOnUiThread(new ControlsVisibilityTask(this, 1));
                return;
            }
            case 13: {
                String message = "5730. Damaged file. Delete & Redownload.";
                ActivityHolder holder = (ActivityHolder) target;
                // The warning is shown three times with 2 seconds between them; duration 1 is
                // Toast.LENGTH_LONG.
                Toast.makeText(holder.player, message, 1).show();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Toast.makeText(holder.player, message, 1).show();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Toast.makeText(holder.player, message, 1).show();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The short message is shown only when no player is active, and stop is skipped in
                // that case.
                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 1790", 1).show();
                }
                MediaPlayer mediaPlayer = holder.player.activePlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }

                // Leaves the player screen after stopping playback.
                holder.player.onBackPressed();

                return;
            }
            case 14: {
                VideoStartTask videoStartTask = (VideoStartTask) target;
                TextView textView = (TextView) videoStartTask.player.findViewById(R.id.toolbar_title1);
                Spinner spinner = (Spinner) videoStartTask.player.findViewById(R.id.content);
                ((Button) videoStartTask.player.findViewById(R.id.moviesFromOnline)).setVisibility(View.GONE);
                ((Button) videoStartTask.player.findViewById(R.id.watchTurnOnTest)).setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.INVISIBLE);
                return;
            }
            case 15: {
                String message = "5830. Damaged file. Delete & Redownload.";
                ActivityHolder holder = (ActivityHolder) target;
                // Same warning as kind 13 but without pauses between the toasts and without
                // leaving the screen.
                Toast.makeText(holder.player, message, 1).show();
                Toast.makeText(holder.player, message, 1).show();
                Toast.makeText(holder.player, message, 1).show();

                if (holder.player.activePlayer == null) {
                    Toast.makeText(holder.player, "Msg 3165", 1).show();
                }
                MediaPlayer mediaPlayer = holder.player.activePlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }

                return;
            }
            // Works like kind 12 for a playStream screen, with spinner tasks in place of control
            // tasks and no userPaused reset.
            case 16: {
                DispatchingTouchListener autoScrollListener = (DispatchingTouchListener) target;
                Activity streamActivity = (playStream) autoScrollListener.target;
                playStream stream = (playStream) autoScrollListener.target;
                streamActivity.runOnUiThread(new SpinnerVisibilityTask(this, 0));
                try {
                    Thread.sleep(3000L);
                    if (stream.streamStarted) {
                        Thread.sleep(3000L);
                        stream.streamStarted = false;
                    }
                } catch (InterruptedException ignored) {
                }
                stream.runOnUiThread(new SpinnerVisibilityTask(this, 1));
                return;
            }
            case 17: {
                ((Spinner) ((StreamWatchdog) target).stream.findViewById(R.id.loadingItemSpinner)).setVisibility(View.INVISIBLE);
                return;
            }
            case 18: {
                showHTML page = (showHTML) target;
                // Runs a repeating check on the page: several displays, a missing secure flag on
                // the page, or a display without FLAG_SECURE each post an error task.
                DisplayManager displayManager = (DisplayManager) page.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = displayManager.getDisplays();
                // multiDisplayCount is static, so it is shared by every showHTML instance. It counts up to
                // 6 over the first six checks that see more than one display, and every later such
                // check posts DocumentErrorTask 0.
                if (displays.length > 1) {
                    int count = showHTML.multiDisplayCount;
                    if (count > 5) {
                        page.runOnUiThread(new DocumentErrorTask(this, 0));
                    } else {
                        showHTML.multiDisplayCount = count + 1;
                    }
                }
                // secureFlagSet is checked on every run, so task 1 is posted again every 5 seconds
                // while it stays false.
                if (!page.secureFlagSet) {
                    page.runOnUiThread(new DocumentErrorTask(this, 1));
                }
                // View.getDisplay returns null while the web view is not attached, in which case
                // the flag check is skipped for this run.
                Display display = page.webView.getDisplay();
                if (display != null) {
                    int flags = display.getFlags();
                    // When the display lacks FLAG_SECURE, the page content is replaced with an
                    // empty document and the flags are passed to DisplayFlagTask with code 4.
                    if ((flags & Display.FLAG_SECURE) != Display.FLAG_SECURE) {
                        page.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                        page.runOnUiThread(new DisplayFlagTask(this, flags, 4));
                    }
                }
                // Each run re-posts itself, so the checks repeat every 5 seconds as long as the
                // handler keeps running it.
                page.handler.postDelayed(this, 5000L);
                return;
            }
            case 19: {
                // Same checks as kind 18 for the Q&A screen, with ErrorMessageTask in place of
                // DocumentErrorTask.
                showQandA qanda = (showQandA) target;
                DisplayManager displayManager = (DisplayManager) qanda.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = displayManager.getDisplays();
                // multiDisplayCount is static and counts the same way as in showHTML.
                // ErrorMessageTask 0 is posted on every check after the sixth multi-display one.
                if (displays.length > 1) {
                    int count = showQandA.multiDisplayCount;
                    if (count > 5) {
                        qanda.runOnUiThread(new ErrorMessageTask(this, 0));
                    } else {
                        showQandA.multiDisplayCount = count + 1;
                    }
                }
                if (!qanda.secureFlagSet) {
                    qanda.runOnUiThread(new ErrorMessageTask(this, 1));
                }
                Display display = qanda.webView.getDisplay();
                if (display != null) {
                    int flags = display.getFlags();
                    if ((flags & Display.FLAG_SECURE) != Display.FLAG_SECURE) {
                        qanda.webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
                        // Code 5 tells DisplayFlagTask that the Q&A screen raised the flag
                        // problem.
                        qanda.runOnUiThread(new DisplayFlagTask(this, flags, 5));
                    }
                }
                // Reschedules the Q&A check in 5 seconds, like kind 18.
                qanda.handler.postDelayed(this, 5000L);
                return;
            }
        }
    }

    /**
     * Used for each accepted connection: it fixes kind 9 and at once starts a thread that serves
     * and then closes the socket.
     */
    public TaskRunner(Socket socket) {
        this.kind = 9;
        this.target = socket;
        Thread thread = new Thread(this);
        // A daemon thread does not keep the JVM alive, so a pending connection does not block
        // shutdown.
        thread.setDaemon(true);
        thread.start();
    }
}
