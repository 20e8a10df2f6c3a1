/*
 * Plays a stream in a WebView inside a window marked FLAG_SECURE. onCreate builds the page URL
 * from static MoviesListActivity fields and a random session id, then loads it through loadContent
 * so the ReleaseHVM bridge exists before the page runs. Once the page is loading, it starts
 * StreamWatchdog tasks with modes 2, 3 and 4 on their own threads, plus mode 0 on a thread or mode
 * 1 on the UI thread depending on apiFlag. httpGetCheckingDebug is a blocking GET that retries
 * once on a second host, then ends the activity if the app is debuggable, a debugger is attached
 * or developer options are on. showMessageDialog can be called from any thread.
 */
package android.SecureOfflineEdition;

import app.ui.actions.ClickActionListener;

import app.net.ContentUtils;

import app.activation.DispatchingTouchListener;
import app.activation.StreamWatchdog;
import app.activation.ConsumeLongClickListener;
import app.activation.JsConfigBridge;
import app.activation.StyledArrayAdapter;
import app.activation.ActionClickListener;
import app.activation.PlaybackSpeedListener;
import app.activation.DialogButtonListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("all")
public class playStream extends Activity
{
	public final String helpDeskCode = "4", supportCode = "5";
	public WebView webView;
	public int failureCount = 0;
	public boolean streamStarted = false;
	public String currentUrl = "";

	public playStream() {
		super();
	}

	/**
	 * Becomes true once onWindowAttributesChanged sees FLAG_SECURE, which the setFlags call in
	 * onCreate triggers; nothing in this class sets it back to false.
	 */
	public boolean secureFlagSet = false;
	public boolean sessionActive = true;


	/**
	 * Static, so these counters are shared by every playStream instance and survive the activity
	 * being recreated.
	 */
	public static int multiDisplayCount = 0, maxRetries = 1;

