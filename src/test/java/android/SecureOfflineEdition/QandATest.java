/*
 * Starts showQandA the way the bottom navigation does, with a serial number in the static
 * loginToken, and checks how the page behaves. The WebView loads the server's student login page
 * built from configM2 and the serial, in a FLAG_SECURE window, through an AppWebViewClient. The
 * chrome client opens an image chooser, back key presses walk the WebView history, and a periodic
 * display check blanks the page when the display is not secure. Failed sub-resources leave the
 * page alone, while a failed main page or a missing network shows an error page instead.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import app.activation.AppWebViewClient;
import app.activation.NavigationItemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J15: the Q&A page, started from the bottom navigation's listener with a serial number set. */
@RunWith(RobolectricTestRunner.class)
public class QandATest {

    /**
     * Marks the display secure before anything is built, so the monitor does not blank the page at
     * the start. It drives NavigationItemListener directly with a RoboMenuItem, then builds
     * showQandA from the intent that listener started.
     */
    private static showQandA start() throws Exception {
        Screens.device();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setFlags(Display.FLAG_SECURE);
        MoviesListActivity list = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(list);
        // What a successful activation sets.
        MoviesListActivity.loginToken = "SR1234567";
        new NavigationItemListener(list, 0).onNavigationItemSelected(new RoboMenuItem(R.id.action_lud_qanda));
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(showQandA.class, intent).setup().get();
    }

    @Test
    public void qandaLoadsTheServersPageOnlineWithFileChooserAndHistory() throws Exception {
        showQandA qanda = start();
        // The page URL is the configM2 base, then the login page, with the serial as
        // StudentSerialNumber.
        String url = MoviesListActivity.configM2 + "qanda_student_login.php?StudentSerialNumber=SR1234567";
        assertEquals(url, shadowOf(qanda.webView).getLastLoadedUrl());
        assertTrue((qanda.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(shadowOf(qanda.webView).getWebViewClient() instanceof AppWebViewClient);

        // The page's file input opens a chooser (request 100) for images; a second one cancels
        // the first one's callback.
        List<Uri[]> chosen = new ArrayList<>();
        // Implements every abstract method of FileChooserParams; only the accept types and
        // createIntent matter to the client.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        WebChromeClient chrome = shadowOf(qanda.webView).getWebChromeClient();
        // true means the client kept the callback and will answer it when the chooser returns.
        assertTrue(chrome.onShowFileChooser(qanda.webView, chosen::add, params));
        ShadowActivity.IntentForResult chooser = shadowOf(qanda).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals("image/*", chooser.intent.getType());
        assertArrayEquals(new String[]{"image/png"}, chooser.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // A second chooser, opened while the first is pending, answers the first callback with
        // null, so chosen ends up with one entry, which is null.
        assertTrue(chrome.onShowFileChooser(qanda.webView, uris -> { }, params));
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));

        // Back goes through the page's history first.
        shadowOf(qanda.webView).setCanGoBack(true);
        // true means the key was used: since the WebView can go back, back goes through its
        // history once instead of closing the activity.
        assertTrue(qanda.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(qanda.webView).getGoBackInvocations());

        // Every 5 s the monitor checks the display: one without FLAG_SECURE blanks the page.
        shadowOf(qanda.webView.getDisplay()).setFlags(0);
        // Advancing the looper clock by 5 s lets the periodic check run once; it sees the cleared
        // flags, loads empty data in place of the page, and shows a toast ending with message
        // 4460.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", shadowOf(qanda.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Msg 4460 (0)"));

        // The return button closes the page.
        qanda.findViewById(R.id.backButton1).performClick();
        assertTrue(qanda.isFinishing());
    }


    @Test
    public void aFailedStylesheetOrScriptKeepsThePageAFailedPageShowsTheErrorPage() throws Exception {
        showQandA qanda = start();
        AppWebViewClient client = (AppWebViewClient) shadowOf(qanda.webView).getWebViewClient();
        // Requests built with false as the third argument, unlike the page URL below, which is
        // built with true: an HTTP 404 on a stylesheet and a host lookup failure on a script.
        client.onReceivedHttpError(qanda.webView, Screens.request("GET", "https://cdn.example/site.css", false), new WebResourceResponse("text/css", "UTF-8", 404, "Not Found", null, null));
        client.onReceivedError(qanda.webView, Screens.request("GET", "https://cdn.example/app.js", false), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // No data was loaded, so sub-resource failures left the page as it was.
        assertNull(shadowOf(qanda.webView).getLastLoadData());
        String url = MoviesListActivity.configM2 + "qanda_student_login.php?StudentSerialNumber=SR1234567";
        client.onReceivedHttpError(qanda.webView, Screens.request("GET", url, true), new WebResourceResponse("text/html", "UTF-8", 500, "Server Error", null, null));
        // A 500 on the page URL itself replaces the page with an error page that includes the
        // reason phrase.
        assertTrue(shadowOf(qanda.webView).getLastLoadData().data.contains("Not Accessable.  Msg 1360.<br><br>Server Error"));
    }

    @Test
    public void qandaShowsTheOfflinePageWithoutNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity treats the device as offline; this must be set
        // before start(), because the check happens when the page is first loaded.
        shadowOf(manager).setActiveNetworkInfo(null);
        showQandA qanda = start();
        String page = shadowOf(qanda.webView).getLastLoadData().data;
        assertTrue(page, page.startsWith("Q&A Not Accessable.  Msg 1230.<br><br>Check this devices internet connection."));
        // The offline page ends with a Refresh link to the same login URL, so the user can retry
        // once online.
        assertTrue(page, page.endsWith("<a href='" + MoviesListActivity.configM2 + "qanda_student_login.php?StudentSerialNumber=SR1234567'>Refresh</a>"));
    }
}
