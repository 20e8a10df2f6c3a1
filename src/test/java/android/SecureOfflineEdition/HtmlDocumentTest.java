/*
 * Checks the HTML viewer that the main list opens for .doc_ files. The open helper writes a
 * document after a 3000-character filler header, sets the licence holder and calls playMedia. It
 * then builds showHTML from the intent that playMedia started. One test covers the watermarked
 * page, the secure window, the swallowed long press and the display monitor, run on the main
 * looper's clock. The others cover the messages for malformed content and for a missing file.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** J13: an HTML item (.doc_) opens in showHTML as playMedia starts it, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class HtmlDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts showHTML on a .doc_ file with the given text after the 3000-byte header. */
    private showHTML open(String text) throws Exception {
        File subject = Subjects.make(folder.getRoot());
        File doc = new File(subject, "Chapter 1.doc_");
        // 3000 repetitions of one ASCII letter fill exactly 3000 bytes in UTF-8, so the given text
        // starts right after the header.
        Files.write(doc.toPath(), ("H".repeat(3000) + text).getBytes("UTF-8"));
        MoviesListActivity list = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(list);
        // Set after the list has settled and just before playMedia, which runs the licence check.
        Subjects.licenceHolder();
        list.playMedia(doc.getPath(), "guid", doc.getName(), "Local");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(showHTML.class.getName(), intent.getComponent().getClassName());
        showHTML html = Robolectric.buildActivity(showHTML.class, intent).setup().get();
        Screens.settle(html);
        return html;
    }

    @Test
    public void htmlItemShowsPageWithWatermarkOnSecureWindowAndMonitorsDisplay() throws Exception {
        // The default display starts with FLAG_SECURE, so the first monitor pass keeps the page.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setFlags(Display.FLAG_SECURE);
        showHTML html = open("<html><body class='doc'><p>Ohm's law</p></body></html>");
        String page = shadowOf(html.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html><body class='doc'><div id=\"container\"><div id='overlaywatermark1'"));
        assertTrue(page, page.contains("Name: Asha Rao<br><br><br><br>SRNo: SR1234567<br><br><br><br>Mobile: 9800000001</div>"));
        assertTrue(page, page.contains("overlaywatermark2"));
        assertTrue(page, page.endsWith("<p>Ohm's law</p></div></body></html>"));
        assertTrue((html.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // A long press is swallowed: no text selection or menu.
        assertTrue(shadowOf(html.webView).getOnLongClickListener().onLongClick(html.webView));

        // Every 5 s the monitor checks the display: a secure one keeps the page, and one without
        // FLAG_SECURE blanks it with Msg 4460.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page, shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        // Clearing the flags on the web view's own display makes the next 5-second pass find it
        // without FLAG_SECURE.
        shadowOf(html.webView.getDisplay()).setFlags(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Msg 4460 (0)"));
    }

    @Test
    public void fileWithoutHtmlTagsGivesTheCodesMessages() throws Exception {
        // Text with no html tag loads nothing and gives the 9010 message; below, text with an
        // opening tag but no closing one gives 9910.
        showHTML html = open("<body>not a document</body>");
        assertNull(shadowOf(html.webView).getLastLoadDataWithBaseURL());
        assertEquals("9010 Doc processed with  diff Content Set ID, than the config  Exiting", ShadowToast.getTextOfLatestToast());

        html = open("<html><body>cut short");
        assertNull(shadowOf(html.webView).getLastLoadDataWithBaseURL());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("9910 There is a problem with this file"));
    }

    @Test
    public void missingFileGivesAMessageAndNoCrash() throws Exception {
        // Points the static lastError2 at a file that was never created; showHTML is built without
        // an intent, and its toast must name that file.
        MoviesListActivity.lastError2 = new File(folder.getRoot(), "Gone.doc_").getPath();
        Robolectric.buildActivity(showHTML.class).setup();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Gone.doc_"));
    }
}
