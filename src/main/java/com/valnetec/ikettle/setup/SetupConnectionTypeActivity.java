/*
 * Turns the connection choice on the setup screen into a stored connection type and opens the
 * matching next step. Existing home wifi stores 2, clears the static IP flag and goes to
 * KettleEstablishingActivity. Direct stores 1 and goes to KettleConfiguringActivity. Home wifi
 * stores 2 and goes to SetupInitialWifiActivity so the phone joins the kettle first.
 */
package com.valnetec.ikettle.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.valnetec.ikettle.KettleConfiguringActivity;
import com.valnetec.ikettle.KettleEstablishingActivity;
import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WizardActivity;
import com.valnetec.ikettle.settings.SettingsPrefs;

public class SetupConnectionTypeActivity extends WizardActivity {

	private RadioGroup connectionTypeGroup;

	@Override
	protected boolean proceedToNext() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String connectionTypeKey = getString(R.string.pref_key_connection_type);

		// Set connection preference according to selected control and proceed
		// (2 = home wifi, 1 = direct)
		switch (connectionTypeGroup.getCheckedRadioButtonId()) {

		case R.id.radioConnectionTypeExisting:

			// disable static ip (if was used)
			SettingsPrefs.saveWifiStatic(this, false);
			// commit writes the preference synchronously, so the type is saved before the next
			// activity starts.
			prefs.edit().putInt(connectionTypeKey, 2)
					.commit();

			Intent i = new Intent(this, KettleEstablishingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);

			return false;
		case R.id.radioConnectionTypeDirect:
			prefs.edit().putInt(connectionTypeKey, 1)
					.commit();

			Intent ia = new Intent(this, KettleConfiguringActivity.class);
			ia.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(ia);

			return false;
		case R.id.radioConnectionTypeHome:
			prefs.edit().putInt(connectionTypeKey, 2)
					.commit();

			Intent i2 = new Intent(this, SetupInitialWifiActivity.class);
			i2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i2);

			return false;
		}

		// Reached only when no radio button is checked: nothing is saved, no activity starts, and
		// the result is false, as on every other path.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_connection_type);
		connectionTypeGroup = (RadioGroup) findViewById(R.id.radioGroupConnectionType);
	}
}
