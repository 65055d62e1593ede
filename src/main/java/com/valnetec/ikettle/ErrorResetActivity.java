/*
 * Wizard step showing the reset layout. Its next action restarts setup at
 * SetupConnectionTypeActivity, and returning true makes NextButtonListener finish this screen with
 * no transition.
 */
package com.valnetec.ikettle;

import android.content.Intent;
import android.os.Bundle;

import com.valnetec.ikettle.setup.SetupConnectionTypeActivity;

public class ErrorResetActivity extends WizardActivity {

    @Override
    protected String getNextLabel() {
        return getString(R.string.error_reset_next);
    }

    @Override
    protected boolean proceedToNext() {
        Intent intent = new Intent(this, SetupConnectionTypeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_reset);
    }
}
