/*
 * Passes every touch event to both a gesture detector and a pinch detector, so taps and pinches
 * are recognised from one event stream. Returning false leaves each event unconsumed, so the view
 * still handles it too.
 */
package app.activation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public TouchListener(GestureDetector detector, ScaleGestureDetector scaleDetector) {
        this.gestureDetector = detector;
        this.scaleDetector = scaleDetector;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return false;
    }
}
