package com.valnetec.ikettle.settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Base of the settings screens. The subclass loads its preferences in initPreferences each time
 * the screen is shown, so it shows what other screens stored, and hears of every preference
 * change while the screen is shown.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * loads the preferences of this screen
	 */
	protected abstract void initPreferences();
	
	/**
	 * shows the text value of a preference as its summary
	 * @param sp Shared Preferences
	 * @param key preference key
	 */
	@SuppressWarnings("deprecation")
	protected void updateSummary(SharedPreferences sp, String key)
	{
		Preference p = findPreference(key);
		p.setSummary(sp.getString(key, ""));
	}
	
	/**
	 * shows the text value of a preference as its summary
	 * @param sp Shared Preferences
	 * @param resId resource id of the preference key
	 */
	protected void updateSummaryByResId(SharedPreferences sp, int resId)
	{
		updateSummary(sp, getString(resId));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();
		initPreferences();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
}
