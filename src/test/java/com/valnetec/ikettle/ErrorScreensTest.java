package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valnetec.ikettle.setup.SetupConnectionTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the error screens lead back into setup or to another try. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreensTest {

    private static WizardActivity start(Class<?> screen) {
        return (WizardActivity) Host.start(new Intent(Host.app(), screen));
    }

    private static String nextScreen() {
        return Host.nextStarted().getComponent().getClassName();
    }

    @Test
    public void checklistResetsOrTriesAgain() {
        WizardActivity checklist = start(ErrorChecklistActivity.class);
        checklist.findViewById(R.id.btnResetKettle).performClick();
        assertEquals(ErrorResetActivity.class.getName(), nextScreen());
        checklist.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(KettleEstablishingActivity.class.getName(), nextScreen());
        Host.next(checklist);
        assertEquals(KettleEstablishingActivity.class.getName(), nextScreen());
        assertTrue(checklist.isFinishing());
    }

    @Test
    public void resetLeadsBackToTheConnectionTypeAndSupportToTheStart() {
        Host.next(start(ErrorResetActivity.class));
        assertEquals(SetupConnectionTypeActivity.class.getName(), nextScreen());
        Host.next(start(ErrorSupportActivity.class));
        assertEquals(SplashActivity.class.getName(), nextScreen());
    }
}
