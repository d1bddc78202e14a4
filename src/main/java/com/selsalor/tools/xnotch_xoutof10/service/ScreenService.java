package com.selsalor.tools.xnotch_xoutof10.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns the screen off without the device admin (lock method 0, which is chosen only while the app
 * may write system settings). It drops the screen-off timeout to its shortest value and covers the
 * screen with a black window at the lowest brightness, so the system lets the screen go off at
 * once. When the screen goes off, or the cover is touched first, the user's timeout comes back and
 * the service stops.
 */
public class ScreenService extends Service {

    /**
     * The system raises a lower value to its own minimum.
     */
    static final int SHORT_TIMEOUT = 1000;
    /**
     * The user's timeout while the screen is going off; -1 while it is not.
     */
    private int savedTimeout = -1;
    private View cover;
    private WindowManager windowManager;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the screen is already going off changes nothing.
        if (savedTimeout < 0) {
            savedTimeout = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    SHORT_TIMEOUT);
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            cover = new View(this);
            cover.setBackgroundColor(Color.BLACK);
            cover.setOnTouchListener((v, event) -> {
                stopSelf();
                return true;
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.OPAQUE);
            params.screenBrightness = 0f;
            windowManager.addView(cover, params);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (savedTimeout >= 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    savedTimeout);
            savedTimeout = -1;
            unregisterReceiver(screenOffReceiver);
            windowManager.removeView(cover);
        }
        super.onDestroy();
    }
}
