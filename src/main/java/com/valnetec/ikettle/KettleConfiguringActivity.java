/*
 * Setup screen that runs one background step chosen by the saved connection type and then routes
 * on its result. Type 1 connects through ConnectTask and on success opens
 * KettleEstablishingActivity. Type 2 sends the saved settings through ApplySettingsTask and on
 * success opens SetupConnectHomeNetworkActivity. Any other type starts nothing, and any error
 * response goes through handleError.
 */
package com.valnetec.ikettle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnetec.ikettle.protocol.Callback;
import com.valnetec.ikettle.protocol.Response;
import com.valnetec.ikettle.settings.SettingsPrefs;
import com.valnetec.ikettle.setup.SetupConnectHomeNetworkActivity;

public class KettleConfiguringActivity extends Activity implements Callback {

    /**
     * Static, so it counts failures across instances of this screen for as long as the process
     * lives.
     */
    private static int errorCount = 0;

    private int setupMode;

    private void launchActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * The first failure raises the count to 1 and opens the checklist. The second reaches 2,
     * resets it to 0 and opens support, so the cycle is checklist, support, checklist, and so on.
     */
    private void handleError() {
        // maximum of two testing trys to check some basic stuff, after that suggest support
        errorCount++;
        if (errorCount >= 2) {
            errorCount = 0;
            launchActivity(ErrorSupportActivity.class);
        } else {
            launchActivity(ErrorChecklistActivity.class);
        }
    }

    @Override
    public void onResult(Response response) {
        // setupMode was fixed in onCreate, so a response is routed by the type whose task was
        // started there; for any other type it is ignored.
        switch (setupMode) {
            case 1:
                if (response.hasError()) {
                    handleError();
                } else {
                    launchActivity(KettleEstablishingActivity.class);
                }
                break;
            case 2:
                if (response.hasError()) {
                    handleError();
                } else {
                    launchActivity(SetupConnectHomeNetworkActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kettle_configuring);
        getActionBar().setTitle(getString(R.string.setup_title));

        // The type is read once here. It selects both the task below and the routing in onResult.
        setupMode = SettingsPrefs.loadConnectionType(this);
        switch (setupMode) {
            case 1:
                new ConnectTask(this).execute();
                break;
            case 2:
                new ApplySettingsTask(this).execute();
                break;
            default:
                break;
        }
    }
}
