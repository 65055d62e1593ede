package com.valnetec.ikettle.protocol;

import android.content.Context;

import com.valnetec.ikettle.settings.SettingsPrefs;

/**
 * Encapsulates the logic required to locate and greet an iKettle.
 *
 * <p>The strategy can connect to a kettle running on its access point (`169.254.1.1`) or over the
 * home Wi‑Fi network. When the cached IP address is missing or unreachable, it delegates to a
 * {@link KettleScanner} to rediscover the kettle.</p>
 */
final class ConnectStrategy {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    // Listener used for the HELLO handshake, created on first use
    private HelloListener helloListener;

    // Used to read the connection settings
    Context context;

    // The client to be used by this ConnectStrategy
    KettleSocket client;

    /**
     * Hook used by {@link KettleScanner} to determine whether scanning should be aborted.
     */
    private AbortCheck abortCheck;

    /**
     * Delegate notified when a connection has been established or an error occurred.
     */
    Callback listener;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Construct a strategy instance for the given UI context and callback.
     *
     * @param context     Android context used to read persisted settings
     * @param client      shared {@link KettleSocket} that will receive the TCP traffic
     * @param abortCheck  hook passed on to the {@link KettleScanner}
     * @param listener    callback notified with the resulting {@link Response}
     */
    public ConnectStrategy(Context context, KettleSocket client, AbortCheck abortCheck, Callback listener) {
        this.context = context;
        this.client = client;
        this.abortCheck = abortCheck;
        this.listener = listener;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Attempt to connect to a kettle at its cached IP address. When the handshake fails, the
     * cached IP is cleared and {@link #fallbackConnect()} runs.
     *
     * @param host cached IP address read from {@link SettingsPrefs}
     */
    private void connectViaHello(final String host) {
        // ResetHostListener clears the cached IP and starts a search when the greeting fails.
        // Success goes straight to listener.
        sendHello(host, new ResetHostListener(this));
    }

    /**
     * Initiates the kettle "HELLOKETTLE" handshake on the supplied host.
     *
     * @param host target host stored in the settings (may be the AP address)
     * @param listener callback that receives the final response
     */
    private void sendHello(final String host, Callback listener) {
        // Created once and reused. Each sayHello replaces its target callback, so only the latest
        // handshake reports.
        if (helloListener == null) {
            helloListener = new HelloListener(this);
        }
        helloListener.sayHello(host, listener);
    }

    /**
     * Determine whether a response corresponds to the kettle's greeting message.
     *
     * @param response response received from the kettle during the connection handshake
     * @return {@code true} when the greeting is valid
     */
    boolean isHelloResponse(Response response) {
        // A transport failure or a +ERR reply is never a greeting, whatever the text.
        if (!response.hasError()) {
            // Valid response when reading the response
            String str = response.getFirstLine();
            // Only the first line is checked. Any text after HELLOAPP is accepted.
            if (str != null && str.startsWith("HELLOAPP")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Search for the kettle when no usable cached IP is available.
     */
    final void fallbackConnect() {
        // Runs on the calling thread with the same client, abort hook and listener.
        new KettleScanner(context, client, abortCheck, listener).search();
    }

    /**
     * Initiate a connection based on the stored settings. Logic summary:
     * <ol>
     * <li>Direct mode: connect to the iKettle access point IP and send the HELLO command.</li>
     * <li>Wi‑Fi mode with static IP: connect directly using the configured value.</li>
     * <li>Wi‑Fi mode with cached IP: try that address, falling back to a search on failure.</li>
     * <li>Wi‑Fi mode without cache: trigger {@link #fallbackConnect()}.</li>
     * </ol>
     * The {@link Callback} references passed during construction receive the final outcome.
     */
    public void connect() {
        // Type 1 is direct and type 2 is Wi-Fi. Any other value returns without calling listener.
        switch (SettingsPrefs.loadConnectionType(context)) {
            case 1: {
                // Connect to iKettle at fixed location
                sendHello(KettleController.KETTLE_IP, listener);
                break;
            }
            // Static mode never searches. A failed greeting reaches listener as an error.
            case 2: {
                // Static IP ?
                if (SettingsPrefs.isWifiStatic(context)) {

                    // Connect to Static IP
                    sendHello(SettingsPrefs.loadWifiIp(context), listener);

                } else {
                    // Dynamic IP

                    // Is IP stored ?
                    String wifiIp = SettingsPrefs.loadWifiIp(context);
                    // Null means no cached address, for example after ResetHostListener cleared
                    // it.
                    if (wifiIp != null) {

                        // Try connecting to the cached IP address
                        connectViaHello(wifiIp);

                    } else {
                        // No IP address stored, search for the kettle
                        fallbackConnect();

                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
