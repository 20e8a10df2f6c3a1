/*
 * Reacts to spinner selection on MoviesFromOnline. A position that differs from the static
 * selectedIndex makes the target re-read the spinner value, and the position is then stored.
 * Clearing the selection has no effect.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.view.View;
import android.widget.AdapterView;

/**
 * The target is MoviesFromOnline (mode 0).
 */
public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Only 0 is handled; with any other mode, selections are ignored.
     */
    public final int mode;
    /**
     * Must be a MoviesFromOnline for mode 0. It is cast, unchecked, only when the position
     * changes.
     */
    public final Object target;

    public ItemSelectionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                // Reselecting the stored index does not re-read the spinner. selectedIndex is
                // updated in either case.
                if (MoviesFromOnline.selectedIndex != position) {
                    ((MoviesFromOnline) this.target).readSpinnerValue();
                }
                MoviesFromOnline.selectedIndex = position;
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // The switch has no cases, so no mode reacts when the selection is cleared.
        switch (mode) {
        }
    }
}
