/*
 * Runs on the Timer's thread after the splash delay. If initial setup is done it opens
 * KettleEstablishingActivity to reconnect; otherwise it starts setup at SetupInitialPlugActivity.
 * In both cases it then finishes the splash.
 */
package com.valnetec.ikettle;

import android.content.Intent;

import com.valnetec.ikettle.settings.SettingsPrefs;
import com.valnetec.ikettle.setup.SetupInitialPlugActivity;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {

    final SplashActivity splash;

    SplashTimerTask(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        // This flag is set by KettleEstablishingActivity after a successful connection.
        boolean initialSetupCompleted = SettingsPrefs.isInitialSetupCompleted(splash);
        if (initialSetupCompleted) {
            Intent intent = new Intent(splash, KettleEstablishingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            splash.startActivity(intent);
        } else {
            Intent intent = new Intent(splash, SetupInitialPlugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            splash.startActivity(intent);
        }
        // Leaves the back stack, so back from the next screen does not return here.
        splash.finish();
    }
}
