/*
 * Opens a meeting page in a WebView inside a FLAG_SECURE window, with camera, microphone and
 * audio-settings permissions requested at runtime. The page URL carries client credentials, the
 * user's name and email, and meeting number and password, all taken from static MoviesListActivity
 * fields. Once the page is loaded, a DisplayCheckTask runs in mode 0 on a background thread when
 * apiFlag is "Y", or in mode 1 on the UI thread otherwise. Going back tears down the WebView and
 * resets the shared exitHandled flag.
 */
package android.SecureOfflineEdition;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.activation.ConsumeLongClickListener;
import app.activation.PermissionGrantingChromeClient;
import app.activation.DisplayCheckTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("all")
public class playZoom extends Activity 
{
	public final String zoomSupportCode = "5";
	public WebView webView;
	
	public playZoom() {
		super();
		zoomUrl="";
	}
	
	public String zoomUrl = "";
	
	public boolean secureFlagSet = false;
	/**
	 * Static, so the values are shared by every playZoom instance.
	 */
	public static int multiDisplayCount = 0, watermarkStep = 1;

	@Override
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MoviesListActivity.activeScreen = "PS";
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.cvideo_z);
		webView = findViewById(R.id.zoomWebView);
		webView.setKeepScreenOn(true);
		// The chrome client is installed before loading so the page's media permission requests
		// reach PermissionGrantingChromeClient.
		webView.setWebChromeClient(new PermissionGrantingChromeClient());
				
		// If any one of the three permissions is missing, all three are requested together under
		// request code 1.
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, "android.permission.MODIFY_AUDIO_SETTINGS") != PackageManager.PERMISSION_GRANTED)
	    	ActivityCompat.requestPermissions( this, new String[]{ "android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.MODIFY_AUDIO_SETTINGS" }, 1);

				
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
		CookieManager.getInstance().setAcceptCookie(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Lets meeting audio and video start without a tap.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				
		zoomUrl="";
		// Only the name, email and password are Uri-encoded; name joins genreFilter and
		// cachedToken with a space. CLIENT_ID, CLIENT_SECRET and mn go in as they are.
		zoomUrl = zoomUrl + MoviesListActivity.zoomServerUrl + "Zoom/index_api.html?CLIENT_ID="+MoviesListActivity.zoomClientId+ "&CLIENT_SECRET="+MoviesListActivity.zoomClientSecret+ "&name="+Uri.encode(MoviesListActivity.genreFilter+ " "+MoviesListActivity.cachedToken)+ "&email="+Uri.encode(MoviesListActivity.userEmail)+ "&mn="+MoviesListActivity.meetingNumber+ "&pwd="+Uri.encode(MoviesListActivity.meetingPassword);

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(zoomUrl);
		
		webView.setLongClickable(true);
		webView.setOnLongClickListener(new ConsumeLongClickListener(1));
		
		Thread.yield();
		// Exactly one of these two branches runs, so each launch starts a single DisplayCheckTask.
		if(MoviesListActivity.apiFlag.equalsIgnoreCase("Y") ) {
			Thread thread = new Thread(new DisplayCheckTask(this,0));
			thread.start();
		}
		if(!MoviesListActivity.apiFlag.equalsIgnoreCase("Y")) {
			this.runOnUiThread(new DisplayCheckTask(this,1));
		}
	}
	
	@Override
	public final void onWindowAttributesChanged(WindowManager.LayoutParams params) 
	{
		super.onWindowAttributesChanged(params);
		if((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
			secureFlagSet = true;
	}		
	
	@Override
	public final void onBackPressed()
	{
	   super.onBackPressed();
	   sleepHandler.removeCallbacksAndMessages(null);
	   MoviesListActivity.exitHandled = false;
	   // The WebView is destroyed to release its resources, and nulling it makes a second call
	   // skip the destroy.
	   if(webView!=null) {
			webView.destroy();
			webView = null;
		}
	   finish();
	}	
	
	public final Handler sleepHandler = new Handler();

}
