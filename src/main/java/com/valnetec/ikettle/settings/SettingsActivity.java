package com.valnetec.ikettle.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.SplashActivity;

public class SettingsActivity extends BaseSettingsActivity
{
	final void showConnectionSetupDialog()
	{
		// A single listener serves both dialog buttons and tells them apart by the button id
		// passed to onClick.
		DialogInterface.OnClickListener dc = new ConnectionSetupDialogListener(this);
		
		// build and show dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_connection_setup_title)
			   .setMessage(R.string.dialog_connection_setup_message)
			   .setPositiveButton(R.string.dialog_connection_setup_positive, dc)
			   .setNegativeButton(R.string.dialog_connection_setup_negative, dc)
			   .show();
	}
	
	/**
	 * resets the setup and restarts the application. is used when user wants to re-initialize the 
	 * connection setup by choice
	 */
	final void resetSetupAndRestart()
	{
		// reset setup completed flag
		SettingsPrefs.setInitialSetupCompleted(this, false);
		
		// reopen splash screen
		Intent i = new Intent(this, SplashActivity.class);
		// The splash screen is started before this activity finishes, so the app returns through
		// the splash screen with the setup flag already cleared.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(i);
		
		// exit this settings activity
		this.finish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initPreferences()
	{
        // exchange preference screen and load preferences
        setPreferenceScreen(null);
        // Clearing the screen first means a second call replaces the preferences instead of adding
        // another copy of them.
        addPreferencesFromResource(R.xml.preferences);
        
        // get default preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        // load user name
        updateSummaryByResId(sp, R.string.pref_key_user_name);
        
        // set on preference click listener for 'perform setup' button
        Preference setupPref = findPreference(this.getString(R.string.pref_key_connection_perform_setup));
        // This expects preferences.xml to define this key; findPreference would otherwise return
        // null and this call would throw.
        setupPref.setOnPreferenceClickListener(new PerformSetupClickListener(this));
	}

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
		// read resources
		Resources rsc = getResources();
		
		// Only the user name and the two toggle keys refresh anything here; changes to other keys
		// are ignored.
		if(key.equals(rsc.getString(R.string.pref_key_user_name)))
		{
			updateSummary(sp, key);
		}
		else if(key.equals(rsc.getString(R.string.pref_key_wakeup_enabled)))
    	{
        	// A toggle that was never stored reads as false and is shown off. The cast requires
        	// the XML to declare this key as a TogglePreference.
        	boolean enabled = sp.getBoolean(key, false);
        	((TogglePreference)findPreference(key)).setToggled(enabled);
        }
        else if(key.equals(rsc.getString(R.string.pref_key_home_enabled)))
    	{
        	boolean enabled = sp.getBoolean(key, false);
        	((TogglePreference)findPreference(key)).setToggled(enabled);
        }
	}
}
