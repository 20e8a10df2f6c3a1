// STAND-IN for the device's ParcelFileDescriptor.detachFd, which Robolectric (the app's host here)
// does not provide: hands over the raw descriptor, as a device does, leaving the file open for the
// callee. Registered in robolectric.properties.
package host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() {
        return getFd();
    }
}
