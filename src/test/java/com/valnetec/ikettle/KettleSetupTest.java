/*
 * Starts KettleConfiguringActivity with a stored connection type, 1 for direct or 2 for home
 * Wi-Fi, and reads the next screen it opens. In the home case the kettle records each setting it
 * receives, and the tests compare their names, order and values with the device connection stored
 * in SettingsPrefs beforehand.
 */
package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.protocol.ResponseBuilder;
import com.valnetec.ikettle.settings.SettingsPrefs;
import com.valnetec.ikettle.setup.SetupConnectHomeNetworkActivity;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Map;

import kettle.KettleStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kettle greeted directly, and the home Wi-Fi settings sent to it. */
@RunWith(RobolectricTestRunner.class)
public class KettleSetupTest {

    @After
    public void disconnect() {
        Host.disconnect();
    }

    private static String configure(int mode) {
        // commit stores the mode before the screen starts; the return is the next started
        // activity's class, waited for up to 30 s.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt(Host.app().getString(R.string.pref_key_connection_type), mode).commit();
        Host.start(new Intent(Host.app(), KettleConfiguringActivity.class));
        return Host.nextScreen();
    }

    @Test
    public void directSetupGreetsTheKettleThenChecklistThenSupport() throws Exception {
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            // A kettle that answers sends direct setup on to establishing the connection.
            assertEquals(KettleEstablishingActivity.class.getName(), configure(1));
        }
        // the failure count outlives a screen: run it to the support screen, where it restarts
        while (!configure(1).equals(ErrorSupportActivity.class.getName())) {
        }
        // No kettle listens now, so every call fails; after support the count starts again: one
        // failure gives the checklist, the next gives support.
        assertEquals(ErrorChecklistActivity.class.getName(), configure(1));
        assertEquals(ErrorSupportActivity.class.getName(), configure(1));
    }

    @Test
    public void homeWifiSettingsReachTheKettleInOrder() throws Exception {
        // The SSID is stored quoted, as Wi-Fi configurations keep it, and is expected below
        // without the quotes.
        SettingsPrefs.setDeviceConnection(new ResponseBuilder()
                .setStaticIp("192.168.1.50", "255.255.255.0", "192.168.1.1", "192.168.1.2")
                .setSsid("\"Home\"").setEncryption(6).setPassword("secret-pass").setKeyFormat(1));
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            assertEquals(SetupConnectHomeNetworkActivity.class.getName(), configure(2));
            Map<String, String> sent = kettle.settings();
            // The list comparison checks the order in which the settings were sent, not only which
            // ones.
            assertEquals(Arrays.asList("WPRT", "SSID", "ENCRY", "KEY", "NIP", "WEBS", "PMTF", "PASS"), new ArrayList<>(sent.keySet()));
            assertEquals("Home", sent.get("SSID"));
            assertEquals("6", sent.get("ENCRY"));
            // The key setting joins the key format, a 0 and the password with commas.
            assertEquals("1,0,secret-pass", sent.get("KEY"));
            // The address setting starts with 1, then gives address, netmask, gateway and DNS
            // server in that order.
            assertEquals("1,192.168.1.50,255.255.255.0,192.168.1.1,192.168.1.2", sent.get("NIP"));
            // PASS is checked only for its form, six digits, because the test sets no value for
            // it.
            assertTrue(sent.get("PASS").matches("\\d{6}"));
        }
    }

    @Test
    public void aRefusedKeyEndsTheSettingsOnAnErrorScreen() throws Exception {
        // The password "short" is refused, and the screen opened is one of the Error activities,
        // matched by its class name prefix.
        SettingsPrefs.setDeviceConnection(new ResponseBuilder().setSsid("Home").setEncryption(6).setPassword("short").setKeyFormat(1));
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            assertTrue(configure(2).startsWith("com.valnetec.ikettle.Error"));
            // Sending stops at the refusal: encryption went out, while the key and the address
            // setting after it did not.
            assertTrue(kettle.settings().containsKey("ENCRY"));
            assertFalse(kettle.settings().containsKey("KEY"));
            assertFalse(kettle.settings().containsKey("NIP"));
        }
    }
}
