/*
 * Drives the settings screens the way a person would. Rows are tapped by list position, dialogs
 * are answered by button, and the main looper is idled so posted work runs before the assertions.
 * Results are read back from the default shared preferences, the next started activity, the
 * scheduled alarms and the preference summaries. The row positions follow the screens' layout: on
 * settings, 1 asks to perform setup, 2 opens wake-up mode and 3 opens home mode; on wake-up mode,
 * 1 picks the time and 3 picks the sound.
 */
package com.valnetec.ikettle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.ikettle.Host;
import com.valnetec.ikettle.R;
import com.valnetec.ikettle.SplashActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The settings and wake-up mode screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    private static String key(int id) {
        return Host.app().getString(id);
    }

    /** Taps the row at the position, as a person does. */
    private static void tap(PreferenceActivity screen, int position) {
        // performItemClick goes through the list's item listener, where the position alone picks
        // the preference, so a null view suffices.
        ListView list = screen.getListView();
        list.performItemClick(null, position, 0);
    }

    private static void confirm(int button) {
        // Clicks a button of the newest dialog, then idles the main looper so the click's posted
        // work, such as starting an activity, is done before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowTheNameAndPerformSetupAsks() {
        prefs.edit().putString(key(R.string.pref_key_user_name), "Ann").commit();
        // Setup starts as completed, so each answer below can be seen to keep or clear the flag.
        SettingsPrefs.setInitialSetupCompleted(Host.app(), true);
        PreferenceActivity screen = Host.start(SettingsActivity.class);
        assertEquals("Ann", screen.findPreference(key(R.string.pref_key_user_name)).getSummary());

        // Declining keeps the completed flag; accepting clears it, opens the splash screen and
        // finishes settings.
        tap(screen, 1);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SettingsPrefs.isInitialSetupCompleted(Host.app()));

        tap(screen, 1);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(SettingsPrefs.isInitialSetupCompleted(Host.app()));
        assertEquals(SplashActivity.class.getName(), Host.nextScreen());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void togglesShowWhatTheModeScreensStoredAndOpenThem() {
        // Built through a controller, so the screen can be stopped and resumed like a real return
        // from another screen.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceActivity screen = settings.get();
        tap(screen, 2);
        assertEquals(SettingsWakeUpModeActivity.class.getName(), Host.nextScreen());
        // Settings is stopped while the wake-up screen changes its stored setting, as it would be
        // while behind that screen.
        settings.pause().stop();
        PreferenceActivity wakeUp = Host.start(SettingsWakeUpModeActivity.class);
        tap(wakeUp, 0);
        wakeUp.finish();
        // On resume, settings must show the value written while it was stopped, seen below in row
        // 2's toggle image.
        settings.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.getListView();
        ImageView toggle = list.getAdapter().getView(2, null, list).findViewById(R.id.toggle);
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // performClick returns false, so the toggle image has no click handler of its own, and
        // taps go to the row.
        assertFalse(toggle.performClick());
        tap(screen, 3);
        assertEquals(SettingsHomeModeActivity.class.getName(), Host.nextScreen());
    }

    @Test
    public void wakeUpModeSchedulesADailyAlarmAtThePickedTime() {
        PreferenceActivity screen = Host.start(SettingsWakeUpModeActivity.class);
        tap(screen, 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The time is set on the dialog but kept only once the positive button is pressed.
        picker.updateTime(7, 30);
        confirm(DialogInterface.BUTTON_POSITIVE);

        // Turning wake-up mode on schedules the alarm at the time stored above.
        prefs.edit().putBoolean(key(R.string.pref_key_wakeup_enabled), true).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are joined without padding, so 7:30 reads "7:30", not "07:30".
        assertEquals("7:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The alarm carries the same action that ServicesTest sends to WakeupAlarmService.
        assertEquals("com.valnetec.ikettle.wakeupalarm", shadowOf(alarm.operation).getSavedIntent().getAction());

        prefs.edit().putBoolean(key(R.string.pref_key_wakeup_enabled), false).commit();
        // Turning wake-up mode off cancels the alarm, leaving nothing scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void wakeUpModeSummarisesTheDaysAndTheSound() {
        PreferenceActivity screen = Host.start(SettingsWakeUpModeActivity.class);
        // Sunday is never written here, so its existing value stands, and the expected summary
        // names Wednesday and then Sunday.
        int[] days = {R.string.pref_key_wakeup_repeat_mon, R.string.pref_key_wakeup_repeat_tue, R.string.pref_key_wakeup_repeat_wed,
                R.string.pref_key_wakeup_repeat_thu, R.string.pref_key_wakeup_repeat_fri, R.string.pref_key_wakeup_repeat_sat};
        for (int day : days) {
            prefs.edit().putBoolean(key(day), day == R.string.pref_key_wakeup_repeat_wed).commit();
        }
        assertEquals("Wednesday, Sunday", screen.findPreference(key(R.string.pref_key_wakeup_repeat)).getSummary().toString());

        tap(screen, 3);
        // The sound row starts the platform ringtone picker for a result, which the test answers
        // below.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Robolectric's media player needs each data source registered before loading it, so the
        // picked address gets empty media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.app(), sound), new ShadowMediaPlayer.MediaInfo());
        // A picked sound is stored as its address string.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), prefs.getString(key(R.string.pref_key_wakeup_alarm_uri), null));
        // with no media provider here, the platform names a sound by the last part of its address
        assertEquals("7", screen.findPreference(key(R.string.pref_key_wakeup_alarm_uri)).getSummary());

        // Picking silence stores an empty string instead of removing the key, and the summary
        // clears.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertEquals("", prefs.getString(key(R.string.pref_key_wakeup_alarm_uri), null));
        assertEquals(null, screen.findPreference(key(R.string.pref_key_wakeup_alarm_uri)).getSummary());
        // A freshly opened screen must also read the stored empty string as no sound and show no
        // summary.
        PreferenceActivity again = Host.start(SettingsWakeUpModeActivity.class);
        assertEquals(null, again.findPreference(key(R.string.pref_key_wakeup_alarm_uri)).getSummary());
    }
}
