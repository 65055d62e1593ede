/*
 * Click handler for a wizard's next action. When proceedToNext returns true, the activity finishes
 * with no transition animation; when it returns false, the activity stays open.
 */
package com.valnetec.ikettle;

import android.view.View;

class NextButtonListener implements View.OnClickListener {

    final WizardActivity activity;

    NextButtonListener(WizardActivity instance) {
        activity = instance;
    }

    @Override
    public void onClick(View v) {
        if (activity.proceedToNext()) {
            activity.overridePendingTransition(0, 0);
            activity.finish();
        }
    }
}
