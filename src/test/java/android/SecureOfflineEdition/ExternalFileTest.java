/*
 * Starts the main list with a launch intent whose extra PlayFilePathFromExternalApp carries a file
 * path, lets it settle, and checks that the next started activity is showHTML with that file's
 * name as displayName and its path in the static currentMediaUrl.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1: a file handed over by another app (extra PlayFilePathFromExternalApp) opens once the subject has loaded. */
@RunWith(RobolectricTestRunner.class)
public class ExternalFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void externalFileOpensInItsViewer() throws Exception {
        // Only the path is built here; the file lives in the folder that Subjects.make returns,
        // and its .doc_ name is what the assertions expect.
        File notes = new File(Subjects.make(folder.getRoot()), "Notes.doc_");
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("PlayFilePathFromExternalApp", notes.getPath());
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class, start).setup().get();
        Screens.settle(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(showHTML.class.getName(), opened.getComponent().getClassName());
        assertEquals("Notes.doc_", opened.getStringExtra("displayName"));
        assertEquals(notes.getPath(), MoviesListActivity.currentMediaUrl);
    }
}
