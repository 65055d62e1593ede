package com.valnetec.ikettle.setup;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiUtils;

/**
 * Tries in the background to reconnect the phone to savedNetworkId, rescheduling itself until it
 * succeeds or retries run out.
 */
final class ConnectHomeTask extends AsyncTask<Void, Void, Boolean> {
	final SetupConnectHomeNetworkActivity activity;
	private int retryCount = 0;

	public ConnectHomeTask(SetupConnectHomeNetworkActivity activity,
			int retryCount) {
		this.activity = activity;
		this.retryCount = retryCount;
	}

	protected Boolean checkNetwork(Void... args) {

		return WifiUtils.connectToNetworkId(this.activity,
				this.activity.savedNetworkId);
	}

	protected void handleResult(Boolean result) {

		if (result) {

			this.activity.connectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.toggle_on, 0, 0, 0);

			this.activity.progressBar.setVisibility(View.GONE);
			this.activity.connectButton.setEnabled(true);
			this.activity.proceedToNext();

		} else if (retryCount > 5) {
			// Starting from 0, retrying stops once the count reaches 6: seven attempts with six
			// one-second pauses. proceedToNext still runs and re-checks the connected SSID.
			this.activity.connectButton.setEnabled(true);
			this.activity.proceedToNext();
			this.activity.connectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.toggle_off, 0, 0, 0);

		} else {
			// wait a second, with the UI thread free, and try again
			// The count goes to a fresh task because an AsyncTask can execute only once.
			retryCount++;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					new ConnectHomeTask(activity, retryCount).execute();
				}
			}, 1000);

		}

	}

	// automatically done on worker thread (separate from UI thread)
	protected Boolean doInBackground(final Void... args) {
		return checkNetwork(args);
	}

	protected void onPostExecute(final Boolean result) {
		handleResult(result);
	}

	protected void onPreExecute() {
	}
}
