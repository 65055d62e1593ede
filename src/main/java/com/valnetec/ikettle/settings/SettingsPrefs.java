package com.valnetec.ikettle.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.R;
import com.valnetec.ikettle.protocol.ResponseBuilder;

/**
 * Static helpers over the default SharedPreferences. The home network id and device connection are
 * held only in static fields and are gone when the process ends.
 */
public class SettingsPrefs
{
	private static int homeNetworkId;
	private static ResponseBuilder deviceConnection;
	
	/**
	 * retrieves the kettle device connection. The object is created on first use and
	 * available as singleton
	 * @return Setup connection
	 */
	public static ResponseBuilder getDeviceConnection()
	{
		// The connection is created on the first call and shared by every later caller until
		// setDeviceConnection replaces it.
		if(deviceConnection == null)
		{
			deviceConnection = new ResponseBuilder();
		}
		
		return deviceConnection;
	}
	
	/**
	 * remembers the id of the network the phone was on before setup
	 * @param networkId Network id
	 */
	public static void setHomeNetworkId(int networkId)
	{
		homeNetworkId = networkId;
	}
	
	/**
	 * saves the wifi ip address of the device
	 * @param context Context
	 * @param ip IP Address of the device
	 */
	public static void saveWifiIp(Context context, String ip)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources rsc = context.getResources();
		// This key comes from resources, unlike the setup-completed and home SSID keys, which are
		// literal strings in this class and must match wherever they are read.
		String pref = rsc.getString(R.string.pref_key_connection_wifi_ip);
		
		// save ip address
		sp.edit().putString(pref, ip).commit();
	}
	
	/**
	 * marks whether the initial setup of the app was completed
	 * @param context Context
	 * @param completed true if completed, false otherwise
	 */
	public static void setInitialSetupCompleted(Context context, boolean completed)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// save result
		sp.edit().putBoolean("pref-initial-setup-completed", completed).commit();
	}

	/**
	 * sets the active device connection for further communication with the device
	 * @param deviceConnection connection for device
	 */
	public static void setDeviceConnection(ResponseBuilder deviceConnection)
	{
		// This replaces the shared instance for all callers. After null is passed, the next
		// getDeviceConnection creates a new one.
		SettingsPrefs.deviceConnection = deviceConnection;
	}
	
	/**
	 * checks whether the initial setup was already completed at least once
	 * @param context Context
	 * @return true if completed, false otherwise
	 */
	public static boolean isInitialSetupCompleted(Context context)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// read result
		return sp.getBoolean("pref-initial-setup-completed", false);
	}
	
	/**
	 * gets the id of the network the phone was on before setup
	 * @return Network id
	 */
	public static int getHomeNetworkId()
	{
		// Returns 0 until setHomeNetworkId is called.
		return homeNetworkId;
	}

	/**
	 * reads the current connection type from persistent storage
	 * @param context Context
	 * @return connection type
	 */
	public static int loadConnectionType(Context context)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources rsc = context.getResources();
		String pref = rsc.getString(R.string.pref_key_connection_type);
		
		// load connection type; falls back to type 2 when no type was ever saved
		return sp.getInt(pref, 2);
	}
	
	/**
	 * saves the home ssid
	 * @param context Context
	 * @param ssid SSID
	 */
	public static void saveHomeSsid(Context context, String ssid)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// save home ssid
		sp.edit().putString("def_homessid", ssid).commit();
	}
	
	/**
	 * saves whether the wifi ip config is static
	 * @param context Context
	 * @param isStatic True if ip config is static, false otherwise
	 */
	public static void saveWifiStatic(Context context, boolean isStatic)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources rsc = context.getResources();
		String pref = rsc.getString(R.string.pref_key_connection_wifi_static);
		
		// save static flag
		sp.edit().putBoolean(pref, isStatic).commit();
	}
	
	/**
	 * determines if the static ip config shall be used with wifi
	 * @param context Context
	 * @return true for static ip, false otherwise
	 */
	public static boolean isWifiStatic(Context context)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// load static flag
		Resources rsc = context.getResources();
		// A missing flag reads as false.
		return sp.getBoolean(rsc.getString(R.string.pref_key_connection_wifi_static), false);
	}

	/**
	 * reads the stored wifi ip address from persistent storage
	 * @param context Context
	 * @return IP address or null if setting not available
	 */
	public static String loadWifiIp(Context context)
	{
		// get default preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources rsc = context.getResources();
		String pref = rsc.getString(R.string.pref_key_connection_wifi_ip);
		
		// load ip address; null when no IP was ever saved, so callers must handle that case
		return sp.getString(pref, null);
	}
}
