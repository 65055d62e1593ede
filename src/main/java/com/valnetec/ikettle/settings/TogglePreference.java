package com.valnetec.ikettle.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnetec.ikettle.R;

/**
 * A preference with a toggle beside its title. The toggle shows the preference's boolean and takes
 * no click of its own: a click anywhere on the preference opens its intent.
 */
public class TogglePreference extends android.preference.Preference
{
	private boolean toggled;
	
	public TogglePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_toggle);
	}
	
	/**
	 * sets and stores the toggle state
	 * @param toggled true for on
	 */
	public void setToggled(boolean toggled)
	{
		this.toggled = toggled;
		persistBoolean(toggled);
		notifyChanged();
	}
	
	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		ImageView toggle = (ImageView) view.findViewById(R.id.toggle);
		toggle.setImageResource(toggled ? R.drawable.toggle_on : R.drawable.toggle_off);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getBoolean(index, false);
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		toggled = restorePersistedValue ? getPersistedBoolean(toggled) : (Boolean) defaultValue;
	}
	
	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.toggled = toggled;
		return state;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		toggled = saved.toggled;
		notifyChanged();
	}
	
	/**
	 * the toggle state kept across a rebuilt screen
	 */
	static class SavedState extends BaseSavedState
	{
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
		
		boolean toggled;
		
		SavedState(Parcel source)
		{
			super(source);
			toggled = source.readInt() == 1;
		}
		
		SavedState(Parcelable superState)
		{
			super(superState);
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(toggled ? 1 : 0);
		}
	}
}
