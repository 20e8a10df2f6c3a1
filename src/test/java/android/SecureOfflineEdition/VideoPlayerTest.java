/*
 * Plays a protected video end to end from the content list, through the player's loopback server.
 * The test checks that the server returns the file's bytes whole and by range, and that the
 * controls seek, pause, change speed and show subtitles. It also checks that buffering info events
 * do not turn the cache on and that re-running the start task keeps the same media player. Leaving
 * the player releases its resources and saves a resume position that the next play uses. Speed is
 * set through the Players.ShadowSpeedMediaPlayer shadow that @Config installs.
 */
package android.SecureOfflineEdition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** J11: a protected video plays from the content list through the player's loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Players.ShadowSpeedMediaPlayer.class)
public class VideoPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsThroughLoopbackServerWithControlsSubtitlesAndResume() throws Exception {
        File video = Players.video(Subjects.make(folder.getRoot()), "Lesson 3", 100000);
        byte[] data = Files.readAllBytes(video.toPath());
        MoviesListActivity activity = Players.list();
        // The cue runs from 0 to one hour, so "Welcome" shows wherever playback stands.
        Files.write(new File(activity.getFilesDir(), "100000.srt").toPath(), "1\n00:00:00,000 --> 01:00:00,000\nWelcome\n".getBytes("UTF-8"));
        SecureMediaPlayer player = Players.play(activity, video);
        assertTrue(player.isPlaying());

        // The address the player reads from: the file's bytes, whole and by range, through fan.
        Object[] whole = Players.get(player.streamAddress, null, null);
        // With no Range header the server replies 200 with the whole file.
        assertEquals(200, whole[0]);
        assertArrayEquals(data, (byte[]) whole[1]);
        // Ranges are inclusive, so 100-199 is 100 bytes, matching copyOfRange(100, 200) whose end
        // is exclusive.
        Object[] range = Players.get(player.streamAddress, "bytes=100-199", null);
        assertEquals(206, range[0]);
        assertArrayEquals(Arrays.copyOfRange(data, 100, 200), (byte[]) range[1]);

        // Controls: +15 s three times, -5 s, pause and play, speed 1.5.
        VideoControllerView controls = player.controller;
        int start = player.mediaPlayer.getCurrentPosition();
        for (int i = 0; i < 3; i++) {
            controls.findViewById(R.id.exo_ffwd).performClick();
            Players.run(0);
        }
        controls.findViewById(R.id.exo_rew).performClick();
        Players.run(0);
        int position = player.mediaPlayer.getCurrentPosition();
        // Three skips of +15 s and one of -5 s move playback by 40 s, that is 40000 ms; the extra
        // 1000 ms allows for playback time passing between the steps.
        assertTrue(start + " -> " + position, position >= start + 40000 && position < start + 41000);
        controls.findViewById(R.id.exo_play_pause).performClick();
        assertFalse(player.isPlaying());
        controls.findViewById(R.id.exo_play_pause).performClick();
        assertTrue(player.isPlaying());
        ((Spinner) player.findViewById(R.id.playback_speed)).setSelection(3);
        TextView subtitle = player.findViewById(R.id.subtitleView);
        Players.await(() -> subtitle.getText().length() > 0);
        assertEquals(1.5f, player.activePlayer.getPlaybackParams().getSpeed(), 0.001f);
        assertEquals("Welcome", subtitle.getText().toString());
        // Disabling the controller must also disable the buttons inside it.
        controls.setEnabled(false);
        assertFalse(controls.findViewById(R.id.exo_rew).isEnabled());
        controls.setEnabled(true);

        // Rendering start after buffering ends is no new buffering; the start task run again resumes.
        MediaPlayer media = player.mediaPlayer;
        // Buffering ends before rendering starts, so neither event may turn enableCache on.
        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertFalse(MoviesListActivity.enableCache);
        // Running the start task a second time on a live player must reuse its media player rather
        // than build a new one.
        new app.activation.VideoStartTask(player, 2).run();
        assertSame(media, player.mediaPlayer);

        // Back saves where it stopped (a few seconds before); playing the item again resumes there.
        player.onBackPressed();
        // Showing the controls and running pending tasks after Back must still work on a player
        // that is closing.
        controls.show(3000);
        Players.run(0);
        // Destroying releases the media player, lets go of the wake lock and unregisters the
        // screen-off receiver.
        player.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // The "Read" log returns the saved position as text. It must be past 100 ms but before the
        // position reached, because the save steps back a few seconds.
        int saved = Integer.parseInt(app.net.ContentUtils.updatePlayLog(activity, "Read", video.getPath(), "0"));
        assertTrue(saved + " of " + position, saved > 100 && saved < position);
        // The item's stored length reads 3600000 ms, that is one hour.
        assertEquals("3600000", app.net.ContentUtils.updatePlayLog(activity, "Read", video.getPath() + "|Length", "0"));
        SecureMediaPlayer again = Players.play(activity, video);
        // Resume is checked to within 100 ms of the saved position.
        assertEquals(saved, again.mediaPlayer.getCurrentPosition(), 100);
        again.onBackPressed();
    }
}
