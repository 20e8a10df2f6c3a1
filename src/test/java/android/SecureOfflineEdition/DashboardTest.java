package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.net.ContentUtils;

/** J5: the bottom navigation's Close shows the dashboard, whose Messages button marks the messages read and saves them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dashboardButtonsAndMessagesMarkedReadAndSaved() throws Exception {
        Subjects.make(folder.getRoot());
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        String key = MoviesListActivity.messagesCipherKey;
        String xml = "<BroadcastMessages><Message><MessageKey>7</MessageKey><Text>Exam on Monday</Text><MessageViewed>N</MessageViewed></Message></BroadcastMessages>";
        Files.write(new File(activity.getFilesDir(), MoviesListActivity.messagesFileName).toPath(), ContentUtils.encryptWithKey(xml, key.substring(0, 8), key.substring(8, 16)));
        Screens.settle(activity);
        activity.findViewById(R.id.action_dashboard).performClick();

        assertEquals(View.VISIBLE, activity.actionViewLayout.findViewById(R.id.hintView).getVisibility());
        ViewGroup links = activity.findViewById(R.id.dashboardLinks);
        assertEquals(View.GONE, links.getChildAt(0).getVisibility());
        ViewGroup buttons = activity.findViewById(R.id.dashboardButtons);
        buttons.findViewWithTag("3").performClick();
        assertEquals("Buy Courses - Coming Soon", ShadowToast.getTextOfLatestToast());
        buttons.findViewWithTag("7").performClick();

        String[] messages = ContentUtils.loadBroadcastMessages(activity);
        assertEquals("false", messages[4]);
        assertTrue(messages[0], messages[0].contains("<MessageViewed>Y</MessageViewed>") && messages[0].contains("Exam on Monday"));
        assertEquals(View.GONE, activity.actionViewLayout.findViewById(R.id.hintView).getVisibility());

        activity.linkUrl2 = "https://example.com/";
        activity.setupDashboard();
        links = activity.findViewById(R.id.dashboardLinks);
        links.getChildAt(0).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/", link.getDataString());
    }
}
