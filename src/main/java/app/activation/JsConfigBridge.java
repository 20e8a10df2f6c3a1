/*
 * Gives JavaScript in a WebView one method that returns a one-entry JSON object built from clKeyId
 * and clKeyValue. For example, id k with value v gives { "k": "v" }.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.webkit.JavascriptInterface;

import app.util.AppUtils;

public final class JsConfigBridge {
    @JavascriptInterface
    public String goThreadEarly() {
        return AppUtils.appendPair(new StringBuilder("{ \"").append(MoviesListActivity.clKeyId).append("\": \""), MoviesListActivity.clKeyValue, "\" }");
    }
}
