/*
 * Checks two rules behind the content list's rows: the partial-download line and the header's
 * play-time wording. Each test builds a content folder in a temporary directory, starts the list
 * activity through start, and reads the visible texts in layout order. The partial-download case
 * depends only on the file's length compared with the size in its name. The header case writes an
 * encrypted licence into the app's files folder between two starts.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J2: the rules the content rows rest on: partial downloads and the play-time header forms. */
@RunWith(RobolectricTestRunner.class)
public class RowRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds and sets up a fresh list activity, then lets its background work finish so the rows
     * and header are laid out before their texts are read.
     */
    private List<String> start() throws Exception {
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        return Screens.texts(Screens.settle(activity));
    }

    @Test
    public void itemShorterThanItsSizeIsPartiallyDownloaded() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        // The name gives 4194304 bytes (4 MB) but the file holds 1048576 (1 MB), so 1048576 /
        // 4194304 = 25%.
        Files.write(new File(subject, "Lesson 3_sz_4194304_.mp_").toPath(), new byte[1048576]);
        List<String> texts = start();
        // The row's status line is the text that follows the item's title in layout order.
        assertEquals(texts.get(texts.indexOf("Lesson 3_sz_4194304_") + 1), "Partially Downloaded. 25% (1 MB of 4 MB)");
    }

    @Test
    public void headerShowsPlayTimeInMinutesThenHours() throws Exception {
        Subjects.make(folder.getRoot());
        start();
        File licence = new File(RuntimeEnvironment.getApplication().getFilesDir(), MoviesListActivity.licenseFileName);
        // 30 of 120 minutes watched: under an hour stays in minutes, while 120 becomes 2.0 hours.
        Files.write(licence.toPath(), VideoGuardsTest.licence("Android:30:120"));
        String header = start().get(0);
        assertTrue(header, header.startsWith("  Watched 30.0 minutes of 2.0 hours"));
        // 90 minutes is an hour or more, so it reads as 90 / 60 = 1.5 hours.
        Files.write(licence.toPath(), VideoGuardsTest.licence("Android:90:120"));
        header = start().get(0);
        assertTrue(header, header.startsWith("  Watched 1.5 hours of 2.0 hours"));
    }
}
