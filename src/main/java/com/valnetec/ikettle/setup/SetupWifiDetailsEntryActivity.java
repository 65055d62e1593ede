/*
 * Lets the user pick the home network and its security for the kettle. onCreate fills the SSID
 * spinner with the phone's configured networks and preselects the saved home network id. Each
 * selection sets the encryption spinner from that network's allowed protocols and ciphers.
 * proceedToNext checks the SSID and password, writes the choices into the connection held by
 * SettingsPrefs and opens KettleConfiguringActivity.
 */
package com.valnetec.ikettle.setup;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valnetec.ikettle.KettleConfiguringActivity;
import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiNetwork;
import com.valnetec.ikettle.WizardActivity;
import com.valnetec.ikettle.protocol.ResponseBuilder;
import com.valnetec.ikettle.settings.SettingsPrefs;

import java.util.ArrayList;

public class SetupWifiDetailsEntryActivity extends WizardActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Spinner ssidSpinner;
	private Spinner encryptionSpinner;
	private EditText passwordField;
	private Spinner keyFormatSpinner;
	private Button advancedButton;

	private ArrayAdapter<WifiNetwork> adapter;

	// Returns the encryption spinner position matching the configuration
	private int getEncryptionType(WifiConfiguration wifiConfiguration) {
		// Worked example: a WPA2 network with CCMP gives protocol type 2 and position 4, which
		// getEncryptionCode later sends as code 6. WPA only, without CCMP, gives position 1 and
		// code 3.
		int protocolType = getProtocolType(wifiConfiguration);

		switch (protocolType) {
		case 1:
			if (usesCcmp(wifiConfiguration)) {
				return 2;
			}

			return 1;
		case 2:

			if (usesCcmp(wifiConfiguration)) {
				return 4;
			}

			return 3;

		}

		return 4;

	}

	private void showErrorDialog(int title, int message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.OK, null).show();
	}

	/**
	 * This returns 1 only when WPA is allowed and RSN (WPA2) is not; every other combination,
	 * including neither, returns 2.
	 */
	private int getProtocolType(WifiConfiguration wifiConfiguration) {
		boolean wpa2 = wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.RSN);
		boolean wpa = wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.WPA);

		if (!wpa2 && wpa) {
			return 1;
		} else {
			return 2;
		}

	}

	private void selectNetwork(int pos) {

		ssidSpinner.setSelection(pos);

		WifiConfiguration config = adapter.getItem(pos)
				.getConfiguration();

		int encryptionType = getEncryptionType(config);
		encryptionSpinner.setSelection(encryptionType);

		// onItemSelected calls back into this method, so when the user picks an SSID the
		// encryption spinner is refreshed too.
		if (ssidSpinner.getOnItemSelectedListener() == null) {
			ssidSpinner.setOnItemSelectedListener(this);
		}

	}

	private boolean usesCcmp(WifiConfiguration wifiConfiguration) {

		return wifiConfiguration.allowedPairwiseCiphers
				.get(WifiConfiguration.PairwiseCipher.CCMP)
				|| wifiConfiguration.allowedGroupCiphers
						.get(WifiConfiguration.GroupCipher.CCMP);

	}

	private ResponseBuilder buildNetworkConfig() {

		// Starts from the connection held by SettingsPrefs and sets only the SSID, encryption,
		// password and key format on it. SetupWifiIPEntryActivity changes the same SettingsPrefs
		// connection for its IP settings.
		return SettingsPrefs.getDeviceConnection()
				.setSsid(getSelectedSsid())
				.setEncryption(getEncryptionCode())
				.setPassword(passwordField.getText().toString())
				.setKeyFormat(getKeyFormat());
	}

	private String getSelectedSsid() {
		Object selected = ssidSpinner.getSelectedItem();
		// getSelectedItem is null when the spinner is empty, for example when no networks are
		// configured.
		return selected == null ? null : selected.toString();
	}

	private int getEncryptionCode() {
		// Positions 0 to 4 map to codes 0, 3, 4, 5 and 6. Any other position, such as -1 when
		// nothing is selected, falls back to 0.
		switch (encryptionSpinner.getSelectedItemPosition()) {
		case 0:
			return 0;
		case 1:
			return 3;
		case 2:
			return 4;
		case 3:
			return 5;
		case 4:
			return 6;

		}
		return 0;
	}

	private int getKeyFormat() {
		// Position 0 gives key format 1, and every other position gives 0.
		if (keyFormatSpinner.getSelectedItemPosition() == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected boolean proceedToNext() {

		String ssid = getSelectedSsid();
		if (ssid == null || ssid.length() < 1) {
			showErrorDialog(R.string.setup_details_entry_ssid_error_dialog_title, R.string.setup_details_entry_ssid_error_dialog_message);
			return false;
		}
		
		// Position 0 of the encryption spinner needs no password; every higher position requires a
		// non-empty one.
		if (encryptionSpinner.getSelectedItemPosition() > 0) {
			String pass = passwordField.getText().toString();
			if (pass == null || pass.length() < 1) {
				showErrorDialog(R.string.setup_details_entry_pass_error_dialog_title, R.string.setup_details_entry_pass_error_dialog_message);
				return false;
			}
		}

		// commit prefs and proceed
		SettingsPrefs.setDeviceConnection(buildNetworkConfig());
		// The chosen SSID is also saved as a plain preference under its own key, alongside the
		// connection stored above.
		String ssidKey = getString(R.string.pref_key_connection_wifi_ssid);
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(ssidKey, ssid).commit();

		Intent i = new Intent(this, KettleConfiguringActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		return false;
	}

	@Override
	public void onClick(View v) {

		if (v == advancedButton) {
			Intent i = new Intent(this, SetupWifiIPEntryActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_details_entry);

		ssidSpinner = (Spinner) findViewById(R.id.spinnerSSID);
		encryptionSpinner = (Spinner) findViewById(R.id.spinnerWifiEncType);
		passwordField = (EditText) findViewById(R.id.editPassword);
		keyFormatSpinner = (Spinner) findViewById(R.id.spinnerWifiKeyFormat);
		advancedButton = (Button) findViewById(R.id.buttonAdvanced);
		advancedButton.setOnClickListener(this);

		int networkIdToSelect = SettingsPrefs.getHomeNetworkId();

		ArrayList<WifiNetwork> listConfiguredNetworks = WifiNetwork
				.listConfiguredNetworks(this);
		adapter = new ArrayAdapter<WifiNetwork>(this,
				android.R.layout.simple_list_item_1);

		// If no entry matches the saved id, posToSelect stays -1 and nothing is preselected. If
		// several entries match, the last one wins.
		int posToSelect = -1;

		for (int i = 0; i < listConfiguredNetworks.size(); i++) {

			WifiNetwork network = listConfiguredNetworks.get(i);
			if (network.getConfiguration().networkId == networkIdToSelect) {
				posToSelect = i;
			}

			adapter.add(network);
		}

		ssidSpinner.setAdapter(adapter);

		// select the item
		if (posToSelect > -1) {
			selectNetwork(posToSelect);
		}

		// Attached here as well for the case where selectNetwork was not called.
		if (ssidSpinner.getOnItemSelectedListener() == null) {
			ssidSpinner.setOnItemSelectedListener(this);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
		selectNetwork(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
