/*
 * Shows the plug-in instructions layout and, when the wizard moves on, opens
 * SetupConnectionTypeActivity without animation and returns true.
 */
package com.valnetec.ikettle.setup;

import android.content.Intent;
import android.os.Bundle;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WizardActivity;

public class SetupInitialPlugActivity extends WizardActivity {

	@Override
	protected boolean proceedToNext() {

		Intent i = new Intent(this, SetupConnectionTypeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_initial_plug);
	}
}
