/*
 * Tests the online list of a subject's videos and the downloads it starts, against a loopback HTTP
 * server. serve starts the server and resets static fields the download code keeps between tests.
 * start writes a config listing the given videos on shared storage and binds DownloadService to a
 * service built here, and online opens the online list from the main list's button. Tests click
 * rows, press the notification's actions through the service, and poll with await until the
 * notification title or DownloadState shows the outcome. They then compare file bytes and the
 * Range headers the server received.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.state.DownloadState;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.AndroidXmlDom;
import host.ExternalStorageDocuments;
import host.ShadowDocumentsProviderQuery;

/** J16: the online list of a subject's videos and their downloads into the subject's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProviderQuery.class)
public class DownloadsTest {

    /**
     * The name carries _sz_51200_, the same byte count the server serves.
     */
    private static final String NAME = "Lesson 2_sz_51200_.mp_";

    /**
     * Filled from a seeded Random in serve, so every run serves the same bytes.
     */
    private final byte[] data = new byte[51200];
    /**
     * Range header of each GET in arrival order; the server thread appends while holding the
     * list's lock.
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * When a test sets it, the next GET stops after its first 8192 bytes until the latch is
     * counted down, so a pause or cancel lands mid-transfer; volatile because the server thread
     * reads and clears it.
     */
    private volatile CountDownLatch hold;
    /** Set: the server ignores the Range and sends the whole file with 200. */
    private volatile boolean whole;
    private HttpServer server;
    private File subject;
    private DownloadService service;

    /** The loopback server of the videos: HEAD gives the length, GET serves from the Range asked. */
    @Before
    public void serve() throws Exception {
        // Seed 7 yields the same 51200 bytes on every run.
        new Random(7).nextBytes(data);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // HEAD answers only the length; -1 means no body follows.
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(data.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            synchronized (ranges) {
                ranges.add(range);
            }
            // The offset is the digits of the Range, so bytes=20000- gives 20000; a Range must be
            // present unless whole is set, in which case the body starts at 0.
            int from = whole ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // 200 with the whole file or 206 from the offset, declaring the remaining length.
            exchange.sendResponseHeaders(whole ? 200 : 206, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 8192 bytes are written and flushed so the client sees progress before
                // any hold; at least 8192 bytes must remain after the offset.
                out.write(data, from, 8192);
                out.flush();
                // The latch is taken and cleared, so each latch holds only one GET, and the wait
                // lasts at most 10 seconds.
                CountDownLatch wait = hold;
                if (wait != null) {
                    hold = null;
                    wait.await(10, TimeUnit.SECONDS);
                }
                // The rest of the file follows once the hold ends.
                out.write(data, from + 8192, data.length - from - 8192);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        // Undone by AndroidXmlDom.clear in stop.
        AndroidXmlDom.use();
        // A spinner's new selection reaches its listener at the next layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Static state that outlives a test is reset: the online list's page index, the paused
        // flag and the byte count.
        MoviesFromOnline.selectedIndex = 0;
        DownloadService.paused = false;
        DownloadState.downloadedBytes = 0;
    }

    @After
    public void stop() {
        AndroidXmlDom.clear();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * One Video element of the config; Size is 51200 for every entry.
     */
    private static String video(String name, String folder, String url, String file) {
        return "<Video><Name>" + name + "</Name><Size>51200</Size><SubFolder1stLevel>" + folder
                + "</SubFolder1stLevel><DownloadURL>" + url + "</DownloadURL><DownloadFileName>" + file
                + "</DownloadFileName></Video>";
    }

    /** The main list of a subject whose config lists videos, on the device's shared storage. */
    private MoviesListActivity start(String videos) throws Exception {
        ExternalStorageDocuments.register();
        subject = Subjects.make(new File(Environment.getExternalStorageDirectory(), "Documents"));
        // Limit -1 keeps empty fields, so field 14 can be replaced with the video list and the
        // fields joined back unchanged.
        String[] fields = Subjects.CONFIG.split("\\|", -1);
        fields[14] = "<Videos>" + videos + "</Videos>";
        Files.write(new File(subject, "9XrB5Nm.jlk").toPath(), String.join("|", fields).getBytes("UTF-8"));
        MoviesListActivity main = Players.list();
        // The service built here answers every bindService to DownloadService, so the tests can
        // send commands to the same instance the app uses.
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DownloadService.class), service.onBind(null));
        return main;
    }

    /** The Online button of the main list opens the online list. */
    private MoviesFromOnline online(MoviesListActivity main) throws Exception {
        main.findViewById(R.id.moviesFromOnline).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        MoviesFromOnline online = Robolectric.buildActivity(MoviesFromOnline.class, started).setup().get();
        // Window focus is signalled by hand before settling; the tests do the same whenever a list
        // must take in new files.
        online.onWindowFocusChanged(true);
        Screens.settle(online);
        return online;
    }

    private static List<String> rows(MoviesFromOnline online) {
        ListView list = online.findViewById(R.id.movielist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's item as a string, the video name.
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return names;
    }

    private static String status() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 101 carries the download's status; the title is empty while none is
        // posted.
        Notification notification = shadowOf(manager).getNotification(101);
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls up to 1000 times, 20 ms apart (about 20 seconds), running the main looper's tasks
        // each time so background results are delivered; the failure message is the last
        // notification title.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(status(), done.getAsBoolean());
    }

    /** Sends the DownloadService the action of the download notification's button at index. */
    private void press(int index) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the notification carries actions; the tests use index 0 to pause, 1 to
        // continue and 2 to cancel.
        await(() -> shadowOf(manager).getNotification(101).actions != null);
        PendingIntent action = shadowOf(manager).getNotification(101).actions[index].actionIntent;
        // The action's saved intent is handed straight to the bound service as a start command.
        service.onStartCommand(shadowOf(action).getSavedIntent(), 0, 1);
    }

    /** Clicks the main list's row whose item ends with name. */
    private static void open(MoviesListActivity main, String name) {
        // The loop has no bound: the name must be in the list, and items are URL-decoded before
        // matching.
        for (int i = 0; ; i++) {
            if (Uri.decode(main.currentFolderItems[i]).endsWith(name)) {
                ((ListView) main.findViewById(R.id.movielist)).performItemClick(null, i, i);
                // Idling runs the work the click posted.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void click(MoviesFromOnline online, int position) {
        ListView list = online.findViewById(R.id.movielist);
        list.performItemClick(null, position, position);
        // The click is made with a null view, then the looper is idled so its posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineListPagesFiltersByFolderAndHidesWhatIsDownloaded() throws Exception {
        // Lesson 1 is a file the subject already holds, so it is hidden; Lessons 2 to 7 are in
        // Chapter 1 and 8 and 9 in Chapter 2.
        StringBuilder videos = new StringBuilder(video("Lesson 1", "Chapter 1", url("1"), "Lesson 1_sz_2097152_.mp_"));
        for (int i = 2; i <= 9; i++) {
            videos.append(video("Lesson " + i, i <= 7 ? "Chapter 1" : "Chapter 2", url("" + i), "Lesson " + i + "_sz_51200_.mp_"));
        }
        MoviesFromOnline online = online(start(videos.toString()));
        // Lesson 1 is in the subject's folder already; the display's height gives 6 rows a page.
        assertEquals(Arrays.asList("Lesson 2", "Lesson 3", "Lesson 4", "Lesson 5", "Lesson 6", "Lesson 7"), rows(online));
        TextView shown = online.findViewById(R.id.tvMode);
        // 8 videos are shown, 6 a page: the first page reads 0 to 6 of 8 and the second holds two
        // rows.
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("0 to 6 of 8"));
        online.findViewById(R.id.next).performClick();
        assertEquals(Arrays.asList("Lesson 8", "Lesson 9"), rows(online));
        // Next is disabled on the last page.
        assertFalse(online.findViewById(R.id.next).isEnabled());
        online.findViewById(R.id.back).performClick();
        assertEquals("Lesson 2", rows(online).get(0));

        Spinner folders = online.findViewById(R.id.spinner_rectype);
        // Position 2 of the folder spinner is Chapter 2; Go applies the choice to the list.
        assertEquals("Chapter 2", folders.getItemAtPosition(2));
        folders.setSelection(2);
        online.findViewById(R.id.go).performClick();
        assertEquals(Arrays.asList("Lesson 8", "Lesson 9"), rows(online));
        shown = online.findViewById(R.id.tvMode);
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("0 to 2 of 2"));
    }

    @Test
    public void refreshAfterADownloadFromPage2ListsPage1AndPagesOnFromThere() throws Exception {
        StringBuilder videos = new StringBuilder();
        for (int i = 2; i <= 9; i++) {
            videos.append(video("Lesson " + i, "Chapter 1", url("" + i), "Lesson " + i + "_sz_51200_.mp_"));
        }
        MoviesFromOnline online = online(start(videos.toString()));
        online.findViewById(R.id.next).performClick();
        // With streaming off, the click starts the download without the choice dialog.
        MoviesListActivity.streamingEnabled = false;
        click(online, 0);
        await(() -> status().equals("Download Succeeded."));
        // The list refreshes a few seconds after the download starts: Lesson 8 is gone, page 1 shows.
        await(() -> rows(online).equals(Arrays.asList("Lesson 2", "Lesson 3", "Lesson 4", "Lesson 5", "Lesson 6", "Lesson 7")));
        TextView shown = online.findViewById(R.id.tvMode);
        // 7 videos remain once Lesson 8 is on disk.
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("0 to 6 of 7"));
        online.findViewById(R.id.next).performClick();
        assertEquals(Arrays.asList("Lesson 9"), rows(online));
        online.findViewById(R.id.back).performClick();
        assertEquals("Lesson 2", rows(online).get(0));
    }

    @Test
    public void rowDownloadWritesTheFileAndASecondRunResumesFromThePartialFile() throws Exception {
        MoviesListActivity main = start(video("Lesson 2", "Chapter 1", url("2"), NAME));
        MoviesFromOnline online = online(main);
        click(online, 0);
        // Streaming is offered (config field 6): the choice dialog, then Download.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> status().equals("Download Succeeded."));
        File file = new File(subject, "Chapter 1/" + NAME);
        // The written file equals the served bytes.
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // The finished download has let its file go.
        assertFalse(DownloadState.descriptor.getFileDescriptor().valid());

        // A partial file (an interrupted run): its row in the main list asks to resume from its length.
        Files.write(file.toPath(), Arrays.copyOf(data, 20000));
        main.onWindowFocusChanged(true);
        Screens.settle(main);
        open(main, "Chapter 1");
        open(main, NAME);
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Resume the download of " + NAME + "?", shadowOf(resume).getMessage().toString());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second GET asks from 20000, the length of the partial file.
        await(() -> ranges.size() == 2 && status().equals("Download Succeeded."));
        assertEquals(Arrays.asList("bytes=0-", "bytes=20000-"), ranges);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // A server that ignores the Range sends the whole file: it is written from the start.
        whole = true;
        // The file is cut back to 20000 bytes again before resuming.
        Files.write(file.toPath(), Arrays.copyOf(data, 20000));
        main.onWindowFocusChanged(true);
        Screens.settle(main);
        open(main, NAME);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Completion is awaited through the task's status; the file must equal the served bytes,
        // with nothing of the old partial file left in front.
        await(() -> ranges.size() == 3 && DownloadState.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void notificationPausesContinuesFromThePartialFileAndCancels() throws Exception {
        MoviesFromOnline online = online(start(video("Lesson 2", "Chapter 1", url("2"), NAME)
                + video("Lesson 3", "Chapter 1", url("3"), "Lesson 3_sz_51200_.mp_")));
        // A pause before any download has nothing to pause.
        service.onStartCommand(new Intent(DownloadService.ACTION_PAUSE_DOWNLOAD), 0, 1);
        // Holds the first GET after 8192 bytes, so the pause below lands during the transfer.
        hold = new CountDownLatch(1);
        CountDownLatch held = hold;
        MoviesListActivity.streamingEnabled = false;
        click(online, 0);
        await(() -> DownloadState.downloadedBytes > 0);
        // Pause is pressed first; only then is the held transfer released.
        press(0);
        held.countDown();
        await(() -> status().startsWith("Download paused. Lesson 2"));
        File file = new File(subject, "Chapter 1/" + NAME);
        // Whatever length the pause left must be strictly between 0 and the full size.
        long partial = file.length();
        assertTrue(partial > 0 && partial < data.length);

        // Continue resumes from the partial length, which appears as the second Range.
        press(1);
        await(() -> status().equals("Download Succeeded."));
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + partial + "-"), ranges);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // Tapping the notification opens the online list.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent builds a new online list, where only Lesson 3 remains
        // because Lesson 2 is on disk.
        MoviesFromOnline tapped = Robolectric.buildActivity(MoviesFromOnline.class, shadowOf(shadowOf(manager).getNotification(101).contentIntent).getSavedIntent()).setup().get();
        tapped.onWindowFocusChanged(true);
        assertEquals(Arrays.asList("Lesson 3"), rows(tapped));

        hold = new CountDownLatch(1);
        held = hold;
        online.onWindowFocusChanged(true);
        // Reset so the next await waits for bytes of this download.
        DownloadState.downloadedBytes = 0;
        click(online, 0);
        await(() -> DownloadState.downloadedBytes > 0);
        // Cancel is pressed while the transfer is held, and the title reads Download cancelled
        // before the transfer is released.
        press(2);
        held.countDown();
        assertEquals("Download cancelled", status());
        await(() -> DownloadState.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(new File(subject, "Chapter 1/Lesson 3_sz_51200_.mp_").length() < data.length);
        // Cancelling empties the task's sourceUrl, and the file is left shorter than the full
        // size.
        assertEquals("", service.state.task.sourceUrl);
    }

    @Test
    public void streamFileIsAMainListRowThatPlaysFromItsAddressThroughFas() throws Exception {
        // The address carries %20 for the space in the file name.
        MoviesListActivity main = start(video("Lesson 2", "Chapter 2", url("Lesson%202_sz_51200_.mp_"), NAME));
        click(online(main), 0);
        // POSITIVE chooses streaming.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.onWindowFocusChanged(true);
        Screens.settle(main);
        open(main, "Chapter 2");
        // The streamed video appears as a row in Chapter 2 and is opened through its .cache file.
        assertTrue(Screens.texts(Screens.settle(main)).contains("Lesson 2_sz_51200_.mp_"));
        open(main, NAME + ".cache");
        // The licence check stands (the stand-in refuses); behind it the row plays as an activated one.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The player opens on currentMediaUrl, which the row click set.
        SecureMediaPlayer player = Players.play(main, new File(MoviesListActivity.currentMediaUrl));
        assertTrue(player.sslFlag && player.isPlaying());
        // A request to the player's stream address from byte 100 gets 206 and the bytes from 100
        // to the end.
        Object[] rest = Players.get(player.streamAddress, "bytes=100-", null);
        assertEquals(206, rest[0]);
        assertArrayEquals(Arrays.copyOfRange(data, 100, data.length), (byte[]) rest[1]);
        player.onBackPressed();
    }

    @Test
    public void badLinkAndNameWithoutSizeGiveTheCodesMessages() throws Exception {
        // Lesson 2 links to port 1 on loopback, where the download fails to connect, and Lesson
        // 3's file name has no _sz_.
        MoviesFromOnline online = online(start(video("Lesson 2", "Chapter 1", "http://127.0.0.1:1/2", NAME)
                + video("Lesson 3", "Chapter 1", url("3"), "Lesson 3.mp_")));
        // Row 1 is Lesson 3.
        click(online, 1);
        // The code's own message for a name without _sz_; no download starts.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("pp."));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Stream needs the item's folder in the subject's folder: here the code's 1610 message.
        click(online, 0);
        // POSITIVE chooses streaming, which fails with the 1610 message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(" Msg 1610 F"));

        click(online, 0);
        // NEGATIVE chooses the download; its failure shows in the notification title and in
        // DownloadState.message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> status().startsWith("Download failed."));
        assertEquals("Download failed. Check Internet conn, link or selected folder ''Internal Storage/Documents'.", status());
        assertEquals("Bad Link M95", DownloadState.message);
    }

    @Test
    public void downloaderForegroundServiceShowsItsNotificationAndStops() {
        // Built on its own: the start action posts a foreground notification whose second action
        // is Stop, and sending that action's intent stops the service and its foreground state.
        DownloaderForegroundService foreground = Robolectric.buildService(DownloaderForegroundService.class).create().get();
        foreground.onStartCommand(new Intent("com.foregroundservice.action.startforeground"), 0, 1);
        Notification notification = shadowOf(foreground).getLastForegroundNotification();
        assertEquals("Downloading: ", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Stop", String.valueOf(notification.actions[1].title));
        foreground.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 2);
        assertTrue(shadowOf(foreground).isStoppedBySelf());
        assertTrue(shadowOf(foreground).isForegroundStopped());
    }
}
