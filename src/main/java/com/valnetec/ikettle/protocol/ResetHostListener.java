package com.valnetec.ikettle.protocol;

import com.valnetec.ikettle.settings.SettingsPrefs;

/**
 * Callback that resets the cached IP before falling back to discovery.
 */
class ResetHostListener implements Callback {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    final ConnectStrategy owner;

    //***************************************************************************
    // Constructors
    //***************************************************************************

    /**
     * Bind this listener to the owning strategy instance.
     *
     * @param owner strategy triggering the discovery fallback
     */
    ResetHostListener(ConnectStrategy owner) {
        // Reads the owner's context and listener when the handshake reports.
        this.owner = owner;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    /**
     * Process the initial response from the iKettle. Behaviour:
     * <ul>
     * <li>Error: clear the cached IP and start discovery via {@link ConnectStrategy#fallbackConnect()}.</li>
     * <li>Success: forward the {@link Response} to the caller's listener immediately.</li>
     * </ul>
     */
    @Override
    public void onResult(Response response) {
        if (response.hasError()) {
            // The IP is cleared before the search, so a later connect() also searches rather than
            // retrying the old address if this search fails.
            SettingsPrefs.saveWifiIp(owner.context, null);
            owner.fallbackConnect();
        } else {
            // Success skips the search. The greeting response reaches listener unchanged.
            owner.listener.onResult(response);
        }
    }

}
