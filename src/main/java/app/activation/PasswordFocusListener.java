package app.activation;

import android.SecureOfflineEdition.MoviesListActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppUtils;

// Handles focus changes for password input field and validates password requirements
public final class PasswordFocusListener implements View.OnFocusChangeListener {

	public final MoviesListActivity moviesListActivity;
	public final EditText editText;

	public PasswordFocusListener(MoviesListActivity moviesListActivity, EditText editText) {
		this.moviesListActivity = moviesListActivity;
		this.editText = editText;
	}

	// This method is called when the password field's focus state changes
	// When focus is lost, it validates the password requirements
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (!hasFocus) {
			moviesListActivity.typedPassword = editText.getText().toString().trim();
            if (moviesListActivity.typedPassword.equals("") || moviesListActivity.typedPassword.length() < 8 || moviesListActivity.typedPassword.length() > 12) {
                AppUtils.showToast(moviesListActivity, "Please enter a password between 8 to 12 characters.", Toast.LENGTH_LONG);
            } else if (!moviesListActivity.typedPassword.matches("[a-zA-Z0-9.? ]*")){
                AppUtils.showToast(moviesListActivity, "Password can only contain letters and numbers.", Toast.LENGTH_LONG);
            }			
		}
	}
}
