/*
 * Checks the dashboard that the bottom navigation's action_dashboard opens. The first test writes
 * an encrypted message file holding one unread message, then checks the hint view, the hidden
 * website link and a Coming Soon button. It also checks that the Messages button saves the file
 * back with the message marked read, and that a set websiteLink opens in a browser intent. The
 * second test writes a licence and a PlayLog of two play positions, opens Your Progress and reads
 * the numbers from the HTML the chart loads into its WebView.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.ContentUtils;

/** J5: the bottom navigation's Close shows the dashboard, whose Messages button marks the messages read and saves them and whose Your Progress charts the play time. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dashboardButtonsAndMessagesMarkedReadAndSaved() throws Exception {
        Subjects.make(folder.getRoot());
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        // The first 16 characters of this static key give the two 8-character arguments
        // encryptWithKey takes below.
        String key = MoviesListActivity.messagesCipherKey;
        String xml = "<BroadcastMessages><Message><MessageKey>7</MessageKey><Text>Exam on Monday</Text><MessageViewed>N</MessageViewed></Message></BroadcastMessages>";
        // Written into the app's files folder under the name the activity uses, before the screen
        // is settled.
        Files.write(new File(activity.getFilesDir(), MoviesListActivity.messagesFileName).toPath(), ContentUtils.encryptWithKey(xml, key.substring(0, 8), key.substring(8, 16)));
        Screens.settle(activity);
        activity.findViewById(R.id.action_dashboard).performClick();

        // The hint shows while a message is unread.
        assertEquals(View.VISIBLE, activity.actionViewLayout.findViewById(R.id.hintView).getVisibility());
        ViewGroup links = activity.findViewById(R.id.dashboardLinks);
        // With no websiteLink set, the first link row is hidden.
        assertEquals(View.GONE, links.getChildAt(0).getVisibility());
        ViewGroup buttons = activity.findViewById(R.id.dashboardButtons);
        // Buttons are found by tag: 3 only shows a Coming Soon toast, and 7 is Messages.
        buttons.findViewWithTag("3").performClick();
        assertEquals("Buy Courses - Coming Soon", ShadowToast.getTextOfLatestToast());
        buttons.findViewWithTag("7").performClick();

        // Reading the saved file back: index 4 reads false after the messages were opened, and
        // index 0 holds the XML with MessageViewed now Y.
        String[] messages = ContentUtils.loadBroadcastMessages(activity);
        assertEquals("false", messages[4]);
        assertTrue(messages[0], messages[0].contains("<MessageViewed>Y</MessageViewed>") && messages[0].contains("Exam on Monday"));
        // With no unread message left, the hint is gone.
        assertEquals(View.GONE, activity.actionViewLayout.findViewById(R.id.hintView).getVisibility());

        activity.websiteLink = "https://example.com/";
        // setupDashboard runs again so the link row picks up the new websiteLink, and the links
        // are looked up anew.
        activity.setupDashboard();
        links = activity.findViewById(R.id.dashboardLinks);
        links.getChildAt(0).performClick();
        // The click starts a view intent whose data is the link.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/", link.getDataString());
    }

    @Test
    public void yourProgressFromLicencePlayTimeAndPlayLog() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        // The licence is built by VideoGuardsTest.licence from the field Android:30:120; the
        // chart's time figures come from it.
        Files.write(new File(activity.getFilesDir(), MoviesListActivity.licenseFileName).toPath(), VideoGuardsTest.licence("Android:30:120"));
        // Where the player left two items (position and length in ms): a quarter and nine tenths.
        String lesson = new File(subject, "Lesson 1_sz_2097152_.mp_").getPath();
        String quiz = new File(subject, "Chapter 2/Quiz_sz_1_.mp_").getPath();
        // PlayLog keeps the position in ms under the item's path and the length under path|Length:
        // 900000 of 3600000 is 25%, and 540000 of 600000 is 90%.
        activity.getSharedPreferences("PlayLog", 0).edit().putString(lesson, "900000").putString(lesson + "|Length", "3600000")
                .putString(quiz, "540000").putString(quiz + "|Length", "600000").commit();
        Screens.settle(activity);
        activity.findViewById(R.id.action_dashboard).performClick();
        ((ViewGroup) activity.findViewById(R.id.dashboardButtons)).findViewWithTag("8").performClick();

        WebView chart = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The chart's HTML is read from the last loadDataWithBaseURL on the dialog's WebView.
        String html = shadowOf(chart).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Time Watched: 0.5 hours") && html.contains(">25% Complete"));
        // Subject Duration, Number of Videos Watched, then watched up to 25%, 50%, 80% and above.
        List<String> values = new ArrayList<>();
        // Collects each number that follows a &nbsp;, in the order the HTML holds them.
        Matcher value = Pattern.compile("&nbsp;([0-9.]+)").matcher(html);
        while (value.find()) {
            values.add(value.group(1));
        }
        // 2.0 is the subject duration and 2 the items watched; 25% counts as up to 25% and 90% as
        // 80% and above, giving 1, 0, 0, 1.
        assertEquals("[2.0, 2, 1, 0, 0, 1]", values.toString());
    }
}
