// STAND-IN for the native library "nfa" (not available here): showHTML's native fan, which would
// transform the content bytes in place. A Robolectric shadow registered in robolectric.properties:
// it leaves the bytes as they are.
package nfa;

import android.SecureOfflineEdition.showHTML;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(showHTML.class)
public class ShadowshowHTML extends ShadowActivity {

    @Implementation
    protected static void fan(byte[] bytes, long offset, int length, String key) {
    }
}
