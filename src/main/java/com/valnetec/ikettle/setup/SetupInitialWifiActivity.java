/*
 * Joins the phone to the kettle's iKettle network. On creation it records the current SSID and
 * network id as the home network. It then proceeds at once if the phone is already on iKettle, or
 * starts InitialWifiTask, which sets the connected flag and calls proceedToNext on success.
 * proceedToNext picks the next screen from the stored connection type, or shows a warning when not
 * connected.
 */
package com.valnetec.ikettle.setup;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiNetwork;
import com.valnetec.ikettle.WifiUtils;
import com.valnetec.ikettle.WizardActivity;
import com.valnetec.ikettle.settings.SettingsPrefs;

import java.util.ArrayList;

public class SetupInitialWifiActivity extends WizardActivity implements View.OnClickListener {

	Button connectButton;
	private ProgressBar progressBar;
	
	/**
	 * Written by checkConnection and InitialWifiTask on the UI thread, and read by proceedToNext
	 * to choose between moving on and the warning dialog.
	 */
	boolean connected;

	private void checkConnection(){

		String ssid = WifiUtils.getConnectedSsid(this);
		if (ssid != null && ssid.equals("iKettle")) {
			connected = true;
			proceedToNext();
		} else {
			// The button waits until the task's retries end, so one chain runs at a time.
			connectButton.setEnabled(false);
			new InitialWifiTask(this, 0).execute();
		}
	}
	
	@Override
	protected boolean proceedToNext() {
		boolean retval = false;
		if (connected) {
			
			// Connection type 2 leads to SetupWifiDetailsEntryActivity; 1 or any other value keeps
			// this default of SetupConnectionTypeActivity.
			Intent networkConfigIntent = new Intent(this,
					SetupConnectionTypeActivity.class);

			// 2 = home wifi, 1 = direct
			switch (SettingsPrefs.loadConnectionType(this)) {
			case 2:
				networkConfigIntent = new Intent(this,
						SetupWifiDetailsEntryActivity.class);
				break;
			case 1:
				networkConfigIntent = new Intent(this,
						SetupConnectionTypeActivity.class);
				break;
			}

			networkConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(networkConfigIntent);
			retval = true;
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.setup_wifi_connect_warning)
					.setPositiveButton(R.string.OK, null).show();
			retval = false;
		}

		return retval;
	}


	@Override
	public void onClick(View view) {

		if (view.equals(connectButton)) {
			checkConnection();
		}
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_initial_wifi);
		connectButton = (Button) this.findViewById(R.id.button_setup_wifi);
		connectButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) this.findViewById(R.id.wifi_progressbar);
		progressBar.animate();
		
		// The home SSID and id are captured before checkConnection, because InitialWifiTask may
		// move the phone onto the kettle's network, after which the current network is no longer
		// the home one.
		SettingsPrefs.saveHomeSsid(this, WifiUtils.getConnectedSsid(this));
		
		// remember the network the phone is currently connected to
		ArrayList<WifiNetwork> networks = WifiNetwork.listConfiguredNetworks(this);
		// Only the first configured network with status CURRENT is stored.
		// SetupWifiDetailsEntryActivity and SetupConnectHomeNetworkActivity read this id back
		// through getHomeNetworkId.
		for (WifiNetwork n: networks){
			// If no entry is CURRENT, setHomeNetworkId is not called here.
			if (n.getConfiguration().status == WifiConfiguration.Status.CURRENT){
				SettingsPrefs.setHomeNetworkId(n.getConfiguration().networkId);
				break;
			}
		}
		
		checkConnection();

	}

}
