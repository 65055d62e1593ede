/*
 * Background task for KettleConfiguringActivity that builds a ResponseView from the saved device
 * connection and sends it through the shared KettleController off the UI thread, with the activity
 * receiving the result.
 */
package com.valnetec.ikettle;

import android.os.AsyncTask;

import com.valnetec.ikettle.protocol.KettleController;
import com.valnetec.ikettle.protocol.ResponseView;
import com.valnetec.ikettle.settings.SettingsPrefs;

final class ApplySettingsTask extends AsyncTask<Void, Void, Void> {

    final KettleConfiguringActivity activity;

    ApplySettingsTask(KettleConfiguringActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        ResponseView responseView = SettingsPrefs.getDeviceConnection().build();

        KettleController.getInstance().sendRequest(responseView, activity);

        return null;
    }
}
