/*
 * Displays a document stored as a file. It reads the whole file into memory and passes the bytes
 * and a key, chosen from static storage settings, to the native method fan. The result must
 * contain "<html>" and "</html>" to be shown. The HTML then loses its first 3000 characters, and
 * two translucent watermark divs with the user's name, serial and mobile are inserted inside a
 * container div just after the body tag. Every failure shows a toast and returns early.
 */
package android.SecureOfflineEdition;

import app.net.ContentUtils;
import app.ui.TaskRunner;

import app.activation.ConsumeLongClickListener;

import androidx.documentfile.provider.DocumentFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class showHTML extends Activity
{	
	public WebView webView;
	
	public boolean secureFlagSet = false;
	public static int multiDisplayCount;

	public showHTML() {
		// The native library is loaded when the activity object is constructed, so fan is linked
		// before onCreate can call it.
		System.loadLibrary("nfa");
	}

	@Override
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MoviesListActivity.activeScreen = "DV";
				
		// The file path comes from the shared lastError2 field.
		DocumentFile documentFile = ContentUtils.document(getApplicationContext(), MoviesListActivity.lastError2);
		
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
		    parcelFileDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(documentFile.getUri(), "r");
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		    return;
		}
		
		long length = documentFile.length();

		String data=""; 
	    
		// 20971520 bytes is 20 × 1024 × 1024, or 20 MiB. Checking before allocating keeps the int
		// cast below valid and bounds memory use.
		if(length > 20971520) {
			Toast.makeText(this, "File too large to display. Msg 9120."+ "Click the back button." , Toast.LENGTH_LONG).show();
			try { parcelFileDescriptor.close(); } catch (IOException e) { }
	        return;
		}
      	
		// The window and layout are set up only after the size check, so an oversized file leaves
		// no layout behind.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	    setContentView(R.layout.cpdf_d);	
		webView = findViewById(R.id.webView);
		webView.setKeepScreenOn(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		byte[] bytes = new byte[(int) length];
	    BufferedInputStream bufferedStream = new BufferedInputStream(new FileInputStream(parcelFileDescriptor.getFileDescriptor()));
	    DataInputStream dataStream = new DataInputStream (bufferedStream);
		try {
			  // If readFully fails, the exception is swallowed and the unread tail of the array
			  // stays zero.
			  dataStream.readFully(bytes);
		} catch (IOException e) {      	}
		try { parcelFileDescriptor.close(); } catch (IOException e) { }
		
		// The key depends on the storage mode. MSD uses configFolderPath when searching and
		// lastError2 otherwise. Device uses lastWatched when searching, or lastWatched plus the
		// path relative to configFolderPath plus "/". For example, configFolderPath "/cfg" and
		// lastError2 "/cfg/a/b.html" give lastWatched + "/a/b.html/". Any other mode leaves the
		// key empty.
		String key = "";
		if(MoviesListActivity.storageMode.equals("MSD")) {
			if(MoviesListActivity.enableSearch) key = MoviesListActivity.configFolderPath;
			if(MoviesListActivity.enableSearch==false) key = MoviesListActivity.lastError2;
		}
		
 		if(MoviesListActivity.storageMode.equals("Device")) { 
			String relativePath = MoviesListActivity.lastError2.replace(MoviesListActivity.configFolderPath, "");
			
			if(MoviesListActivity.enableSearch==false) key = MoviesListActivity.lastWatched + relativePath+"/";
			if(MoviesListActivity.enableSearch) key = MoviesListActivity.lastWatched;

		}
		
	
	    // fan returns nothing, so whatever it leaves in the bytes array is what gets decoded into
	    // text next.
	    fan(bytes, 0, (int) length, key);
	    
	    // Bytes are decoded with the platform default charset.
	    data = new String(bytes);
		System.gc();
		
		if((data.indexOf("<html>")) == -1 ) {
	   	      Toast.makeText(this, "9010 Doc processed with  diff Content Set ID, than the config  Exiting" , Toast.LENGTH_LONG).show();
	   	      return;
	   	}
	       
		
	   if((data.indexOf("</html>")) == -1 ) {
		   Toast.makeText(this, "9910 There is a problem with this file, it could be any of the following:\n\n1) This file was processed with " +
		   		"a different Content Set ID.\n" +
	                "2) It has exceeded the number of pages allowed in ContentPreparer/DocView.\n" +
	                "3) This file is incomplete. It was downloaded/copied and the download/copy did not fully complete. " +
	                "Re-copy/Re-download the file. Msg 9030." +
		   		"\n\n Exiting..." , Toast.LENGTH_LONG).show();
	   	      return;
		}
		 
	 
		// The first 3000 characters are dropped before the watermark is inserted.
		data = data.substring(3000);
		// pointer-events:none lets taps pass through the watermark. The first div is placed 150px
		// from the top, the second 150px from the bottom, and both use opacity 0.25.
		String watermark = "<div id='overlaywatermark1' style=\"color:black;margin-top:150px;position: fixed; opacity: 0.25; filter:alpha(opacity=25);-moz-opacity:0.25; -khtml-opacity: 0.25; opacity: 0.25;"+
		"\tfont-size: 2.0em; width: 100%; text-align: left; float:left;z-index:1000; pointer-events: none; \"> Name: "+
				MoviesListActivity.genreFilter+ " "+
				MoviesListActivity.cachedToken+ "<br><br><br><br>SRNo: "+
				MoviesListActivity.loginToken+ "<br><br><br><br>Mobile: "+
				 MoviesListActivity.languageCode +
		 "</div>";
		
		watermark = watermark + "<div id='overlaywatermark2' style=\"color:black;bottom:150px;position: fixed; opacity: 0.25; filter:alpha(opacity=25);-moz-opacity:0.25; -khtml-opacity: 0.25; opacity: 0.25;"+
				"\tfont-size: 2.0em; width: 100%; text-align: left; float:left;z-index:1000; pointer-events: none; \"> Name: "+
								MoviesListActivity.genreFilter+ " "+
								MoviesListActivity.cachedToken+ "<br><br><br><br>SRNo: "+
								MoviesListActivity.loginToken+ "<br><br><br><br>Mobile: "+
								 MoviesListActivity.languageCode +
				 "</div>";
		
		 // Every character above 0x7F is removed; this runs before the watermark is added, so the
		 // watermark text is not stripped.
		 data = data.replaceAll("[^\\x00-\\x7F]", "");
		
		 String divHtml = "<div id=\"container\">" + watermark;
        
		 String BODY = "<body";
     	// The opening tag, attributes included, runs from the first "<body" to the next ">", so
     	// the container div lands right after it.
     	int indexOfbodyTag = data.indexOf(BODY);
     	int indexOfcharatAfterBodyTag = data.indexOf(">", indexOfbodyTag);
     	String bodyTag = data.substring(indexOfbodyTag, indexOfcharatAfterBodyTag + 1);
     	
     	// The body tag and the watermark are literal text, not regex syntax.
     	data = data.replaceFirst(Pattern.quote(bodyTag), Matcher.quoteReplacement(bodyTag + divHtml));
     	 	
     	// The container div opened after the body tag is closed before the first "</body>".
     	data = data.replaceFirst("</body>", "</div>" + "</body>");
		
		webView.loadDataWithBaseURL("",data,"text/html","UTF-8","");
		
		webView.setLongClickable(true);
		webView.setOnLongClickListener(new ConsumeLongClickListener(2));
		
		Thread thread = new Thread(new TaskRunner(18, this));
		thread.start();


	}
	
	 public static native void fan(byte bytes[], long offset, int length , String key);
	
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
	   super.onBackPressed();
	   finish();
	}
	
	public final Handler handler = new Handler();

}
