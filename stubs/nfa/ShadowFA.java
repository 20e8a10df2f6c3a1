// STAND-IN for the native library "nfa" (not available here): FA's native fan, which would
// transform the content bytes in place. A Robolectric shadow registered in robolectric.properties:
// it leaves the bytes as they are.
package nfa;

import android.SecureOfflineEdition.FA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FA.class)
public class ShadowFA {

    @Implementation
    protected static void fan(byte[] bytes, long offset, int length, String key) {
    }
}
