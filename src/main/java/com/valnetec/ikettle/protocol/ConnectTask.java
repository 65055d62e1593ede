package com.valnetec.ikettle.protocol;

import android.content.Context;

/**
 * Worker that resolves the target host and immediately launches the connection flow.
 */
class ConnectTask implements Runnable {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    final KettleController controller;
    private final Context context;
    private final Callback listener;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Prepare the worker with the controller and caller listener.
     *
     * @param controller controller orchestrating the commands
     * @param context    Android context used to resolve host preferences
     * @param listener   callback receiving iKettle responses
     */
    ConnectTask(KettleController controller, Context context, Callback listener) {
        this.controller = controller;
        this.context = context;
        this.listener = listener;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Execute the host resolution and initial status request in the connection thread.
     */
    @Override
    public void run() {
        // Runs on this worker thread, so reading preferences and the blocking connect stay off the
        // caller's thread.
        String host = controller.resolveHost(context);

        // Connect to the iKettle and request the current status
        if (controller.mClient.connect(host, KettleController.KETTLE_PORT, listener)) {
            // Sent only after a successful untimed connect. A failed connect reports nothing to
            // listener. connect already registered the same listener with the reader, so the
            // status reply reaches it.
            controller.requestStatus(listener);
        }
    }

}
