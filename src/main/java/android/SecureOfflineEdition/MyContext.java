package android.SecureOfflineEdition;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

/**
 * Keeps a static reference to the running Application and registers the icon font.
 */
public class MyContext extends Application {
	public static MyContext instance;

	@Override
	public final void onCreate() {

		// Set before super.onCreate().
		instance = this;

		super.onCreate();
		Iconify.with(new FontAwesomeModule());

	}

	
}
