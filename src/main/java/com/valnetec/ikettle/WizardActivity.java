package com.valnetec.ikettle;

import android.os.Bundle;
import android.support.v4.view.p;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

/**
 * Base for setup and error steps, with a "Next" action in the action bar.
 */
public abstract class WizardActivity extends android.support.v7.a.f {

    /**
     * Null keeps the label from the menu layout.
     */
    protected String getNextLabel() {
        return null;
    }

    protected abstract boolean proceedToNext();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e().a(getString(R.string.setup_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup_actions, menu);

        // When a label is returned, this view must be a TextView, or the cast below fails.
        View item = p.a(menu.findItem(R.id.action_setup_next));

        String nextLabel = getNextLabel();
        if (nextLabel != null) {
            ((TextView) item).setText(nextLabel);
        }
        item.setOnClickListener(new NextButtonListener(this));

        return super.onCreateOptionsMenu(menu);
    }
}
