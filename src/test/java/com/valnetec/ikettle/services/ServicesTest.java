/*
 * Checks the two notifications that offer to boil the kettle. WakeupAlarmService posts one under
 * id 1, and a connectivity broadcast to HomeModeBroadcastReceiver leads to one under id 2. Each
 * test first writes the default shared preferences, then drives the service or broadcast and reads
 * the notification back from the Robolectric notification manager. assertGreeting checks the title
 * and that a tap opens KettleEstablishingActivity with the "boil-kettle" action.
 */
package com.valnetec.ikettle.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.Host;
import com.valnetec.ikettle.KettleEstablishingActivity;
import com.valnetec.ikettle.R;
import com.valnetec.ikettle.settings.SettingsHomeModeActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wake-up and home greetings, whose tap boils the kettle. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is filler; a Monday, value 2, gives pref_key_wakeup_repeat_mon.
     */
    private static final int[] DAYS = {0, R.string.pref_key_wakeup_repeat_sun, R.string.pref_key_wakeup_repeat_mon,
            R.string.pref_key_wakeup_repeat_tue, R.string.pref_key_wakeup_repeat_wed, R.string.pref_key_wakeup_repeat_thu,
            R.string.pref_key_wakeup_repeat_fri, R.string.pref_key_wakeup_repeat_sat};

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    private final NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Preference keys are string resources, so each one is looked up by its id before use.
     */
    private static String key(int id) {
        return Host.app().getString(id);
    }

    /** Checks the greeting's title and that its tap asks the kettle to boil. */
    private static void assertGreeting(Notification greeting, String title) {
        assertEquals(title, shadowOf(greeting).getContentTitle().toString());
        Intent tap = shadowOf(greeting.contentIntent).getSavedIntent();
        assertEquals(KettleEstablishingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("boil-kettle", tap.getStringExtra("action"));
    }

    @Test
    public void theWakeUpAlarmGreetsOnAnEnabledDayOnly() {
        // The percent sign in the name checks that the name reaches the title verbatim.
        prefs.edit().putString(key(R.string.pref_key_user_name), "Ann 100%")
                .putString(key(R.string.pref_key_wakeup_alarm_uri), "content://media/internal/audio/media/7").commit();
        WakeupAlarmService service = Robolectric.buildService(WakeupAlarmService.class).create().get();
        // Only today's day switch is set, first off and then on, since the service is expected to
        // consult that day alone.
        int today = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];

        prefs.edit().putBoolean(key(today), false).commit();
        service.onHandleIntent(new Intent("com.valnetec.ikettle.wakeupalarm"));
        // With today switched off, nothing may be posted under id 1.
        assertNull(shadowOf(notifications).getNotification(1));

        prefs.edit().putBoolean(key(today), true).commit();
        service.onHandleIntent(new Intent("com.valnetec.ikettle.wakeupalarm"));
        Notification greeting = shadowOf(notifications).getNotification(1);
        assertGreeting(greeting, "iKettle - Good morning, Ann 100%!");
        // The notification's sound is the stored alarm address, unchanged.
        assertEquals("content://media/internal/audio/media/7", String.valueOf(greeting.sound));
    }

    @Test
    public void homeModeSwitchesItsReceiver() {
        ComponentName receiver = new ComponentName(Host.app(), HomeModeBroadcastReceiver.class);
        PackageManager packages = Host.app().getPackageManager();
        // The home mode screen stays open while the preference is written; the receiver's
        // component is expected to follow each write, first enabled and then disabled.
        Host.start(new Intent(Host.app(), SettingsHomeModeActivity.class));
        prefs.edit().putBoolean(key(R.string.pref_key_home_enabled), true).commit();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(receiver));
        prefs.edit().putBoolean(key(R.string.pref_key_home_enabled), false).commit();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(receiver));
    }

    /**
     * Sets a window from early to late today, turns home mode on with "Home" as the home network,
     * joins the named network and fires a connectivity broadcast, then returns notification 2 or
     * null.
     */
    private Notification homeGreetingFor(int earlyHour, int earlyMinute, int lateHour, int lateMinute, String network) {
        Calendar early = Calendar.getInstance();
        early.set(Calendar.HOUR_OF_DAY, earlyHour);
        early.set(Calendar.MINUTE, earlyMinute);
        Calendar late = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, lateHour);
        late.set(Calendar.MINUTE, lateMinute);
        // The SSID is stored with its quotes, the form in which Android reports a Wi-Fi SSID.
        prefs.edit().putBoolean(key(R.string.pref_key_home_enabled), true)
                .putLong(key(R.string.pref_key_home_time_early), early.getTimeInMillis())
                .putLong(key(R.string.pref_key_home_time_late), late.getTimeInMillis())
                .putString(key(R.string.pref_key_connection_wifi_ssid), "\"Home\"").commit();
        Host.wifi(0, Host.network(network));
        // Clears earlier greetings, so a null result means this call posted none.
        notifications.cancelAll();
        // Enabled directly, so the broadcast reaches the receiver whatever state the component was
        // in.
        HomeModeBroadcastReceiver.enableComponent(Host.app());
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast on the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(2);
    }

    @Test
    public void comingHomeInsideTheWindowGreets() throws Exception {
        // the window below ends at 23:59; past that minute, wait for the next day
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
        }
        // A window from 0:00 to 23:59 on "Home" greets; the same window on another network does
        // not; and an early time of 23:59 after a late time of 0:00 does not greet.
        assertGreeting(homeGreetingFor(0, 0, 23, 59, "Home"), "iKettle - Welcome home!");
        assertNull(homeGreetingFor(0, 0, 23, 59, "Neighbour"));
        assertNull(homeGreetingFor(23, 59, 0, 0, "Home"));
    }
}
