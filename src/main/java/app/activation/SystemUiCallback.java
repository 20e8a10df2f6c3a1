/*
 * Receives the string result of a script evaluation. Unless that string is true in any letter
 * case, it toggles the viewer window's system UI flags between two fixed values.
 */
package app.activation;

import android.view.View;
import android.webkit.ValueCallback;

import app.viewer.PdfGestureHandler;

public final class SystemUiCallback implements ValueCallback {

    public final PdfGestureHandler viewerHolder;

    public SystemUiCallback(PdfGestureHandler viewerHolderIn) {
        this.viewerHolder = viewerHolderIn;
    }

    @Override
    public final void onReceiveValue(Object object) {
        if (!Boolean.valueOf((String) object)) {
            // Switch between immersive fullscreen and the normal layout flags
            if ((viewerHolder.viewer.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                viewerHolder.viewer.getWindow().getDecorView().setSystemUiVisibility(3846);
            } else {
                viewerHolder.viewer.getWindow().getDecorView().setSystemUiVisibility(1792);
            }
        }

    }
}
