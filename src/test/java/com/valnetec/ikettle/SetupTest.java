/*
 * Drives each setup screen on its own: Host.wifi sets the phone's saved and connected networks,
 * Host.next clicks the wizard's Next, and the tests then read the next started activity, the last
 * dialog's message and the stored preferences. The last test also checks that failed network joins
 * never hold the main thread for a second or more.
 */
package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valnetec.ikettle.protocol.ResponseView;
import com.valnetec.ikettle.settings.SettingsPrefs;
import com.valnetec.ikettle.setup.SetupConnectHomeNetworkActivity;
import com.valnetec.ikettle.setup.SetupConnectionTypeActivity;
import com.valnetec.ikettle.setup.SetupInitialWifiActivity;
import com.valnetec.ikettle.setup.SetupWifiDetailsEntryActivity;
import com.valnetec.ikettle.setup.SetupWifiIPEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup screens. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * The default preferences the screens write to, read back after each Next.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    @Test
    public void eachConnectionTypeIsStoredAndOpensItsScreen() {
        WizardActivity screen = Host.start(SetupConnectionTypeActivity.class);
        RadioGroup types = screen.findViewById(R.id.radioGroupConnectionType);
        String typeKey = Host.app().getString(R.string.pref_key_connection_type);

        Host.next(screen);
        // With no type chosen, Next starts nothing.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        types.check(R.id.radioConnectionTypeDirect);
        Host.next(screen);
        assertEquals(KettleConfiguringActivity.class.getName(), Host.nextScreen());
        // The direct type is stored as 1.
        assertEquals(1, prefs.getInt(typeKey, 0));

        types.check(R.id.radioConnectionTypeHome);
        Host.next(screen);
        assertEquals(SetupInitialWifiActivity.class.getName(), Host.nextScreen());
        // The home type is stored as 2.
        assertEquals(2, prefs.getInt(typeKey, 0));

        // Static on and type 1 are stored first, so the asserts below show the existing-network
        // choice overwrote both.
        SettingsPrefs.saveWifiStatic(Host.app(), true);
        prefs.edit().putInt(typeKey, 1).commit();
        types.check(R.id.radioConnectionTypeExisting);
        Host.next(screen);
        assertEquals(KettleEstablishingActivity.class.getName(), Host.nextScreen());
        assertEquals(2, prefs.getInt(typeKey, 0));
        assertFalse(SettingsPrefs.isWifiStatic(Host.app()));
    }

    @Test
    public void onTheKettlesNetworkTheDetailsOpen() {
        // Ids follow the order of saving from 0, so Home is 0 and iKettle is 1, the connected one.
        Host.wifi(1, Host.network("Home"), Host.network("iKettle"));
        Host.start(SetupInitialWifiActivity.class);
        // On the kettle's network the screen moves on by itself, with no Next.
        assertEquals(SetupWifiDetailsEntryActivity.class.getName(), Host.nextScreen());
    }

    @Test
    public void nextOffTheKettlesNetworkWarns() {
        // The phone is on Home, id 0, so Next only warns.
        Host.wifi(0, Host.network("Home"));
        Host.next(Host.start(SetupInitialWifiActivity.class));
        assertEquals(Host.app().getString(R.string.setup_wifi_connect_warning), Host.dialogMessage());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void homeWifiDetailsAreListedPreselectedAndStored() {
        WifiConfiguration home = Host.network("Home");
        home.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        home.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        // Ids are beta 0, iKettle 1, Home 2, Alpha 3; -1 matches none, so no network is connected,
        // and the stored home id 2 names Home.
        Host.wifi(-1, Host.network("beta"), Host.network("iKettle"), home, Host.network("Alpha"));
        SettingsPrefs.setHomeNetworkId(2);

        WizardActivity screen = Host.start(SetupWifiDetailsEntryActivity.class);
        Spinner ssids = screen.findViewById(R.id.spinnerSSID);
        // The kettle's network is left out, and the three others show as Alpha, Home, beta rather
        // than in their saved order.
        assertEquals(3, ssids.getCount());
        assertEquals("Alpha Home beta", ssids.getItemAtPosition(0) + " " + ssids.getItemAtPosition(1) + " " + ssids.getItemAtPosition(2));
        // The selection comes from the stored home network id, since nothing is connected.
        assertEquals("Home", ssids.getSelectedItem().toString());
        // Home's RSN protocol and CCMP cipher put the encryption spinner at position 4, which is
        // stored as 6 after Next.
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spinnerWifiEncType)).getSelectedItemPosition());

        Host.next(screen);
        // An empty password stops Next with an error dialog.
        assertEquals(Host.app().getString(R.string.setup_details_entry_pass_error_dialog_message), Host.dialogMessage());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        screen.findViewById(R.id.buttonAdvanced).performClick();
        // Advanced opens the address screen while this one stays, so the password can still be
        // typed into it.
        assertEquals(SetupWifiIPEntryActivity.class.getName(), Host.nextScreen());

        ((EditText) screen.findViewById(R.id.editPassword)).setText("secret-pass");
        Host.next(screen);
        // With a password, Next opens configuring and leaves a device connection built from this
        // screen.
        assertEquals(KettleConfiguringActivity.class.getName(), Host.nextScreen());
        ResponseView sent = SettingsPrefs.getDeviceConnection().build();
        assertEquals("Home 6 secret-pass 1", sent.getSsid() + " " + sent.getEncryption() + " " + sent.getPassword() + " " + sent.getKeyFormat());
        // The SSID is also kept in the default preferences, without quotes.
        assertEquals("Home", prefs.getString(Host.app().getString(R.string.pref_key_connection_wifi_ssid), null));
    }

    @Test
    public void staticAddressesAreCheckedFieldByFieldAndStored() {
        // Spinner position 1 is the static choice, as isWifiStatic confirms at the end; the
        // netmask given has only three parts.
        WizardActivity screen = Host.start(SetupWifiIPEntryActivity.class);
        ((Spinner) screen.findViewById(R.id.spinnerIPType)).setSelection(1);
        ((EditText) screen.findViewById(R.id.editTextIPAddress)).setText("192.168.1.50");
        ((EditText) screen.findViewById(R.id.editTextNetmask)).setText("255.255.255");
        ((EditText) screen.findViewById(R.id.editTextGateway)).setText("192.168.1.1");
        ((EditText) screen.findViewById(R.id.editTextDNSServer)).setText("192.168.1.2");

        Host.next(screen);
        // The fields are checked one by one and the netmask is the one named, so the screen stays.
        assertEquals(Host.app().getString(R.string.setup_details_ip_entry_netmask_error_dialog_message), Host.dialogMessage());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.editTextNetmask)).setText("255.255.255.0");
        // With a whole netmask, Next stores the static settings and finishes the screen instead of
        // starting one.
        Host.next(screen);
        assertTrue(screen.isFinishing());
        assertTrue(SettingsPrefs.isWifiStatic(Host.app()));
        assertEquals("192.168.1.50", SettingsPrefs.loadWifiIp(Host.app()));
        assertTrue(SettingsPrefs.getDeviceConnection().build().isStaticIp());
    }

    @Test
    public void stillOnTheKettlesNetworkWarns() {
        // Only iKettle is saved, and it is connected.
        Host.wifi(0, Host.network("iKettle"));
        Host.next(Host.start(SetupConnectHomeNetworkActivity.class));
        assertEquals(Host.app().getString(R.string.setup_connect_home_network_dialog_error_ikettle), Host.dialogMessage());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void backOnTheHomeNetworkTheKettleIsEstablished() {
        // Home, id 0, is connected and iKettle is id 1; the stored home id 0 below names Home.
        Host.wifi(0, Host.network("Home"), Host.network("iKettle"));
        // the phone's Wi-Fi is off: reconnecting switches it on
        ((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        SettingsPrefs.setHomeNetworkId(0);
        Host.start(SetupConnectHomeNetworkActivity.class);
        // The screen moves on to establishing by itself, with no Next.
        assertEquals(KettleEstablishingActivity.class.getName(), Host.nextScreen());
    }

    /** Runs the UI thread until the given time from the given step; no step may hold it a second. */
    private static void assertUiThreadStaysFree(long step, long millis) throws Exception {
        // step is the time the last main-looper run began; each pass asserts that run took under 1
        // s, sleeps 20 ms, records a new step and runs the looper again. With step 0 and millis
        // 4500 it loops about every 20 ms until a step reaches 4500, failing if one idle() takes 1
        // s or more; the first check measures from the caller's step.
        long end = step + millis;
        do {
            assertTrue(System.currentTimeMillis() - step < 1000);
            Thread.sleep(20);
            step = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
        } while (step < end);
    }

    @Test
    public void failedJoinsRetryWithTheUiThreadFree() throws Exception {
        // the home network's stored id is not a saved network, and no kettle network is saved
        Host.wifi(0, Host.network("Home"));
        // Id 5 names no saved network, so joining the home network fails and is tried again.
        SettingsPrefs.setHomeNetworkId(5);
        Host.start(SetupConnectHomeNetworkActivity.class);
        // 4.5 s of retries, with every looper run held under a second.
        assertUiThreadStaysFree(System.currentTimeMillis(), 4500);
        // this screen's first try may end while it starts, so its start counts as a step
        long start = System.currentTimeMillis();
        Host.start(SetupInitialWifiActivity.class);
        // Measured from before Host.start, so the screen's start itself must also finish within a
        // second.
        assertUiThreadStaysFree(start, 1500);
    }
}
