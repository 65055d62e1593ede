/*
 * Stand-in for the support library's menu item helper, which no registry serves under this name.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public final class p {

    /** The item's action view, as the platform gives it. */
    public static View a(MenuItem item) {
        return item.getActionView();
    }
}
