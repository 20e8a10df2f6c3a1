/*
 * Drives the content list's secondary actions on one subject folder. A config with a MiscLink and
 * MiscDesc on a video gives that row an info line, whose dialog opens the link. A long press on
 * the header row deletes the activation file, and a long press on a file row either deletes it or
 * marks it complete. The mark is kept in the settings, so it survives a restart once the static
 * cachedMarkData is cleared. Static fields set for a step are reset to "" afterwards, because they
 * outlive the activity.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Arrays;

/** J4: a row's info dialog opens its link, a long press deletes a file or marks it complete, the header's long press removes the activation. */
@RunWith(RobolectricTestRunner.class)
public class RowExtrasTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void infoLinkDeleteAndRemoveActivation() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        String videos = "<Videos><Video><Name>Lesson 1_sz_2097152_</Name><MiscLink>https://example.com/lesson1</MiscLink><MiscDesc>Worked examples</MiscDesc></Video></Videos>";
        // Puts one Video entry into the empty Videos element of Subjects.CONFIG. The row whose
        // name matches Name gets the link and the description.
        Files.write(new File(subject, "9XrB5Nm.jlk").toPath(), Subjects.CONFIG.replaceFirst("<Videos></Videos>", videos).getBytes("UTF-8"));
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        File activation = new File(activity.getFilesDir(), MoviesListActivity.activationFileName);
        // A one-byte activation file under the app's files dir, written before settle so it exists
        // when the header row is offered for removal.
        Files.write(activation.toPath(), new byte[]{1});
        Screens.settle(activity);
        ListView list = activity.findViewById(R.id.movielist);

        // Row 3 is the Lesson 1 video in this subject's layout; row 4 has no extra info, so its
        // third line stays GONE.
        int lesson = 3;
        assertEquals("Lesson 1_sz_2097152_", ((TextView) list.getChildAt(lesson).findViewById(R.id.secondLine)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.thirdLine).getVisibility());
        list.getChildAt(lesson).findViewById(R.id.thirdLine).performClick();
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows the MiscDesc text, with a line break before and after it.
        assertEquals("\nWorked examples\n", shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The positive button opens the MiscLink as an ACTION_VIEW intent.
        assertEquals("https://example.com/lesson1", view.getDataString());

        // As a successful activation leaves them (the stand-in's licence check refuses every row,
        // which clears them): the content's expiry date in the header and the activation file.
        MoviesListActivity.activationKey2 = "31.12.2099";
        // getView(0) builds the header row afresh, so it picks up the activationKey2 just set,
        // which a long press on it needs in order to offer removal.
        list.getAdapter().getView(0, null, list).findViewById(R.id.secondLine).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes the activation file, and a toast confirms it.
        assertFalse(activation.exists());
        assertEquals("Activation Deleted\n\n", ShadowToast.getTextOfLatestToast());
        MoviesListActivity.activationKey2 = "";

        // In a sub folder, a long press deletes a file and the list shows that folder again.
        Files.write(new File(subject, "Chapter 2/Answers.doc_").toPath(), new byte[1]);
        Files.write(new File(subject, "Chapter 2/Quiz.doc_").toPath(), new byte[1]);
        // Clicking row 2 opens the Chapter 2 folder, which now also lists the two files just
        // written.
        shadowOf(list).performItemClick(2);
        // The view is fetched again after the folder opens, rather than keeping the old reference.
        list = activity.findViewById(R.id.movielist);
        int quiz = 2;
        // In the folder listing, position 2 is Quiz.doc_; the listener is called directly, with a
        // null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, quiz, quiz);
        AlertDialog delete = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quiz.doc_", shadowOf(delete).getMessage().toString());
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(subject, "Chapter 2/Quiz.doc_").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deleted:"));
        Screens.settle(activity);
        // After the deletion, the folder listing holds an empty first entry and Answers.doc_ as a
        // FILE entry with its file URI.
        assertEquals("[, |FILE|" + Uri.fromFile(new File(subject, "Chapter 2/Answers.doc_")) + "]", Arrays.toString(activity.currentFolderItems));
    }

    @Test
    public void longPressMarksFileComplete() throws Exception {
        Subjects.make(folder.getRoot());
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        ListView list = (ListView) Screens.settle(activity).findViewById(R.id.movielist);
        int lesson = 3;
        list.getOnItemLongClickListener().onItemLongClick(list, null, lesson, lesson);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.settle(activity);
        ImageView icon = list.getChildAt(lesson).findViewById(R.id.icon);
        // A completed row shows the movie_list_checked icon.
        assertEquals(R.drawable.movie_list_checked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The mark is kept in the settings: a new start (whose fields begin empty) shows it.
        MoviesListActivity.cachedMarkData = "";
        activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        list = (ListView) Screens.settle(activity).findViewById(R.id.movielist);
        icon = list.getChildAt(lesson).findViewById(R.id.icon);
        assertEquals(R.drawable.movie_list_checked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Cleared again so the mark does not carry into other tests.
        MoviesListActivity.cachedMarkData = "";
    }
}
