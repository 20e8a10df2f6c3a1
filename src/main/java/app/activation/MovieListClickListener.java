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
    public final MoviesListActivity activity;

    public MovieListClickListener(MoviesListActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0: {
                final int selected = activity.bannerPager.getCurrentItem();
                if (selected <= -1 || selected >= activity.bannerItems.size())
                    break;
                final FolderEntry entry = activity.bannerItems.get(selected);
                if (!entry.url.isEmpty()) {
                    activity.openUrl(entry.url);
                    return;
                }
                break;
            }
            case 1: {
                activity.openUrl(activity.websiteLink);
                break;
            }
            case 2: {
                activity.openUrl(activity.moreLink);
                break;
            }
            case 3: {
                activity.openUrl(activity.facebookLink);
                break;
            }
            case 4: {
                activity.openUrl(activity.instagramLink);
                break;
            }
            default: {
                activity.openUrl(activity.emailLink);
                break;
            }
        }
    }

}
