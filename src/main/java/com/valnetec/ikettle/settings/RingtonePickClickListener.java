/*
 * Passes a click on the ringtone preference to the wake-up settings screen, which opens the system
 * ringtone picker.
 */
package com.valnetec.ikettle.settings;

import android.preference.Preference;

class RingtonePickClickListener implements Preference.OnPreferenceClickListener
{
	final SettingsWakeUpModeActivity wakeUpActivity;
	
	RingtonePickClickListener(SettingsWakeUpModeActivity act)
	{
		this.wakeUpActivity = act;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		wakeUpActivity.pickRingtone();
		// True marks the click as handled.
		return true;
	}
}
