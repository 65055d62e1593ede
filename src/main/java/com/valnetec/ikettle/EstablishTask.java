package com.valnetec.ikettle;

import android.os.AsyncTask;

import com.valnetec.ikettle.protocol.AbortCheck;
import com.valnetec.ikettle.protocol.KettleController;

/**
 * Passes itself as the AbortCheck, so the controller can ask whether to stop. isAborted returns
 * true as soon as the task is cancelled, while the connect is still running.
 */
final class EstablishTask extends AsyncTask<Void, Void, Void> implements AbortCheck {

    final KettleEstablishingActivity activity;
    private boolean cancelled = false;

    EstablishTask(KettleEstablishingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        KettleController.getInstance().connect(activity, this, activity);

        return null;
    }

    @Override
    public boolean isAborted() {
        return cancelled || isCancelled();
    }

    @Override
    protected void onCancelled() {
        this.cancelled = true;
        super.onCancelled();
    }
}
