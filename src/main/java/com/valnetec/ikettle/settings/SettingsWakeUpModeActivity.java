package com.valnetec.ikettle.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.Calendar;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiUtils;
import com.valnetec.ikettle.services.WakeupAlarmService;

public class SettingsWakeUpModeActivity extends BaseSettingsActivity
{
	/**
	 * updates the repeat summary
	 */
	private void updateRepeatSummary(SharedPreferences sp)
	{
		// create buffer
		StringBuilder b = new StringBuilder();
		
		// add all days of week
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_mon, b, R.string.monday);
		// Days are appended in a fixed order from Monday to Sunday. For example, Monday and Friday
		// give "Monday, Friday, ".
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_tue, b, R.string.tuesday);
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_wed, b, R.string.wednesday);
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_thu, b, R.string.thursday);
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_fri, b, R.string.friday);
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_sat, b, R.string.saturday);
		appendRepeatDay(sp, R.string.pref_key_wakeup_repeat_sun, b, R.string.sunday);
		
		// remove trailing separator
		if(b.toString().endsWith(", "))
		{
			// Only the last separator is cut, so "Monday, Friday, " becomes "Monday, Friday". With
			// no day selected the summary is empty.
			b.delete(b.length() - ", ".length(), b.length());
		}
		
		// update preference summary
		Preference p = findPreference(getResources().getString(R.string.pref_key_wakeup_repeat));
		p.setSummary(b);
	}
	
	/**
	 * appends the name for a day if the key is active
	 * @param sp Shared Preferences
	 * @param key preference key for lookup
	 * @param b String Builder for output
	 * @param resId Resource id
	 */
	private void appendRepeatDay(SharedPreferences sp, int key, StringBuilder b, int resId)
	{
		// read resources
		Resources rsc = getResources();
			
		// append day if included
		boolean isIncluded = sp.getBoolean(rsc.getString(key), true);
		// A day that was never stored counts as included, so a fresh install lists all seven days.
		if(isIncluded)
		{
			b.append(rsc.getString(resId));
			b.append(", ");
		}
	}
	
	private void scheduleWakeupAlarm()
	{
		// read saved time
		String pref = this.getString(R.string.pref_key_wakeup_time);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored time of 0 or less, which includes a missing key, schedules nothing and leaves
		// any existing alarm untouched.
		long time = sp.getLong(pref, 0);
		
		// check time
		if(time > 0)
		{
			// prepare calendar (just for easy conversion)
			Calendar c = WifiUtils.truncateToMinute(time);
			time = c.getTimeInMillis();
			
			// schedule alarm
			WakeupAlarmService.scheduleAlarm(this, time);
		}
	}
	
	/**
	 * schedules or cancels the wake up alarm based on the enabled preference
	 * @param sp Shared Preferences
	 */
	private void updateWakeupAlarm(SharedPreferences sp)
	{
		// A missing enabled flag counts as off and cancels the alarm.
		if(sp.getBoolean(this.getString(R.string.pref_key_wakeup_enabled), false) == true)
		{
			scheduleWakeupAlarm();
		}
		else
		{
			cancelWakeupAlarm();
		}
	}
	
	private void updateRingtoneSummary(SharedPreferences sp, String key)
	{
		String ringtoneUri = sp.getString(key, null);
		// No summary is set until a ringtone URI has been stored.
		if(ringtoneUri != null)
		{
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
			// Silent is stored as "", which gives no ringtone and shows no name.
			String name = (ringtone == null) ? null : ringtone.getTitle(this);
			
			findPreference(key).setSummary(name);
			if(ringtone != null) ringtone.stop();
		}
	}
	
	private void cancelWakeupAlarm()
	{
		WakeupAlarmService.cancelAlarm(this);
	}
	
	/**
	 * lets the user pick a ringtone to use as alarm sound
	 */
	final void pickRingtone()
	{
		// Request code 1 must match the check in onActivityResult.
		Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		
		// get resources
		Resources rsc = this.getResources();
		
		// get saved settings
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String pref = rsc.getString(R.string.pref_key_wakeup_alarm_uri);
		String ringtoneUri = sp.getString(pref, null);
		
		// add current ringtone (if one was picked before)
		if(ringtoneUri != null)
		{
			// Passing the stored URI makes the picker preselect the earlier choice.
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
		}
		
		// start ringtone picker activity
		startActivityForResult(i, 1);
	}
	
    @SuppressWarnings("deprecation")
	@Override
	protected void initPreferences()
	{
        // exchange preference screen and load preferences
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.preferences_wakeupmode);
        
        // get default preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        // update repeat summary
        updateRepeatSummary(sp);
        
        // update ringtone summary
        String p = getResources().getString(R.string.pref_key_wakeup_alarm_uri);
        updateRingtoneSummary(PreferenceManager.getDefaultSharedPreferences(this), p);
        
        // set listener for ringtone preference click
        Preference prefRingtone = findPreference(p);
        // This listener is attached again each time initPreferences reloads the screen.
        prefRingtone.setOnPreferenceClickListener(new RingtonePickClickListener(this));
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
        
        // A cancelled picker or another request code leaves the stored ringtone unchanged.
        if(resultCode == RESULT_OK && requestCode == 1)
        {
            // retrieve ringtone
            Bundle extras = intent.getExtras();
            Uri ringtoneUri = (Uri)extras.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
    
            // save result
            String pref = this.getString(R.string.pref_key_wakeup_alarm_uri);
            // A null pick is stored as an empty string, so the key remains present. commit writes
            // synchronously before the summary reads the value back.
            PreferenceManager.getDefaultSharedPreferences(this)
            	.edit()
            	.putString(pref, (ringtoneUri == null) ? "" : ringtoneUri.toString())
            	.commit();
            
            // update summary
            updateRingtoneSummary(PreferenceManager.getDefaultSharedPreferences(this), pref);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
	/**
	 * Enabled and time changes both re-evaluate the alarm, so a new time reschedules it while it
	 * is enabled. Any other key, such as a repeat day, reloads the whole screen so the repeat
	 * summary is rebuilt.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
		// read resources
		Resources rsc = getResources();
		
		if(key.equals(rsc.getString(R.string.pref_key_wakeup_enabled)))
        {
        	updateWakeupAlarm(sp);
        }
        else if(key.equals(rsc.getString(R.string.pref_key_wakeup_time)))
    	{
        	updateWakeupAlarm(sp);
        }
        else if(key.equals(rsc.getString(R.string.pref_key_wakeup_alarm_uri)))
    	{
        	updateRingtoneSummary(sp, key);
        }
		else
		{
            // update all preferences
            initPreferences();
		}
	}
}
