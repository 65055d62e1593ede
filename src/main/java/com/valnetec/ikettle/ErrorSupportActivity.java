/*
 * Error step reached after repeated setup failures. Its next action returns to SplashActivity,
 * which sends the user on to reconnecting or to first-time setup, and this screen then finishes.
 */
package com.valnetec.ikettle;

import android.content.Intent;
import android.os.Bundle;

public class ErrorSupportActivity extends WizardActivity {

    @Override
    protected String getNextLabel() {
        return getString(R.string.error_support_next);
    }

    @Override
    protected boolean proceedToNext() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_support);
    }
}
