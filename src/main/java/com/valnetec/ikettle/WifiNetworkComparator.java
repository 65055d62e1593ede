/*
 * Orders WifiNetwork objects by their unquoted SSID.
 */
package com.valnetec.ikettle;

import java.util.Comparator;

public class WifiNetworkComparator implements Comparator<WifiNetwork> {
    @Override
    public int compare(WifiNetwork w1, WifiNetwork w2) {
        return compareByName(w1, w2);
    }

    public int compareByName(WifiNetwork w1, WifiNetwork w2) {
        // Plain String.compareTo, so uppercase letters sort before lowercase ones.
        return w1.ssid.compareTo(w2.ssid);
    }
}
