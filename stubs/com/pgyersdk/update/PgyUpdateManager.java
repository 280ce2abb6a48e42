/*
 * Stand-in for the Pgyer update SDK's PgyUpdateManager: the update service answers from the
 * system property "pgyer.update" (a JSON update description; unset or empty means no update),
 * posted to the main thread.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {
    public static final String UPDATE_PROPERTY = "pgyer.update";

    public static void register(Activity activity, final UpdateManagerListener listener) {
        final String update = System.getProperty(UPDATE_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (update == null || update.trim().isEmpty()) {
                    listener.onNoUpdateAvailable();
                } else {
                    listener.onUpdateAvailable(update);
                }
            }
        });
    }
}
