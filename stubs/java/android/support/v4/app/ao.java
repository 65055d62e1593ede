/*
 * Stand-in for the support library's notification builder, which no registry serves under this
 * name. Every setter hands on to the platform's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public final class ao {

    private final Notification.Builder builder;

    public ao(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Small icon. */
    public ao a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Title. */
    public ao a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public ao b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Ticker. */
    public ao c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Sound; null plays none. */
    public ao a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** What a tap starts. */
    public ao a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Ongoing. */
    public ao a(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Alert only once. */
    public ao b(boolean onlyAlertOnce) {
        builder.setOnlyAlertOnce(onlyAlertOnce);
        return this;
    }

    /** Cancel on tap. */
    public ao c(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
