/*
 * Drives ControlPanelActivity against a KettleStandIn on the loopback address, with connection
 * type 1 stored before each test. otherPhone changes the kettle's state over a second socket
 * behind the panel's back. open starts a panel and waits for its progress dialog to close, and
 * selected reads the six buttons as a string of 0s and 1s for the tests to compare. After each
 * test the app's shared connection is closed before the kettle, which each test assigns.
 */
package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.settings.SettingsActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import kettle.KettleStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The control panel mirrors the kettle and commands it. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    /**
     * The order here fixes the character positions in selected(): 100, 95, 80, 65, keep warm,
     * on/off, so "100011" means 100, keep warm and on/off are selected.
     */
    private static final int[] BUTTONS = {R.id.button100, R.id.button95, R.id.button80, R.id.button65, R.id.buttonKeepWarm, R.id.buttonOnOff};

    private KettleStandIn kettle;
    private ControlPanelActivity panel;

    @Before
    public void directConnection() {
        // 1 is the value the setup screen stores for a direct connection, as SetupTest checks.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt(Host.app().getString(R.string.pref_key_connection_type), 1).commit();
    }

    @After
    public void disconnect() throws Exception {
        // The app's connection is closed first, with Host.disconnect's wait, so the next test
        // starts with no connection open.
        Host.disconnect();
        kettle.close();
    }

    /** Another phone's commands, each answered before the next. */
    private static void otherPhone(String... lines) throws Exception {
        // This connection is separate from the app's own, and try-with-resources closes it after
        // the last reply.
        try (Socket socket = new Socket("127.0.0.1", 2000)) {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            for (String line : lines) {
                out.write((line + "\r").getBytes());
                // Discards the reply up to and including its '\r', so each command goes out only
                // after the one before it is answered.
                while (in.read() != '\r') {
                }
            }
        }
    }

    private void open(Intent intent) {
        panel = (ControlPanelActivity) Host.start(intent);
        // The progress dialog closing is taken as the panel having its first status, so selected()
        // reads it only after that.
        Host.await(() -> !panel.progressDialog.isShowing());
    }

    private String selected() {
        // One character per button, in BUTTONS order: '1' for selected, '0' for not.
        StringBuilder bits = new StringBuilder();
        for (int id : BUTTONS) {
            bits.append(panel.findViewById(id).isSelected() ? '1' : '0');
        }
        return bits.toString();
    }

    /** Clicks, then waits until the buttons show the given state. */
    private void click(int id, String expected) {
        panel.findViewById(id).performClick();
        // The buttons may change after performClick returns, so await polls the main looper until
        // they match, failing after 30 s.
        Host.await(() -> selected().equals(expected));
    }

    @Test
    public void theStatusSetsTheSixButtons() throws Exception {
        kettle = new KettleStandIn("127.0.0.1", 60000);
        otherPhone("set sys output 0x80", "set sys output 0x8", "set sys output 0x4");
        open(new Intent(Host.app(), ControlPanelActivity.class));
        assertEquals("100011", selected());

        // a status below 32: no 100 °C bit
        otherPhone("set sys output 0x2");
        // Closing the shared connection makes the next panel connect again and read the status the
        // other phone left.
        Host.disconnect();
        open(new Intent(Host.app(), ControlPanelActivity.class));
        assertEquals("010011", selected());
    }

    @Test
    public void commandsChangeTheKettleAndTheButtons() throws Exception {
        kettle = new KettleStandIn("127.0.0.1", 300);
        open(new Intent(Host.app(), ControlPanelActivity.class));
        assertEquals("000000", selected());

        click(R.id.button95, "010000");
        click(R.id.buttonOnOff, "010001");
        // The mask tests only the T95 bit, since other bits of the state may be set too.
        assertEquals(KettleStandIn.T95, kettle.state() & KettleStandIn.T95);

        // the boil ends with a kettle event, which is a notification
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = Host.await(() -> shadowOf(manager).getNotification(3));
        assertEquals(Host.app().getString(R.string.notification_kettle_boiled), shadowOf(done).getContentText().toString());

        // Turning off clears every button and leaves the kettle's state at 0.
        click(R.id.buttonOnOff, "000000");
        assertEquals(0, kettle.state());

        panel.findViewById(R.id.buttonKeepWarm).performClick();
        // Keep warm opens a list dialog first, so click() cannot be used; item 1 is chosen and the
        // button is awaited directly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.await(() -> panel.findViewById(R.id.buttonKeepWarm).isSelected());
        assertEquals(KettleStandIn.KEEP_WARM, kettle.state());
        click(R.id.buttonKeepWarm, "000000");

        panel.findViewById(R.id.buttonSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), Host.nextScreen());
    }

    @Test
    public void aBoilActionFromANotificationTurnsTheKettleOnOnce() throws Exception {
        kettle = new KettleStandIn("127.0.0.1", 60000);
        Host.start(new Intent(Host.app(), KettleEstablishingActivity.class).putExtra("action", "boil-kettle"));
        // The panel is built from the intent the establishing screen started, and the controller
        // is kept so that same panel can be recreated.
        ActivityController<ControlPanelActivity> controller = Robolectric.buildActivity(ControlPanelActivity.class, Host.nextStarted());
        panel = controller.setup().get();
        Host.await(() -> panel.findViewById(R.id.buttonOnOff).isSelected());
        assertTrue((kettle.state() & KettleStandIn.ON) != 0);

        // the phone turned: the panel made again from its intent sends no second boil before 95 °C
        otherPhone("set sys output 0x0");
        Host.disconnect();
        panel = controller.recreate().get();
        Host.await(() -> !panel.progressDialog.isShowing());
        click(R.id.button95, "010000");
        // Equality, not a mask, shows the ON bit stayed clear: the recreated panel sent no second
        // boil.
        assertEquals(KettleStandIn.T95, kettle.state());
    }
}
