/*
 * Routes WebView callbacks for three hosts, chosen by the constructor through a final mode: 0 for
 * the no-argument form, 1 for a MoviesListActivity and 2 for a PdfViewer. Modes 0 and 1 replace
 * the page with an inline HTML notice when the device is offline or a main-frame load fails. They
 * also decide which links stay in the WebView and which go to other apps. Mode 2 serves the PDF
 * viewer's page, scripts and document from local sources, marks the page as loaded and cancels
 * link navigation.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.PdfViewer;
import android.SecureOfflineEdition.showQandA;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.network.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class AppWebViewClient extends WebViewClient{

    /**
     * Activity that owns the WebView; mode 0 casts it to showQandA, mode 1 to MoviesListActivity
     * and mode 2 to PdfViewer, so a mismatched host fails with ClassCastException.
     */
    public AppCompatActivity host;
    /**
     * Switched on in every callback; a mode a callback does not handle falls to the WebViewClient
     * default, except in the request-based shouldOverrideUrlLoading, which returns true.
     */
    public final int mode;

    /**
     * Leaves host null, so it must be assigned a showQandA before any mode 0 callback that reaches
     * the network check runs.
     */
    public AppWebViewClient() {
        super();
        mode = 0;
    }

    /**
     * Matches the host case-insensitively against the vendor domain or any subdomain:
     * cdn.Vendor.Example passes, while evilvendor.example fails because the suffix test needs the
     * leading dot. A URI with no host, such as a mailto: link, gives false.
     */
    private static boolean isVendorHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("vendor.example") || host.endsWith(".vendor.example");
    }

    /**
     * Asset paths are relative, so the leading slash is cut: /viewer.html opens viewer.html.
     * Returns null when the asset cannot be opened. The host is cast to PdfViewer, so this only
     * works in mode 2.
     */
    public WebResourceResponse loadAsset(String mimeType, String path) {
        try {
            AssetManager assets = ((PdfViewer)host).getAssets();
            InputStream stream = assets.open(path.substring(1));
            return new WebResourceResponse(mimeType, null, stream);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Mode 2 sets pageState to 1 and calls invalidateOptionsMenu so the activity rebuilds its
        // menu for the loaded page; it returns without calling super.
        switch (mode) {
            case 2:
                PdfViewer viewer = (PdfViewer) this.host;
                viewer.pageState = 1;
                viewer.invalidateOptionsMenu();
                return;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
        // Only mode 0 shows a notice of its own; super runs afterwards in every mode.
        switch (mode) {
            case 0:
                // The extension checks below are substring tests anywhere in the URL, so
                // /photo.png?size=2 or /a.jpg/page are also left alone.
                String url = req.getUrl().toString();
                // Failures of sub-resources, and of image and icon URLs, keep the current page
                if (req.isForMainFrame() && (url.indexOf(".ico") == -1 && url.indexOf(".jpg") == -1 && url.indexOf(".jpeg") == -1 && url.indexOf(".png") == -1)) {
                    String SORT_ASCENDING = MoviesListActivity.SORT_ASCENDING;
                    // The error description and URL go through htmlEncode so their characters
                    // appear as text in the page and in the link attribute; the Refresh link loads
                    // the failed URL again.
                    String html = "Q&" + SORT_ASCENDING + " Not Accessable. " + " Msg 1350.<br><br>"+ TextUtils.htmlEncode(String.valueOf(error.getDescription())) +"<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='"+ TextUtils.htmlEncode(req.getUrl().toString()) +"'>Refresh</a>";
                    view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                }
                break;
        }
        super.onReceivedError(view, req, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse resp) {
        // In mode 0 each branch calls super itself and then returns, so the default handler runs
        // once. Any notice quotes the HTTP reason phrase rather than a status code.
        switch (mode) {
            case 0:
                String url = req.getUrl().toString();
                // A 404 from file.php passes straight to super with no error page; any other
                // status, or any other URL, gets the Msg 1360 page unless it is a sub-resource, image or icon.
                if(url.indexOf("file.php") != -1) {
                    if(resp.getStatusCode() == 404){
                        super.onReceivedHttpError(view, req, resp);
                    } else {
                        if (req.isForMainFrame() && (url.indexOf(".ico") == -1 && url.indexOf(".jpg") == -1 && url.indexOf(".jpeg") == -1 && url.indexOf(".png") == -1)) {
                            String SORT_ASCENDING = MoviesListActivity.SORT_ASCENDING;
                            String html = "Q&" + SORT_ASCENDING + " Not Accessable. " + " Msg 1360.<br><br>"+ TextUtils.htmlEncode(String.valueOf(resp.getReasonPhrase())) +"<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='"+ TextUtils.htmlEncode(url) +"'>Refresh</a>";
                            view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                        }
                        super.onReceivedHttpError(view, req, resp);
                    }
                } else {
                    if (req.isForMainFrame() && (url.indexOf(".ico") == -1 && url.indexOf(".jpg") == -1 && url.indexOf(".jpeg") == -1 && url.indexOf(".png") == -1)) {
                        String SORT_ASCENDING = MoviesListActivity.SORT_ASCENDING;
                        String html = "Q&" + SORT_ASCENDING + " Not Accessable. " + " Msg 1360.<br><br>"+ TextUtils.htmlEncode(String.valueOf(resp.getReasonPhrase())) +"<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='"+ TextUtils.htmlEncode(url) +"'>Refresh</a>";
                        view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                    }
                    super.onReceivedHttpError(view, req, resp);
                }
                return;
            case 1:
                url = req.getUrl().toString();
                if (url.indexOf("file.php") != -1 && resp.getStatusCode() == 404) {
                    super.onReceivedHttpError(view, req, resp);
                    return;
                } else {
                    super.onReceivedHttpError(view, req, resp);
                    return;
                }
        }
        super.onReceivedHttpError(view, req, resp);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest req) {
        switch (mode) {
            case 2:
                // Serves the bundled PDF viewer and the document from local assets
                String htmlMime = "text/html";
                String getMethod = "GET";
                WebResourceResponse response = null;
                // Only GET requests to host localhost are served. Any other method, host or path
                // leaves response null, and a null return lets the WebView load the URL itself.
                if (getMethod.equals(req.getMethod())) {
                    String localHost = "localhost";
                    Uri url = req.getUrl();
                    if (localHost.equals(url.getHost())) {
                        String path = url.getPath();
                        Log.d("PdfViewer", "path " + path);
                        if ("/placeholder.pdf".equals(path)) {
                            String pdf = "application/pdf";
                            PdfViewer viewer = (PdfViewer) this.host;
                            // The PDF body comes from the viewer's placeholderStream, not from an
                            // asset; the MIME type is set and the encoding left null.
                            response = new WebResourceResponse(pdf, null, viewer.placeholderStream);
                        } else if ("/viewer.html".equals(path)) {
                            String viewerPath = "/viewer.html";
                            response = loadAsset(htmlMime, viewerPath);
                            HashMap map = new HashMap();
                            String cspHeader = "Content-Security-Policy";
                            String cspValue = "default-src 'none'; form-action 'none'; connect-src http://localhost/placeholder.pdf; img-src blob: 'self'; script-src 'self' 'resource://pdf.js'; style-src 'self'; frame-ancestors 'none'; base-uri 'none'";
                            map.put(cspHeader, cspValue);
                            String featureHeader = "Feature-Policy";
                            String featureValue = "accelerometer 'none'; ambient-light-sensor 'none'; autoplay 'none'; camera 'none'; encrypted-media 'none'; fullscreen 'none'; geolocation 'none'; gyroscope 'none'; magnetometer 'none'; microphone 'none'; midi 'none'; payment 'none'; picture-in-picture 'none'; speaker 'none'; sync-xhr 'none'; usb 'none'; vr 'none'";
                            map.put(featureHeader, featureValue);
                            String typeOptionsHeader = "X-Content-Type-Options";
                            String typeOptionsValue = "nosniff";
                            map.put(typeOptionsHeader, typeOptionsValue);
                            response.setResponseHeaders(map);
                        } else if ("/viewer.css".equals(path)) {
                            response = loadAsset("text/css", "/viewer.css");
                        } else if ("/viewer.js".equals(path) || "/pdf.js".equals(path) || "/pdf.worker.js".equals(path)) {
                            response = loadAsset("application/javascript", path);
                        }
                    }
                }
                return response;
        }
        // Modes 0 and 1 keep the default, which intercepts nothing.
        return super.shouldInterceptRequest(webView, req);
    }

    /**
     * On API 24 and later, WebView calls the request-based overload below, and that overload never
     * calls super, so this String form is reached only on older platform versions.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0:
                // Offline, the Msg 1460 notice replaces the page, and returning true cancels the
                // original navigation.
                if (!NetworkUtils.isNetworkAvailable(((showQandA) this.host).getApplicationContext())) {
                    String SORT_ASCENDING = MoviesListActivity.SORT_ASCENDING;
                    String html = "Q&"+ SORT_ASCENDING + " Not Accessable. " + " Msg 1460.<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='" + TextUtils.htmlEncode(String.valueOf(url)) +"'>Refresh</a>";
                    view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                } else {
                    // Online, a null or non-vendor URL returns false so the WebView loads it
                    // itself; a vendor URL is loaded explicitly and reported as handled.
                    if(url == null || !isVendorHost(Uri.parse(url))) {
                        return false;
                    }
                    view.loadUrl(url);
                }
                return true;
            case 1:
                // Mode 1 loads every URL in the same WebView when online, with no host filter.
                if (!NetworkUtils.isNetworkAvailable(((MoviesListActivity)this.host).getApplicationContext())) {
                    String SORT_ASCENDING = MoviesListActivity.SORT_ASCENDING;
                    String html = "Q&"+ SORT_ASCENDING + " Not Accessable. " + " Msg 6460.<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='" + TextUtils.htmlEncode(String.valueOf(url)) +"'>Refresh</a>";
                    view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                } else {
                    view.loadUrl(url);
                }
                return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The PdfViewer host supplies assets, placeholderStream, pageState and the options menu that
     * mode 2 callbacks use.
     */
    public AppWebViewClient(PdfViewer viewer) {
        super();
        mode = 2;
        this.host = viewer;
    }

    public AppWebViewClient(MoviesListActivity listActivity) {
        super();
        mode = 1;
        this.host = listActivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        // Every branch returns true, so the WebView never starts a navigation by itself; each
        // branch either loads a page or hands the URL to another app.
        switch (mode) {
            case 0:
                if (!NetworkUtils.isNetworkAvailable(((showQandA) this.host).getApplicationContext())) {
                    String SORT_ASCENDING = MoviesListActivity.SORT_ASCENDING;
                    String html = "Q&"+ SORT_ASCENDING + " Not Accessable. " + " Msg 1330.<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='" + TextUtils.htmlEncode(req.getUrl().toString()) +"'>Refresh</a>";
                    view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                } else {
                    String url = req.getUrl().toString();
                    // Other sites open in an external app
                    if(isVendorHost(req.getUrl())){
                        view.loadUrl(url);
                    } else {
                        // Non-vendor links become an ACTION_VIEW intent in the browsable category
                        // with component and selector cleared, so the system resolves it only by
                        // action, category and data. startActivity throws
                        // ActivityNotFoundException when no app can open it.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        Context context = view.getContext();
                        context.startActivity(intent);
                    }
                }
                return true;
            case 1:
                MoviesListActivity listActivity = (MoviesListActivity) this.host;
                if (!NetworkUtils.isNetworkAvailable(listActivity.getApplicationContext())) {
                    // Mode 1 uses its own offline wording, without the Q& prefix.
                    String html = "This Section of App requires Internet Access. Msg 1330.<br><br>Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh <a href='"+ TextUtils.htmlEncode(req.getUrl().toString()) +"'>Refresh</a>";
                    view.loadData(html, "text/html; charset=utf-8", "UTF-8");
                } else {
                    String url = req.getUrl().toString();
                    // tel:, mailto: and geo:0,0?q= links, and URLs ending in .pdf in any letter
                    // case, open in another app through ACTION_VIEW; everything else loads here.
                    // For example, Guide.PDF goes out, but guide.pdf?v=2 stays because endsWith
                    // fails.
                    if (!(url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q="))) {
                        if(url.toLowerCase().endsWith(".pdf")){
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            listActivity.startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        listActivity.startActivity(intent);
                    }
                }
                return true;
        }
        // Mode 2 cancels every link navigation in the PDF viewer.
        return true;
    }
}
