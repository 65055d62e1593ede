package com.valnetec.ikettle;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (its name keeps it out of the suite): Robolectric, the Android
 * host, launches the manifest's launcher activity, waits out the splash and prints the screen
 * that opened. Run: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        Activity screen = Host.start(Host.launchAndWait());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getActionBar().getTitle());
    }
}
