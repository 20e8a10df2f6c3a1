/*
 * A runnable posted by a MainScheduler that makes the user label inside the activity's action view
 * layout visible. Both action values do the same thing.
 */
package app.activation;

import android.SecureOfflineEdition.R;
import android.view.View;
import android.widget.TextView;

public final class ViewVisibilityTask implements Runnable {
    public final MainScheduler owner;
    public final int action;

    public ViewVisibilityTask(MainScheduler owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                View baseView1 = owner.activity.actionViewLayout;
                // A null actionViewLayout skips the change. When the layout is present it must
                // contain actionIconUserLblId, or setVisibility is called on null.
                if (baseView1 != null) {
                    View userIcon = baseView1.findViewById(R.id.actionIconUserLblId);
                    TextView userLabel = (TextView) userIcon;
                    userLabel.setVisibility(View.VISIBLE);
                }
                break;
            default:
                View baseView2 = owner.activity.actionViewLayout;
                if (baseView2 != null) {
                    View userIcon = baseView2.findViewById(R.id.actionIconUserLblId);
                    TextView userLabel = (TextView) userIcon;
                    userLabel.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
