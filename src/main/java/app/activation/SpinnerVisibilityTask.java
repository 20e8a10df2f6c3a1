/*
 * Shows or hides the loading spinner of a playStream screen. It reaches the screen through the
 * owner's target, cast to DispatchingTouchListener, whose own target is cast to playStream. A
 * target of any other type throws ClassCastException.
 */
package app.activation;

import android.SecureOfflineEdition.R;
import android.SecureOfflineEdition.playStream;
import android.view.View;
import android.widget.Spinner;

import app.ui.TaskRunner;

public final class SpinnerVisibilityTask implements Runnable {
    public final int visibilityMode;
    public final TaskRunner owner;

    public SpinnerVisibilityTask(TaskRunner owner, int visibilityMode) {
        this.visibilityMode = visibilityMode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.visibilityMode) {
            // Mode 0 sets View.VISIBLE. Every other mode falls to the default case.
            case 0:
                View spinnerView = ((playStream) ((DispatchingTouchListener) this.owner.target).target).findViewById(R.id.spinner_loading);
                ((Spinner) spinnerView).setVisibility(0);
                return;
            default:
                // 4 is View.INVISIBLE rather than GONE, so the hidden spinner still keeps its
                // space in the layout.
                View hiddenSpinnerView = ((playStream) ((DispatchingTouchListener) this.owner.target).target).findViewById(R.id.spinner_loading);
                ((Spinner) hiddenSpinnerView).setVisibility(4);
                return;
        }
    }
}
