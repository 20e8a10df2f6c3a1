package app.activation;

import android.view.View;

/**
 * Consumes long clicks on the web views of playStream (0), playZoom (1) and showHTML (2), so no
 * text selection or context menu opens.
 */
public final class ConsumeLongClickListener implements View.OnLongClickListener {

    public final int kind;

    public ConsumeLongClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
