// STAND-IN for the native library "nfa" (not available here): MoviesListActivity's native methods.
// A Robolectric shadow registered in robolectric.properties. Every licence and activation answer
// refuses; gC hands back the subject config's text unchanged.
package nfa;

import android.SecureOfflineEdition.MoviesListActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MoviesListActivity.class)
public class ShadowMoviesListActivity extends ShadowActivity {

    @Implementation
    protected String scsm() {
        return "";
    }

    /** The text of the file behind the detached descriptor, which this call now owns. */
    @Implementation
    protected String gC(int fd, String configExtension) {
        try (FileInputStream in = new FileInputStream("/proc/self/fd/" + fd)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "error reading config: " + e.getMessage();
        }
    }

    @Implementation
    protected String gH() {
        return "";
    }

    @Implementation
    protected String gK() {
        return "";
    }

    @Implementation
    protected String DAA(String configPath, String deviceGuid, String deviceInfo) {
        return "|DeviceGUID=" + deviceGuid;
    }

    @Implementation
    protected String Act(String path, String deviceGuid, byte[] activationData) {
        return "Activation refused by the stand-in.";
    }

    @Implementation
    protected String UED(String path, String currentExpiry, String newExpiry, String featureExpiry, String newKey) {
        return "";
    }

    @Implementation
    protected String UEDAct(String path, byte[] data) {
        return "Expiry update refused by the stand-in.";
    }
}
