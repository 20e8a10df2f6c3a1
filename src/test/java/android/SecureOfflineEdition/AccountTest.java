/*
 * Robolectric tests that drive MoviesListActivity's account dialogs against a backend prepared by
 * Forms.backend() that answers every request with REFUSAL. Each test clicks through a dialog, then
 * checks the exact request paths collected by Forms.requests() and the toast or alert text that
 * was shown. It also checks that nothing changed afterwards: no login, no saved password, the
 * dialog still open. The setup builds the activity over a fresh subject folder and then writes the
 * static activation fields. Because those fields are static, they outlive each test instance,
 * which is why @After runs Forms.forgetActivation after every test.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** J9: log in, forgot password, log out, skip activation and config check; the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The expected refusal text is compared with equals in several tests, so any change to it in
     * the backend or in how the app displays it breaks all of them.
     */
    private static final String REFUSAL = "Error: Invalid request. This server refuses every request.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MoviesListActivity activity;
    private File subject;

    @Before
    public void startOnActivatedLoginSubject() throws Exception {
        Forms.backend();
        // The subject folder is made before the activity is built, because the list the activity
        // loads at startup comes from it.
        subject = Subjects.make(folder.getRoot());
        activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        // What the activation of an 11-character "US" serial sets.
        MoviesListActivity.loginToken = "US123456789";
        MoviesListActivity.accountType = 11;
        MoviesListActivity.countryCode = "US";
        MoviesListActivity.activationKey2 = "31.12.2030";
        // Every test starts logged out, and the log-out test sets this to true itself.
        MoviesListActivity.loggedIn = false;
        Forms.later();
    }

    @After
    public void forgetActivation() {
        Forms.forgetActivation();
    }

    /**
     * Fills in a well-formed email and a 9-character password of letters and digits, which passes
     * every form check in the last test, so only the server's answer can stop the login.
     */
    private Dialog login() {
        activity.showLoginDialog("Local");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Forms.type(dialog, R.id.username, "asha@example.com");
        Forms.type(dialog, R.id.password, "secret123");
        return dialog;
    }

    @Test
    public void loginAsksServerAndShowsItsRefusal() {
        Dialog dialog = login();
        ((CheckBox) dialog.findViewById(R.id.chkSavePassword)).setChecked(true);
        Forms.button(dialog, "Login").performClick();
        // The expiry check comes first; its refusal does not echo the request's token.
        assertEquals(1, Forms.requests().size());
        // startsWith is used because the value after iid= is not pinned by the test.
        assertTrue(Forms.requests().get(0), Forms.requests().get(0).startsWith("/qmxana.php?mid=|Action=gedfecia|SerialNumber=US123456789|CurrentExpiryDate=31.12.2030|iid="));
        assertTrue(Forms.alert(), Forms.alert().endsWith("Msg 15565."));
        assertFalse(MoviesListActivity.loggedIn);
        assertTrue(activity.loggedInSubjects.isEmpty());  // only a successful login lists its subject for Log Out All
        assertTrue(dialog.isShowing());
        // Save Password was checked, yet no .pwd file may exist, because the login never
        // succeeded.
        assertFalse(new File(activity.getFilesDir(), MoviesListActivity.passwordFileStem + ".pwd").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsOtpRequestAndShowsRefusal() {
        Forms.button(login(), "Forgot Password").performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        Forms.type(forgot, R.id.edtForgotPassEmail, "asha@example.com");
        Forms.button(forgot, "Next").performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        Forms.button(change, "Send OTP").performClick();
        // Comparing the whole list as a string also proves that exactly one request was sent.
        assertEquals("[/qmxana.php?mid=|Action=SendOTPForForgotPassword|SerialNumber=US123456789|UserName=asha@example.com]", Forms.requests().toString());
        assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
        // After the refusal, Send OTP stays enabled so the user can retry, and Validate OTP stays
        // disabled.
        assertTrue(Forms.button(change, "Send OTP").isEnabled());
        assertFalse(Forms.button(change, "Validate OTP").isEnabled());
    }

    @Test
    public void logOutUploadsPlayLogAndShowsRefusal() {
        MoviesListActivity.loggedIn = true;
        activity.showLogOutDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[/qmxana.php?mid=|Action=UploadContentConsumptionLogs|SerialNumber=US123456789|PlayCountFileContents=]", Forms.requests().toString());
        assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
        // The refusal leaves the user logged in and the log-out dialog open.
        assertTrue(MoviesListActivity.loggedIn);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void configCheckFetchesConfigAndShowsRefusal() throws Exception {
        // A subject config the app can't read (too few fields) offers the config check at start.
        File config = new File(subject, "9XrB5Nm.jlk");
        // The three pipe-separated fields are empty, GUID-1 and Physics; GUID-1 is the value that
        // must come back as ContentSetGuid in the request below.
        Files.write(config.toPath(), "|GUID-1|Physics".getBytes("UTF-8"));
        // The activity is rebuilt so that its startup reads the unreadable config and offers the
        // check dialog.
        activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.checkConfigText);
        // The expected suffix includes the trailing space after 10125.
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("Msg 10125 "));
        Forms.button(dialog, "Check for Update").performClick();
        assertEquals("[/qmxana.php?mid=|Action=GetConfigFileForContentSet|ContentSetGuid=GUID-1]", Forms.requests().toString());
        assertEquals("Unable to get entered key's details: " + REFUSAL + "\n\nMsg 13395", Forms.alert());
        // Close reloads only after an updated config was saved.
        Forms.button(dialog, "Close").performClick();
        assertTrue(dialog.isShowing());
        // Behind the refusal: the config is written into the subject folder and read back.
        Forms.configReply(Subjects.CONFIG);
        // With the reply now set, the same button writes the config into the subject folder, and
        // the file's bytes must equal Subjects.CONFIG exactly.
        Forms.button(dialog, "Check for Update").performClick();
        assertEquals(Subjects.CONFIG, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
        assertEquals("Config successfully updated. Click the Close button to validate the updated config.", text.getText().toString());
        // Close checks the updated config: after its blink the dialog closes and the list reloads.
        Forms.button(dialog, "Close").performClick();
        // Five seconds on the main looper lets the delayed blink steps run before the dialog is
        // expected to close.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Screens.settle(activity);
        assertFalse(dialog.isShowing());
        assertEquals(5, ((ListView) activity.findViewById(R.id.movielist)).getCount());
    }

    @Test
    public void activateLaterReturnsToListWithoutActivation() throws Exception {
        ListView list = activity.findViewById(R.id.movielist);
        // The last entry of currentFolderItems is the one that opens the activation dialog.
        shadowOf(list).performItemClick(activity.currentFolderItems.length - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Forms.button(dialog, "Activate Later").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Content not Activated. Activate during playback.\n\nMsg 3790.", ShadowToast.getTextOfLatestToast());
        Screens.settle(activity);
        assertEquals(5, ((ListView) activity.findViewById(R.id.movielist)).getCount());
        // Activating later must not contact the server at all.
        assertEquals(0, Forms.requests().size());
    }

    @Test
    public void formMistakesAreShownAndNothingIsSent() {
        Dialog dialog = login();
        // Each row holds an email, a password and the expected toast: a malformed email, a
        // 6-character password below the 8 minimum, and a hyphen, which is not a letter or digit.
        String[][] mistakes = {{"asha@", "secret123", "Please enter a valid Email Id."},
                {"asha@example.com", "secret", "Please enter a password between 8 to 12 chars"},
                {"asha@example.com", "secret-123", "Password can only contain letters and numbers."}};
        for (String[] mistake : mistakes) {
            Forms.type(dialog, R.id.username, mistake[0]);
            Forms.type(dialog, R.id.password, mistake[1]);
            Forms.button(dialog, "Login").performClick();
            assertEquals(mistake[2], ShadowToast.getTextOfLatestToast());
            Forms.later();
        }
        Forms.button(dialog, "Forgot Password").performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        Forms.type(forgot, R.id.edtForgotPassEmail, "asha.example.com");
        Forms.button(forgot, "Next").performClick();
        assertEquals("Please enter a valid Email Id, to proceed with forgot password, ", ShadowToast.getTextOfLatestToast());
        activity.showChangePasswordDialog("US123456789", "asha@example.com");
        Dialog change = ShadowDialog.getLatestDialog();
        Forms.type(change, R.id.editText24, "1234");
        Forms.button(change, "Validate OTP").performClick();
        // The match starts with the leading space and code exactly as the toast shows them.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" 13765Please enter the six character numeric OTP"));
        android.widget.EditText password = change.findViewById(R.id.editText29);
        password.setText("secret-123");
        // The password field is checked when it loses focus, so the listener is called directly
        // with false.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertEquals("Password can only contain letters and numbers.", ShadowToast.getTextOfLatestToast());
        password.setText("short");
        Forms.button(change, "Set Password").performClick();
        assertEquals("Please enter a a Password between 8 to 12 characters.", ShadowToast.getTextOfLatestToast());
        // None of the rejected forms may reach the server.
        assertEquals(0, Forms.requests().size());
    }
}
