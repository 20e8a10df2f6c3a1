/*
 * Tests adding a subject from the welcome screen. Setup saves an empty temporary folder as
 * VideoFolderPath, starts the main list and clicks dialogInfo to open the add dialog. The tests
 * type a key or press Check Serial Key and Confirm Add Subject, then compare the requests in
 * Forms.requests(), the alerts and the button states. The fields an accepted key would set are
 * written on the activity directly, and Forms.configReply supplies a config, so the steps behind
 * the refusal are checked too, down to a restart that lists the new subject.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** J7: add a subject from the welcome screen; the backend stand-in refuses the key. */
@RunWith(RobolectricTestRunner.class)
public class AddSubjectTest {

    /**
     * The text each refused request shows, embedded in the alerts expected below.
     */
    private static final String REFUSAL = "Error: Invalid request. This server refuses every request.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MoviesListActivity activity;
    private Dialog dialog;

    @Before
    public void openAddSubjectFromWelcomeScreen() throws Exception {
        Forms.backend();
        Screens.device();
        // The folder chosen with the folder chooser, which holds no subject yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings1", 0).edit().putString("VideoFolderPath", folder.getRoot().getPath()).commit();
        activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        // With no subject in the folder the welcome screen shows, and its dialogInfo view opens
        // the add subject dialog.
        activity.findViewById(R.id.dialogInfo).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkSerialKeyShowsServersRefusal() {
        Forms.type(dialog, R.id.editText31, "ABCDE1234");
        Forms.button(dialog, "Check Serial Key").performClick();
        // The plain request, URL-encoded once, reaches the server.
        assertEquals(1, Forms.requests().size());
        // Only the prefix is compared, because a CurrentConfigFileExtension value follows that
        // this test does not fix.
        assertTrue(Forms.requests().get(0), Forms.requests().get(0).startsWith("/qmxana.php?mid=|Action=ValidateSrNoAndGetContentSetDetails|SRN=ABCDE1234|CurrentConfigFileExtension="));
        // The alert puts the refusal between blank lines and ends with the code 13295.
        assertEquals("Unable to get entered key's details: \n\n" + REFUSAL + "\n\nMsg 13295", Forms.alert());
        assertTrue(Forms.button(dialog, "Check Serial Key").isEnabled());
        assertFalse(Forms.button(dialog, "Confirm Add Subject").isEnabled());
        // A refused key leaves subjectKey empty.
        assertEquals("", activity.subjectKey);
    }

    @Test
    public void confirmAfterAcceptedKeyFetchesConfigAndShowsRefusal() throws Exception {
        // What an accepted key leaves: the content set, the subject name and Confirm enabled.
        activity.errorTitle = "CS-1";
        activity.subjectName = "Physics";
        Forms.button(dialog, "Confirm Add Subject").setEnabled(true);
        Forms.button(dialog, "Confirm Add Subject").performClick();
        assertEquals("[/qmxana.php?mid=|Action=GetConfigFileForContentSet|ContentSetGuid=CS-1]", Forms.requests().toString());
        // The refused config request shows its own code, 13395, and disables Confirm again while
        // the dialog stays open.
        assertEquals("Unable to get entered key's details: " + REFUSAL + "\n\nMsg 13395", Forms.alert());
        assertTrue(dialog.isShowing());
        assertFalse(Forms.button(dialog, "Confirm Add Subject").isEnabled());
        // Behind the refusal: the config is written into the subject folder, read back and loaded,
        // and the activation form opens.
        Forms.configReply(Subjects.CONFIG);
        Forms.button(dialog, "Confirm Add Subject").setEnabled(true);
        Forms.button(dialog, "Confirm Add Subject").performClick();
        // The config is written under SecureOfflineEdition and then the subject name, Physics,
        // inside the chosen folder.
        File config = new File(folder.getRoot(), "SecureOfflineEdition/Physics/9XrB5Nm.jlk");
        assertEquals(Subjects.CONFIG, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
        assertFalse(dialog.isShowing());
        // configFolderPath is static, so it is emptied below before the restart; the restart must
        // then find the folder on its own.
        assertEquals(config.getParent(), MoviesListActivity.configFolderPath);
        assertEquals("Activate Content", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // A new start finds the added subject in the app's folder, lists it and opens it.
        MoviesListActivity.configFolderPath = "";
        MoviesListActivity restarted = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(restarted);
        // The restarted list holds an empty first row and the subject folder marked |FOLD|, so row
        // 1 is the folder clicked next.
        assertEquals("[, |FOLD|" + config.getParent() + "]", Arrays.toString(restarted.currentFolderItems));
        shadowOf((ListView) restarted.findViewById(R.id.movielist)).performItemClick(1);
        assertEquals(config.getParent(), MoviesListActivity.configFolderPath);
    }

    @Test
    public void keyOfWrongLengthIsNotSent() {
        // Lengths 0, 8 and 10 all fail the 9 or 11 rule with the same toast.
        for (String key : new String[]{"", "ABCD1234", "ABCDE12345"}) {
            Forms.type(dialog, R.id.editText31, key);
            Forms.button(dialog, "Check Serial Key").performClick();
            assertEquals("Please enter a 9 or 11 character Serial Key", ShadowToast.getTextOfLatestToast());
        }
        // No wrong-length key was sent.
        assertEquals(0, Forms.requests().size());
    }
}
