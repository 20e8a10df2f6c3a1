/*
 * Saves two tags while a video plays, then works the tag list reached from the bottom navigation.
 * Playing a tag starts the player at the item's saved position. Deleting a tag leaves only the
 * others in the list shown next. tag, showTags and names wrap the dialog steps, and each one reads
 * the latest dialog that Robolectric recorded.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J12: tags placed while playing are listed, played from their position and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VideoTagsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tagIsSavedListedPlayedAndDeleted() throws Exception {
        File video = Players.video(Subjects.make(folder.getRoot()), "Lesson 3", 50000);
        MoviesListActivity activity = Players.list();
        SecureMediaPlayer player = Players.play(activity, video);
        // A forward skip first, so the tag's position differs from the start of the item.
        player.controller.findViewById(R.id.exo_ffwd).performClick();
        Players.run(0);
        int position = player.mediaPlayer.getCurrentPosition();
        tag(player, "Newton's laws");
        // Runs pending work so the second tag is saved separately after the first.
        Players.run(0);
        tag(player, "Friction");
        player.onBackPressed();

        // The list (the bottom navigation's Video Tags), its Play: the item from the tag's position.
        Dialog tags = showTags(activity);
        assertEquals(List.of("Newton's laws", "Friction"), names(tags));
        ListView list = tags.findViewById(R.id.videoList);
        // Selects the first tag, "Newton's laws", whose position was recorded above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        tags.findViewById(R.id.buttonPlayTag).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecureMediaPlayer.class.getName(), intent.getComponent().getClassName());
        // Play must also record the item's path as the current media before the player starts.
        assertEquals(video.getPath(), MoviesListActivity.currentMediaUrl);
        SecureMediaPlayer again = Players.start(intent);
        // The player opens within 100 ms of the tag's saved position.
        assertEquals(position, again.mediaPlayer.getCurrentPosition(), 100);
        again.onBackPressed();

        // Delete rewrites the file (DESede) and the list that follows reads it (DES).
        tags = showTags(activity);
        list = tags.findViewById(R.id.videoList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Deleting the first tag must leave only "Friction" in the dialog that is then shown.
        tags.findViewById(R.id.buttonDeleteTag).performClick();
        assertEquals(List.of("Friction"), names(ShadowDialog.getLatestDialog()));
    }

    /**
     * Opens the tag dialog from the player's settings button, names the tag and saves it. Saving
     * must show the success toast and must not pause playback.
     */
    private static void tag(SecureMediaPlayer player, String name) {
        player.findViewById(R.id.settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTagName)).setText(name);
        dialog.findViewById(R.id.buttonSaveTag).performClick();
        assertEquals("Video Tag Successfully Set", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());
    }

    /**
     * The dialog is captured before settling, and settling lets its background load fill the list.
     */
    private static Dialog showTags(MoviesListActivity activity) throws Exception {
        MoviesListActivity.showVideoTags(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.settle(activity);
        return dialog;
    }

    /**
     * Reads the list's items through toString, so each item's text must be its tag name.
     */
    private static List<String> names(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.videoList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i).toString());
        }
        return names;
    }
}
