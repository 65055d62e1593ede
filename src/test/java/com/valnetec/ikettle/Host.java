package com.valnetec.ikettle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.valnetec.ikettle.protocol.KettleController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.Supplier;

/** What the Android host does for the tests and the start: launch, wait, follow. */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Polls the main looper until the supplier gives a value, at most 30 s. */
    public static <T> T await(Supplier<T> what) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Closes the shared kettle connection, and waits until its reader has seen that. */
    public static void disconnect() {
        KettleController.getInstance().disconnect();
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the wizard's "Next" action view. */
    public static void next(WizardActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_setup_next).getActionView().performClick();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Saves the networks and connects the phone to the one with the given id, if any. */
    public static void wifi(int connectedId, WifiConfiguration... saved) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        for (WifiConfiguration network : saved) {
            int id = wifi.addNetwork(network);
            if (id == connectedId) {
                shadowOf(info).setSSID(WifiUtils.unquote(network.SSID));
                shadowOf(info).setNetworkId(id);
            }
        }
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** A saved network; the first one added gets id 0. */
    public static WifiConfiguration network(String ssid) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = WifiUtils.quote(ssid);
        return network;
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        return await(() -> shadowOf(app()).getNextStartedActivity());
    }

    /** The class name of the next activity the app started, waiting for it. */
    public static String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    /** Creates, starts and resumes the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Class<T> screen) {
        return (T) start(new Intent(app(), screen));
    }

    /** Launches the manifest's launcher activity and returns the intent it starts. */
    public static Intent launchAndWait() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        main.setClassName(app(), info.activityInfo.name);
        start(main);
        return nextStarted();
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
