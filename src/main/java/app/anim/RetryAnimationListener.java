package app.anim;

import android.view.animation.Animation;

import app.activation.WaitForConfigClickListener;

/**
 * Kind 2: the target is a WaitForConfigClickListener. When its "checking downloaded config" blink
 * ends, the config dialog closes and the activity reloads its list with the updated config.
 */
public final class RetryAnimationListener implements Animation.AnimationListener {
    public final int kind;
    public final Object target;

    public RetryAnimationListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 2:
                WaitForConfigClickListener listener = (WaitForConfigClickListener) target;
                listener.dialog.dismiss();
                listener.activity.onWindowFocusChanged(true);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
