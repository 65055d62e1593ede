/*
 * Rebuilds TogglePreference saved state from a Parcel and allocates arrays of it, so the platform
 * can restore parcelled preference state.
 */
package com.valnetec.ikettle.settings;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<TogglePreference.SavedState>
{
	@Override
	public TogglePreference.SavedState createFromParcel(Parcel parcel)
	{
		return new TogglePreference.SavedState(parcel);
	}
	
	@Override
	public TogglePreference.SavedState[] newArray(int size)
	{
		return new TogglePreference.SavedState[size];
	}
}
