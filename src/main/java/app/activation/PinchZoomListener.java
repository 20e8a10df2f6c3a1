/*
 * Turns a pinch gesture into step-by-step zoom calls on the host's viewer. onScaleBegin records
 * the starting finger span. onScale turns the span change since then into a running total and
 * applies only the difference from the previous event. onScaleEnd then completes the zoom.
 */
package app.activation;

import android.view.ScaleGestureDetector;

import app.viewer.PdfGestureHandler;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final PdfGestureHandler host;
    public float startSpan;
    public float lastScale;

    public final float scaleDivisor;

    public PinchZoomListener(PdfGestureHandler host) {
        this.host = host;
        this.scaleDivisor = 600;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.startSpan = detector.getCurrentSpan();
        this.lastScale = 0.0f;
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {

        // Spreading the fingers gives a negative value. For example, a span going from 300 to 420
        // gives (300-420)/600 = -0.2, so a delta of -0.2 from 0 zooms in by 0.2.
        float scaleFactor = (startSpan - detector.getCurrentSpan()) / scaleDivisor;
        float delta = scaleFactor - lastScale;

        if (delta > 0.0f) {
            host.viewer.zoomOut(delta, false);
        } else {

            host.viewer.zoomIn(Math.abs(delta), false);
        }

        lastScale = scaleFactor;

        return true;
    }



    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        host.viewer.finishZoom(1);
    }
}
