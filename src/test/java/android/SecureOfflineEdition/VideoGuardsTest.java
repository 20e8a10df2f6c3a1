/*
 * Drives the guards around protected playback and expects each one to stop or refuse. The loopback
 * server must answer only the player's own requests for its own path and range, and only while the
 * player is active. The player must refuse a file shorter than its name's size, a file whose
 * served blocks repeat one byte, a licence whose watched minutes exceed its total, a second
 * display, and a display without secure output. The tests change static fields on the activity and
 * player, and reset puts them back after each test. licence builds the encrypted licence bytes
 * that RowRulesTest also uses.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Display;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** J11's guards: the loopback server's refusals and the player's damaged-file, play-time and display checks. */
@RunWith(RobolectricTestRunner.class)
public class VideoGuardsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static fields outlive a test, so a failed assertion must not leave the renamed licence file
     * or a raised display count behind for the next test.
     */
    @After
    public void reset() {
        MoviesListActivity.licenseFileName = "License.dat";
        SecureMediaPlayer.multiDisplayCount = 0;
    }

    @Test
    public void serverRefusesRequestsNotFromThePlayer() throws Exception {
        File video = Players.video(Subjects.make(folder.getRoot()), "Lesson 3", 50000);
        SecureMediaPlayer player = Players.play(Players.list(), video);
        String url = player.streamAddress;
        // Same host and port, but a different last path segment from the one the player streams.
        String other = url.substring(0, url.lastIndexOf('/') + 1) + "other";
        assertEquals(400, Players.get(other, null, null)[0]);
        // A desktop browser's user agent is refused even for the right path.
        assertEquals(400, Players.get(url, null, "Mozilla/5.0 (X11; rv:120.0) Gecko/20100101 Firefox/120.0")[0]);
        // The file is 50000 bytes, so its last byte is 49999 and a range starting at 50000 cannot
        // be satisfied.
        assertEquals(416, Players.get(url, "bytes=50000-", null)[0]);
        // 49990 is within the file, so this range gets a partial reply of the last 10 bytes.
        assertEquals(206, Players.get(url, "bytes=49990-", null)[0]);
        // A request while the player has shown no activity for more than 3 s.
        SecureMediaPlayer.lastActiveTime = 0;
        assertEquals(400, Players.get(url, null, null)[0]);
        assertEquals("7195", Players.toast("7195"));
        player.onBackPressed();
    }

    @Test
    public void refusedRemoteStreamClosesTheClient() throws Exception {
        // Nothing is expected to listen on loopback port 1, so the remote stream this URL names
        // cannot be opened.
        MoviesListActivity.fileName = "http://127.0.0.1:1/Lesson 5_sz_100_.mp4";
        MoviesListActivity.isOffline = true;
        // Port 0 lets the system pick a free port, and the client connects at once so accept has a
        // peer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            Socket served = server.accept();
            FAS.proxyStream(served, 0L, 0L, null, null, served.getOutputStream(), "");
            // End of stream with no bytes read shows the served socket was closed without a reply.
            assertEquals(-1, client.getInputStream().read());
        }
    }

    @Test
    public void damagedFileStopsPlayback() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        MoviesListActivity activity = Players.list();
        // Shorter than the size its name gives.
        File shortFile = new File(subject, "Lesson 4_sz_5000_.mp_");
        // The file holds 4000 bytes while its name gives 5000, so the check can reject it before
        // any bytes are served.
        assertTrue(Players.video(subject, "Lesson 4", 4000).renameTo(shortFile));
        SecureMediaPlayer player = Players.play(activity, shortFile);
        assertEquals("5830. Damaged file. Delete & Redownload.", Players.toast("5830"));
        assertFalse(player.isPlaying());
        player.onBackPressed();

        // Blocks of one repeated byte, seen as they are served: the player backs out.
        File zeros = new File(subject, "Lesson 1_sz_2097152_.mp_");
        // Subjects.make wrote this item as 2097152 zero bytes, which matches its name's size, so
        // the damage shows only once a block is served.
        SecureMediaPlayer backsOut = Players.play(activity, zeros);
        assertEquals(206, Players.get(backsOut.streamAddress, "bytes=0-99", null)[0]);
        Players.await(backsOut::isFinishing);
        assertEquals("5730. Damaged file. Delete & Redownload.", Players.toast("5730"));
        assertTrue(backsOut.isFinishing());
    }

    @Test
    public void playTimeAndDisplayGuardsStopPlayback() throws Exception {
        File video = Players.video(Subjects.make(folder.getRoot()), "Lesson 3", 50000);
        MoviesListActivity activity = Players.list();

        // The licence file that activation writes, with 61 of 60 minutes watched.
        MoviesListActivity.licenseFileName = "licence.dat";
        // 61 minutes watched against a total of 60 is over the limit, so the player shows the
        // exhausted dialog instead of playing.
        Files.write(new File(activity.getFilesDir(), "licence.dat").toPath(), licence("Android:61:60"));
        SecureMediaPlayer player = Players.play(activity, video);
        Players.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Total Playtime Exhausted", shadowOf(dialog).getTitle().toString());
        assertFalse(player.isPlaying());
        player.onBackPressed();
        MoviesListActivity.licenseFileName = "License.dat";

        // A second display, seen by the six checks before this one.
        ShadowDisplayManager.addDisplay("w480dp-h800dp");
        SecureMediaPlayer.multiDisplayCount = 6;
        player = Players.play(activity, video);
        assertTrue(Players.toast("Multiple Displays").endsWith("Msg 4400"));
        assertFalse(player.isPlaying());
        player.onBackPressed();
        SecureMediaPlayer.multiDisplayCount = 0;

        // A display without secure output.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setFlags(ShadowDisplay.getDefaultDisplay().getFlags() & ~Display.FLAG_SECURE);
        player = Players.play(activity, video);
        assertTrue(Players.toast("4475 ").startsWith("4475 Unable to initialise video playback"));
        assertFalse(player.isPlaying());
        player.onBackPressed();
    }

    /** Licence data as activation writes it (MoviesOnSDCard.decrypt reads it). */
    static byte[] licence(String text) throws Exception {
        // The key must be at least 24 bytes long, or arraycopy throws.
        byte[] key = MoviesListActivity.licenseKey.getBytes(StandardCharsets.UTF_8);
        // Bytes 16 to 23 become a copy of bytes 0 to 7, giving the 24-byte K1, K2, K1 key that
        // DESede accepts.
        System.arraycopy(key, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 24, "DESede"),
                new IvParameterSpec(MoviesListActivity.licenseIv.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 pads to whole 8-byte blocks, so the 14 bytes of "Android:30:120" encrypt to 16.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}
