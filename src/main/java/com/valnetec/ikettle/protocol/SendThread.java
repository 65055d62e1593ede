package com.valnetec.ikettle.protocol;

/**
 * Thread responsible for registering a listener and forwarding a command to the iKettle socket.
 */
class SendThread extends Thread {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    final KettleController controller;
    private final Callback listener;
    private final String command;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Prepare the execution context used to push {@code command} to the iKettle.
     *
     * @param controller controller coordinating socket access
     * @param listener   callback awaiting the response
     * @param command    raw command to transmit
     */
    SendThread(KettleController controller, Callback listener, String command) {
        // Holds the controller to reach its shared socket. One is made per command.
        this.controller = controller;
        this.listener = listener;
        this.command = command;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Perform the blocking socket write on the controller's sending thread.
     */
    @Override
    public void run() {
        // Set Listener and send command
        ResponseReader.getInstance().setListener(listener);
        // The listener is set before writing so the reply cannot reach a previous caller. The
        // reader keeps a single listener, so any earlier caller stops receiving lines.
        controller.mClient.send(command);
    }

}
