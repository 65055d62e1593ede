package com.valnetec.ikettle.settings;

import android.preference.Preference;

class PerformSetupClickListener implements Preference.OnPreferenceClickListener
{
	final SettingsActivity settingsActivity;
	
	PerformSetupClickListener(SettingsActivity act)
	{
		this.settingsActivity = act;
	}
	
	/**
	 * is called when the perform setup button is pressed and shows a dialog box
	 */
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		settingsActivity.showConnectionSetupDialog();
		// Returning false leaves the click unconsumed after the dialog is shown.
		return false;
	}
}
