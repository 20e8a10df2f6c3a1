// STAND-IN for the build step that a device's build of the app runs and this host build lacks:
// Jetifier, which rewrites the Android Iconify library's calls to the old support library
// (android.support.v4.view.ViewCompat) into calls to AndroidX. Without it IconTextView cannot be
// created. This class takes the two calls Iconify makes and hands them to AndroidX's ViewCompat.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static boolean isAttachedToWindow(View view) {
        return androidx.core.view.ViewCompat.isAttachedToWindow(view);
    }

    public static void postOnAnimation(View view, Runnable action) {
        androidx.core.view.ViewCompat.postOnAnimation(view, action);
    }
}
