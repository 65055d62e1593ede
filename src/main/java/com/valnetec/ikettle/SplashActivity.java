/*
 * Splash screen that, two seconds after each resume, runs SplashTimerTask on a Timer thread to
 * move on. Pausing cancels the pending task, so leaving early moves nowhere, and resuming
 * schedules a fresh two-second wait.
 */
package com.valnetec.ikettle;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    private Timer timer;
    private TimerTask pendingTask;

    @Override
    public void onBackPressed() {
        // disable
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is handed to AppLog here, before the layout is set.
        AppLog.setAppContext(getApplicationContext());
        setContentView(R.layout.activity_splash);
        timer = new Timer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingTask != null) {
            try {
                pendingTask.cancel();
            } catch (Exception e) {
                // ignore
            }
            pendingTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A TimerTask cannot be scheduled again once scheduled or cancelled, so each resume
        // creates a new one.
        pendingTask = new SplashTimerTask(this);
        timer.schedule(pendingTask, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timer's thread.
        timer.cancel();
    }
}
