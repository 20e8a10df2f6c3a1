/*
 * A click handler that acts only after DialogActionListener's config download has set isLoaded. It
 * then shows a waiting message in the dialog and blinks it, while a RetryAnimationListener follows
 * the animation's events. Clicks made while isLoaded is false do nothing.
 */
package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.anim.RetryAnimationListener;

public final class WaitForConfigClickListener implements View.OnClickListener {
    public final MoviesListActivity activity;
    public final Dialog dialog;
    public final String message;
    public final boolean flag;

    public WaitForConfigClickListener(MoviesListActivity activity, Dialog dialog, String message, boolean flag) {
        this.activity = activity;
        this.dialog = dialog;
        this.message = message;
        this.flag = flag;
    }

    @Override
    public final void onClick(View view) {
        if (activity.isLoaded) {
            TextView tv = dialog.findViewById(R.id.checkConfigText);
            String strContent = "";
            strContent = "Please wiit checking downloaded config to be valid...";
            tv.setText(strContent);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200); //You can manage the time of the blink with this parameter
            anim.setStartOffset(40);
            anim.setRepeatMode(Animation.REVERSE);
            // A repeat count of 10 gives 11 passes of 200 ms, alternating fade-in and fade-out.
            anim.setRepeatCount(10);
            tv.startAnimation(anim);
            // RetryAnimationListener gets mode 2 and this listener, which gives it the public
            // activity, dialog, message and flag fields.
            anim.setAnimationListener(new RetryAnimationListener(2, this));
        }
    }
}
