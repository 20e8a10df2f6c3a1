package app.activation;

import android.SecureOfflineEdition.MoviesFromOnline;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;

import app.widget.PopupState;

/**
 * The target's type depends on mode: MoviesFromOnline for 0, ListPopupWindow for 1, and SearchView
 * otherwise.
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
                // Reselecting the stored index does not re-read the spinner. pendingCount is
                // updated in either case.
                if (MoviesFromOnline.pendingCount != i) {
                    ((MoviesFromOnline) this.target).readSpinnerSelection();
                }
                MoviesFromOnline.pendingCount = i;
                return;
            case 1:
                // Position -1 leaves the popup state untouched.
                if (i != -1) {
                    PopupState popupState = ((ListPopupWindow) this.target).c;
                    if (popupState != null) {
                        popupState.selectionHidden = false;
                        return;
                    }
                    return;
                }
                return;
            default:
                ((SearchView) this.target).p.getText();
                throw null;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (mode) {
        }
    }
}
