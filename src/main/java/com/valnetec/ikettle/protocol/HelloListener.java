package com.valnetec.ikettle.protocol;

import com.valnetec.ikettle.AppLog;

/**
 * Listener handling the initial iKettle "HELLO" handshake sequence.
 */
final class HelloListener implements Callback {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    final ConnectStrategy owner;
    private Callback listener;
    private int port;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Creates a listener that will bubble the connection result to {@code owner}.
     *
     * @param owner connect strategy that initiated the handshake
     */
    HelloListener(ConnectStrategy owner) {
        this.owner = owner;
        // The connect timeout is the 3000 ms literal in sayHello.
        port = KettleController.KETTLE_PORT;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Handle the HELLO response from the kettle.
     *
     * <p>Behaviour:
     * <ul>
     * <li>Closes the transient socket opened for the handshake.</li>
     * <li>Flags the {@link Response} as failed when the greeting does not match the expected
     * "HELLOAPP" prefix.</li>
     * <li>Forwards the processed response to the caller-provided {@link Callback}.</li>
     * </ul>
     *
     * @param response parsed response coming from the kettle
     */
    @Override
    public void onResult(Response response) {
        // Response can be anything, we are interested with Hello
        owner.client.disconnect();
        // The reader was stopped above, so only the first block of data after connecting is judged
        // and later lines are dropped.
        if (!owner.isHelloResponse(response)) {
            // Anything not starting with HELLOAPP becomes a failure, which ResetHostListener
            // treats as a reason to search.
            response.markFailed();
            listener.onResult(response); // Call me back with error
        } else {
            listener.onResult(response);
        }
    }

    /**
     * Initiates the TCP connection and emits the HELLO packet.
     *
     * @param host target host
     * @param listener callback notified with the outcome
     */
    public void sayHello(String host, Callback listener) {
        AppLog.debug("KETTLE", "Say Hello: " + host + ":" + port);

        // Stored before connecting, because the reply can arrive on the reader thread as soon as
        // connect returns.
        this.listener = listener;
        if (owner.client.connect(host, port, 3000, this)) {

            // Say Hello
            owner.client.sendLine("HELLOKETTLE", false);
        } else {
            // Resets the client so no socket or reader is left from the failed attempt.
            owner.client.disconnect();
            // Unable to connect
            listener.onResult(new Response().markFailed());
        }
    }

}
