package app.activation;

import android.SecureOfflineEdition.showQandA;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client for the WebView in showQandA. The activity's field mFilePathCallback holds the single pending
 * file-chooser callback, and this client keeps it in step with the chooser.
 */
public final class FileChooserClient extends WebChromeClient {
    public final showQandA activity;

    public FileChooserClient(showQandA activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Cancel a chooser that is still pending before registering the new one
        ValueCallback pendingCallback = activity.mFilePathCallback;
        if (pendingCallback != null) {
            pendingCallback.onReceiveValue(null);
            activity.mFilePathCallback = null;
        }
        // Store the callback before launching, so that request code 100 can complete it when the
        // result returns.
        activity.mFilePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        // setType replaces whatever type createIntent set, so the page's accept types travel only
        // in the MIME_TYPES extra.
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", fileChooserParams.getAcceptTypes());
        try {
            activity.startActivityForResult(intent, 100);
            return true;
        } catch (ActivityNotFoundException e) {
            // Returning false tells WebView no chooser was shown, so the callback it passed must
            // not be kept.
            activity.mFilePathCallback = null;
            return false;
        }
    }
}
