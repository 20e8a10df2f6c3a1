package app.activation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Custom WebViewClient that handles URL loading within the WebView instead of external browser
public final class InternalWebViewClient extends WebViewClient {

    // This method is called when a URL is about to be loaded in the WebView
	// Returning true tells the WebView we handled it
	// This keeps all navigation within the app instead of opening external browsers
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
