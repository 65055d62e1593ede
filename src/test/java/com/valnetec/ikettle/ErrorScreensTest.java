/*
 * Opens each error screen on its own and checks, by the class of the next started activity, where
 * its buttons and the wizard's Next action lead.
 */
package com.valnetec.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.valnetec.ikettle.setup.SetupConnectionTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error screens lead back into setup or to another try. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreensTest {

    @Test
    public void checklistResetsOrTriesAgain() {
        WizardActivity checklist = Host.start(ErrorChecklistActivity.class);
        checklist.findViewById(R.id.btnResetKettle).performClick();
        assertEquals(ErrorResetActivity.class.getName(), Host.nextScreen());
        checklist.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(KettleEstablishingActivity.class.getName(), Host.nextScreen());
        // Next also leads to establishing, and by then the checklist is finishing, so it leaves
        // the back stack.
        Host.next(checklist);
        assertEquals(KettleEstablishingActivity.class.getName(), Host.nextScreen());
        assertTrue(checklist.isFinishing());
    }

    @Test
    public void resetLeadsBackToTheConnectionTypeAndSupportToTheStart() {
        // Each Next is clicked on the fresh screen that Host.start returns.
        Host.next(Host.start(ErrorResetActivity.class));
        assertEquals(SetupConnectionTypeActivity.class.getName(), Host.nextScreen());
        Host.next(Host.start(ErrorSupportActivity.class));
        assertEquals(SplashActivity.class.getName(), Host.nextScreen());
    }
}
