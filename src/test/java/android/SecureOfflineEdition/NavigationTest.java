/*
 * Checks that the bottom navigation's shared items change title and action with the list's state,
 * all in one MoviesListActivity. The static fields loggedIn, loginToken and genreFilter, and the
 * activity's fields for live lessons and logged-in subjects, are set before the menu is read.
 * setupDashboard must be called again after a change, because the menu titles are only rebuilt
 * there. Each click is then traced to what it opens: a dialog, a started activity, a toast, or a
 * request to the server.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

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

/** J6: the bottom navigation's items, whose titles follow the screen, and what each reaches. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the menu from the BottomNavigationView each time it is called, so a title asserted
     * after setupDashboard reflects the rebuilt menu.
     */
    private static Menu menu(MoviesListActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
    }

    @Test
    public void subjectItemsListTagsAndLogOut() throws Exception {
        Subjects.make(folder.getRoot());
        // Set before the activity is built, because the menu titles are chosen while it starts;
        // the field is static, so the value outlives this activity.
        MoviesListActivity.loggedIn = true;  // as a log in leaves it
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        // Lets the start-up work finish before the menu is read or clicked.
        Screens.settle(activity);
        assertEquals("Video Tags", menu(activity).findItem(R.id.action_lud).getTitle().toString());
        assertEquals("Log Out", menu(activity).findItem(R.id.action_lud_log_out).getTitle().toString());

        // Clicking the item's view goes through the same listener a tap would; with loggedIn true
        // it opens a dialog holding the videoList view.
        activity.findViewById(R.id.action_lud).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.videoList));
        activity.findViewById(R.id.action_lud_log_out).performClick();
        assertEquals("Log Out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Changing the flag alone leaves the menu as it was; setupDashboard re-reads it and
        // renames both items.
        MoviesListActivity.loggedIn = false;
        activity.setupDashboard();
        assertEquals("Add Subject", menu(activity).findItem(R.id.action_lud).getTitle().toString());
        assertEquals("Help", menu(activity).findItem(R.id.action_lud_log_out).getTitle().toString());
        activity.findViewById(R.id.action_lud_log_out).performClick();
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void dashboardItemsQandALiveAndLogOutAll() throws Exception {
        Subjects.make(folder.getRoot());
        // Starts the backend before the activity, so the Log Out All request later in this test
        // has a server to answer it.
        backend.BackendStandIn.start();
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        Screens.settle(activity);
        // Switches to the dashboard tab, whose items include Q&A and the live lesson.
        activity.findViewById(R.id.action_dashboard).performClick();

        // An empty token counts as not activated: Q&A only shows the toast, and no activity is
        // started.
        MoviesListActivity.loginToken = "";
        activity.findViewById(R.id.action_lud_qanda).performClick();
        assertEquals("5655 To access Q&A, activate subject or view some content.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With any non-empty token, the same click starts showQandA.
        MoviesListActivity.loginToken = "AB1234567";  // as an activation leaves it
        activity.findViewById(R.id.action_lud_qanda).performClick();
        assertEquals(showQandA.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Of the two live options, only zoom is enabled, so the live item starts playZoom.
        activity.zoomLiveEnabled = true;
        activity.arrideLiveEnabled = false;
        activity.findViewById(R.id.action_zooml).performClick();
        assertEquals(playZoom.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A subject logged in (as a successful log in lists it: name, serial, user, content set GUID):
        // Log Out All logs it out on the server, which refuses.
        activity.loggedInSubjects.put("Physics", new String[]{"AB1234567XY", "asha@example.com", "GUID-1"});
        // setupDashboard reads both loggedInSubjects and genreFilter. With one subject listed, the
        // item becomes Log Out All, and the user label is shown with the name.
        MoviesListActivity.genreFilter = "Asha";  // the user's name, as the licence read leaves it
        activity.setupDashboard();
        assertEquals("Log Out All", menu(activity).findItem(R.id.action_lud_log_out).getTitle().toString());
        TextView user = activity.actionViewLayout.findViewById(R.id.actionIconUserLblId);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals("Asha", user.getText().toString());
        activity.findViewById(R.id.action_lud_log_out).performClick();
        AlertDialog logOutAll = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation lists each logged-in subject as its name, then " : ", then its user.
        assertTrue(shadowOf(logOutAll).getMessage().toString().contains("Physics : asha@example.com"));
        logOutAll.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The log out result is posted to the main looper, so it must be idled before the failure
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log Out failure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The request takes the serial from index 0 and the content set GUID from index 2 of the
        // subject's array.
        assertTrue(Forms.requests().contains("/qmxana.php?mid=|Action=LogOut|SerialNumber=AB1234567XY|ContentSetGUID=GUID-1"));
        // Because the server refused, the subject stays in the map.
        assertTrue(activity.loggedInSubjects.containsKey("Physics"));
        // These static fields are reset so that later tests in the same JVM start with them empty.
        MoviesListActivity.loginToken = "";
        MoviesListActivity.genreFilter = "";
    }
}
