/*
 * Application subclass whose create and terminate callbacks both do nothing.
 */
package android.SecureOfflineEdition;

import android.app.Application;

public class SecureMediaPlayerApp extends Application {
    @Override
    public final void onCreate() {
    }

    @Override
    public final void onTerminate() {
    }
}
