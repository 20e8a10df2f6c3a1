/*
 * Passes list item clicks to MoviesListActivity according to mode. Mode 0 only records the clicked
 * position in selectedIndex, and every other mode forwards the position to onItemClicked.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final MoviesListActivity activity;

    public ListItemClickListener(MoviesListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                MoviesListActivity activity = this.activity;
                // Mode 0 does not call onItemClicked; the position is kept for code that later
                // reads selectedIndex.
                activity.selectedIndex = position;
                break;
            case 1:
                activity = this.activity;
                activity.onItemClicked( position );
                break;
            case 2:
                activity = this.activity;
                activity.onItemClicked( position );
                break;
            default:
                activity = this.activity;
                activity.onItemClicked( position );
                break;
        }
    }
}
