/*
 * Drives the activation form of the main list through Robolectric. Setup makes a subject folder,
 * starts the list and clicks the first row whose item ends in .mp_, which opens the form, then
 * fills every field with values that pass its checks. Each test presses buttons and compares
 * toasts, alerts, button states and the requests listed by Forms.requests(). Every request is
 * refused, so later buttons are enabled by hand to reach the steps behind each refusal. After each
 * test Forms.forgetActivation() runs so the next test starts unactivated.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J8: a click on a not activated item opens the activation form; the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards; Subjects.make fills it
     * with a subject.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MoviesListActivity activity;
    private Dialog dialog;

    @Before
    public void clickNotActivatedVideo() throws Exception {
        // Called before the activity is built, so the requests sent from the form later show up in
        // Forms.requests().
        Forms.backend();
        Subjects.make(folder.getRoot());
        // setup() takes the activity through create, start and resume, so the list is filled
        // before Screens.settle lays it out.
        activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        ListView list = activity.findViewById(R.id.movielist);
        int row = 0;
        // The loop has no bound, so the subject must hold an item ending in .mp_; past the last
        // row the index throws.
        while (!activity.currentFolderItems[row].endsWith(".mp_")) {
            row++;
        }
        // The click on the shadow list opens the form, and getLatestDialog picks it up as the
        // dialog every test uses.
        shadowOf(list).performItemClick(row);
        dialog = ShadowDialog.getLatestDialog();
        // Each value passes the form's checks; formMistakesAreShownAndNothingIsSent swaps one
        // field at a time for a bad value and puts this one back.
        Forms.type(dialog, R.id.editTextSerialNo, "ABCDE1234");
        Forms.type(dialog, R.id.editTextName, "Asha Rao");
        Forms.type(dialog, R.id.editTextUsername, "asha@example.com");
        Forms.type(dialog, R.id.editTextOTPMobNo, "9876543210");
        Forms.type(dialog, R.id.txtCity, "Pune");
        ((Spinner) dialog.findViewById(R.id.spMonth)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.spYear)).setSelection(1);
    }

    @After
    public void forgetActivation() {
        // Clears any activation so that it cannot carry into the next test.
        Forms.forgetActivation();
    }

    @Test
    public void otpStepsAskServerAndShowRefusals() {
        // The refusal of the serial check arrives as a toast and leaves Send OTP disabled.
        Forms.button(dialog, "Check Serial Key").performClick();
        assertEquals("Error: Invalid request. This server refuses every request.", ShadowToast.getTextOfLatestToast());
        assertFalse(Forms.button(dialog, "Send OTP").isEnabled());
        // What an accepted serial leaves: Send OTP enabled; a refused OTP leaves Validate OTP off.
        Forms.button(dialog, "Send OTP").setEnabled(true);
        Forms.button(dialog, "Send OTP").performClick();
        assertFalse(Forms.button(dialog, "Validate OTP").isEnabled());
        // What a sent OTP leaves: Validate OTP enabled; a refused OTP leaves Activate off.
        Forms.type(dialog, R.id.editTextOTP, "123456");
        // Enabling by hand lets the Validate OTP request be sent and recorded even though Send OTP
        // was refused.
        Forms.button(dialog, "Validate OTP").setEnabled(true);
        Forms.button(dialog, "Validate OTP").performClick();
        assertFalse(Forms.button(dialog, "Activate").isEnabled());
        // Three requests in button order, each a path with fields joined by |; mid and ClientGUID
        // are sent empty here.
        assertEquals("[/qmxana.php?mid=|Action=GetSrNoType|SerialNumber=ABCDE1234, "
                + "/qmxana.php?mid=|Action=SendActivationOTP|MobileNo=9876543210|StudentEmail=asha@example.com|SerialNumber=ABCDE1234, "
                + "/qmxana.php?mid=|Action=VaildateOTP|ClientGUID=|MobileNo=9876543210|OTP=123456]", Forms.requests().toString());
    }

    @Test
    public void activateSendsTypedFieldsAndShowsRefusal() {
        // The form is still open from setup, so the later isShowing false is caused by the refused
        // activation.
        assertTrue(dialog.isShowing());
        // What a validated OTP leaves: Activate enabled.
        Forms.button(dialog, "Activate").setEnabled(true);
        Forms.button(dialog, "Activate").performClick();
        // Only one request: Activate sends DoAndroidActivation alone, without the serial or OTP
        // requests.
        assertEquals(1, Forms.requests().size());
        assertTrue(Forms.requests().get(0), Forms.requests().get(0).startsWith("/?mid=|Action=DoAndroidActivation||DeviceGUID="));
        // Spinner position 3 set in setup appears as 03, then a dot and the selected year; the
        // year is read from the spinner so the check holds whatever its list contains.
        assertTrue(Forms.requests().get(0), Forms.requests().get(0).contains("|db_field_serial_number=ABCDE1234|db_field_Name=Asha Rao|db_field_Email=asha@example.com"
                + "|db_field_Mobile=9876543210|db_field_City=Pune|db_field_Exam=03." + ((Spinner) dialog.findViewById(R.id.spYear)).getSelectedItem() + "|"));
        // Forms.alert() returns the refusal behind the Activation failure prefix.
        assertEquals("Activation failure: Error: Invalid request. This server refuses every request.", Forms.alert());
        // Nothing is activated: the form closes and no viewer starts.
        assertFalse(dialog.isShowing());
        // No activity was started, so no player opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formMistakesAreShownAndNothingIsSent() {
        // Each row holds a field id, a bad value and the alert it should cause; the ids are stored
        // as strings so the rows fit one String array.
        String[][] mistakes = {
                {"" + R.id.editTextSerialNo, "", "Error: All fields are required."},
                {"" + R.id.editTextSerialNo, "ABCDE12", "Error: Please enter a 9 or 11 character Serial Number."},
                {"" + R.id.editTextSerialNo, "ABCDE-234", "Error: Serial Number can only contain letters and numbers."},
                {"" + R.id.editTextName, "Asha 2", "Error: Please use only characters from A to Z in Name."},
                {"" + R.id.editTextUsername, "asha@", "Error: Please enter a valid Email Id."},
                {"" + R.id.editTextOTPMobNo, "98765x", "Error: Mobile number can only contain digits."},
        };
        for (String[] mistake : mistakes) {
            int id = Integer.parseInt(mistake[0]);
            // The good value is kept so the field can be restored after its case, leaving only one
            // wrong field in each pass.
            String good = ((android.widget.EditText) dialog.findViewById(id)).getText().toString();
            Forms.type(dialog, id, mistake[1]);
            Forms.button(dialog, "Activate").performClick();
            // The row is the failure message, so a failing case names itself.
            assertEquals(Arrays.toString(mistake), mistake[2], Forms.alert());
            Forms.type(dialog, id, good);
        }
        // An 11-character "US" serial needs a password of 8 to 12 characters.
        Forms.type(dialog, R.id.editTextSerialNo, "US123456789");
        Forms.type(dialog, R.id.editTextPassword1, "short");
        Forms.button(dialog, "Activate").performClick();
        assertEquals("Please enter a password between 8 to 12 characters.", ShadowToast.getTextOfLatestToast());
        // A 9-character serial no longer asks for a password, and month position 0 is refused with
        // its own toast.
        Forms.type(dialog, R.id.editTextSerialNo, "ABCDE1234");
        ((Spinner) dialog.findViewById(R.id.spMonth)).setSelection(0);
        Forms.button(dialog, "Activate").performClick();
        assertEquals("Please selevct an Exam Month.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No case reached the server: every check runs before any request is sent.
        assertEquals(0, Forms.requests().size());
    }
}
