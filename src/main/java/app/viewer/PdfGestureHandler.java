package app.viewer;

import android.SecureOfflineEdition.PdfViewer;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import app.activation.PinchZoomListener;
import app.activation.TapListener;
import app.activation.TouchListener;

/**
 * Feeds the viewer's WebView touches to a tap detector (TapListener) and a pinch detector
 * (PinchZoomListener); the WebView still handles every touch itself as well.
 */
public final class PdfGestureHandler {

    public final PdfViewer viewer;

    public PdfGestureHandler(PdfViewer viewer) {
        this.viewer = viewer;
        GestureDetector gestureDetector = new GestureDetector(viewer, new TapListener(this));
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(viewer, new PinchZoomListener(this));
        viewer.webView.setOnTouchListener(new TouchListener(gestureDetector, scaleDetector));
    }
}
