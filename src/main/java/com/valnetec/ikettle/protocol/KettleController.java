package com.valnetec.ikettle.protocol;

import android.content.Context;

import com.valnetec.ikettle.settings.SettingsPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * High-level facade orchestrating connections and commands to the iKettle protocol.
 *
 * <p>Consumers such as presenters and settings managers call into {@code KettleController}
 * rather than dealing with {@link KettleSocket} directly. Each invocation funnels through the
 * shared {@link ResponseReader} so UI components can observe the resulting {@link Response}
 * through a {@link Callback}.</p>
 */
public final class KettleController {

    //***************************************************************************
    // Constants
    //***************************************************************************

    /**
     * IPv4 address used by the iKettle access point. The system property kettle.ip points it
     * elsewhere, such as at a kettle stand-in on this machine.
     */
    static final String KETTLE_IP = System.getProperty("kettle.ip", "169.254.1.1");

    /**
     * TCP port exposed by the iKettle for its command interface.
     */
    static final int KETTLE_PORT = 2000;

    /**
     * Single shared instance returned by {@link #getInstance()}.
     */
    private static KettleController mInstance;

    //***************************************************************************
    // Attributes
    //***************************************************************************

    /**
     * Socket client used to exchange raw TCP commands with the iKettle.
     */
    final KettleSocket mClient;

    /**
     * Runs the sends one after another, so commands reach the socket in the order they were given.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    //***************************************************************************
    // Constructors
    //***************************************************************************

    private KettleController() {
        mClient = new KettleSocket();
    }

    //***************************************************************************
    // Methods: getters / setters
    //***************************************************************************

    /**
     * Access the shared controller instance, creating it on demand.
     *
     * @return singleton of {@code KettleController}
     */
    public static KettleController getInstance() {
        // Created on first call. Every caller shares the same KettleSocket through it.
        if (mInstance == null) {
            mInstance = new KettleController();
        }
        return mInstance;
    }

    /**
     * Resolve the host IP that should be contacted for the currently stored connection mode.
     *
     * @param context application context used to read persisted settings
     * @return hostname or IPv4 address targeted for the next TCP session
     */
    String resolveHost(Context context) {
        // Type 1 and any unknown type use the access point address. Type 2 uses the stored Wi-Fi
        // IP as it is.
        String host = KETTLE_IP;
        switch (SettingsPrefs.loadConnectionType(context)) {
            case 1: host = KETTLE_IP; break;
            case 2: host = SettingsPrefs.loadWifiIp(context); break;
            default: host = KETTLE_IP; break;
        }
        return host;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Send a telnet-style command. Workflow:
     * <ol>
     * <li>Store the listener in {@link ResponseReader} so it receives future lines.</li>
     * <li>Write the raw command to the socket.</li>
     * </ol>
     * The method runs on a worker thread so the Android UI thread stays responsive.
     *
     * @param cmd    enum describing the command (exposed for caller awareness)
     * @param str    command payload to send to the iKettle (without envelope characters)
     * @param listener callback invoked when the iKettle responds
     */
    private void sendCommand(Command cmd, String str, Callback listener) {
        // Returns before the line is written. The sends run on one background thread, in the order
        // of the calls.
        mSender.execute(new SendThread(this, listener, str));
    }

    /**
     * Establish a connection according to the persisted settings through a
     * {@link ConnectStrategy}, which performs the HELLO handshake with the kettle.
     *
     * @param context     Android context used to read persisted settings
     * @param abortCheck hook queried to allow the caller to cancel the operation
     * @param listener   callback that receives the final connection response
     */
    public void connect(Context context, AbortCheck abortCheck, Callback listener) {
        // Runs on the calling thread, and the handshake connects the socket there, so this must be
        // called off the UI thread.
        new ConnectStrategy(context, mClient, abortCheck, listener).connect();
    }

    /**
     * Spawn a background thread that resolves the target host, connects to it and then sends
     * the status request. This wrapper ensures network I/O never runs on the Android main thread.
     *
     * @param context Android context used to read settings
     * @param listener callback that receives the first response
     */
    public void startConnect(Context context, Callback listener) {
        // Host lookup and connect run on the new thread. The listener is then called from the
        // reader thread.
        new Thread(new ConnectTask(this, context, listener)).start();
    }

    /**
     * Hand the given Wireless LAN configuration to a {@link TelnetConfigurator}.
     *
     * @param view payload describing the desired Wireless LAN configuration
     * @param listener callback notified with the final {@link Response}
     */
    public void sendRequest(ResponseView view, Callback listener) {
        new TelnetConfigurator(mClient, view, listener).start();
    }

    /** Connect to the iKettle access point and send the HELLOKETTLE greeting. */
    public void connectToKettle(Callback listener) {
        // 20000 ms connect timeout. ResponseForwarder closes the socket on the first response, so
        // one greeting reply ends this session.
        if (mClient.connect(KETTLE_IP, KETTLE_PORT, 20000, new ResponseForwarder(this, listener))) {
            // Say Hello
            mClient.sendLine("HELLOKETTLE", false);
        } else {
            // Unable to connect to iKettle
            listener.onResult(new Response().markFailed());
        }
    }

    /** Terminate the active session and stop the background reader. */
    public void disconnect() {
        // Also stops the shared ResponseReader when a socket is open.
        mClient.disconnect();
    }

    /** Request the current status from the iKettle. */
    public void requestStatus(Callback listener) {
        // The reply arrives through ResponseReader on its own thread, not on the caller's.
        sendCommand(Command.STATUS, "get sys status", listener);
    }

    /** Power the iKettle on. */
    public void turnOn(Callback listener) {
        sendCommand(Command.ON, "set sys output 0x4", listener);
    }

    /** Power the iKettle off. */
    public void turnOff(Callback listener) {
        sendCommand(Command.OFF, "set sys output 0x0", listener);
    }

    public void brewMilk(Callback listener) {
        sendCommand(Command.MILK_65, "set sys output 0x200", listener);
    }

    public void brewGreenTea(Callback listener) {
        sendCommand(Command.GREEN_TEA_80, "set sys output 0x4000", listener);
    }

    public void brewCoffee(Callback listener) {
        sendCommand(Command.COFFEE_95, "set sys output 0x2", listener);
    }

    public void brewBlackTea(Callback listener) {
        sendCommand(Command.BLACK_TEA_100, "set sys output 0x80", listener);
    }

    public void keepWarm5Min(Callback listener) {
        // Two sends: this output value, then "set sys output 0x8" from keepWarm, in that order.
        sendCommand(Command.KEEP_WARM_5_MIN, "set sys output 0x8005", listener);
        keepWarm(listener);
    }

    public void keepWarm10Min(Callback listener) {
        // Same two-step send as keepWarm5Min.
        sendCommand(Command.KEEP_WARM_10_MIN, "set sys output 0x8010", listener);
        keepWarm(listener);
    }

    public void keepWarm20Min(Callback listener) {
        // Same two-step send as keepWarm5Min.
        sendCommand(Command.KEEP_WARM_20_MIN, "set sys output 0x8020", listener);
        keepWarm(listener);
    }

    public void keepWarm(Callback listener) {
        sendCommand(Command.KEEP_WARM_ACTIVATED, "set sys output 0x8", listener);
    }

}
