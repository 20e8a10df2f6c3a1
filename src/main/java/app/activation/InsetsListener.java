/*
 * Passes the window's top system inset, in pixels, to the viewer page's updateInset script
 * function, e.g. updateInset(63), and returns the insets unchanged so other views still receive
 * them.
 */
package app.activation;

import android.SecureOfflineEdition.PdfViewer;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {

    public final PdfViewer viewer;

    public InsetsListener(PdfViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int insetTop = insets.getSystemWindowInsetTop();
        viewer.webView.evaluateJavascript("updateInset(" + insetTop + ")",null);
        return insets;
    }
}
