package com.valnetec.ikettle.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A preference that picks a time of day and stores it as a long: today's date at that hour and
 * minute, in milliseconds.
 */
public class TimePreference extends android.preference.Preference implements TimePickerDialog.OnTimeSetListener
{
	public TimePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onClick()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getPersistedLong(c.getTimeInMillis()));
		new TimePickerDialog(getContext(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
			DateFormat.is24HourFormat(getContext())).show();
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		persistLong(c.getTimeInMillis());
	}
}
