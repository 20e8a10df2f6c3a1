package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J1, J2: started on a folder that holds a subject config, the main screen lists its items. */
@RunWith(RobolectricTestRunner.class)
public class ContentListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startOnSubjectFolderListsItemsWithStatusFromLicenceCheck() throws Exception {
        File subject = Subjects.make(folder.getRoot());
        // The video list as an indented XML file gives it: the lesson's info link shows.
        String videos = "<Videos>\n  <Video>\n    <Name>Lesson 1_sz_2097152_</Name>\n    <MiscLink>https://example.com/lesson1</MiscLink>\n    <MiscDesc>Worked examples</MiscDesc>\n  </Video>\n</Videos>";
        Files.write(new File(subject, "9XrB5Nm.jlk").toPath(), Subjects.CONFIG.replaceFirst("<Videos></Videos>", videos).getBytes("UTF-8"));
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class).setup().get();
        List<String> texts = Screens.texts(Screens.settle(activity));
        ListView list = activity.findViewById(R.id.movielist);
        assertEquals(texts.toString(), 5, list.getCount());
        // Header, then the folder and the items, each with the status the licence check gives.
        assertEquals("Long click any file to Mark as Complete.", texts.get(0).trim());
        int video = texts.indexOf("Lesson 1_sz_2097152_");
        assertEquals("Not Playable (Click to activate)", texts.get(video + 1));
        assertEquals("Info", texts.get(video + 2));
        int notes = texts.indexOf("Notes");
        assertEquals("Not Viewable (Click to activate)", texts.get(notes + 1));
        int chapter = texts.indexOf(subject.getPath() + "/Chapter 2");
        assertEquals("Click to open folder.", texts.get(chapter + 1));
    }
}
