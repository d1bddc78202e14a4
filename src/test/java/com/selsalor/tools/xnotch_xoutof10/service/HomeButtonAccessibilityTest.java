/*
 * Tests HomeButtonAccessibility, which adds its overlay windows through its own window manager.
 * These windows are the touch bar with its gesture area, the notch overlay, a night tint bar, a
 * full-screen watcher and the control panel. connect() creates and connects the service the way
 * Android does. The tests then write preferences or send broadcasts, drive the touch area with
 * hand-made MotionEvents, and check the windows attached, their layout params and drawing, and the
 * global actions, services and activities the service started. ScreenService, which shortens the
 * screen timeout for the lock action, is tested on its own.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.CustomDialog;
import com.selsalor.tools.xnotch_xoutof10.activity.RequestPermissionActivity;
import com.selsalor.tools.xnotch_xoutof10.screenshot.ScreenCaptureActivity;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.accessibilityservice.AccessibilityService.*;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeButtonAccessibilityTest {
    /**
     * Prefix for the stored preference keys; each key is built by appending a suffix to it.
     */
    private static final String K = "com.selsalor.tools.xnotch_xoutof10.";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Android creates the service, then connects it once the user turns it on. */
    private HomeButtonAccessibility connect() {
        // A device has a camera; the panel's torch takes the first one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Building and creating the service does not connect it, so onServiceConnected is called
        // by hand. The idle that follows lets the window additions it posts take effect.
        HomeButtonAccessibility service = Robolectric.buildService(HomeButtonAccessibility.class).create().get();
        service.onServiceConnected();
        idle(0);
        return service;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<View> windows(HomeButtonAccessibility s) {
        // Lists every view attached through the service's own window manager, in the order they
        // were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews();
    }

    private void send(String action, int value) {
        // The receivers read the value from an extra named after the action itself.
        ctx.sendBroadcast(new Intent(action).putExtra(action, value));
        idle(0);
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** The touch area of the bar: the window that listens to touches. */
    private static View.OnTouchListener touchArea(HomeButtonAccessibility s) {
        // Returns the listener of the first attached window that has one, so any window added
        // earlier with a touch listener would be picked up instead.
        for (View v : windows(s)) {
            if (shadowOf(v).getOnTouchListener() != null) return shadowOf(v).getOnTouchListener();
        }
        throw new AssertionError("no touch area");
    }

    private static void touch(View.OnTouchListener l, long down, long at, int action, float x, float y) {
        // No view is passed, so the gesture code is driven only by the event data.
        l.onTouch(null, MotionEvent.obtain(down, at, action, x, y, 0));
    }

    private static void tap(View.OnTouchListener l) {
        long t = SystemClock.uptimeMillis();
        touch(l, t, t, MotionEvent.ACTION_DOWN, 100, 400);
        touch(l, t, t + 50, MotionEvent.ACTION_UP, 100, 400);
        // Waiting a full second lets any wait for a second tap run out, so the tap is reported on
        // its own.
        idle(1000);
    }

    private static void swipe(View.OnTouchListener l, float dx, float dy) {
        // Five evenly spaced moves over 50 ms from (160, 400) to the end point, ending with the
        // release.
        long t = SystemClock.uptimeMillis();
        touch(l, t, t, MotionEvent.ACTION_DOWN, 160, 400);
        for (int i = 1; i <= 5; i++) {
            touch(l, t, t + i * 10, MotionEvent.ACTION_MOVE, 160 + dx * i / 5, 400 + dy * i / 5);
        }
        touch(l, t, t + 50, MotionEvent.ACTION_UP, 160 + dx, 400 + dy);
        idle(1000);
    }

    private static int colour(View v) {
        // The bar's background is a GradientDrawable whose colour is a single-state list, so its
        // default colour is the fill.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void barIsAddedAtTheStoredEdgeSizeAndColourAndFollowsTheSettings() {
        // At position 0 the bar stands on the left edge, centred vertically. Its stored width of
        // 300 becomes the window height and its height of 40 the window width.
        AppUtils.setIntPreference(ctx, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 0);
        AppUtils.setIntPreference(ctx, AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION, 300);
        AppUtils.setIntPreference(ctx, AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION, 40);
        AppUtils.setIntPreference(ctx, K + "COLOR", Color.RED);
        HomeButtonAccessibility s = connect();
        View bar = s.homeButtonView;
        assertTrue(windows(s).contains(bar));
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, params(bar).gravity);
        assertEquals(300, params(bar).height);
        assertEquals(40, params(bar).width);
        assertEquals(Color.RED, colour(bar));

        // Position 1 moves the bar to the bottom edge, where the stored width and height map
        // directly onto the window.
        send(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 1);
        send(AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION, 500);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(bar).gravity);
        assertEquals(500, params(bar).width);
        assertEquals(40, params(bar).height);

        // A settings broadcast makes the service reread its stored values: the new colour is
        // applied, and HOME_BUTTON2 set to 0 hides the bar.
        AppUtils.setIntPreference(ctx, K + "COLOR", Color.BLUE);
        AppUtils.sendSettingsBroadcast(ctx);
        idle(0);
        assertEquals(Color.BLUE, colour(bar));
        AppUtils.setIntPreference(ctx, K + "HOME_BUTTON2", 0);
        AppUtils.sendSettingsBroadcast(ctx);
        idle(0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void gesturesRunTheirStoredActionsWithAVibration() {
        // Stored action numbers for each gesture. The left and right swipes are left at their
        // defaults.
        AppUtils.setIntPreference(ctx, K + "TOUCH2", 1);
        AppUtils.setIntPreference(ctx, K + "DOUBLE_TOUCH2", 9);
        AppUtils.setIntPreference(ctx, K + "LONG_TOUCH2", 11);
        AppUtils.setIntPreference(ctx, K + "SWIPE_UP2", 5);
        AppUtils.setIntPreference(ctx, K + "SWIPE_UP_FAR2", 8);
        AppUtils.setIntPreference(ctx, K + "SWIPE_DOWN", 6);
        HomeButtonAccessibility s = connect();
        View.OnTouchListener bar = touchArea(s);

        tap(bar);
        // A gesture that runs an action also vibrates, here for 30 ms.
        assertEquals(30, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        long t = SystemClock.uptimeMillis();
        // Two 40 ms taps 100 ms apart form a double tap.
        touch(bar, t, t, MotionEvent.ACTION_DOWN, 100, 400);
        touch(bar, t, t + 40, MotionEvent.ACTION_UP, 100, 400);
        touch(bar, t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 400);
        touch(bar, t + 100, t + 140, MotionEvent.ACTION_UP, 100, 400);
        idle(1000);
        t = SystemClock.uptimeMillis();
        // The finger is held for a full second before release, which counts as a long press.
        touch(bar, t, t, MotionEvent.ACTION_DOWN, 100, 400);
        idle(1000);
        touch(bar, t, t + 1000, MotionEvent.ACTION_UP, 100, 400);
        swipe(bar, -100, 0);
        swipe(bar, 100, 0);
        // Swipe length: an upward swipe shorter than a quarter of the screen is short.
        int quarter = AppUtils.getScreenHeight(ctx) / 4;
        // Just under and just over a quarter of the screen height, so the short and far upward
        // swipes each run their own action.
        swipe(bar, 0, -(quarter - 10));
        swipe(bar, 0, -(quarter + 10));
        // The seven gestures above, in order, produce these seven global actions in the same
        // order.
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_QUICK_SETTINGS,
                        GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK, GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(s).getGlobalActionsPerformed());
        // A fling shorter than the swipe distance setting is no swipe.
        AppUtils.setIntPreference(ctx, AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, 60);
        // With a 60 px swipe distance, a 40 px downward fling starts nothing and a 100 px one runs
        // SWIPE_DOWN's action 6, which opens the screen capture activity.
        swipe(bar, 0, 40);
        assertNull(shadowOf(s).getNextStartedActivity());
        swipe(bar, 0, 100);
        assertEquals(ScreenCaptureActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** Action numbers: lock by method, permissions first for the panel, volume, ringer, nothing for 0. */
    @Test
    public void actionNumbersOutsideTheGlobalActions() {
        HomeButtonAccessibility s = connect();
        View.OnTouchListener bar = touchArea(s);
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Action 0 does nothing at all, not even a vibration.
        AppUtils.setIntPreference(ctx, K + "TOUCH2", 0);
        tap(bar);
        assertEquals(0, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        AppUtils.setIntPreference(ctx, K + "TOUCH2", 7);
        AppUtils.setIntPreference(ctx, K + "LOCK_METHOD2", 0);
        // Clears services started earlier so that the next check sees only the lock action's
        // service.
        shadowOf(s).clearStartedServices();
        tap(bar);
        assertEquals(ScreenService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
        // Lock method 1 opens CustomDialog instead of starting ScreenService.
        AppUtils.setIntPreference(ctx, K + "LOCK_METHOD2", 1);
        tap(bar);
        assertEquals(CustomDialog.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Without all permissions granted, action 10 asks for them instead of opening the panel.
        AppUtils.setIntPreference(ctx, K + "TOUCH2", 10);
        tap(bar);
        assertEquals(RequestPermissionActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Action 17 raises music by one step: 5 becomes 6. With a 25-step maximum, 15 becomes 16,
        // so the step is not capped at 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        AppUtils.setIntPreference(ctx, K + "TOUCH2", 17);
        tap(bar);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(audio).setStreamMaxVolume(25);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        tap(bar);
        assertEquals(16, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Action 20 puts a normal ringer into vibrate, and none of these actions is a global
        // action.
        AppUtils.setIntPreference(ctx, K + "TOUCH2", 20);
        tap(bar);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(shadowOf(s).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void screenServiceShortensTheTimeoutUntilTheScreenGoesOff() {
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Starting the service swaps the 60000 ms timeout for SHORT_TIMEOUT. Screen off makes it
        // stop itself, and onDestroy restores the earlier value.
        ScreenService service = Robolectric.buildService(ScreenService.class).create().startCommand(0, 1).get();
        assertEquals(ScreenService.SHORT_TIMEOUT, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertEquals(60000, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    /** DISABLE2 watches the layout: a watcher window at the origin means full screen, so the bar goes. */
    @Test
    public void fullScreenDisableRemovesTheBar() {
        HomeButtonAccessibility s = connect();
        assertTrue(windows(s).contains(s.homeButtonView));
        // Sending false keeps the bar. Sending true removes it once the watcher reports full
        // screen, so both sends wait 100 ms for that layout pass.
        AppUtils.sendDisableBroadcast(ctx, false);
        idle(100);
        assertTrue(windows(s).contains(s.homeButtonView));
        AppUtils.sendDisableBroadcast(ctx, true);
        idle(100);
        assertFalse(windows(s).contains(s.homeButtonView));
        // The watcher is a 1 x 1 window of a type the system lets an app add.
        assertEquals(TYPE_APPLICATION_OVERLAY, params(windows(s).get(windows(s).size() - 1)).type);
    }

    /** Portrait notch of a 320 px wide screen: width/3 - width/16 to 2*width/3 + width/16, widened by bonus - 60 a side. */
    @Test
    public void xnotchOverlayDrawsInTheChosenColourAndSizesAndIsRedrawnAddedAndRemoved() {
        // Default notch on a 320 px width: 320/3 - 320/16 = 106 - 20 = 86 on the left and 2*320/3
        // + 320/16 = 213 + 20 = 233 on the right.
        AppUtils.setIntPreference(ctx, XNotchConstants.keyColorNotch, Color.GREEN);
        HomeButtonAccessibility s = connect();
        assertTrue(windows(s).contains(s.overlayView));
        assertEquals(TYPE_APPLICATION_OVERLAY, params(s.overlayView).type);
        ShadowCanvas canvas = draw(s.overlayView);
        assertEquals(Color.GREEN, canvas.getLastDrawnRoundRect().paint.getColor());
        assertEquals(86f, canvas.getLastDrawnRoundRect().left, 0);
        assertEquals(233f, canvas.getLastDrawnRoundRect().right, 0);
        // Setting keyLeftTopCorner to 1 later drops this path count from 2 + 4 to 2 + 3.
        assertEquals(2 + 4, canvas.getPathPaintHistoryCount());

        AppUtils.setIntPreference(ctx, XNotchConstants.keyColorNotch, Color.MAGENTA);
        // A bonus of 80 widens each side by 80 - 60 = 20, so the left edge moves from 86 to 66.
        AppUtils.setIntPreference(ctx, XNotchConstants.keyHorizontalBonus, 80);
        AppUtils.setIntPreference(ctx, XNotchConstants.keyLeftTopCorner, 1);
        ctx.sendBroadcast(new Intent(XNotchConstants.keyActionUpdateXNotch));
        idle(0);
        canvas = draw(s.overlayView);
        assertEquals(Color.MAGENTA, canvas.getLastDrawnRoundRect().paint.getColor());
        assertEquals(66f, canvas.getLastDrawnRoundRect().left, 0);
        assertEquals(2 + 3, canvas.getPathPaintHistoryCount());

        // Reverse landscape: both fillets stand on the right edge, above and below the notch.
        shadowOf(s.windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        RectF fillets = new RectF();
        draw(s.overlayView).getDrawnPath(1).computeBounds(fillets, true);
        // Across the 470 px length, 470/3 - 470/16 = 156 - 29 = 127, less 20 + 20, gives 87.
        // Likewise 313 + 29 + 40 gives 382, and the fillets lie in the 10 px strip from 310 to
        // 320.
        assertEquals(new RectF(310, 470 / 3 - 470 / 16 - 20 - 20, 320, 470 * 2 / 3 + 470 / 16 + 20 + 20), fillets);

        // The old view is kept because re-adding may attach a new overlayView. Removal is checked
        // on the old view and addition on the current field.
        View overlay = s.overlayView;
        send(XNotchConstants.keyActionUpdateXNotchAddRemove, 0);
        assertFalse(windows(s).contains(overlay));
        send(XNotchConstants.keyActionUpdateXNotchAddRemove, 1);
        assertTrue(windows(s).contains(s.overlayView));
    }

    private static ShadowCanvas draw(View overlay) {
        // Laying the view out at the canvas size makes the drawn coordinates the pixel values the
        // tests compute.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        overlay.layout(0, 0, 320, 470);
        overlay.draw(canvas);
        return shadowOf(canvas);
    }

    /** After "update" the control panel (action 10, all grants given) shows the stored shortcuts. */
    @Test
    public void updateCommandReloadsTheShortcutRows() {
        // Permissions are granted before connecting so that action 10 opens the panel. The
        // shortcut list is stored after connecting, so only the update command can load it.
        grantAll();
        AppUtils.setIntPreference(ctx, K + "TOUCH2", 10);
        HomeButtonAccessibility s = connect();
        PreferenceHelper.putString(ctx, "arr_app", "1-_-Mail-_-com.example.mail___2-_-Maps-_-com.example.maps___");
        s.onStartCommand(new Intent(ctx, HomeButtonAccessibility.class).setAction(XNotchConstants.updateKey), 0, 1);
        tap(touchArea(s));
        // The bar is removed while the panel is open, and the panel is the newest window.
        assertFalse(windows(s).contains(s.homeButtonView));
        View panel = windows(s).get(windows(s).size() - 1);
        assertEquals(2, ((ViewGroup) panel.findViewById(R.id.ll_app)).getChildCount());
    }

    private void grantAll() {
        // Sets up the notification listener, the two runtime permissions and overlay drawing, then
        // asserts that hasAllPermissions agrees, so a new requirement fails here first.
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(ctx, RemoteControllerService.class).flattenToString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(AppUtils.hasAllPermissions(ctx));
    }

    @Test
    public void nightTintUsesTheNightColourAndIsRecoloured() {
        // In night mode the tint window is added with the night colour, and an update broadcast
        // recolours it in place.
        PreferenceHelper.setNightMode(ctx, true);
        AppUtils.setIntPreference(ctx, K + "COLOR_NIGHT", 0x40FF8800);
        HomeButtonAccessibility s = connect();
        assertTrue(windows(s).contains(s.backgroundBar));
        assertEquals(0x40FF8800, ((ColorDrawable) s.backgroundBar.getBackground()).getColor());
        AppUtils.setIntPreference(ctx, K + "COLOR_NIGHT", 0x40000000);
        AppUtils.sendNightModeUpdate(ctx);
        idle(0);
        assertEquals(0x40000000, ((ColorDrawable) s.backgroundBar.getBackground()).getColor());
    }
}
