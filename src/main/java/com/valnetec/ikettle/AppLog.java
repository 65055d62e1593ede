/*
 * Static logging helper: debug forwards to the Android debug log, and setAppContext keeps the
 * application context in a static field.
 */
package com.valnetec.ikettle;

import android.content.Context;
import android.util.Log;

public final class AppLog {

    private static Context appContext;

    public static void setAppContext(Context applicationContext) {
        AppLog.appContext = applicationContext;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
