/*
 * Stores Wi-Fi settings through SettingsPrefs, starts KettleEstablishingActivity and reads the
 * screen it opens: the control panel when a KettleStandIn answers, the error checklist when none
 * does. One test finds the kettle by sweeping the phone's subnet and checks the address found is
 * stored. Another drives the screen and an EstablishTask by hand.
 */
package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.protocol.Response;
import com.valnetec.ikettle.settings.SettingsPrefs;

import java.net.InetAddress;

import kettle.KettleStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Finding the kettle by the stored connection settings. */
@RunWith(RobolectricTestRunner.class)
public class EstablishTest {

    @After
    public void disconnect() {
        Host.disconnect();
    }

    /**
     * Both values are stored before the screen starts; the result is the next started activity's
     * class name, waited for up to 30 s.
     */
    private static String establish(boolean isStatic, String ip) {
        SettingsPrefs.saveWifiStatic(Host.app(), isStatic);
        SettingsPrefs.saveWifiIp(Host.app(), ip);
        Host.start(new Intent(Host.app(), KettleEstablishingActivity.class));
        return Host.nextScreen();
    }

    @Test
    public void aStaticAddressOpensTheControlPanelAndCompletesSetup() throws Exception {
        // The kettle closes only after the next screen is known, and setup completion is checked
        // after that.
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            assertEquals(ControlPanelActivity.class.getName(), establish(true, "127.0.0.1"));
        }
        assertTrue(SettingsPrefs.isInitialSetupCompleted(Host.app()));
    }

    @Test
    public void aCachedAddressIsGreeted() throws Exception {
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.1", 1000)) {
            // With static off, the stored address is still enough to reach the kettle.
            assertEquals(ControlPanelActivity.class.getName(), establish(false, "127.0.0.1"));
        }
    }

    @Test
    public void withoutAnAddressTheSweepFindsTheKettleAtTheSubnetsFirstAddress() throws Exception {
        // The phone's Wi-Fi address is the loopback address and the kettle listens one address
        // lower; with no address stored, only the sweep can find it.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        try (KettleStandIn kettle = new KettleStandIn("127.0.0.0", 1000)) {
            assertEquals(ControlPanelActivity.class.getName(), establish(false, null));
        }
        // The address the sweep found replaces the null that was stored.
        assertEquals("127.0.0.0", SettingsPrefs.loadWifiIp(Host.app()));
    }

    @Test
    public void aClosedScreenAbortsItsConnectAndOpensNothing() {
        // a connection type that connects nowhere, so only the calls below answer the screen
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt(Host.app().getString(R.string.pref_key_connection_type), 0).commit();
        // setup() creates, starts and resumes the screen, whose own connect uses type 0.
        ActivityController<KettleEstablishingActivity> screen = Robolectric.buildActivity(KettleEstablishingActivity.class).setup();
        // The task is never executed; cancelling it alone makes isAborted true.
        EstablishTask connect = new EstablishTask(screen.get());
        connect.cancel(false);
        assertTrue(connect.isAborted());

        // After destroy, a late result must start no screen.
        screen.pause().stop().destroy();
        screen.get().onResult(new Response());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void noKettleOpensTheChecklist() {
        // No kettle listens this time, so the connection fails and setup stays incomplete.
        assertEquals(ErrorChecklistActivity.class.getName(), establish(true, "127.0.0.1"));
        assertFalse(SettingsPrefs.isInitialSetupCompleted(Host.app()));
    }
}
