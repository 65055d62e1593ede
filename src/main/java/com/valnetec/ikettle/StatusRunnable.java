/*
 * Runs on the UI thread for each response. It hides the panel's loading dialog if that is still
 * showing, then applies the response to the buttons unless the response has an error, in which
 * case it is dropped.
 */
package com.valnetec.ikettle;

import com.valnetec.ikettle.protocol.Response;

class StatusRunnable implements Runnable {

    final ControlPanelActivity panel;

    private final Response status;

    StatusRunnable(ControlPanelActivity instance, Response response) {
        panel = instance;
        status = response;
    }

    @Override
    public void run() {
        if (panel.progressDialog.isShowing()) {
            panel.progressDialog.hide();
        }
        if (!status.hasError()) {
            panel.processStatus(status);
        }
    }
}
