/*
 * Covers licence upkeep against a backend that refuses every request. Setup starts that backend,
 * builds the main list on a new subject and sets the static activation fields. Each test then
 * drives one server exchange and checks the query recorded by Forms.requests and the message
 * shown. The After step clears those statics, because they outlive the activity and would leak
 * into later tests.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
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

import app.activation.ActivityHolder;
import app.activation.LoginStateTask;

/** J10: authenticate, go-online prompt and expiry/messages refresh; the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceUpkeepTest {

    /**
     * The backend's refusal text, which the app shows after its own code prefix, as in the 10149
     * toast.
     */
    private static final String REFUSAL = "Error: Invalid request. This server refuses every request.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MoviesListActivity activity;
    private File subject;

    @Before
    public void startOnActivatedSubject() throws Exception {
        Forms.backend();
        subject = Subjects.make(folder.getRoot());
        activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        // What the activation of a 9-character serial sets.
        MoviesListActivity.loginToken = "ABCDE1234";
        MoviesListActivity.serialNumber = "ABCDE1234";
        MoviesListActivity.accountType = 9;
        MoviesListActivity.activationKey2 = "31.12.2030";
        // Moves the clock 16 seconds, past the handlers' 15-second guard, so the first click in
        // each test is not taken as a repeat.
        Forms.later();
    }

    @After
    public void forgetActivation() {
        Forms.forgetActivation();
    }

    @Test
    public void authenticateAsksServerAndShowsItsRefusal() {
        // What a click on an item shows when the licence check finds it expired.
        activity.showAuthenticateDialog(new File(subject, "Lesson 1_sz_2097152_.mp_").getPath());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Runs the main looper's pending work so the dialog is fully shown before its button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one query reaches the backend for the click, and it carries the serial set in
        // setup.
        assertEquals(1, Forms.requests().size());
        assertTrue(Forms.requests().get(0), Forms.requests().get(0).startsWith("/qmxana.php?mid=|Action=DoAuthenticationWithLatestDeviceCheck|SerialNumberToAuthenticate=ABCDE1234|db_field_drive_and_or_device_guid="));
        assertEquals("10149 Check internet / proxy/ firewall " + REFUSAL, ShadowToast.getTextOfLatestToast());
        // Nothing plays: the dialog stays and no viewer starts.
        assertTrue(dialog.isShowing());
        assertFalse(activity.contentLocked);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goOnlinePromptUploadsPlayLogAndShowsRefusal() {
        // The player activity the prompt belongs to; playing a video there is J11's test.
        SecureMediaPlayer player = Robolectric.buildActivity(SecureMediaPlayer.class).get();
        // The task runs on the test thread with an ActivityHolder that wraps the player and a
        // main-looper Handler; 7 and 0 are passed as they stand.
        new LoginStateTask(new ActivityHolder(player, new Handler(Looper.getMainLooper()), 7), 0).run();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go  Online  Alert", shadowOf(prompt).getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Forms.requests().toString(), Forms.requests().contains("/qmxana.php?mid=|Action=UploadContentConsumptionLogs|SerialNumber=ABCDE1234|PlayCountFileContents="));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Error connecting tointernet."));
        // The prompt stays up after the failed upload.
        assertTrue(prompt.isShowing());
    }

    @Test
    public void refreshChecksExpiryAndShowsRefusal() {
        activity.findViewById(R.id.action_dashboard).performClick();
        ((ViewGroup) activity.findViewById(R.id.dashboardButtons)).findViewWithTag("7").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Forms.button(dialog, "Refresh").performClick();
        assertEquals(1, Forms.requests().size());
        assertTrue(Forms.requests().get(0), Forms.requests().get(0).startsWith("/qmxana.php?mid=|Action=gedfecia|SerialNumber=ABCDE1234|CurrentExpiryDate=31.12.2030|iid="));
        assertTrue(Forms.alert(), Forms.alert().endsWith("Msg 14465."));
        // A refused reply leaves messagesFetched false.
        assertFalse(MoviesListActivity.messagesFetched);
        // Without an activated serial there is nothing to ask the server.
        MoviesListActivity.loginToken = "";
        Forms.button(dialog, "Refresh").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("13365 Unable to get messages."));
        assertEquals(1, Forms.requests().size());
    }
}
