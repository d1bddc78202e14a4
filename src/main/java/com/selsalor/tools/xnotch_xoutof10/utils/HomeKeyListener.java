/*
 * Turns system broadcasts that close system dialogs into home and recent-apps callbacks. The
 * constructor builds a filter for that action with priority 1000. The inner receiver reads the
 * broadcast's reason extra and calls the matching method on the public callback field. Broadcasts
 * that arrive before the callback is set are dropped.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyListener {
    public HomeKeyCallback callback;
    public Context context;
    public IntentFilter filter;
    public SystemDialogReceiver receiver;

    public HomeKeyListener(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.setPriority(1000);
    }

    public interface HomeKeyCallback {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    public final class SystemDialogReceiver extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored. A missing reason, or any reason other than homekey or
            // recentapps, triggers no callback.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (callback != null) {
                        if (reason.equals(homeKeyReason)) {
                            callback.onHomePressed();
                        } else if (reason.equals(recentAppsReason)) {
                            callback.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
