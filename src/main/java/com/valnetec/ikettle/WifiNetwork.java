/*
 * Wraps a saved Wi-Fi configuration together with its SSID stripped of every double-quote
 * character, and toString returns that SSID for display. listConfiguredNetworks asks the Wi-Fi
 * service for the saved configurations, skips those with no SSID or whose unquoted SSID equals
 * "ikettle" in any letter case, and returns the rest sorted by SSID with WifiNetworkComparator.
 */
package com.valnetec.ikettle;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiNetwork {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private WifiConfiguration config;
    /**
     * Package-private so WifiNetworkComparator can sort on it; never null after construction, and
     * empty when the configuration has no SSID.
     */
    String ssid = "";

    //***************************************************************************
    // Constructors
    //***************************************************************************

    public WifiNetwork(WifiConfiguration config) {
        this.config = config;
        if (config.SSID == null) {
            ssid = "";
        } else {
            ssid = WifiUtils.unquote(config.SSID);
        }
    }

    //***************************************************************************
    // Methods: getters / setters
    //***************************************************************************

    public WifiConfiguration getConfiguration() {
        return this.config;
    }

    //***************************************************************************
    // Methods
    //***************************************************************************

    @Override
    public String toString() {
        return ssid;
    }

    public static ArrayList<WifiNetwork> listConfiguredNetworks(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiMan.getConfiguredNetworks();
        ArrayList<WifiNetwork> list = new ArrayList<WifiNetwork>();
        // The list is null while Wi-Fi is switched off: nothing is listed.
        if (networks == null) {
            return list;
        }
        for (WifiConfiguration config : networks) {
            if (config.SSID == null) {
                continue;
            }
            // Quotes are removed first, so a saved SSID of iKettle wrapped in its usual quotes is
            // still left out.
            if (!WifiUtils.unquote(config.SSID).equalsIgnoreCase("ikettle")) {
                WifiNetwork net = new WifiNetwork(config);
                list.add(net);
            }
        }
        // Sorting is case-sensitive String order, so "Zeta" comes before "alpha".
        Collections.sort(list, new WifiNetworkComparator());
        return list;
    }

}
