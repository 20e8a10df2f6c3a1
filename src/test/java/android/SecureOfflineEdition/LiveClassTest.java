package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.activation.JsConfigBridge;
import app.activation.NavigationItemListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J17: the live class, from the navigation's live item to the stream page. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The main list of a subject whose config offers the live class (field 12). */
    private MoviesListActivity start() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        Subjects.enable(subject, 12);
        MoviesListActivity main = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(main);
        return main;
    }

    @Test
    public void liveItemChecksTheLicenceAndTheLiveChecksEndInTheCodesErrors() throws Exception {
        MoviesListActivity main = start();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        new NavigationItemListener(main, 0).onNavigationItemSelected(navigation.getMenu().findItem(R.id.action_zooml));
        // The licence stand-in finds the subject not activated: activation first.
        assertEquals("Activate Content", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // Behind that check, the live dialog: its TLS probe fails here, as without a connection.
        main.showLiveStreamDialog();
        AlertDialog live = ShadowAlertDialog.getLatestAlertDialog();
        live.findViewById(R.id.checkLiveStream).performClick();
        assertEquals("4555 Unable to Check Live Stream. Make sure internet is working and try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.joinLiveSession1).getVisibility());
        main.activateButton.performClick();
        assertEquals("4555Unable to Join Live Stream. Check  internet is working and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(live.isShowing());
    }

    @Test
    public void eyesShowAndHideThePasswords() throws Exception {
        MoviesListActivity main = start();
        main.showLiveStreamDialog();
        AlertDialog live = ShadowAlertDialog.getLatestAlertDialog();
        EditText first = live.findViewById(R.id.id_Etext_yt_password1);
        EditText third = live.findViewById(R.id.id_password_et4);
        live.findViewById(R.id.eyePassword1).performClick();
        assertNull(first.getTransformationMethod());
        // Each eye has its own state: the third opens while the first is open.
        live.findViewById(R.id.eyePassword3).performClick();
        assertNull(third.getTransformationMethod());
        live.findViewById(R.id.eyePassword1).performClick();
        assertTrue(first.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNull(third.getTransformationMethod());
    }

    @Test
    public void playStreamLoadsTheSessionPageAndItsSpinnerSwitchesQuality() throws Exception {
        // The session that StreamClickListener takes from the server's reply.
        MoviesListActivity.HTTP_BASE_URL = "http://127.0.0.1:18480/live/index_mq_and.php";
        MoviesListActivity.HTTPS_BASE_URL = "SK-1";
        MoviesListActivity.sessionId = "10.0.0.7";
        MoviesListActivity.loginToken = "SR123456789";
        MoviesListActivity.contentSetGuid = "GUID-1";
        // The stream key that LiveStreamClickListener keeps from the GetCLKey reply.
        MoviesListActivity.clKeyId = "key";
        MoviesListActivity.clKeyValue = "value";
        Intent join = new Intent().setClassName("android.SecureOfflineEdition", "android.SecureOfflineEdition.playStream");
        playStream stream = Robolectric.buildActivity(playStream.class, join).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String query = "?SK=SK-1&SrNo=SR123456789&ServerIP=10.0.0.7&ContentSetID=GUID-1&SesID=";
        WebView page = stream.webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(java.util.regex.Pattern.quote(MoviesListActivity.HTTP_BASE_URL + query) + "[A-Za-z0-9]{9}"));
        assertTrue((stream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("{ \"key\": \"value\" }", ((JsConfigBridge) shadowOf(page).getJavascriptInterface("ReleaseHVM")).goThreadEarly());
        // No plain-http script or style loads into the page that has the bridge.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        Spinner quality = stream.findViewById(R.id.viewMode);
        quality.setSelection(1);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18480/live/index_mq_mb_and.php" + query));
        quality.setSelection(2);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18480/live/index_mq_hb_and.php" + query));
        quality.setSelection(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(MoviesListActivity.HTTP_BASE_URL + query));

        // A touch on the page shows the loading spinner for a while (TaskRunner 16).
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 100 && stream.findViewById(R.id.spinner_loading).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, stream.findViewById(R.id.spinner_loading).getVisibility());
        // Refresh checks the stream host first, off the main thread, so the click returns at once:
        // no connection here, the code's 4656 message.
        int toasts = ShadowToast.shownToastCount();
        stream.findViewById(R.id.closeButton).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("4656 Unable to Refresh Live Stream. Check internet connection and try again", ShadowToast.getTextOfLatestToast());

        // Stretch pins the lecture view to all edges; Normal releases it.
        Button stretch = stream.findViewById(R.id.scaleShow);
        stretch.performClick();
        RelativeLayout.LayoutParams lecture = (RelativeLayout.LayoutParams) stream.findViewById(R.id.wbvLec).getLayoutParams();
        assertEquals(">> Normal <<", stretch.getText().toString());
        assertEquals(RelativeLayout.TRUE, lecture.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        stretch.performClick();
        assertFalse(stretch.getText().toString().contains("Normal"));
        assertEquals(0, lecture.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // The debug check reads the app's flags and leaves them as they are.
        int flags = stream.getApplicationInfo().flags;
        stream.httpGetCheckingDebug("x");
        assertEquals(flags, stream.getApplicationInfo().flags);
    }
}
