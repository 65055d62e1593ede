/*
 * Launches the app as the launcher would and checks that the splash sends a first run to
 * SetupInitialPlugActivity and, once setup is marked completed, to KettleEstablishingActivity, and
 * that it finishes itself.
 */
package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valnetec.ikettle.settings.SettingsPrefs;
import com.valnetec.ikettle.setup.SetupInitialPlugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensSetupUntilSetupIsCompleted() {
        assertEquals(SetupInitialPlugActivity.class.getName(), Host.launchAndWait().getComponent().getClassName());

        SettingsPrefs.setInitialSetupCompleted(Host.app(), true);
        assertEquals(KettleEstablishingActivity.class.getName(), Host.launchAndWait().getComponent().getClassName());

        // back from the next screen does not come back to the splash
        Activity splash = Host.start(SplashActivity.class);
        // Waiting for the splash's next screen first gives its finish the time to happen.
        Host.nextStarted();
        assertTrue(splash.isFinishing());
    }
}
