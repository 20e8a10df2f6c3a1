package app.activation;

import android.SecureOfflineEdition.PdfViewer;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.viewer.PdfGestureHandler;

public final class TapListener extends GestureDetector.SimpleOnGestureListener {

    public final PdfGestureHandler host;

    public TapListener(PdfGestureHandler host) {
        this.host = host;
    }

    /**
     * Only while a document is open, a tap asks the page through SystemUiCallback whether text is
     * selected and consumes the tap. Otherwise it passes the tap on.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent event) {

        PdfViewer viewer = host.viewer;
        if (viewer.documentUri != null) {
            viewer.webView.evaluateJavascript("isTextSelected()", new SystemUiCallback(host));
            return true;
        }
        return false;

    }
}
