package android.SecureOfflineEdition;

import android.app.Application;

/**
 * Keeps a static reference to the running Application.
 */
public class MyContext extends Application {
	public static MyContext instance;

	@Override
	public final void onCreate() {

		// Set before super.onCreate().
		instance = this;

		super.onCreate();

	}

	
}
