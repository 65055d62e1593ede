/*
 * Connects to the kettle through EstablishTask when created, then either marks initial setup done
 * and opens the control panel or opens the error checklist; either way this screen finishes. On
 * success the current Wi-Fi SSID is saved to the default shared preferences. An "action" extra
 * from the starting intent is passed on to the control panel.
 */
package com.valnetec.ikettle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valnetec.ikettle.protocol.Callback;
import com.valnetec.ikettle.protocol.Response;
import com.valnetec.ikettle.settings.SettingsPrefs;

public class KettleEstablishingActivity extends Activity implements Callback {

    /**
     * This field is non-null from onCreate until onDestroy, and onResult uses null to tell that
     * the screen is gone.
     */
    private EstablishTask connectTask;

    /**
     * Stores the current Wi-Fi SSID and opens the control panel.
     */
    private void continueToControlPanel() {
        String ssidKey = getString(R.string.pref_key_connection_wifi_ssid);
        String ssid = WifiUtils.getConnectedSsid(this);
        if (ssid != null) {
            // commit writes synchronously. When no SSID is known, any stored value is kept.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(ssidKey, ssid).commit();
        }

        Intent intent = new Intent(this, ControlPanelActivity.class);

        // This is how a boil-kettle request reaches ControlPanelActivity.handleBoilAction.
        String action = getIntent().getStringExtra("action");
        if (action != null) {
            intent.putExtra("action", action);
        }
        startActivity(intent);
        finish();
    }

    private void goToErrorChecklist() {
        Intent intent = new Intent(this, ErrorChecklistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResult(Response response) {
        // A screen already destroyed (its task cleared in onDestroy) opens nothing.
        if (connectTask == null) {
            return;
        }
        if (response.hasError()) {
            goToErrorChecklist();
        } else {
            // Once this flag is set, SplashTimerTask opens this screen instead of the setup wizard
            // on later launches.
            SettingsPrefs.setInitialSetupCompleted(this, true);
            continueToControlPanel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kettle_establishing);
        getActionBar().setTitle(getString(R.string.setup_title));

        // The task is started in onCreate, so every re-creation of the screen starts a fresh
        // connection attempt.
        connectTask = new EstablishTask(this);
        connectTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt the running connect; a search stops at its next address.
        connectTask.cancel(false);
        connectTask = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
