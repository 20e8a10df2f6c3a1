// STAND-IN for the native library "nfa" (not available here): MoviesOnSDCard's native licence
// checks. A Robolectric shadow registered in robolectric.properties: content always reads as never
// activated.
package nfa;

import android.SecureOfflineEdition.MoviesOnSDCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArrayAdapter;

@Implements(MoviesOnSDCard.class)
public class ShadowMoviesOnSDCard extends ShadowArrayAdapter {

    /** The activation record: fourteen empty fields, as for content never activated. */
    @Implementation
    protected String gASN() {
        return ",,,,,,,,,,,,,";
    }

    @Implementation
    protected String gas(String folderPath, String deviceHash, MoviesOnSDCard movieCard) {
        return "Unactivated";
    }

    @Implementation
    protected String scsm() {
        return "";
    }
}
