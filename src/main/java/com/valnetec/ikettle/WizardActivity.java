/*
 * Base for setup wizard screens. It sets the action bar title and adds a next action to the
 * options menu, whose click goes through NextButtonListener to the subclass's proceedToNext.
 * Subclasses may override getNextLabel; null keeps the label from the menu resource.
 */
package com.valnetec.ikettle;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public abstract class WizardActivity extends Activity {

    protected String getNextLabel() {
        return null;
    }

    protected abstract boolean proceedToNext();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.setup_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup_actions, menu);

        View item = menu.findItem(R.id.action_setup_next).getActionView();

        String nextLabel = getNextLabel();
        // When a label is given, the action view is cast to TextView, so the menu's action view
        // must be one.
        if (nextLabel != null) {
            ((TextView) item).setText(nextLabel);
        }
        item.setOnClickListener(new NextButtonListener(this));

        return super.onCreateOptionsMenu(menu);
    }
}
