/*
 * Covers the two ways a PDF is shown. A .pd_ item from the content list goes through playMedia to
 * dpv, which loads the file's bytes into PDFView in a FLAG_SECURE window under watermark texts; a
 * missing file only gives a toast. A PDF opened by an ACTION_VIEW intent resolves to PdfViewer.
 * PdfViewer shows a WebView page on the local host: its client serves a fixed set of assets plus
 * the document under one placeholder name, and returns null for anything else. Java and the page
 * talk through named JavaScript functions: Java evaluates them, and the page's answers come back
 * through callbacks.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.activation.DialogHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J14: a PDF item (.pd_) in dpv, and the WebView PDF viewer PdfViewer with its assets. */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {

    /**
     * Gives each test a new folder, which is deleted after it, so files written here never carry
     * over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pdfItemReachesPdfViewLoadWithTheFilesBytesUnderWatermarks() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        File pdf = new File(subject, "Book.pd_");
        // A minimal PDF body. It is never rendered; it is only compared byte for byte with what
        // reached the decoder.
        byte[] content = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF".getBytes(StandardCharsets.US_ASCII);
        Files.write(pdf.toPath(), content);
        MoviesListActivity list = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(list);
        Subjects.licenceHolder();
        // For a .pd_ name, playMedia starts dpv instead of the media player. The intent is
        // captured here and then built into a dpv of its own.
        list.playMedia(pdf.getPath(), "guid", pdf.getName(), "Local");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(dpv.class.getName(), intent.getComponent().getClassName());
        dpv viewer = Robolectric.buildActivity(dpv.class, intent).setup().get();
        List<String> texts = Screens.texts(Screens.settle(viewer));
        // The list of texts is the failure message, so a missing watermark shows what was actually
        // found.
        assertTrue(texts.toString(), texts.containsAll(List.of("9800000001", "SR1234567", "Asha Rao")));
        // Masks out the FLAG_SECURE bit of the window flags; a non-zero result means screenshots
        // and non-secure displays are blocked.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // PDFView's load took the file's bytes to pdfium's open; pdfium's native code does not load
        // on the JVM, so the load ends in PDFView's own error path.
        Object decoding = ReflectionHelpers.getField(viewer.pdfView, "decodingAsyncTask");
        assertArrayEquals(content, ReflectionHelpers.getField(ReflectionHelpers.getField(decoding, "docSource"), "data"));
        // The log entry shows the load failed inside the native open call, which means the bytes
        // got as far as pdfium rather than failing earlier.
        assertTrue(ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.equals("load pdf error")
                && log.throwable.getMessage().contains("nativeOpenMemDocument(byte[]")));
    }

    @Test
    public void missingFileGivesAMessageAndNoCrash() throws Exception {
        // dpv takes the path from this static field, here set to a file that is never created.
        MoviesListActivity.lastError2 = new File(folder.getRoot(), "Gone.pd_").getPath();
        Robolectric.buildActivity(dpv.class).setup();
        // The toast names the missing file; setup() returning without an exception is the no-crash
        // half of the test.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Gone.pd_"));
    }


    @Test
    public void pdfViewerServesItsAssetsAndTheDocumentAndRefusesOtherRequests() throws Exception {
        File pdf = folder.newFile("Guide.pdf");
        byte[] content = "%PDF-1.4 guide".getBytes(StandardCharsets.US_ASCII);
        Files.write(pdf.toPath(), content);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        // Resolves through the package manager, so this checks that the manifest routes
        // application/pdf views to PdfViewer.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PdfViewer.class.getName(), info.activityInfo.name);
        PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, view).setup().get();
        // The viewer page is loaded from the local host; the page and everything it asks for then
        // pass through the client's shouldInterceptRequest.
        assertEquals("http://localhost/viewer.html", shadowOf(viewer.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(viewer.webView).getWebViewClient();

        // Each asset name paired with the MIME type its response must carry.
        String[][] assets = {{"viewer.html", "text/html"}, {"viewer.css", "text/css"}, {"viewer.js", "application/javascript"},
                {"pdf.js", "application/javascript"}, {"pdf.worker.js", "application/javascript"}};
        for (String[] asset : assets) {
            WebResourceResponse response = client.shouldInterceptRequest(viewer.webView, Screens.request("GET", "http://localhost/" + asset[0], true));
            assertNotNull(asset[0], response);
            assertEquals(asset[1], response.getMimeType());
            // The served body must equal the APK asset of the same name, byte for byte.
            assertArrayEquals(asset[0], viewer.getAssets().open(asset[0]).readAllBytes(), response.getData().readAllBytes());
        }
        WebResourceResponse page = client.shouldInterceptRequest(viewer.webView, Screens.request("GET", "http://localhost/viewer.html", true));
        // The page's Content-Security-Policy limits connect-src to the placeholder document's
        // path, so page scripts can fetch nothing else.
        assertTrue(page.getResponseHeaders().get("Content-Security-Policy").contains("connect-src http://localhost/placeholder.pdf;"));
        // The document is always served as placeholder.pdf, whatever the file is called; here that
        // name maps to the bytes of Guide.pdf.
        WebResourceResponse document = client.shouldInterceptRequest(viewer.webView, Screens.request("GET", "http://localhost/placeholder.pdf", true));
        assertEquals("application/pdf", document.getMimeType());
        assertArrayEquals(content, document.getData().readAllBytes());

        // null means the client serves nothing: an unknown path, another host, or a POST to a
        // known asset all get null.
        assertNull(client.shouldInterceptRequest(viewer.webView, Screens.request("GET", "http://localhost/other.js", true)));
        assertNull(client.shouldInterceptRequest(viewer.webView, Screens.request("GET", "http://example.com/viewer.js", true)));
        assertNull(client.shouldInterceptRequest(viewer.webView, Screens.request("POST", "http://localhost/viewer.js", true)));

        // The page defines each function that the Java side calls.
        String script = new String(viewer.getAssets().open("viewer.js").readAllBytes(), StandardCharsets.UTF_8);
        // Matches the exact declaration text, "function" plus the signature plus " {", so renaming
        // a function or a parameter on either side fails here.
        for (String function : new String[]{"updateInset(topPx)", "isTextSelected()", "onRenderPage(zoomRatio, mode)", "getPageInfo()", "goToPage(page)"}) {
            assertTrue(function, script.contains("function " + function + " {"));
        }
        // A top system inset of 48 px must be passed to the page as updateInset(48).
        viewer.webView.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(android.graphics.Insets.of(0, 48, 0, 0)).build());
        assertEquals("updateInset(48)", shadowOf(viewer.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void jumpToPageShowsThePagesCountAndPageAndOkGoesToThePickedPage() throws Exception {
        // An empty file is enough here: the page count and the current page come from the page's
        // JavaScript answer, not from the file.
        File pdf = folder.newFile("Guide.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, view).setup().get();
        ArrayList<View> items = new ArrayList<>();
        Screens.settle(viewer).findViewsWithText(items, "Go to page", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        // The Go to page item first asks the page for its state, and opens nothing until the
        // answer comes back.
        assertEquals("getPageInfo()", shadowOf(viewer.webView).getLastEvaluatedJavascript());
        // The page's answer: 12 pages, page 3 at the top of the view.
        shadowOf(viewer.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("[12,3]");
        shadowOf(Looper.getMainLooper()).idle();
        // The picker dialog is the only fragment added, so it is at index 0.
        DialogHolder picker = (DialogHolder) viewer.getSupportFragmentManager().getFragments().get(0);
        assertEquals(12, picker.numberPicker.getMaxValue());
        assertEquals(3, picker.numberPicker.getValue());
        picker.numberPicker.setValue(7);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK sends the picked value back to the page as goToPage(7).
        assertEquals("goToPage(7)", shadowOf(viewer.webView).getLastEvaluatedJavascript());
    }
}
