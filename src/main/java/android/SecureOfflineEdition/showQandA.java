/*
 * Shows a Q&A login page in a WebView inside a FLAG_SECURE window. The login URL is built from
 * static MoviesListActivity fields. When the device is offline, an inline error with a Refresh
 * link to that URL is shown instead, and the background TaskRunner is not started. File uploads go
 * through FileChooserClient, and onActivityResult returns the picked files to the stored callback.
 * The back key first steps back through the WebView's history.
 */
package android.SecureOfflineEdition;

import app.ui.actions.ClickActionListener;

import app.activation.FileChooserClient;
import app.activation.AppWebViewClient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.network.NetworkUtils;

import app.ui.TaskRunner;

@SuppressWarnings("all")
public class showQandA extends AppCompatActivity 
{	
	public WebView webView;
	
	public boolean secureFlagSet = false;

	public String errorMessage;
	
	public String offlineMessage;

	/**
	 * Holds the page's pending file-chooser callback until onActivityResult answers it; it is
	 * cleared after use so a callback is answered only once.
	 */
	public ValueCallback mFilePathCallback;
	public static int multiDisplayCount;

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MoviesListActivity.activeScreen = "SQA";
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.crecorded_q);
		
		AppWebViewClient webViewClient = new AppWebViewClient();
		webViewClient.host = this;
		
		Button backButton = (Button) findViewById(R.id.backButton1);
		backButton.setText("<< Return to Lectures");
		backButton.setOnClickListener(new ClickActionListener(8,this));
		

		webView = findViewById(R.id.qandaWebView);
		webView.setKeepScreenOn(true);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		// CookieManager is process-wide, so this turns off cookies for every WebView in the app,
		// not just this one.
		CookieManager.getInstance().setAcceptCookie(false);

		webView.setWebChromeClient(new FileChooserClient(this));

		
		String url = MoviesListActivity.baseUrl3;
		  
		  if(url.toLowerCase().indexOf("contenthost.example")>= 0) {
				url.replace("http://","https://");
			}
				
		String loginUrl = MoviesListActivity.configM2 + "qanda_student_login.php?" + "StudentSerialNumber=" + 
						 MoviesListActivity.loginToken ;
		
		errorMessage = "Q&A Not Accessable. ";
		 offlineMessage = "Check this devices internet connection.<br><br>Check firewalls/proxies etc. then click here to refresh ";
     
		 
		 // When offline, only the inline page is shown, and tapping Refresh sends the WebView to
		 // loginUrl.
		 if(!NetworkUtils.isNetworkAvailable( this )) {
			
			 String html = errorMessage + " Msg 1230.<br><br>" + offlineMessage + "<a href='" + loginUrl + "'>Refresh</a>";
	   		 webView.loadData(html,"text/html; charset=utf-8","UTF-8");
	   		 return;
		 }

		 webView.loadUrl(loginUrl);
		 Thread thread = new Thread(new TaskRunner(19, this));
		 thread.start();
	}	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

	    // Only request code 100 is handled. parseResult returns null on cancel, and the callback
	    // receives that null.
	    if(requestCode==100) {
	        ValueCallback callback = mFilePathCallback;
	        if (null == callback)
	            return;
	        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,intent));
	        mFilePathCallback = null;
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
	   handler.removeCallbacksAndMessages(null);
	   MoviesListActivity.exitHandled = false;
	   finish();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The back key first walks back through the WebView's history; only when there is none
	    // left does the normal back handling close the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	public final Handler handler = new Handler();


}