	@Override
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MoviesListActivity.activeScreen = "PS";

		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
		// displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.cvideo_v);
		webView = findViewById(R.id.webView);
		webView.setKeepScreenOn(true);
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
		// Old cookies are cleared and the removal is flushed before cookies are accepted again, so
		// the stream page starts a fresh cookie session.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
		CookieManager.getInstance().setAcceptCookie(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		MoviesListActivity.storageMode.equals("MSD");
		if(MoviesListActivity.storageMode.equals("Device")) {
			MoviesListActivity.lastError2.replace(MoviesListActivity.configFolderPath, "");
		}

		ContentUtils contentUtils = new ContentUtils(1);

		webView.getSettings().setDomStorageEnabled(true);
		// With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page cannot load HTTP subresources.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		Button closeBtn = (Button) findViewById(R.id.closeButton);
		closeBtn.setOnClickListener(new ClickActionListener(7, this));

		// This overwrites the shared uploadPath on every launch, so other readers of that field
		// see HTTP_BASE_URL from now on.
		MoviesListActivity.uploadPath = MoviesListActivity.HTTP_BASE_URL;

		// The query values are joined without URL encoding, in the fixed order SK, SrNo, ServerIP,
		// ContentSetID, SesID. SesID is nine fresh random alphanumerics, so each launch gets a
		// different URL, for example one ending in &SesID= followed by nine characters.
		currentUrl = MoviesListActivity.uploadPath + "?SK="+ MoviesListActivity.HTTPS_BASE_URL + "&SrNo=" +
				MoviesListActivity.loginToken + "&ServerIP=" + MoviesListActivity.sessionId +
				"&ContentSetID=" + MoviesListActivity.contentSetGuid +
				"&SesID=" + ContentUtils.randomAlphanumeric(9);

		loadContent(currentUrl);

		webView.setLongClickable(true);
		webView.setOnLongClickListener(new ConsumeLongClickListener(0));

		// Modes 2 and 3 run on separate background threads at the same time as the UI thread;
		// neither thread is kept, so they cannot be joined or interrupted from here.
		new Thread(new StreamWatchdog(this, 2)).start();
		new Thread(new StreamWatchdog(this, 3)).start();

		streamStarted = true;

		// The three labels fill the delay spinner. The spinner starts on index 0, so Low Delay is
		// active until the user chooses another. PlaybackSpeedListener receives the same
		// ContentUtils instance created above.
		Spinner spinner = (Spinner) findViewById(R.id.viewMode);
		String[] items = new String[] {
				"LD - Low Delay (Default) - stable internet", "MD - Medium Delay - slightly un-stable internet", "HD - High Delay - un-stable internet"
		};

		@SuppressWarnings({ "rawtypes", "unchecked" })
		StyledArrayAdapter adapter = new StyledArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,items,2);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new PlaybackSpeedListener(this,spinner,contentUtils));

		new Thread(new StreamWatchdog(this, 4)).start();

		webView.setOnTouchListener(new DispatchingTouchListener(0, this));

		Thread.yield();
		// The two conditions are exact opposites, so exactly one branch runs. "Y" in any case
		// starts mode 0 on a new thread; any other value posts mode 1 to the UI thread.
		if(MoviesListActivity.apiFlag.equalsIgnoreCase("Y") ) {
			Thread thread = new Thread(new StreamWatchdog(this, 0));
			thread.start();
		}
		if(!MoviesListActivity.apiFlag.equalsIgnoreCase("Y")) {
			this.runOnUiThread(new StreamWatchdog(this, 1));
		}


		// The stretch button starts hidden (GONE). Its listener is attached now so it works as
		// soon as it is made visible.
		Button stretchButton = (Button) findViewById(R.id.scaleShow);
		stretchButton.setText("<< Stretch >>");
		stretchButton.setVisibility(View.GONE);
		stretchButton.setOnClickListener(new ActionClickListener(this,stretchButton,1));
	}

	/**
	 * The bridge is registered before loadUrl so the page's scripts can reach ReleaseHVM from the
	 * first load, and a call with the same name replaces the earlier object.
	 */
	public final void loadContent(String currentUrl)
	{
		webView.addJavascriptInterface(new JsConfigBridge(), "ReleaseHVM");

		webView.loadUrl(currentUrl);
	}
	/**
	 * When called off the main looper, the method reposts itself to the UI thread and returns,
	 * because a dialog must be built and shown on the UI thread.
	 */
	public final void showMessageDialog(String title, String message)
	{
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(() -> showMessageDialog(title, message));
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogButtonListener(17));
		alertDialog.setIcon(R.drawable.fan96);
		alertDialog.show();
	}


	// Fetches the given URL (falling back to the backup host) and closes the activity when debugging is detected.
	public final String httpGetCheckingDebug(String url)
	{

		// Starts empty, so every failure path with no body returns "".
		String result="";

		// permitAll lifts StrictMode checks on the calling thread, so this blocking fetch does not
		// throw NetworkOnMainThreadException even on the UI thread. The policy stays in force on
		// that thread afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		BufferedReader reader = null;

		try {
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));

			// Socket and connect timeouts are 15000 ms, so each of these waits can last up to 15
			// seconds.
			defaultHttpClient.getParams().setParameter("http.socket.timeout", 15000);
			defaultHttpClient.getParams().setParameter("http.connection.timeout", 15000);

			// The connection-manager timeout is given as a Long, the type that parameter is read
			// as.
			defaultHttpClient.getParams().setParameter("http.connection-manager.timeout", new Long(15000));
			defaultHttpClient.getParams().setParameter("http.protocol.head-body-timeout", 15000);

			HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream input = httpEntity.getContent();

			reader = new BufferedReader(new InputStreamReader(input));
			StringBuffer body = new StringBuffer("");
			String line = null;
			String lineSeparator = System.getProperty("line.separator");
			// readLine strips line endings and each line gets the platform separator back. A body
			// of "a\r\nb" therefore becomes "a" + separator + "b" + separator.
			while ((line = reader.readLine()) != null) {
				body.append(line + lineSeparator);
			}

			reader.close();
			result = body.toString();

		} catch (Exception e) {
			// The retry runs only when the lower-cased URL starts with the primary prefix; the
			// replacement then swaps that prefix for the backup host.
			String scheme = "h"+"t"+"t"+"p://";
			String primaryUri = scheme + "content"+"host.example";
			String backupUri = scheme + "backup" + "host.example";

			if (url != null && url.toLowerCase().startsWith(primaryUri)) {

				String fallbackUrl = url.replace(primaryUri, backupUri);

				try {
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet();
					httpGet.setURI(new URI(fallbackUrl));

					defaultHttpClient.getParams().setParameter("http.socket.timeout", 15000);
					defaultHttpClient.getParams().setParameter("http.connection.timeout", 15000);

					defaultHttpClient.getParams().setParameter("http.connection-manager.timeout", new Long(15000));
					defaultHttpClient.getParams().setParameter("http.protocol.head-body-timeout", 15000);

					HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream input = httpEntity.getContent();

					reader = new BufferedReader(new InputStreamReader(input));
					StringBuffer body = new StringBuffer("");
					String line = null;
					String lineSeparator = System.getProperty("line.separator");
					while ((line = reader.readLine()) != null) {
						body.append(line + lineSeparator);
					}

					reader.close();
					result = body.toString();

				} catch (Exception exception) {
					// If the backup host also fails, the result is empty.
					result = "";
				}
			} else {
				result = "";
			}
		} finally {
			// This closes the reader a second time, which does nothing for an already closed
			// BufferedReader. An IOException here wipes the result even if a body was read.
			if(reader != null) {
				try {
					reader.close();
				} catch(IOException e) {
					result = "";
				}
			}
		}
		// The environment checks run after the fetch, whatever its outcome. finish() only
		// schedules the close, so the fetched result is still returned.
		if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			finish();
		}

		if(Debug.isDebuggerConnected() ){
			finish();
		}

		// The setting defaults to 0 when missing, and only a value of 1 triggers the dialog and
		// finish.
		int devEnabled = Settings.Secure.getInt(getContentResolver(),
				Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0);
		if( devEnabled == 1 ) {
			showMessageDialog("", "Disable developer mode and restart the app.");
			finish();
		}

		return result;
	}

	@Override
	public final void onBackPressed()
	{

		super.onBackPressed();
		// Pending sleepHandler callbacks are dropped so none of them run after the activity
		// closes.
		sleepHandler.removeCallbacksAndMessages(null);
		finish();

	}


	@Override
	public final void onWindowAttributesChanged(WindowManager.LayoutParams params) 
	{
		super.onWindowAttributesChanged(params);
		if((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
			secureFlagSet = true;
	}

	/**
	 * Built while the activity is constructed on the main thread, so the handler is bound to the
	 * main looper.
	 */
	public final Handler sleepHandler = new Handler();

}
