package android.SecureOfflineEdition;

import app.activation.AppWebViewClient;
import app.activation.DialogHolder;
import app.activation.InsetsListener;
import app.viewer.PdfGestureHandler;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * WebView PDF viewer. AppWebViewClient (mode 2) serves viewer.html and its scripts from the assets
 * and the document named by the intent's data as http://localhost/placeholder.pdf. Taps, pinches
 * and window insets reach the page through TapListener, PinchZoomListener and InsetsListener.
 * Jump to page (action bar) shows DialogHolder with the page count and current page viewer.js reports.
 */
public class PdfViewer extends AppCompatActivity {

    public static final float MIN_ZOOM_RATIO = 0.5f;
    public static final float MAX_ZOOM_RATIO = 1.5f;

    public WebView webView;
    // Read once, by the page's request for /placeholder.pdf; null when the document cannot be opened.
    public InputStream placeholderStream;
    // 0 while viewer.html loads, 1 once it has finished loading.
    public int pageState;
    // The open document; taps go to the page only while there is one.
    public Uri documentUri;
    public float zoomRatio = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        webView = findViewById(R.id.pdf_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setOnApplyWindowInsetsListener(new InsetsListener(this));
        new PdfGestureHandler(this);

        documentUri = getIntent().getData();
        if (documentUri != null) {
            try {
                placeholderStream = getContentResolver().openInputStream(documentUri);
            } catch (FileNotFoundException e) {
                placeholderStream = null;
            }
        }
        webView.loadUrl("http://localhost/viewer.html");
    }

    public final void zoomIn(float value, boolean end) {
        if (zoomRatio < MAX_ZOOM_RATIO) {
            zoomRatio = Math.min(zoomRatio + value, MAX_ZOOM_RATIO);
            finishZoom(end ? 1 : 2);
        }
    }

    public final void zoomOut(float value, boolean end) {
        if (zoomRatio > MIN_ZOOM_RATIO) {
            zoomRatio = Math.max(zoomRatio - value, MIN_ZOOM_RATIO);
            finishZoom(end ? 1 : 2);
        }
    }

    /**
     * Has the page draw the current page at zoomRatio: mode 1 renders it anew (a gesture ended),
     * mode 2 only rescales what is drawn (a pinch is still going on).
     */
    public final void finishZoom(int mode) {
        webView.evaluateJavascript("onRenderPage(" + zoomRatio + ", " + mode + ")", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.jump_to_page).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        webView.evaluateJavascript("getPageInfo()", value -> {
            if (value.startsWith("[")) {
                String[] info = value.substring(1, value.length() - 1).split(",");
                Bundle arguments = new Bundle();
                arguments.putInt("num_pages", Integer.parseInt(info[0]));
                arguments.putInt("page", Integer.parseInt(info[1]));
                DialogHolder picker = new DialogHolder();
                picker.setArguments(arguments);
                picker.show(getSupportFragmentManager(), null);
            }
        });
        return true;
    }

    public final void goToPage(int page) {
        webView.evaluateJavascript("goToPage(" + page + ")", null);
    }
}
