/*
 * Ties a SeekBar to a VideoControllerView: while the user drags, the controller's dragging flag is
 * set, handler message 2 is removed and the player seeks to the dragged spot; on release the flag
 * is cleared, progress and the play/pause icon are refreshed and message 2 is sent again.
 */
package app.activation;

import android.SecureOfflineEdition.SecureMediaPlayer;
import android.SecureOfflineEdition.VideoControllerView;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

public final class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoControllerView controller;
    public VideoSeekListener(VideoControllerView controller) {
        this.controller = controller;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        VideoControllerView videoControllerView = this.controller;
        // show gets a far larger value during the drag than the 3000 passed on release.
        videoControllerView.show(3600000);
        videoControllerView.dragging = true;
        videoControllerView.handler.removeMessages(2);
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VideoControllerView videoControllerView = this.controller;
        SecureMediaPlayer secureMediaPlayer = videoControllerView.player;
        if (secureMediaPlayer != null) {
            // Only user drags seek; progress changes made by code are ignored here.
            if (fromUser) {
                int duration;
                MediaPlayer mediaPlayer = secureMediaPlayer.mediaPlayer;
                if (mediaPlayer == null) {
                    // With no MediaPlayer the duration is 0, so every drag seeks to 0.
                    duration = 0;
                } else {
                    duration = mediaPlayer.getDuration();
                }
                // progress is in thousandths of the duration
                int position = (int) ((long) duration * progress / 1000L);
                videoControllerView.player.seekToPosition(position);
                TextView positionView = videoControllerView.positionView;
                if (positionView != null) {
                    positionView.setText(videoControllerView.stringForTime(position));
                }
            }
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        VideoControllerView videoControllerView = this.controller;
        videoControllerView.dragging = false;
        videoControllerView.updateProgress();
        videoControllerView.updatePlayPauseIcon();
        videoControllerView.show(3000);
        videoControllerView.handler.sendEmptyMessage(2);
    }
}
