/*
 * Drives the folder chooser from start to end. Two subject folders are made, and the dashboard's
 * storage button requests permissions; granting them starts FileSystemBrowser. The test clicks
 * down the chosen folder's path one segment at a time and selects it. It then checks the path
 * saved in the AppSettings1 preferences and the reloaded main list.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** J3: My Subjects asks for storage, the folder chooser saves the chosen folder and the list reloads from it. */
@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenFolderIsSavedAndListed() throws Exception {
        Subjects.make(folder.newFolder("first"));
        File chosen = Subjects.make(folder.newFolder("second"));
        // Removing one lesson makes the second folder's contents differ from the first's, so the
        // later list checks tell which folder was loaded.
        new File(chosen, "Lesson 1_sz_2097152_.mp_").delete();
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        activity.findViewById(R.id.action_dashboard).performClick();
        activity.findViewById(R.id.dashboardButtons).findViewWithTag("1").performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(138, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric's grant does not call the callback, so the test calls it by hand with the
        // same code 138 and a 0 (PERMISSION_GRANTED) result for each of the two permissions.
        activity.onRequestPermissionsResult(138, request.requestedPermissions, new int[]{0, 0});
        Intent started = shadow.getNextStartedActivity();
        assertEquals(FileSystemBrowser.class.getName(), started.getComponent().getClassName());

        FileSystemBrowser browser = Robolectric.buildActivity(FileSystemBrowser.class, started).setup().get();
        // substring(1) drops the leading slash, so a path like /tmp/junit1/second gives tmp,
        // junit1 and second. Each is clicked as its list entry, which carries a trailing slash.
        for (String name : chosen.getPath().substring(1).split("/")) {
            ListView list = browser.getListView();
            int position = browser.displayNames.indexOf(name + "/");
            list.performItemClick(null, position, position);
        }
        assertEquals(chosen.getPath(), browser.currentPath);
        browser.findViewById(R.id.buttonSelectFolder).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(chosen.getPath(), RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings1", 0).getString("VideoFolderPath", ""));

        // Giving the window focus back stands for the return from the browser, before the list is
        // settled and read.
        activity.onWindowFocusChanged(true);
        Screens.settle(activity);
        ListView list = activity.findViewById(R.id.movielist);
        assertEquals(4, list.getCount());
        assertEquals("|FOLD|" + chosen.getPath() + "/Chapter 2", activity.currentFolderItems[2]);
    }
}
