/*
 * Shows a daily wake-up notification. scheduleAlarm registers a repeating RTC_WAKEUP alarm that
 * starts this service through a PendingIntent for the wake-up action, and cancelAlarm removes that
 * alarm. Each delivery reaches onHandleIntent on the IntentService worker thread. It checks the
 * action and today's weekday preference, then showWakeupNotification builds the message, the
 * optional alarm sound and a tap action that opens KettleEstablishingActivity with a boil-kettle
 * extra. cancelAlarm and scheduleAlarm must build identical PendingIntents so that cancelling
 * matches the alarm that was scheduled.
 */
package com.valnetec.ikettle.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.KettleEstablishingActivity;
import com.valnetec.ikettle.R;

import java.util.Calendar;

/**
 * Wake-Upアラームで起動され、
 * 今日が鳴らす曜日なら通知を出すサービス。
 */
public class WakeupAlarmService
    extends IntentService
{
    /** アラームのIntentのアクション */
    private static final String WAKEUP_ALARM_ACTION = "com.valnetec.ikettle.wakeupalarm";

    public WakeupAlarmService()
    {
        // The name passed to IntentService labels its worker thread.
        super( "WakeUpAlarmService" );
    }

    /**
     * 設定を全て無効にする場合は、これが必要になる
     * 規定のIntentを使うのでキャンセルは簡単
     */
    public static void cancelAlarm(
        Context context
    )
    {
        // Request code 0, the same action and flags 0 reproduce the PendingIntent from
        // scheduleAlarm, which AlarmManager.cancel needs in order to find the alarm.
        PendingIntent wakeUpIntent
            = PendingIntent.getService(
                context,
                0,
                new Intent( WAKEUP_ALARM_ACTION ),
                0
            );
        ((AlarmManager)context.getSystemService( ALARM_SERVICE ) )
            .cancel( wakeUpIntent );
    }

    /** 指定した時刻から毎日起動するアラームを設定する */
    public static void scheduleAlarm(
        Context context,
        long startTime
    )
    {
        // startTime is a wall-clock time in milliseconds, and the alarm then repeats every
        // INTERVAL_DAY. Scheduling again with the same PendingIntent replaces the earlier
        // schedule.
        PendingIntent wakeUpIntent
            = PendingIntent.getService(
                context,
                0,
                new Intent( WAKEUP_ALARM_ACTION ),
                0
            );
        ((AlarmManager)context.getSystemService( ALARM_SERVICE ) )
            .setRepeating(
                AlarmManager.RTC_WAKEUP,
                startTime,
                AlarmManager.INTERVAL_DAY,
                wakeUpIntent
            );
    }

    /**
     * 指定した曜日の設定キーで
     * 目覚ましが鳴る曜日にセットされているかを確認する。
     */
    private boolean isRepeatEnabled(
        Context context,
        int id
    )
    {
        SharedPreferences p
            = PreferenceManager.getDefaultSharedPreferences( context );
        // A day with no saved preference defaults to true, so every weekday rings until it is
        // switched off. The key string comes from the service's own resources, not from context.
        return p.getBoolean( getResources().getString( id ), true );
    }

    /** 今日鳴らしていい日か？ */
    private boolean isRepeatDay( Context context )
    {
        // DAY_OF_WEEK runs from SUNDAY to SATURDAY, 1 to 7, so every value has its own case; a
        // Wednesday, for example, looks up pref_key_wakeup_repeat_wed.
        int day = Calendar.getInstance().get( Calendar.DAY_OF_WEEK );
        switch (day)
        {
        case Calendar.SUNDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_sun );
        case Calendar.MONDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_mon );
        case Calendar.TUESDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_tue );
        case Calendar.WEDNESDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_wed );
        case Calendar.THURSDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_thu );
        case Calendar.FRIDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_fri );
        case Calendar.SATURDAY:
            return isRepeatEnabled( context, R.string.pref_key_wakeup_repeat_sat );
        default:
            // ありえない
            return false;
        }
    }

    /** Wake-Up の通知を出す */
    private void showWakeupNotification( Context ctx )
    {
        // Wake-upメッセージを作る。
        // リソースを準備
        Resources res = ctx.getResources();
        // Wake-Up メッセージを連結
        StringBuilder title = new StringBuilder();
        // The title is the app name, a dash, then the wake-up greeting, formatted with the user
        // name when one is saved.
        title.append( res.getString( R.string.app_name ) );
        title.append( " - " );
        SharedPreferences p = PreferenceManager
            .getDefaultSharedPreferences( ctx );
        String userName = p.getString(
            res.getString( R.string.pref_key_user_name ),
            null
        );
        if ( userName == null )
            title.append( res.getString( R.string.dialog_wakeup_hello ) );
        else
            title.append(
                res.getString( R.string.dialog_wakeup_hello_name, userName )
            );
        // Wake-Up メッセージを連結
        StringBuilder message = new StringBuilder();
        message.append( res.getString( R.string.dialog_wakeup_message ) );
        StringBuilder ticker = new StringBuilder();
        ticker.append( title );
        ticker.append( " " );
        ticker.append( message );

        // The sound URI preference is read through this service. A null or empty value leaves
        // soundUri null, so no sound is set; any other value is parsed as a Uri.
        String alarmSound
            = getString( R.string.pref_key_wakeup_alarm_uri );
        String soundUriString
            = PreferenceManager
                .getDefaultSharedPreferences( this )
                .getString( alarmSound, null );
        Uri soundUri;
        if (
            soundUriString == null
            ||
            soundUriString.equals( "" )
        )
            soundUri = null;
        else
            soundUri = Uri.parse(soundUriString);

        // 通知を作成する
        Notification.Builder notification = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(soundUri)
                .setOnlyAlertOnce(true)
                .setTicker(ticker);

        // 通知をタップしたらケトルを沸かす画面を開く
        final Intent action = new Intent(
            getApplicationContext(),
            KettleEstablishingActivity.class
        );
        // The boil-kettle extra is read by KettleEstablishingActivity when the notification is
        // tapped. Notification id 1 is reused on every call, so each wake-up notification replaces
        // the previous one.
        action.putExtra("action", "boil-kettle");
        // 毎回違うアクションにして別のIntentとして扱わせる
        action.setAction( Long.toString( System.currentTimeMillis() ) );
        notification.setContentIntent(
            PendingIntent.getActivity(
                getApplicationContext(),
                0,
                action,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        );
        // 通知する
        ((NotificationManager)getSystemService( NOTIFICATION_SERVICE ))
            .notify( 1, notification.build() );
    }

    /** アラームが鳴った時に呼び出されるメソッド */
    @Override
    protected void onHandleIntent( Intent intent )
    {
        // Intents with any other action are ignored, as are days whose repeat preference is off.
        if (
            intent.getAction().equals( WAKEUP_ALARM_ACTION )
            &&
            isRepeatDay( getApplicationContext() )
        )
        {
            showWakeupNotification( getApplicationContext() );
        }
    }
}
