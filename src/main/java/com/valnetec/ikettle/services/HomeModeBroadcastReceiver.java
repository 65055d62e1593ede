/*
 * Posts a notification offering to boil the kettle when a connectivity change finds the phone on
 * the saved home Wi-Fi within the saved home time window. enableComponent and disableComponent
 * switch this receiver on and off through the package manager, so broadcasts reach onReceive only
 * while it is enabled. onReceive checks the home-mode preference, then the time window, then the
 * current SSID. All three must pass before showHomeNotification builds a notification that opens
 * KettleEstablishingActivity with a boil-kettle extra. Every setting is read from the default
 * shared preferences.
 */
package com.valnetec.ikettle.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.KettleEstablishingActivity;
import com.valnetec.ikettle.R;
import com.valnetec.ikettle.WifiUtils;

import java.util.Calendar;

/**
 * ホームWi-Fiに接続したとき、設定した時間帯内なら通知を出す。
 */
public class HomeModeBroadcastReceiver
    extends BroadcastReceiver
{
    /** ネットワーク変更を監視する。 */
    public static void enableComponent( Context ctx )
    {
        // disableComponent uses the same component name, so the two methods toggle one receiver;
        // DONT_KILL_APP keeps the app's process running through the change.
        ComponentName receiver = new ComponentName(
            ctx,
            HomeModeBroadcastReceiver.class
        );
        ctx
            .getPackageManager()
            .setComponentEnabledSetting
            (
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            );
    }

    /** ネットワーク変更を監視しない。 */
    public static void disableComponent( Context ctx )
    {
        // The disabled state set here stays in place until enableComponent is called again.
        ComponentName receiver = new ComponentName(
            ctx,
            HomeModeBroadcastReceiver.class
        );
        ctx
            .getPackageManager()
            .setComponentEnabledSetting
            (
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            );
    }

    /** Home Modeが有効かどうか */
    private boolean isHomeEnabled( Context context )
    {
        // An unset preference reads as false, so home mode stays off until it is turned on.
        return
            PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean
                (
                    context.getString( R.string.pref_key_home_enabled ),
                    false
                );
    }

    /** ホームWi-Fiに接続されているかどうか */
    private boolean isOnHomeWifi( Context context )
    {
        // 自分のWi-Fi接続名が設定されているSSIDなら、反応する。
        ConnectivityManager conn
            = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            );
        // Only an active network of type Wi-Fi is checked; no active network, or another type such
        // as mobile data, returns false.
        NetworkInfo wifiInfo = conn.getActiveNetworkInfo();
        if ( wifiInfo != null && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI )
        {
            String thisWifi
                = ( (WifiManager)context.getSystemService(
                    Context.WIFI_SERVICE
                ))
                .getConnectionInfo()
                .getSSID();
            // The reported SSID and the stored one both pass through WifiUtils.unquote before an
            // exact, case-sensitive equals; an unset home SSID never matches.
            String homeWifi = getHomeSsid( context );
            if (
                homeWifi != null
                &&
                homeWifi.equals( WifiUtils.unquote( thisWifi ) )
            )
                return true;
        }
        return false;
    }

    /**
     * 設定からSSIDを取得する
     */
    private String getHomeSsid( Context context )
    {
        String key
            = context.getResources().getString(
                R.string.pref_key_connection_wifi_ssid
            );
        String value
            = PreferenceManager.
                getDefaultSharedPreferences( context )
                .getString( key, null );
        // A null value, meaning no SSID has been saved, is returned unchanged.
        if ( value != null )
            value = WifiUtils.unquote( value );
        return value;
    }

    /**
     * 現在時刻がホームモードの時間帯に入っているか
     */
    private boolean isWithinHomeTime( Context context )
    {
        SharedPreferences p
            = PreferenceManager.getDefaultSharedPreferences( context );
        // -1 marks an unset time, and both bounds must be set or the check returns false.
        long earlyTime
            = p.getLong(
                context.getString( R.string.pref_key_home_time_early ),
                -1
            );
        long lateTime
            = p.getLong(
                context.getString( R.string.pref_key_home_time_late ),
                -1
            );
        if ( earlyTime > -1 && lateTime > -1 )
        {
            Calendar now = Calendar.getInstance();
            Calendar early = WifiUtils.truncateToMinute( earlyTime );
            Calendar late = WifiUtils.truncateToMinute( lateTime );
            // Both bounds are inclusive, so a time equal to early or late counts. A window whose
            // early bound falls after its late bound matches no moment.
            if (
                now.compareTo( early ) >= 0
                &&
                now.compareTo( late ) <= 0
            )
                return true;
        }
        return false;
    }

    /** ホームモードの通知を出す */
    private void showHomeNotification( Context ctx )
    {
        // 通知メッセージを作る。
        // リソースを準備
        Resources res = ctx.getResources();
        // タイトルを連結
        StringBuilder title = new StringBuilder();
        // The title is the app name, a dash, then the plain greeting or, when a user name is
        // saved, the greeting formatted with that name.
        title.append( res.getString( R.string.app_name ) );
        title.append( " - " );
        SharedPreferences p = PreferenceManager
            .getDefaultSharedPreferences( ctx );
        String userName = p.getString(
            res.getString( R.string.pref_key_user_name ),
            null
        );
        if ( userName == null )
            title.append( res.getString( R.string.dialog_homemode_hello ) );
        else
            title.append(
                res.getString( R.string.dialog_homemode_hello_name, userName )
            );
        // 本文を連結
        StringBuilder message = new StringBuilder();
        message.append( res.getString( R.string.dialog_homemode_message ) );
        // The ticker joins the title and the message with one space.
        StringBuilder ticker = new StringBuilder();
        ticker.append( title );
        ticker.append( " " );
        ticker.append( message );
        // 通知を作成する
        Notification.Builder notification = new Notification.Builder( ctx )
            .setSmallIcon( R.drawable.ic_launcher )
            .setContentTitle( title )
            .setContentText( message )
            .setAutoCancel( true )
            .setOngoing( false )
            .setOnlyAlertOnce( true )
            .setTicker( ticker );
        // 通知をタップしたらケトルを沸かす画面を開く
        Intent action = new Intent(ctx,KettleEstablishingActivity.class);
        // The boil-kettle extra is what KettleEstablishingActivity receives when the notification
        // is tapped.
        action.putExtra("action", "boil-kettle");
        // 毎回違うアクションにして別のIntentとして扱わせる
        action.setAction( Long.toString( System.currentTimeMillis() ) );
        // Because the action differs on every call, FLAG_UPDATE_CURRENT never finds an earlier
        // PendingIntent to update, so each notification gets its own. Notification id 2 keeps this
        // apart from the wake-up notification's id 1, and a new home notification replaces the
        // previous one.
        notification.setContentIntent(
            PendingIntent.getActivity(
                ctx,
                0,
                action,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        );
        ((NotificationManager)ctx.getSystemService(
                Context.NOTIFICATION_SERVICE
        ))
        .notify( 2, notification.build() );
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Only connectivity changes are handled. The three checks short-circuit, so the SSID is
        // read only when home mode is on and the current time falls in the window.
        if (
            intent.getAction().equals( ConnectivityManager.CONNECTIVITY_ACTION )
        )
        {
            if (
                isHomeEnabled( context )
                &&
                isWithinHomeTime( context )
                &&
                isOnHomeWifi( context )
            )
                showHomeNotification( context );
        }
    }
}
