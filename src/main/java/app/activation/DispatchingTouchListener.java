/*
 * Touch listener that, when built with caseId 0, starts a TaskRunner with code 16 on a new thread
 * each time a touch event arrives.
 */
package app.activation;

import android.view.MotionEvent;
import android.view.View;

import app.ui.TaskRunner;

public final class DispatchingTouchListener implements View.OnTouchListener {

    public final int caseId;
    public final Object target;

    public DispatchingTouchListener(int caseId, Object target) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(final View view, MotionEvent motionEvent) {
        // Both branches return false, so the view's own touch handling still runs after the task
        // is started.
        switch (this.caseId) {
            case 0:
                new Thread(new TaskRunner(16, this)).start();
                return false;
            default:
                return false;
        }
    }
}
