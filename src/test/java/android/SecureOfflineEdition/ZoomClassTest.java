/*
 * Starts the Zoom class from the navigation's live item once the subject's config enables it. The
 * test checks the meeting URL the web view loads, its chrome client and mixed-content setting, and
 * the permissions requested. It then checks that the watermark cycles through the licence holder's
 * names at changing places. Licence holder details, the email, the monitor flag and the display
 * flags are all set on the main activity and display before the item is selected. The playZoom
 * activity is then built from the intent that selection starts.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activation.NavigationItemListener;
import app.activation.PermissionGrantingChromeClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** J18: the Zoom class from the navigation's live item. */
@RunWith(RobolectricTestRunner.class)
public class ZoomClassTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls the main looper up to 250 times, 20 ms apart (about 5 s), until the label shows text.
     * The final assertion then reports the expected and actual texts on a timeout.
     */
    private static void idleUntil(TextView label, String text) throws InterruptedException {
        for (int i = 0; i < 250 && !label.getText().toString().equals(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, label.getText().toString());
    }

    @Test
    public void liveItemStartsPlayZoomWhichLoadsItsUrlAndMovesItsWatermark() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        // Field 11 switches the Zoom class on.
        Subjects.enable(subject, 11);
        MoviesListActivity main = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(main);
        // The licence holder's name, and the email as the activation form leaves it.
        Subjects.licenceHolder();
        main.email = "asha@example.com";
        // The display monitors on (the "Y" setting), on a secure display as a device's own screen is.
        MoviesListActivity.apiFlag = "Y";
        playZoom.watermarkStep = 1;
        // setFlags replaces every flag, so the default display now has only FLAG_SECURE.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setFlags(Display.FLAG_SECURE);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Selecting the live item starts an activity, and its intent is then used to build
        // playZoom.
        new NavigationItemListener(main, 0).onNavigationItemSelected(navigation.getMenu().findItem(R.id.action_zooml));
        Intent started = shadowOf(main).getNextStartedActivity();
        playZoom zoom = Robolectric.buildActivity(playZoom.class, started).setup().get();

        // The app's Zoom keys from settings.xml; the meeting from the subject's config (fields 15, 16).
        assertEquals(MoviesListActivity.zoomServerUrl + "Zoom/index_api.html?CLIENT_ID=zoom-client-id&CLIENT_SECRET=zoom-client-secret"
                + "&name=Asha%20Rao&email=asha%40example.com&mn=123456789&pwd=pw1", shadowOf(zoom.webView).getLastLoadedUrl());
        assertTrue(shadowOf(zoom.webView).getWebChromeClient() instanceof PermissionGrantingChromeClient);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, zoom.webView.getSettings().getMixedContentMode());
        // The meeting page is given audio recording, camera and audio-settings permissions.
        assertEquals(Arrays.asList("android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.MODIFY_AUDIO_SETTINGS"),
                Arrays.asList(shadowOf(zoom).getLastRequestedPermission().requestedPermissions));

        // The watermark shows the user's names in turn, each time at a new place, 5 s on, 10 s off.
        TextView watermark = zoom.findViewById(R.id.pleaseWait);
        // The first name appears once the watermark task has run on the main looper.
        idleUntil(watermark, "Asha");
        ViewGroup.LayoutParams first = watermark.getLayoutParams();
        assertTrue(first instanceof RelativeLayout.LayoutParams);
        // After 5 s shown, the text is cleared for 10 s. At 15 s the next name, "Rao", appears
        // with new layout params.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", watermark.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Rao", watermark.getText().toString());
        assertNotSame(first, watermark.getLayoutParams());
    }
}
