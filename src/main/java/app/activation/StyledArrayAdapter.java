/*
 * An ArrayAdapter whose mode sets the text colour of android.R.id.text1 in each row. Modes 1 and 2
 * use white, mode 0 uses black, and any other mode keeps the row layout's own colour. hasStableIds
 * and getItemId just defer to ArrayAdapter.
 */
package app.activation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class StyledArrayAdapter extends ArrayAdapter {
    public final int mode;

    public StyledArrayAdapter(Context context, int resource, Object[] objects, int mode) {
        super(context, resource, objects);
        this.mode = mode;
    }

    @Override
    public boolean hasStableIds() {
        // Every mode falls through to default, so ids behave exactly as in ArrayAdapter.
        switch (mode) {
            default:
                return super.hasStableIds();
        }
    }

    @Override
    public long getItemId(int position) {
        switch (mode) {
            default:
                return super.getItemId( position );
        }
    }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;
        int color;
        switch (mode) {
            case 1:
                // The colour is set on every call, because a recycled convertView keeps whatever
                // colour it had before.
                view = super.getView( position, convertView, parent );
                // The row layout passed as resource must contain a TextView with id
                // android.R.id.text1. Otherwise findViewById returns null and setTextColor throws.
                textView = view.findViewById( android.R.id.text1 );
                color = Color.WHITE;
                textView.setTextColor( color );
                return view;
            case 2:
                view = super.getView( position, convertView, parent );
                textView = view.findViewById( android.R.id.text1 );
                color = Color.WHITE;
                textView.setTextColor( color );
                return view;
            case 0:
                view = super.getView( position, convertView, parent );
                textView = view.findViewById( android.R.id.text1 );
                color = Color.BLACK;
                textView.setTextColor( color );
                return view;
            default:
                // Any other mode returns the row without touching its colour.
                return super.getView(position, convertView, parent);
        }
    }
}
