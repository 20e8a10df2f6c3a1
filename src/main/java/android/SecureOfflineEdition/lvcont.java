/*
 * Shows a screen with a bottom navigation bar and hands every item selection to one
 * NavigationListener, built with the argument 9 and kept in a public field.
 */
package android.SecureOfflineEdition;

import app.navigation.NavigationListener;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

@SuppressWarnings("all")
public class lvcont extends AppCompatActivity
{	
	public final NavigationListener navigationListener = new NavigationListener(9);

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvcont_a);
		
		BottomNavigationView navigation = findViewById(R.id.navigation);

		navigation.setOnNavigationItemSelectedListener(navigationListener);
		
	}

}
