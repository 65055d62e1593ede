/*
 * Background task that asks the shared KettleController to connect to the kettle, passing
 * KettleConfiguringActivity as the receiver of the outcome.
 */
package com.valnetec.ikettle;

import android.os.AsyncTask;

import com.valnetec.ikettle.protocol.KettleController;

final class ConnectTask extends AsyncTask<Void, Void, Void> {

    final KettleConfiguringActivity activity;

    ConnectTask(KettleConfiguringActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        KettleController.getInstance().connectToKettle(activity);

        return null;
    }
}
