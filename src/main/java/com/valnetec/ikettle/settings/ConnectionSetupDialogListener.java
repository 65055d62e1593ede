/*
 * Handles the connection setup dialog's buttons: a positive press clears the setup-completed flag
 * and restarts at the splash screen.
 */
package com.valnetec.ikettle.settings;

import android.content.DialogInterface;

class ConnectionSetupDialogListener implements DialogInterface.OnClickListener
{
	final SettingsActivity settingsActivity;
	
	ConnectionSetupDialogListener(SettingsActivity act)
	{
		this.settingsActivity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
		// restart if user agrees
		case DialogInterface.BUTTON_POSITIVE:
			settingsActivity.resetSetupAndRestart();
			break;
			
		// A negative press changes nothing; the dialog just closes.
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
