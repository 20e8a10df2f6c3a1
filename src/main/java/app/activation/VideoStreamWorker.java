/*
 * Serves one video request arriving on a local socket, reading the media from a content URI
 * through a file descriptor. The constructor starts a daemon thread whose run first opens the
 * source in openSource. It then waits for MoviesListActivity.enableCache and a recent
 * SecureMediaPlayer.lastActiveTime, parses the request with readHeaders, and answers with the
 * whole file or a single byte range through FA.sendResponse. Failures are reported by posting
 * toast tasks to the main looper, and run closes the socket and the descriptor however serving
 * ends.
 */
package app.activation;

import android.SecureOfflineEdition.FA;
import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.SecureMediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import app.tasks.ExceptionTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.util.Properties;
import java.util.StringTokenizer;

public final class VideoStreamWorker implements Runnable {

    public final FA host;
    public final Socket socket;
    /**
     * The descriptor opened by openSource. run closes it when it is not null.
     */
    public ParcelFileDescriptor pfd;

    /**
     * openSource creates this channel over pfd. The full-file response reads from it as openSource
     * left it, and a range request replaces it.
     */
    public FileChannel channel;
    /**
     * Set only after openSource completes every step. While it is false, a range request is
     * answered as a full-file response.
     */
    public boolean opened;
    /**
     * Milliseconds spent waiting for enableCache in serveVideo. A value above 5250 refuses the
     * request.
     */
    public int elapsedMs;

    public VideoStreamWorker(FA host, Socket socket) {
        this.host = host;
        this.pfd = null;
        this.channel = null;
        this.elapsedMs = 0;
        this.socket = socket;

        // Creating a worker already starts serving. Making the thread a daemon means it never
        // keeps the process alive on its own.
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads the request line and then header lines into out, with keys trimmed and lower-cased.
     * Returns false at end of input or for any method other than GET, and returns true once the
     * lines run out. For a bad request line, a missing path or a refused header line, it sends a
     * 400 text error. It then throws NullPointerException through throw null, which ends the
     * request through run's finally. An IOException becomes a 500 in the same way.
     */
    public static boolean readHeaders(Socket socket, BufferedReader reader, Properties out) throws InterruptedException {
        String key;
        try {
            key = reader.readLine();
            if (key == null) {
                return false;
            }
            // The first line must contain SecureMediaPlayer.currentTag somewhere; a line without
            // it is refused with a 400.
            if (key.indexOf(SecureMediaPlayer.currentTag) < 0) {
                key = FA.STATUS_BAD_REQUEST;
                FA.sendTextError(socket, key, "Bad Request Msg 2135");
                throw null;
            }
            StringTokenizer tokenizer = new StringTokenizer(key);
            // An empty request line has no tokens, so it is answered with the syntax error.
            if (!tokenizer.hasMoreTokens()) {
                String errCode = FA.STATUS_BAD_REQUEST;
                FA.sendTextError(socket, errCode, "Syntax error");
                throw null;
            }
            String method = tokenizer.nextToken();
            if (!method.equals("GET")) {
                return false;
            }
            if (!tokenizer.hasMoreTokens()) {
                String errCode2 = FA.STATUS_BAD_REQUEST;
                FA.sendTextError(socket, errCode2, "Miasing Msg 2115");
                throw null;
            }
            // The loop does not stop at the blank line that ends the headers. It runs to the end
            // of the bytes read, so any later line containing a colon is stored too.
            while (true) {

                String line = reader.readLine();
                if (line != null) {
                    String userAgent = "U"+"s"+"e"+"r-Ag"+"e"+"n"+"t:";
                    // A header line that contains all three concatenated markers is refused with a
                    // 400 before it is stored.
                    if (line.indexOf(userAgent) >= 0) {
                        if(line.indexOf("M"+"o"+"z"+"i"+"ll"+"a")>=0){
                            if(line.indexOf("G"+"e"+"ck"+'o')>=0){
                                String errCode2 = FA.STATUS_BAD_REQUEST;
                                FA.sendTextError(socket, errCode2, "B"+"a"+"d R"+"e"+"q"+"u"+"e"+"st M"+"s"+"g "+"2"+"1"+"2"+"5");throw null;
                            }
                        }

                    }
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        out.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                } else {
                    return true;
                }
            }
        } catch (IOException ioe) {
            String errCode3 = FA.STATUS_INTERNAL_ERROR;
            FA.sendTextError(socket, errCode3, "Error reading videofile - unable to play video");
            throw null;
        }
    }

    /**
     * Waits for enableCache, refuses the request if the wait ran too long or the player has been
     * idle for more than 3 seconds, then parses one request from a single read and streams either
     * a byte range or the whole file.
     */
    public final void serveVideo(Socket socket) {
        int i = 0;
        this.elapsedMs = 0;

        if (!MoviesListActivity.enableCache) {
            // Makes at most 120 polls of 50 ms. elapsedMs grows only on polls where the flag is
            // still off, so it peaks at 6000; for example, 106 polls that fail give 5300, which is
            // refused. If the flag is already on, elapsedMs stays 0.
            while (i < 120) {
                try {
                    Thread.sleep(50);
                    if (MoviesListActivity.enableCache) break;
                    elapsedMs = elapsedMs + 50;
                } catch (InterruptedException e) {
                    // An interrupted sleep posts a toast, and the loop continues without adding to
                    // elapsedMs.
                    new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 7));
                }
                i++;
            }
        }

