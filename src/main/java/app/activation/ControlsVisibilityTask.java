/*
 * Changes the visibility of the player's overlay controls: kind 0 shows the file name, the speed
 * spinner and the skip-back button, and any other kind hides them. The skip-next button is set
 * GONE in both branches. Each lookup reaches the player by casting host.target to
 * PlayerTouchListener, so run throws ClassCastException for a TaskRunner whose target is anything
 * else.
 */
package app.activation;

import android.SecureOfflineEdition.R;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import app.ui.TaskRunner;

public final class ControlsVisibilityTask implements Runnable {

    /**
     * Picks the branch in run: 0 shows the controls and every other value hides them.
     */
    public final int kind;

    public final TaskRunner host;

    public ControlsVisibilityTask(TaskRunner host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                TaskRunner holder = host;
                TextView title = ((PlayerTouchListener) holder.target).player.findViewById(R.id.playerFileName);
                Spinner speed = ((PlayerTouchListener) holder.target).player.findViewById(R.id.playbackSpeedSpinner1);
                ((Button) ((PlayerTouchListener) holder.target).player.findViewById(R.id.skipNextButton)).setVisibility(View.GONE);
                ((Button) ((PlayerTouchListener) holder.target).player.findViewById(R.id.skipBackButton)).setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                speed.setVisibility(View.VISIBLE);
                // Raises the spinner above its sibling views so an overlapping view does not cover
                // it.
                speed.bringToFront();
                break;
            }
            default: {
                TaskRunner holder = host;
                TextView title = ((PlayerTouchListener) holder.target).player.findViewById(R.id.playerFileName);
                Spinner speed = ((PlayerTouchListener) holder.target).player.findViewById(R.id.playbackSpeedSpinner1);
                ((Button) ((PlayerTouchListener) holder.target).player.findViewById(R.id.skipNextButton)).setVisibility(View.GONE);
                ((Button) ((PlayerTouchListener) holder.target).player.findViewById(R.id.skipBackButton)).setVisibility(View.INVISIBLE);
                // INVISIBLE, unlike GONE, keeps the title and spinner's space in the layout, so
                // showing them again does not shift the views around them.
                title.setVisibility(View.INVISIBLE);
                speed.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }
}
