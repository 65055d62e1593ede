package com.valnetec.ikettle.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.services.HomeModeBroadcastReceiver;

public class SettingsHomeModeActivity extends BaseSettingsActivity
{
	/**
	 * Enables or disables the home mode based on current preferences
	 * @param sp Shared Preferences
	 */
	private void updateHomeMode(SharedPreferences sp)
	{
		// The broadcast receiver component stays enabled only while home mode is on. A missing key
		// counts as off.
		if(sp.getBoolean(this.getString(R.string.pref_key_home_enabled), false) == true)
		{
			// enable home mode component
			HomeModeBroadcastReceiver.enableComponent(this);
		}
		else
		{
			// disable home mode component
			HomeModeBroadcastReceiver.disableComponent(this);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initPreferences()
	{
		// exchange preference screen and load preferences
        setPreferenceScreen(null);
        // Clearing the screen first stops a repeated call from adding the home mode preferences
        // twice.
        this.addPreferencesFromResource(R.xml.preferences_homemode);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
      
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
		// read resources
		Resources rsc = getResources();
		
		// A change to either time bound re-applies the component state from the enabled flag. The
		// times themselves are not read here.
		if(key.equals(rsc.getString(R.string.pref_key_home_enabled)))
    	{
        	updateHomeMode(sp);
        }
		else if(key.equals(rsc.getString(R.string.pref_key_home_time_early)))
    	{
        	updateHomeMode(sp);
        }
		else if(key.equals(rsc.getString(R.string.pref_key_home_time_late)))
    	{
        	updateHomeMode(sp);
        }
	}
}
