package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.view.View;
import android.widget.AdapterView;

/**
 * The target is MoviesFromOnline (mode 0).
 */
public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object target;

    public ItemSelectionListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (mode) {
            case 0:
                // Reselecting the stored index does not re-read the spinner. selectedIndex is
                // updated in either case.
                if (MoviesFromOnline.selectedIndex != i) {
                    ((MoviesFromOnline) this.target).readSpinnerValue();
                }
                MoviesFromOnline.selectedIndex = i;
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (mode) {
        }
    }
}
