package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.SecureOfflineEdition.R;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.util.AppUtils;

import java.util.Map;

// Handles bottom navigation item selections
public final class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    public final int type;
    public final MoviesListActivity activity;

    public NavigationItemListener(MoviesListActivity moviesListActivity, int type) {
        this.type = type;
        this.activity = moviesListActivity;
    }

	// This method is called when a bottom navigation item is selected
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_dashboard:
            	// ACTION: User taps "Close" menu item
            	
				// Return to dashboard view
	    		activity.setupDashboard();
                MoviesListActivity.accountId2 = "";
            	MoviesListActivity.configFolderPath = "";
    			MoviesListActivity.isOnline = true;
                return true;
            case R.id.action_lud:
            	// ACTION: User taps "Add Subject" or "Video Tags" menu item
            	
				// Get the menu item title to determine action
				String title = menuItem.getTitle().toString();
                if (title.equals("Add Subject")) {
					// ACTION: Show dialog to add a new subject
					
					activity.showAddSubjectDialog();
                } else {
					// ACTION: Show video tags for current movie
					
					MoviesListActivity.showVideoTags(activity);
                }
                return true;
            case R.id.action_lud_qanda:
            	// ACTION: User taps "Q&A" menu item
            	
				// Check if user has valid login token
				if (MoviesListActivity.loginToken.equals("")) {
					// If there is NO token then show message to guide the user what to do
					Toast.makeText(activity.getApplicationContext(), "5655 To access Q&A, activate subject or view some content.", Toast.LENGTH_LONG).show();
					Toast.makeText(activity.getApplicationContext(), "5655 To access Q&A, activate subject or view some content.", Toast.LENGTH_LONG).show();
				} else {
					// If token exists then send user to Q&A activity for current subject
		    		Intent qandaIntent = new Intent();
		    		String qandaClassPath = AppUtils.appendPair(new StringBuilder(), activity.classPrefix, ".showQandA");
		    		qandaIntent.setClassName(activity.getApplicationContext().getPackageName(), qandaClassPath);
		    		activity.startActivity(qandaIntent);
				}
                return true;
            case R.id.action_zooml:
            	// ACTION: User taps "Check for Live Stream!" menu item

				// Both live streaming options enabled: point the user to the overflow menu
				if (activity.zoomLiveEnabled && activity.arrideLiveEnabled) {
					AppUtils.showToast(activity, "Click 3 dots on top right, to Check for Live Streams.", Toast.LENGTH_LONG);
					return true;
				}

				// Start Zoom live streaming if enabled
				if (activity.zoomLiveEnabled) {
					activity.startZoomLive();
				}
				
				// Start Arride live streaming if enabled
				if (activity.arrideLiveEnabled) {
					activity.checkDeveloperMode();
					
					// Derive the token from the install id
					new DeviceId(activity);
					String deviceIdString = DeviceId.installId.toString();  
					deviceIdString = deviceIdString.replaceAll("\\-", "");
					String licenseKey = MoviesListActivity.md5Hex(deviceIdString);  
					
					activity.scsm();
					
					// Prepare arguments for playMedia
					String videoId = MoviesListActivity.lastError2;
					String authToken = licenseKey;
					
					// ACTION: Play the live stream
					activity.playMedia(videoId, authToken, "", "Live");
				}

		    	return true;
            case R.id.action_lud_log_out:
            	// ACTION: User taps "Log Out All Subjects" or "Log Out" menu item
            	
				// The ACTION_LUD_LOG_OUT button is used for a dual purpose ..
				// ... "log out All" and ... "Log Out"
                BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
                navigation.setBackgroundColor(Color.rgb(255, 255, 255));
                Menu selectedMenu = navigation.getMenu();
				CharSequence currentTitle = selectedMenu.findItem(R.id.action_lud_log_out).getTitle();
                if (currentTitle.equals("Log Out All")) {
					// ACTION: Show dialog listing all subjects to log out from
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                	 alertDialog.setTitle("Log out All Subjects");
					 String message = "\nYou are currently using log in / log out option in the following subjects, click Log Out All button to Log Out all subjects.\n\n";
					 for (Map.Entry<String, String[]> entry : activity.loggedInSubjects.entrySet()) {
						  message += entry.getKey()  + " : " + entry.getValue()[1] + "\n";
					 }
            	 	 message += "\nTo log out an Individual Subject, go in that subject's folder and click the Log Out button there.";						
	            	 alertDialog.setMessage(message);
	                 alertDialog.setIcon(R.drawable.icosquare);
                	 alertDialog.setPositiveButton("Log Out All", new MainDialogClickListener(activity, 2));
	                 alertDialog.setNegativeButton("Cancel", new DialogButtonListener(2));
            	 alertDialog.show();

                }			
				
				CharSequence logOutTitle = selectedMenu.findItem(R.id.action_lud_log_out).getTitle();
				if (logOutTitle.equals("Log Out")) {
					// ACTION: Log out of the current subject
					
					activity.showLogOutDialog();
				}
				
				if (selectedMenu.findItem(R.id.action_lud_log_out).getTitle().equals(activity.helpTitle)) {
					// ACTION: Show the help text in a web view
					
					String helpTitle = activity.helpTitle;
					String message = activity.helpHtml;
					 
					 AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(activity);
					 AlertDialog helpDialog = helpDialogBuilder.create();
					 helpDialog.setTitle(helpTitle);
					 
					 WebView wv = new WebView(activity);
					 wv.setVerticalScrollBarEnabled(true);
					 wv.setScrollbarFadingEnabled(false);
					 wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
					 wv.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);					 
					 helpDialog.setView(wv);
					 
	            	 helpDialog.setButton("OK", new DialogButtonListener(6));
					 helpDialog.setIcon(R.drawable.icosquare);
					 helpDialog.show();
				}
					
            	
                return true;
        }

        return false;
    }
}
