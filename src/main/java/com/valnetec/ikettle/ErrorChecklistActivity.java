/*
 * Wizard step shown after a failed connection. The next action and the try-again button both open
 * KettleEstablishingActivity to retry, and the reset button opens ErrorResetActivity. Returning
 * true from proceedToNext lets NextButtonListener finish this screen, while the in-layout buttons
 * start the next screen without finishing it.
 */
package com.valnetec.ikettle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ErrorChecklistActivity extends WizardActivity implements Button.OnClickListener {

    @Override
    protected String getNextLabel() {
        return getString(R.string.error_checklist_next);
    }

    @Override
    protected boolean proceedToNext() {
        Intent intent = new Intent(this, KettleEstablishingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than reset is treated as try again.
        if (v.getId() == R.id.btnResetKettle) {
            Intent intent = new Intent(this, ErrorResetActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, KettleEstablishingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_checklist);

        // Both buttons come from the layout set just above, so setContentView must run first.
        Button btnResetKettle = (Button) findViewById(R.id.btnResetKettle);
        btnResetKettle.setOnClickListener(this);

        Button btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);
    }
}
