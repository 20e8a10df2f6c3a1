/*
 * Builds an on-screen playback control bar for a SecureMediaPlayer. attachTo inflates the
 * controller layout and binds its buttons and seek bar. show adds this view to the stored parent
 * and posts progress and auto-hide messages to ControllerHandler, and hide removes the view again.
 * Button clicks go to PlayerControlListener instances and seek bar changes go to a
 * VideoSeekListener, all of which hold this view. Key, touch and trackball input re-show the bar
 * for 3000 ms, and media keys start or pause the player's mediaPlayer. Until player is set,
 * toggling and progress updates do nothing and every key is consumed.
 */
package android.SecureOfflineEdition;

import control.ControllerHandler;

import app.activation.PlayerControlListener;
import app.activation.VideoSeekListener;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends FrameLayout {
    /**
     * Used by attachTo to get the layout inflater.
     */
    public final Context context;
    /**
     * Root of the inflated controller layout, null until attachTo runs; updatePlayPauseIcon and
     * onFinishInflate skip their work while it is null.
     */
    public View controlsView;
    /**
     * While null, togglePlayPause and updateProgress return early and dispatchKeyEvent consumes
     * every key without acting.
     */
    public SecureMediaPlayer player;
    /**
     * Only read when compactLayout is false, where it decides whether fast forward and next are
     * visible.
     */
    public final boolean showOptionalButtons;
    public ImageButton playPauseButton, rewindButton, fastForwardButton, nextButton;
    public ImageButton muteButton, fullscreenButton;
    public ProgressBar progressBar;
    public TextView durationView, positionView;
    /**
     * Stops show from adding this view to the parent twice; hide resets it.
     */
    public boolean showing;
    /**
     * While true, updateProgress returns 0 without touching any view.
     */
    public boolean dragging;
    /**
     * Set by attachTo; show and hide do nothing while it is null.
     */
    public ViewGroup parent;
    public static final int DEFAULT_ZERO = 0;
    /**
     * formatBuilder and formatter are created in bindControls, so stringForTime must not run
     * before controls are bound.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    /**
     * True only from the two-argument constructor; the one-argument constructor leaves it false,
     * so bindControls then applies visibility to the optional buttons.
     */
    public boolean compactLayout;
    /**
     * Receives the FADE_OUT and SHOW_PROGRESS messages that show and hide post or cancel.
     */
    public final ControllerHandler handler = new ControllerHandler(this);


    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controlsView = null;
        this.context = context;
        showOptionalButtons = true;
        compactLayout = true;
        Log.i("VideoControllerView", "VideoControllerView");
    }


    /**
     * What codes to the handler, with SHOW_PROGRESS below; show and hide post and cancel them.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    public final void refreshButtons() {
        if (player == null) return;
        // The player exposes no per-button capabilities, so there is nothing to update.
    }


    /**
     * Chooses start or pause from isPlaying, then refreshes the icon so it follows the new
     * state. Does nothing without a player.
     */
    public final void togglePlayPause() {
        if (player == null) return;

        if (player.isPlaying()) {
            player.mediaPlayer.pause();
        } else {
            player.mediaPlayer.start();
        }

        updatePlayPauseIcon();
    }


    /**
     * Each listener gets this view and an integer code; bindControls attaches code 0 to
     * play/pause, 2 to rewind, 1 to next and 3 to fast forward.
     */
    public final PlayerControlListener playPauseListener = new PlayerControlListener(this, 0);

    public final PlayerControlListener rewindListener = new PlayerControlListener(this, 2);
    public final VideoSeekListener seekListener = new VideoSeekListener(this);

    public final PlayerControlListener nextListener = new PlayerControlListener(this, 1);

    public final PlayerControlListener forwardListener = new PlayerControlListener(this, 3);

    /**
     * Removes this view from the parent and cancels pending SHOW_PROGRESS messages; a pending
     * FADE_OUT is left queued.
     */
    public final void hide() {
        if (parent == null) return;
        try {
            parent.removeView(this);
            handler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException e) {
            Log.w("MediaController", "already removed");
        }
        showing = false;
    }

    /**
     * Looks up each control by id in the given root and skips any that the layout lacks, so every
     * later use of these fields must check for null.
     */
    public final void bindControls(View root) {
        playPauseButton = root.findViewById(R.id.exo_play_pause);
        if (playPauseButton != null) {
            // Both play/pause and rewind request focus; rewind asks last.
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseListener);
        }

        rewindButton = root.findViewById(R.id.exo_rew);
        if (rewindButton != null) {
            rewindButton.requestFocus();
            rewindButton.setOnClickListener(rewindListener);
        }

        fastForwardButton = root.findViewById(R.id.exo_ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(forwardListener);
            if (!compactLayout) fastForwardButton.setVisibility(showOptionalButtons ? View.VISIBLE : View.GONE);
        }

        nextButton = root.findViewById(R.id.exo_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            if (!compactLayout) nextButton.setVisibility(showOptionalButtons ? View.VISIBLE : View.GONE);
        }

        muteButton = root.findViewById(R.id.exo_mute);
        if (muteButton != null && !compactLayout) muteButton.setVisibility(View.GONE);

        fullscreenButton = root.findViewById(R.id.video_controller_fullScreen);
        if (fullscreenButton != null && !compactLayout) fullscreenButton.setVisibility(View.GONE);

        progressBar = root.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            // Only a SeekBar can report drags, so the seek listener is attached only when the bar
            // is one.
            if (progressBar instanceof SeekBar seeker) {
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // The range of 1000 matches the per-mille value that updateProgress computes.
            progressBar.setMax(1000);
        }

        durationView = root.findViewById(R.id.duration);
        positionView = root.findViewById(R.id.position);
        // A fresh builder and formatter are made on every bind; stringForTime clears and reuses
        // them.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Mute and fullscreen lose their listeners and stay disabled; setEnabled keeps them
        // disabled too.
        if (muteButton != null) {
            muteButton.setOnClickListener(null);
            muteButton.setEnabled(false);
        }

        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(null);
            fullscreenButton.setEnabled(false);
        }
    }


    /**
     * Handles media and navigation keys itself and passes the rest on after re-showing the bar.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        if (player == null) return true;

        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press, so held keys and key-up events are
        // consumed without acting again.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        // Handle play/pause/stop
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                if (uniqueDown) {
                    togglePlayPause();
                    show(3000);
                    if (playPauseButton != null) {
                        playPauseButton.requestFocus();
                    }
                }
                return true;

            // Play only starts when not already playing, then refreshes the icon and shows the
            // bar.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueDown && !player.isPlaying()) {
                    player.mediaPlayer.start();
                    updatePlayPauseIcon();
                    show(3000);
                }
                return true;

            // Stop is treated the same as pause; playback is paused, not reset.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (uniqueDown && player.isPlaying()) {
                    player.mediaPlayer.pause();
                    updatePlayPauseIcon();
                    show(3000);
                }
                return true;

            // Let volume keys pass through
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.dispatchKeyEvent(event);

            // Menu and back both just hide the bar and consume the key.
            case KeyEvent.KEYCODE_MENU:
                if (uniqueDown) {
                    hide();
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
                if (uniqueDown) {
                    hide();
                }
                return true;

            // Any other key shows the bar for 3000 ms, then is dispatched normally.
            default:
                show(3000);
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Stores the parent for later show/hide calls and rebuilds the controls inside this view.
     */
    public final void attachTo(ViewGroup parentView) {
        parent = parentView;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM
        );

        // Clearing first means a repeated attachTo replaces the old controls instead of stacking a
        // second copy.
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = R.layout.external_controller;
        controlsView = inflater.inflate(layoutId, null);
        bindControls(controlsView);
        addView(controlsView, layoutParams);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sets the margin to screen height minus 160 dp; at 1920 px and density 3 that is 1920 -
        // 480 = 1440. It is assigned after addView, on the same params object.
        layoutParams.topMargin = metrics.heightPixels - (int) (160 * metrics.density);
    }

    /**
     * Returns the position in ms after updating the bar and labels. Returns 0 without touching any
     * view while the seek bar is being dragged or no player is attached. While paused is set, or
     * the player holds no media player, the position is reported as 0.
     */
    public final int updateProgress() {
        if (player == null || dragging) return DEFAULT_ZERO;
        int position;


        // retrieve playback position
        if (player.paused || player.mediaPlayer == null) {
            position = DEFAULT_ZERO;
        } else {
            position = player.mediaPlayer.getCurrentPosition();
        }

        // retrieve current duration
        int duration = (player.mediaPlayer == null) ? DEFAULT_ZERO : player.mediaPlayer.getDuration();


        if (progressBar != null) {
            if (duration > 0) {
                // Per-mille of the duration, computed in long so position × 1000 cannot overflow
                // int; 45000 ms of 180000 ms gives 45000 × 1000 / 180000 = 250.
                int percent = (int) ((long) position * 1000L / (long) duration);
                progressBar.setProgress(percent);
            }
            progressBar.setSecondaryProgress(0);
        }
        if (durationView != null) {
            durationView.setText(stringForTime(duration));
        }


        if (positionView != null) {
            positionView.setText(stringForTime(position));
        }
        return position;

    }


    /**
     * The first call while hidden refreshes progress and adds this view to the parent at the
     * bottom with wrap-content height. Every call refreshes the icon and posts SHOW_PROGRESS.
     */
    public final void show(int timeout) {
        if (!showing && parent != null) {
            updateProgress();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            refreshButtons();
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            );
            parent.addView(this, params);
            showing = true;
        }


        updatePlayPauseIcon();

        handler.sendEmptyMessage(SHOW_PROGRESS);

        // Restart the hide timeout unless it is 0
        Message msg = handler.obtainMessage(FADE_OUT);
        // Any pending FADE_OUT is replaced, so each call pushes the hide back by the full timeout;
        // a timeout of 0 leaves any existing one in place.
        if (timeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour. For 3725000 ms: 3725 s, 5 s, 2
     * min, 1 h gives "1:02:05"; 125000 ms gives "02:05".
     */
    public final String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Formatter appends to formatBuilder, so it must be cleared or each result would hold
        // every earlier one.
        formatBuilder.setLength(DEFAULT_ZERO); // CLEAR builder

        if (hours > 0) {
            // Format as hours:minutes:seconds
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            // Format as minutes:seconds
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * While playing the button gets btnplaynow, otherwise btnpause; nothing changes without a
     * player.
     */
    public final void updatePlayPauseIcon() {
        if (controlsView == null || playPauseButton == null) return;
        if (player != null) {
            if (player.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.btnplaynow);
            } else {
                playPauseButton.setImageResource(R.drawable.btnpause);
            }
        }
    }


    @Override
    public final void onFinishInflate() {
        // Rebinds only when controls were already inflated by attachTo.
        if (controlsView != null) {
            bindControls(controlsView);
        }
    }

    /**
     * Reports this class name for accessibility events, and for the node info below.
     */
    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoControllerView.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoControllerView.class.getName());
    }

    /**
     * Enables or disables each bound control; mute and fullscreen are always set disabled,
     * whatever the argument.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        if (playPauseButton != null) playPauseButton.setEnabled(enabled);
        if (rewindButton != null) rewindButton.setEnabled(enabled);
        if (fastForwardButton != null) fastForwardButton.setEnabled(enabled);
        if (nextButton != null) nextButton.setEnabled(enabled);
        if (muteButton != null) muteButton.setEnabled(false);
        if (fullscreenButton != null) fullscreenButton.setEnabled(false);
        if (progressBar != null) progressBar.setEnabled(enabled);

        refreshButtons();
        super.setEnabled(enabled);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed and only re-show the bar.
        show(3000); // Show with timeout
        return true;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent ev) {
        show(3000); // Show on trackball input
        // Returns false, so trackball events still go on to other handlers after showing the bar.
        return false;
    }


    /**
     * Leaves controlsView null and compactLayout false until set elsewhere.
     */
    public VideoControllerView(Context context) {
        super(context);
        this.context = context;
        showOptionalButtons = true;
        Log.i("VideoControllerView", "VideoControllerView");
        Log.i("VideoControllerView", "VideoControllerView");
    }

}
