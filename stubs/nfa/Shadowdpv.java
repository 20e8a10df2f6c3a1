// STAND-IN for the native library "nfa" (not available here): dpv's native fan, which would
// transform the content bytes in place. A Robolectric shadow registered in robolectric.properties:
// it leaves the bytes as they are.
package nfa;

import android.SecureOfflineEdition.dpv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(dpv.class)
public class Shadowdpv extends ShadowActivity {

    @Implementation
    protected static void fan(byte[] bytes, long offset, int length, String key) {
    }
}
