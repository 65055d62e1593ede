/*
 * Tries on a worker thread to join the kettle's own network, iKettle, then on the UI thread
 * updates SetupInitialWifiActivity's connected flag and connect button. A failed attempt schedules
 * a fresh task one second later with the count raised by one. A chain started at 0 therefore makes
 * up to 17 attempts before it re-enables the button with the off icon.
 */
package com.valnetec.ikettle.setup;

import android.os.AsyncTask;
import android.os.Handler;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiUtils;

final class InitialWifiTask extends AsyncTask<Void, Void, Boolean> {
	final SetupInitialWifiActivity activity;
	private int retryCount = 0;

	public InitialWifiTask(SetupInitialWifiActivity activity, int retryCount) {
		this.activity = activity;
		this.retryCount = retryCount;
	}

	protected Boolean checkWifi(Void... args) {
		return WifiUtils.connectToSsid(this.activity, "iKettle");
	}

	protected void handleResult(Boolean result) {
		this.activity.connected = result;

		String ssid = WifiUtils.getConnectedSsid(this.activity);
		if (ssid == null) {
			ssid = "";
		}
		// A false result still counts as connected if the phone already reports the iKettle SSID.
		// The null SSID is replaced with an empty string so that equals cannot throw.
		if ((result) || ssid.equals("iKettle")) {
			this.activity.connected = true;
			this.activity.connectButton.setEnabled(true);
			this.activity.connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toggle_on, 0, 0, 0);
			this.activity.proceedToNext();
		} else {

			if (retryCount > 15) {
				this.activity.connectButton.setEnabled(true);
				this.activity.connectButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.toggle_off, 0, 0, 0);

			} else {
				// wait a second, with the UI thread free, and try again
				retryCount++;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						new InitialWifiTask(activity, retryCount).execute();
					}
				}, 1000);
			}
		}

	}

	// automatically done on worker thread (separate from UI thread)
	protected Boolean doInBackground(final Void... args) {
		return checkWifi(args);
	}

	protected void onPostExecute(final Boolean result) {
		handleResult(result);
	}

	protected void onPreExecute() {
	}
}
