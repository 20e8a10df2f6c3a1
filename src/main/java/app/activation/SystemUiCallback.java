package app.activation;

import android.SecureOfflineEdition.PdfViewer;
import android.webkit.ValueCallback;

import app.viewer.PdfGestureHandler;

public final class SystemUiCallback implements ValueCallback {

    public final PdfGestureHandler viewerHolder;

    public SystemUiCallback(PdfGestureHandler viewerHolderIn) {
        this.viewerHolder = viewerHolderIn;
    }

    @Override
    public final void onReceiveValue(Object object) {
        Object ho = viewerHolder.viewer;
        int initialValue = PdfViewer.INITIAL_VALUE;
        // Boolean.valueOf yields true only for "true" in any case; null or any other result counts
        // as false and toggles the bars.
        Boolean valueOf = Boolean.valueOf((String) object);
        if (!valueOf) {
            // Switch between immersive fullscreen and the normal layout flags
            if ((((PdfViewer) ho).getWindow().getDecorView().getSystemUiVisibility() & 4) == 0) {
                initialValue = PdfViewer.INITIAL_VALUE;
                ((PdfViewer) ho).getWindow().getDecorView().setSystemUiVisibility(3846);
            } else {
                initialValue = PdfViewer.INITIAL_VALUE;
                ((PdfViewer) ho).getWindow().getDecorView().setSystemUiVisibility(1792);
            }
        }

    }
}
