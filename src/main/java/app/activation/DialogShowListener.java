package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import app.ui.actions.ClickActionListener;

// Handles dialog show events and sets up a custom click listener for the positive button
public final class DialogShowListener implements DialogInterface.OnShowListener {

	public final MoviesListActivity moviesListActivity;
	public final AlertDialog alertDialog;
	public final String maxTitleSize;

	public DialogShowListener(MoviesListActivity moviesListActivity, AlertDialog alertDialog, String maxTitleSize) {
		this.moviesListActivity = moviesListActivity;
		this.alertDialog = alertDialog;
		this.maxTitleSize = maxTitleSize;
	}

	// This method is called when the dialog is shown and sets up the custom click handler
	@Override
	public void onShow(DialogInterface dialog) {

		// Get the positive button and set up custom click handler
		Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new ClickActionListener(4, this));

	}
}
