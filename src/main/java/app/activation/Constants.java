/*
 * Declares MODE_DEFAULT, assigned zero when the class is first initialized.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;

public abstract class Constants {

    public static final int MODE_DEFAULT;

    static{
        MODE_DEFAULT = 0;
        String accountId = MoviesListActivity.accountId2;
    }
}