        String status;
        if (elapsedMs > 5250) {
            status = FA.STATUS_BAD_REQUEST;
            FA.sendResponse(socket,"400 Bad Request","text/plain", null, null, 0,  null,"Bad Request. Msg 3225");
            new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 8));
            return;
        }


        // lastActiveTime is in whole seconds and is set by the player listeners. For example, last
        // activity at 100 and a current time of 104 gives 4, which is more than 3, so the request
        // is refused.
        if (((System.currentTimeMillis() / 1000) - SecureMediaPlayer.lastActiveTime) > 3)  {
            status = FA.STATUS_BAD_REQUEST;
            FA.sendResponse(socket,"400 Bad Request","text/plain", null, null, 0,  null,"Bad Request. Msg 3125");
            new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 1));
            return;

        }

        try {
            try {

                InputStream in = socket.getInputStream();
                if (in == null) {
                    return;
                }
                int bufferSize = 8192;
                byte[] buf = new byte[bufferSize];
                // Only one read is made, so the request line and headers must arrive within the
                // first 8192 bytes. Anything after that is not parsed.
                int bytesRead = in.read(buf, 0, bufferSize);

                if (bytesRead <= 0) {
                    return;
                }
                // Create a BufferedReader for parsing the header.
                ByteArrayInputStream headerStream = new ByteArrayInputStream(buf, 0, bytesRead);
                BufferedReader headerReader = new BufferedReader(new InputStreamReader(headerStream));
                Properties requestHeaders = new Properties();

                if (!readHeaders(socket,headerReader, requestHeaders)) {
                    return;
                }

                Properties headers = new Properties();
                String statusLine;
                String range = requestHeaders.getProperty("r"+"a"+"ng"+"e");

                headers.put("A"+"cc"+"e"+"pt-R"+"a"+"ng"+"e"+"s", "byt"+"e"+"s");
                Properties properties = headers;

                // A range is honoured only when the source has opened. Otherwise the whole file is
                // sent with a 200 status.
                if (range != null && opened) {
                    if (range.startsWith("byt"+"e"+"s=")) {
                        // Drops the 6-character "bytes=" prefix, so "bytes=100-199" leaves
                        // "100-199".
                        range = range.substring(6).trim();
                        int pos = range.indexOf('-');
                        long totalSize = -1;
                        long start=0;
                        long end = -1;
                        // pos > 0 requires a start number. A suffix form such as "-500", or an
                        // unparsable start, leaves start at 0 and end at -1, which means the whole
                        // file. An unparsable end leaves end at -1.
                        if (pos > 0) {
                            try {
                                start = Long.parseLong(range.substring(0, pos).trim());
                                String endText = range.substring(pos + 1).trim();
                                if (!endText.equals("")) {
                                    end = Long.parseLong(endText);
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        totalSize = host.fileLength;
                        // A start at or past the file length gets the range-not-satisfiable
                        // status, and the request ends by throwing.
                        if (start >= totalSize) {
                            String code = FA.STATUS_RANGE_NOT_SATISFIABLE;
                            FA.sendTextError(socket, code, null);
                            throw null;
                        }
                        if (end < 0) {
                            // An open-ended range runs to the last byte. For a 1000-byte file,
                            // "bytes=100-" gives an end of 999, a length of 900 and a
                            // Content-Range of "bytes 100-999/1000".
                            end = ( totalSize - 1);
                        }
                        long contentLength = (end - start) + 1;
                        // An end before the start would give a negative length, so the length is
                        // clamped to 0.
                        if (contentLength < 0) {
                            contentLength = 0;
                        }


                        statusLine = "2"+"0"+"6 P"+"a"+"rti"+"a"+"l Cont"+"e"+"nt";
                        // A new stream on the same descriptor replaces channel and is positioned
                        // at start, so the body begins at the requested byte.
                        FileInputStream stream=new FileInputStream(pfd.getFileDescriptor());
                        this.channel = stream.getChannel();
                        FileChannel rangeChannel=this.channel;
                        rangeChannel.position(start);
                        String contentLengthText;
                        contentLengthText = String.valueOf(contentLength);
                        properties.put("C"+"o"+"nt"+"e"+"nt-L"+"e"+"ngth", contentLengthText);
                        String contentRange = "bytes " + start + "-" + end + "/" + host.fileLength;
                        properties.put("C"+"o"+"nt"+"e"+"nt-R"+"a"+"ng"+"e", contentRange);
                        String rangeStatus=statusLine;
                        String mimeType="v"+"i"+"d"+"e"+"o"+"/m"+"p"+"4";

                        FA.sendResponse(socket,rangeStatus,mimeType, properties, channel,contentLength,buf,null);
                        in.close();
                    } else {
                        String rangeStatus= FA.STATUS_RANGE_NOT_SATISFIABLE;
                        FA.sendTextError(socket, rangeStatus, null);
                        throw null;
                    }
                } else {

                    // With no range, or with the source not opened, this sends a 200 with the full
                    // file length, streamed from channel as openSource left it.
                    String okStatus = "2"+"0"+"0 OK";
                    long totalLength = host.fileLength;

                    String contentLengthText = String.valueOf(host.fileLength);
                    String contentLengthHeader =  "C"+"o"+"nt"+"e"+"nt-L"+"e"+"ngth";
                    properties.put(contentLengthHeader, contentLengthText);
                    String mimeType="v"+"i"+"d"+"e"+"o"+"/m"+"p"+"4";

                    FA.sendResponse(socket,okStatus,mimeType, properties, channel,totalLength,buf,null);
                    in.close();

                }

            } catch (IOException ioe) {
                // An IOException while reading or sending is reported as a 500 text error. The
                // throw null that follows is caught at once, so only toast 2 is posted.
                try {
                    String errCode3 = FA.STATUS_INTERNAL_ERROR;
                    FA.sendTextError(socket, errCode3, "Err"+"o"+"r r"+"e"+"a"+"d"+"i"+"ng SD C"+"a"+"rd - "+"u"+"n"+"a"+"bl"+"e"+" t"+"o"+" pl"+"a"+"y v"+"i"+"d"+"e"+"o"+".");
                    throw null;
                } catch (Throwable t) {
                    new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 2));
                }
            }

        } catch (InterruptedException e) {

            // An interruption that reaches this point posts toast 3 and ends serving.
            new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 3));
        }

    }

    /**
     * Resolves MoviesListActivity.currentMediaUrl to a content URI through app.net.ContentUtils,
     * opens it read-only, and creates channel over it. Each failure posts a toast task with its
     * own number and returns, leaving opened false. opened becomes true only after every step
     * succeeds.
     */
    public final void openSource() {
        String url = MoviesListActivity.currentMediaUrl;
        // sourceUri is stored on the host before any check, so it holds the URL even when opening
        // fails.
        this.host.sourceUri = url;
        Uri contentUri = app.net.ContentUtils.document(this.host.context, url).getUri();
        if (contentUri == null) {
            new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 0));
            return;
        }
        try {

            if(this.host.context==null|| this.host.context.getContentResolver()==null){
                new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 4));
                return;
            }


            // The descriptor is assigned to the field before the null check so that run can close
            // it later.
            pfd = this.host.context.getContentResolver().openFileDescriptor(contentUri, "r");
            if (pfd==null) {
                new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 5));
                return;
            }

            FileInputStream stream=new FileInputStream(pfd.getFileDescriptor());
            this.channel = stream.getChannel();
            if(this.channel==null){
                new Handler(Looper.getMainLooper()).post(new ErrorToastTask(this, 6));
                return;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            // Not-found and permission errors show the exception message prefixed with a code, for
            // example 6775 for a file that is not found.
            String message="6775 "+e.getMessage();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MessageToastTask(this, message, 0));
            return;
        }catch(SecurityException e){

            e.printStackTrace();

            String message="6785 "+e.getMessage();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MessageToastTask(this, message, 1));
            return;

        }  catch (IllegalArgumentException e) {

            new Handler(Looper.getMainLooper()).post(new ExceptionTask(this, 2, e));
            return;
        } catch (Exception e) {

            new Handler(Looper.getMainLooper()).post(new ExceptionTask(this, 3, e));
            return;


        }
        opened = true;
    }

    /**
     * The socket and pfd are closed however serveVideo ends, including the NullPointerException
     * thrown on bad requests.
     */
    @Override
    public final void run() {
        // serveVideo relies on the pfd, channel and opened values that openSource sets, so
        // openSource must run first.
        try {
            openSource();
            serveVideo(socket);
        } finally {
            try {
                // Any IOException on close is ignored so that pfd is still closed afterwards.
                socket.close();
            } catch (IOException e) {
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
