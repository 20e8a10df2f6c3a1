package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.view.View;
import net.FolderEntry;

/**
 * Index picks the target. Index 0 opens the URL of the menu entry under the banner's current item,
 * but only when that item is in range and its URL is not empty. Indexes 1 to 4 open fixed links,
 * and any other index opens emailLink.
 */
public final class MovieListClickListener implements View.OnClickListener {
    public final int index;
    public final MoviesListActivity param;

    public MovieListClickListener(MoviesListActivity paramInt, int param2) {
        this.index = param2;
        param = paramInt;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0: {
                final int selected = param.bannerPager.getCurrentItem();
                if (selected <= -1 || selected >= param.bannerItems.size())
                    break;
                MoviesListActivity activity = param;
                final FolderEntry entry = param.bannerItems.get(selected);
                if (!entry.url.isEmpty()) {
                    activity.openUrl(entry.url);
                    return;
                }
                break;
            }
            case 1: {
                param.openUrl(param.websiteLink);
                break;
            }
            case 2: {
                param.openUrl(param.moreLink);
                break;
            }
            case 3: {
                param.openUrl(param.facebookLink);
                break;
            }
            case 4: {
                param.openUrl(param.instagramLink);
                break;
            }
            default: {
                param.openUrl(param.emailLink);
                break;
            }
        }
    }

}
