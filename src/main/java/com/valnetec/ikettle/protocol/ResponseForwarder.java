package com.valnetec.ikettle.protocol;

/**
 * Forwards iKettle responses to the caller after closing the active connection.
 */
class ResponseForwarder implements Callback {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    final KettleController controller;
    /**
     * Caller's callback. It runs on the reader thread after the socket is closed.
     */
    private final Callback listener;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Construct an adapter that closes the controller's socket before delegating to {@code listener}.
     *
     * @param controller controller owning the socket connection
     * @param listener   caller-supplied callback executed after cleanup
     */
    ResponseForwarder(KettleController controller, Callback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Disconnect the underlying socket and relay the response to the caller.
     *
     * @param response response received from the iKettle
     */
    @Override
    public void onResult(Response response) {
        // Closing first stops the shared reader, so the listener gets exactly one response from
        // this connection and the socket is free when it runs.
        controller.mClient.disconnect();
        listener.onResult(response);
    }

}
