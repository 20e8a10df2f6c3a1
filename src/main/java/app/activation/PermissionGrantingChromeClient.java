/*
 * Serves as a WebView's chrome client and answers page permission requests at once, without
 * prompting the user.
 */
package app.activation;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public final class PermissionGrantingChromeClient extends WebChromeClient {
    @Override
    public final void onPermissionRequest(PermissionRequest request) { // grants every requested resource
        request.grant(request.getResources());
    }
}
