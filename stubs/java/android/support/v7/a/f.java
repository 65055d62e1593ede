/*
 * Stand-in for the support library's activity base, which no registry serves under this name.
 * It is a plain platform Activity; e() gives the platform action bar.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;

public class f extends Activity {

    /** The title setter of the platform action bar. */
    public static final class Bar {

        private final ActionBar actionBar;

        Bar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void a(String title) {
            actionBar.setTitle(title);
        }
    }

    public Bar e() {
        return new Bar(getActionBar());
    }
}
