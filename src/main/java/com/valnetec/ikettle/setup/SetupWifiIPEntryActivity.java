/*
 * Handles the kettle's IP settings on the advanced setup screen. Spinner position 0 means DHCP and
 * any other position means static. For static, proceedToNext first checks the four address fields.
 * It then saves the static flag and address in preferences and writes the change into the
 * connection held by SettingsPrefs. It starts no next activity and returns true once saved.
 */
package com.valnetec.ikettle.setup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiUtils;
import com.valnetec.ikettle.WizardActivity;
import com.valnetec.ikettle.protocol.ResponseBuilder;
import com.valnetec.ikettle.settings.SettingsPrefs;

public class SetupWifiIPEntryActivity extends WizardActivity {

	private Spinner ipTypeSpinner;
	private EditText ipAddressField;
	private EditText netmaskField;
	private EditText gatewayField;
	private EditText dnsField;

	private void showErrorDialog(int title, int message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.OK, null).show();
	}

	private boolean validateField(EditText field, int title, int message) {
		// Each field, the netmask included, must pass WifiUtils.isIpAddress, and a failing field
		// shows its own dialog.
		if (!WifiUtils.isIpAddress(field.getText().toString())) {
			showErrorDialog(title, message);

			return false;
		}

		return true;
	}

	private ResponseBuilder buildNetworkConfig() {

		ResponseBuilder connection = SettingsPrefs.getDeviceConnection();

		// DHCP resets the connection. Static copies all four fields as typed, relying on
		// validateAll having passed in proceedToNext.
		if (ipTypeSpinner.getSelectedItemPosition() == 0) {
			// dhcp
			connection.reset();
		} else {
			// static

			connection.setStaticIp(ipAddressField.getText().toString(), netmaskField.getText().toString(),
					gatewayField.getText().toString(), dnsField.getText().toString());
		}

		return connection;
	}

	private boolean validateAll() {

		// Checks run in the order IP, netmask, gateway, DNS and stop at the first failure, so only
		// one dialog appears at a time.
		if (!validateField(ipAddressField,
				R.string.setup_details_ip_entry_ip_error_dialog_title,
				R.string.setup_details_ip_entry_ip_error_dialog_message)) {
			return false;
		}

		if (!validateField(netmaskField,
				R.string.setup_details_ip_entry_netmask_error_dialog_title,
				R.string.setup_details_ip_entry_netmask_error_dialog_message)) {
			return false;
		}
		if (!validateField(gatewayField,
				R.string.setup_details_ip_entry_gateway_error_dialog_title,
				R.string.setup_details_ip_entry_gateway_error_dialog_message)) {
			return false;
		}
		if (!validateField(dnsField,
				R.string.setup_details_ip_entry_dns_error_dialog_title,
				R.string.setup_details_ip_entry_dns_error_dialog_message)) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean proceedToNext() {

		// validate
		if (ipTypeSpinner.getSelectedItemPosition() > 0 && !validateAll()) {

			return false;
		}

		// commit prefs and proceed
		if (ipTypeSpinner.getSelectedItemPosition() == 0) {
			// Only the static branch calls saveWifiIp.
			SettingsPrefs.saveWifiStatic(this, false);

		} else {
			SettingsPrefs.saveWifiStatic(this, true);
			SettingsPrefs.saveWifiIp(this, ipAddressField.getText().toString());
		}

		SettingsPrefs.setDeviceConnection(buildNetworkConfig());

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_details_ip_entry);

		// The fields are read only when proceedToNext runs; nothing on this screen reacts to
		// edits.
		ipTypeSpinner = (Spinner) findViewById(R.id.spinnerIPType);

		ipAddressField = (EditText) findViewById(R.id.editTextIPAddress);

		netmaskField = (EditText) findViewById(R.id.editTextNetmask);

		gatewayField = (EditText) findViewById(R.id.editTextGateway);

		dnsField = (EditText) findViewById(R.id.editTextDNSServer);
	}

}
