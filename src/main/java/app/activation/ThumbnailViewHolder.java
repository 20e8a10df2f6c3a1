package app.activation;

import android.view.View;
import android.widget.ImageView;

import recycler.BaseViewHolder;

/**
 * The constructor leaves thumbnail unset, so callers must assign it before use.
 */
public final class ThumbnailViewHolder extends BaseViewHolder {

    public ImageView thumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
    }

}
