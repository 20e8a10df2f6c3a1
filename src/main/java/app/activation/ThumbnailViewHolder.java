/*
 * RecyclerView row holder; the constructor leaves thumbnail unset, so callers assign it.
 */
package app.activation;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
    }

}
