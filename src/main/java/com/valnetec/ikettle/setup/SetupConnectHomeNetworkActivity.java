package com.valnetec.ikettle.setup;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valnetec.ikettle.KettleEstablishingActivity;
import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiUtils;
import com.valnetec.ikettle.WizardActivity;
import com.valnetec.ikettle.settings.SettingsPrefs;

/**
 * Final setup step. It puts the phone back on its home network and then moves on to
 * KettleEstablishingActivity.
 */
public class SetupConnectHomeNetworkActivity extends WizardActivity implements
		View.OnClickListener {

	Button connectButton;
	ProgressBar progressBar;
	int savedNetworkId;

	/**
	 * Returns false with no dialog when no SSID is reported. It also returns false when the phone
	 * is still on the kettle network, matched case-insensitively, and then shows a dialog.
	 */
	private boolean hasHomeSsid() {
		
		boolean retval = false;
		String ssid = WifiUtils.getConnectedSsid(this);
		if (ssid != null) {
			if (WifiUtils.unquote(ssid).equalsIgnoreCase("ikettle")) {
				// still on the kettle's own network, not the home network
				new AlertDialog.Builder(this)
						.setTitle(R.string.setup_connect_home_network_dialog_error_title)
						.setMessage(
								R.string.setup_connect_home_network_dialog_error_ikettle).show();
			} else {
				retval = true;
			}
		}
		
		return retval;
	}

	private void connectToHomeNetwork() {
		//first check if already connected
		String ssid = WifiUtils.getConnectedSsid(this);
		// SetupInitialWifiActivity stores the phone's network id, the network to reconnect to.
		savedNetworkId = SettingsPrefs.getHomeNetworkId();
		int networkId = -1;
		if (ssid != null && ssid != "") {
			// When no configured network matches the SSID, the exception is swallowed and
			// networkId stays -1.
			try {
				networkId = WifiUtils.findConfiguredNetwork(this, ssid).networkId;
			} catch (NullPointerException e) {

			}
		}
		if (ssid != null && savedNetworkId == networkId) {
			//home connection - already connected
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.setup_wifi_already_connected).setPositiveButton(R.string.OK, null).show();
		} else {
				// Retry count starts at 0, and ConnectHomeTask reschedules itself after each
				// failure. The button waits until it ends, so one chain runs at a time.
				connectButton.setEnabled(false);
				new ConnectHomeTask(this, 0).execute();
		}

	}


	@Override
	protected boolean proceedToNext() {

		boolean retval = false;
		if (hasHomeSsid()) {
			Intent i = new Intent(this, KettleEstablishingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			retval = true;
		}
		
		return retval;
	}


	@Override
	public void onClick(View view) {
		if (view == connectButton) {
			connectToHomeNetwork();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_connect_home_network);

		connectButton = (Button) this
				.findViewById(R.id.button_connect_home_network);
		connectButton.setOnClickListener(this);

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		// The check runs as soon as the screen opens; the button repeats it.
		connectToHomeNetwork();
	}

}
