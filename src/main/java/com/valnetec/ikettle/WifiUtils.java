package com.valnetec.ikettle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * The type Wifi utils.
 */
public class WifiUtils {

    //***************************************************************************
    // Attributes
    //***************************************************************************

    private final static Random random = new Random();

    //***************************************************************************
    // Methods: getters / setters
    //***************************************************************************

    /**
     * Random digits string.
     *
     * @param nb the nb
     * @return the string
     */
    public static String randomDigits(int nb) {
        // An nb of zero or less gives an empty string. Each digit is drawn on its own, so leading
        // zeros occur: nb=4 may give "0371".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nb; ++i) {
            sb.append(Integer.toString(random.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * Gets connected ssid.
     *
     * @param context the context
     * @return the connected ssid
     */
    public static String getConnectedSsid(Context context) {
        // Returns null when Wi-Fi is not connected, before any SSID is read.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.isConnected() == false) {
            return null;
        }
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        if (wifiInfo != null) {
            // The platform wraps the SSID in double quotes when it decodes as UTF-8, so callers
            // may need unquote().
            return wifiInfo.getSSID();
        }
        return null;
    }

    /**
     * Quote string.
     *
     * @param str the str
     * @return the string
     */
    public static String quote(String str) {
        // A null str becomes the quoted text "null", since StringBuilder appends null as those
        // four letters.
        StringBuilder s = new StringBuilder();
        s.append('\"');
        s.append(str);
        s.append('\"');
        return s.toString();
    }

    /**
     * Truncate to minute calendar.
     *
     * @param date the date
     * @return the calendar
     */
    public static final Calendar truncateToMinute(long date) {
        // Only the hour and minute of date are kept. The result carries today's date from a fresh
        // Calendar, not the day of date.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Connect to network id boolean.
     *
     * @param context  the context
     * @param netId the net id
     * @return the boolean
     */
    public static boolean connectToNetworkId(Context context, int netId) {
        // Blocks the calling thread for at least 3 seconds, so it must not run on the UI thread.
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            // Wi-Fi may be switched off; the wait below needs it on.
            wifiMan.setWifiEnabled(true);
            wifiMan.disconnect();
            wifiMan.enableNetwork(netId, true);
            wifiMan.reconnect();
            // wait until Wi-Fi is enabled, then give the connection time to settle
            while (wifiMan.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                Thread.sleep(100);
            }
            // Fixed settle time. An interrupt skips the remaining waits and goes straight to the
            // check below.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        // Success means the active network id equals netId, read once after the wait.
        return wifiMan.getConnectionInfo().getNetworkId() == netId;
    }

    /**
     * Connect to ssid boolean.
     *
     * @param context the context
     * @param ssid the ssid
     * @return the boolean
     */
    public static boolean connectToSsid(Context context, String ssid) {
        // Only networks already saved on the device can be joined. An unknown SSID returns false
        // without touching Wi-Fi.
        WifiConfiguration wc = findConfiguredNetwork(context, ssid);
        if (wc == null) {
            return false;
        }
        if (isConnectedTo(context, ssid)) {
            return true;
        }
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiMan.disconnect();
        wifiMan.enableNetwork(wc.networkId, true);
        wifiMan.reconnect();
        // Checked once right after reconnect with no wait, so the result reflects the state at
        // that instant.
        return isConnectedTo(context, ssid);
    }


    /**
     * Gets the phone's own Wi-Fi IP address.
     *
     * @param context the context
     * @return the local ip address
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return Formatter.formatIpAddress(ipAddress);

    }

    /**
     * Unquote string.
     *
     * @param str the str
     * @return the string
     */
    public static final String unquote(String str) {
        // Every quote is removed, not just the outer pair: "\"a\"b\"" becomes ab. A null str
        // throws from the StringBuilder constructor.
        StringBuilder s = new StringBuilder(str);
        int index;
        while ((index = s.indexOf("\"")) > -1) {
            s.deleteCharAt(index);
        }
        return s.toString();
    }




    /**
     * Is connected to boolean.
     *
     * @param context  the context
     * @param ssid the ssid
     * @return the boolean
     */
    public static boolean isConnectedTo(Context context, String ssid) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();

        // Saved and reported SSIDs carry surrounding quotes, so ssid is quoted before comparing.
        // Both the SSID and the Wi-Fi connected state must match.
        String connectedssid = wifiInfo.getSSID();
        if (connectedssid != null && connectedssid.equals(quote(ssid))) {
            NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info.isConnected();
        }
        return false;
    }

    /**
     * Find configured network wifi configuration.
     *
     * @param context  the context
     * @param ssid the ssid
     * @return the wifi configuration
     */
    public static WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiMan.getConfiguredNetworks();
        // The list is null while Wi-Fi is switched off: no network is found.
        if (networks == null) {
            return null;
        }
        // The first saved network with a matching quoted SSID wins. Entries without an SSID are
        // skipped.
        for (WifiConfiguration wc : networks) {
            if (wc.SSID == null) {
                continue;
            }
            if (wc.SSID.equals(quote(ssid))) {
                return wc;
            }
        }
        return null;
    }
    /**
     * Is the provided address a valid IP address ?
     *
     * @param s the String to test
     * @return <code>true</code> if the provided string can be considered as a valid IP address
     */
    public static boolean isIpAddress(final String s) {
        try {
            // Only four dot-separated integers are needed. Values are not range-checked and empty
            // parts are skipped, so "300..1.2.-3" passes. A null s is caught and gives false.
            StringTokenizer st = new StringTokenizer(s, ".");
            if (st.countTokens() != 4) return false;
            while (st.hasMoreTokens()) {
                Integer.parseInt(st.nextToken());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
