package com.valnetec.ikettle.setup;

import android.app.AlertDialog;
import android.os.AsyncTask;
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

		new AlertDialog.Builder(this.activity).setTitle("iKettle");
		
		if (result) {

			this.activity.connectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.toggle_on, 0, 0, 0);

			this.activity.progressBar.setVisibility(View.GONE);
			this.activity.proceedToNext();

		} else if (retryCount > 5) {
			// Starting from 0, retrying stops once the count reaches 6: seven attempts with six
			// one-second pauses. proceedToNext still runs and re-checks the connected SSID.
			this.activity.proceedToNext();
			this.activity.connectButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.toggle_off, 0, 0, 0);

		} else {
			// wait a second and try again
			try {
				// The count goes to a fresh task because an AsyncTask can execute only once.
				retryCount++;
				Thread.sleep(1000);
				new ConnectHomeTask(this.activity, retryCount).execute();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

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
