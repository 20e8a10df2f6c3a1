package android.SecureOfflineEdition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J1: the launcher starts; with no content folder saved it shows the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsWelcomeScreenWithoutContentFolder() throws Exception {
        Screens.device();
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        List<String> texts = Screens.texts(Screens.settle(activity));
        assertTrue(texts.toString(), texts.contains("+ Click Here To Add Subject >>"));
        assertTrue(texts.toString(), texts.contains("Welcome to " + activity.getString(R.string.app_name)));
        // With storage allowed and still no folder, the dashboard's Add Subject leads back here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.setupDashboard();
        activity.findViewById(R.id.dashboardButtons).findViewWithTag("2").performClick();
        texts = Screens.texts(Screens.settle(activity));
        assertTrue(texts.toString(), texts.contains("+ Click Here To Add Subject >>"));
    }
}
