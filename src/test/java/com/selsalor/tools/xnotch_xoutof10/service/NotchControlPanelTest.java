/*
 * Tests the portrait control panel that HomeButtonAccessibility opens when the bar is tapped with
 * action 10 stored. Before each test, the permissions are granted, a camera and two launchable
 * apps are registered, and the shortcut list is stored. The service is then created, connected and
 * tapped, and the newest window is kept as the panel. Tests click, long-press and drag the panel's
 * views, then check system settings, audio streams, the torch, icons chosen by resource id,
 * started activities and broadcasts. The service is destroyed after each test.
 */
package com.selsalor.tools.xnotch_xoutof10.service;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.selsalor.tools.xnotch_xoutof10.view.CustomLayoutLand;
import com.selsalor.tools.xnotch_xoutof10.view.CustomScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The portrait control panel (NotchControlPanel on layout_service), opened by the bar's tap gesture (action 10). */
@RunWith(RobolectricTestRunner.class)
public class NotchControlPanelTest {
    /**
     * The application context and its audio manager, shared by every test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    private ServiceController<HomeButtonAccessibility> controller;
    private HomeButtonAccessibility service;
    private View panel;

    @Before
    public void openPanel() {
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(ctx, RemoteControllerService.class).flattenToString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(ctx.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        AppUtils.setIntPreference(ctx, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", 10);
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        PreferenceHelper.putString(ctx, "arr_app", "1-_-Maps-_-com.example.maps___2-_-Mail-_-com.example.mail___");
        controller = Robolectric.buildService(HomeButtonAccessibility.class).create();
        service = controller.get();
        service.onServiceConnected();
        tapBar();
        panel = lastWindow();
        assertNotNull(panel.findViewById(R.id.ll_app_view_main));
    }

    @After
    public void destroy() {
        // Destroying the service after each test keeps its receivers and windows from reaching the
        // next test.
        controller.destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tapBar() {
        // The first idle lets the windows added during connection attach before the touch area is
        // searched for.
        idle(0);
        for (View v : windows()) {
            View.OnTouchListener l = shadowOf(v).getOnTouchListener();
            if (l == null) continue;
            long t = SystemClock.uptimeMillis();
            l.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            l.onTouch(null, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 400, 0));
            idle(1000);
            return;
        }
        fail("no touch area");
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    private View lastWindow() {
        // The panel is the window added last, so this is only valid right after opening it.
        return windows().get(windows().size() - 1);
    }

    private void install(String pkg, String label) {
        // Each app gets a package, a red icon and a launcher activity resolvable for its package,
        // so the shortcut row can show it and start it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private View view(int id) {
        return panel.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    /** Whether the play/pause stand-in shows the play triangle (its state, read without drawing). */
    private boolean showsPlay(int id) {
        return ReflectionHelpers.getField(view(id), "isPlay");
    }

    private static int imageRes(View v) {
        // Works only for an ImageView whose drawable was created from a resource id.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundRes(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Drags a slider from its middle to the given part of its height (0 top, 1 bottom), or taps it. */
    private void drag(int id, float toPart) {
        // The short idle lets layout give the slider a height; a zero height would make the drag
        // meaningless, hence the assertion. The level is measured from the bottom, so 0.2 of the
        // height means 80 percent.
        idle(100);
        View v = view(id);
        float h = v.getHeight(), x = v.getWidth() / 2f;
        assertTrue(h > 0);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, h * toPart, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, h * toPart, 0));
        idle(0);
    }

    @Test
    public void panelOpensOverItsBackgroundClosesOnBackOrATapOutsideAndTurnsToLandscape() throws Exception {
        // view_service_bg lies right under the panel; background mode 2 (the default) shows the chosen
        // image, the default one (raw/a22) while none is chosen.
        View background = windows().get(windows().indexOf(panel) - 1);
        ImageView image = background.findViewById(R.id.back_ground_panel_new);
        assertEquals(R.raw.a22, imageRes(image));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(windows().contains(panel));
        assertFalse(windows().contains(background));

        // A real 8 × 8 PNG is written and its path stored before reopening, so the background
        // loads it in place of the default image.
        File file = new File(ctx.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppUtils.setStringPreference(ctx, AppUtils.BACKGROUND_PATH_KEY, file.getPath());
        tapBar();
        // Glide decodes the file on its own threads, then fades from the default image to it.
        for (int wait = 0; wait < 100 && !(image.getDrawable() instanceof TransitionDrawable); wait++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(image.getDrawable() instanceof TransitionDrawable);
        // Tapping the background outside the panel closes the panel.
        click(R.id.back_ground_panel);
        assertFalse(windows().contains(panel));

        tapBar();
        // Switching to landscape and broadcasting the configuration change replaces the portrait
        // panel with the landscape one. The background keeps its place directly beneath it.
        RuntimeEnvironment.setQualifiers("+land");
        ctx.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(0);
        assertFalse(windows().contains(panel));
        View land = lastWindow();
        assertTrue(land.findViewById(R.id.ll_app) instanceof CustomLayoutLand);
        assertEquals(windows().indexOf(land) - 1, windows().indexOf(background));
    }

    @Test
    public void togglesChangeTheSettingAndShowTheirState() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Each toggle both changes its setting and switches its icon to the state it just set.
        click(R.id.im_data);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.ic_vibration, imageRes(view(R.id.im_data)));

        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        click(R.id.im_rotate);
        assertEquals(1, Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.ic_lock_rotate_ena, imageRes(view(R.id.im_rotate)));

        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        click(R.id.im_time);
        assertEquals(1, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        assertEquals(R.drawable.ic_auto_brighness_ena, imageRes(view(R.id.im_time)));

        // Airplane mode is not changed directly; the button only opens the system settings screen.
        click(R.id.im_air);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(service).getNextStartedActivity().getAction());
    }

    @Test
    public void torchTogglesAndItsLongPressOpensTheStrobeSlider() {
        click(R.id.im_flash);
        assertTrue(shadowOf(ctx.getSystemService(CameraManager.class)).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_on, imageRes(view(R.id.im_flash)));
        click(R.id.im_flash);
        assertFalse(shadowOf(ctx.getSystemService(CameraManager.class)).getTorchMode("0"));

        view(R.id.im_flash).performLongClick();
        assertEquals(View.VISIBLE, view(R.id.main_level2_torch_config).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_app_view_main).getVisibility());
        // Dragging the strobe slider to a quarter of its height starts the strobe, so its button
        // leaves the off background.
        drag(R.id.stroboscope_control, 0.25f);
        assertNotEquals(R.drawable.bg_item_off, backgroundRes(view(R.id.im_stroboscope)));
    }

    @Test
    public void slidersSetBrightnessAndVolumesAndATapOpensTheSubSliders() {
        drag(R.id.view_b, 0.2f);
        // A drag to 0.2 of the height sets 80 percent, 255 * 80 / 100 = 204. A drag to 0.6 sets 40
        // percent of the music maximum.
        assertEquals(255 * 80 / 100, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        drag(R.id.view_v, 0.6f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With seven ring steps, ring volume 7 must show as full, which is progress 0.
        shadowOf(audio).setStreamMaxVolume(7);   // fewer steps than 15, as ring streams often have
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        // Ending at 0.5 is where the drag began, so it acts as a tap and opens the sub sliders
        // instead of setting a level.
        drag(R.id.view_v, 0.5f);
        assertEquals(View.VISIBLE, view(R.id.main_level2_sound_config).getVisibility());
        assertEquals(0, (int) ReflectionHelpers.getField(view(R.id.volume_ringtone), "progress"));   // shown full
        // Dragging the ringtone slider to the bottom sets the ring volume to 0. Tapping the sub
        // slider screen then returns to the main view.
        drag(R.id.volume_ringtone, 1f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        click(R.id.main_level2_sound_config);
        assertEquals(View.VISIBLE, view(R.id.ll_app_view_main).getVisibility());
    }

    @Test
    public void timeoutButtonsSetTheTimeoutAndShowTheChosenOneAgainOnReopen() {
        click(R.id.ll_auto);
        assertEquals(View.VISIBLE, view(R.id.main_level2_screen_off).getVisibility());
        // Each button sets its timeout and takes the chosen background, and the button chosen
        // before it falls back to the plain one.
        int[] ms = {15000, 30000, 60000, 120000, 300000, 600000};
        int[] ids = {R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6};
        for (int i = 0; i < 6; i++) {
            click(ids[i]);
            assertEquals(ms[i], Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
            assertEquals(R.drawable.rounded_corner_time_ena, backgroundRes(view(ids[i])));
            if (i > 0) assertEquals(R.drawable.rounded_corner_time, backgroundRes(view(ids[i - 1])));
        }
        // After collapsing and reopening, the stored choice 6 marks time_6 again. Clicking it once
        // more clears the choice but keeps 600000 ms.
        ctx.sendBroadcast(new Intent(AppUtils.COLLAPSE_CONTROL_KEY));
        idle(0);
        assertFalse(windows().contains(panel));
        tapBar();
        assertEquals(6, PreferenceHelper.getInt(ctx, PreferenceHelper.autoTimeOffKey));
        assertEquals(R.drawable.rounded_corner_time_ena, backgroundRes(view(R.id.time_6)));
        click(R.id.time_6);   // the chosen one again: none chosen, the timeout stays
        assertEquals(600000, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void shortcutRowShowsTheStoredAppsInOrderAndOpensTheTappedOne() {
        ViewGroup row = (ViewGroup) view(R.id.ll_app);
        // Children follow the stored order and carry each app's label as content description.
        assertEquals(2, row.getChildCount());
        assertEquals("Maps", row.getChildAt(0).getContentDescription());
        assertEquals("Mail", row.getChildAt(1).getContentDescription());
        assertNotNull(((ImageView) row.getChildAt(1)).getDrawable());
        // A finger on the row keeps the panel's list from scrolling until it is lifted.
        CustomScrollView list = (CustomScrollView) view(R.id.list);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        row.dispatchTouchEvent(down);
        // While a finger is down on the row, the list refuses the same event; after the finger
        // lifts, it accepts it.
        assertFalse(list.onTouchEvent(down));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(list.onTouchEvent(down));
        // Tapping a shortcut closes the panel and, after the delay covered by the 300 ms idle,
        // launches that app's package.
        row.getChildAt(1).performClick();
        idle(300);
        assertFalse(windows().contains(panel));
        assertEquals("com.example.mail", shadowOf(service).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void uninstalledCalculatorOpensNothing() {
        // The stored entry's last field names a package that is not installed, so nothing may
        // start.
        PreferenceHelper.putString(ctx, "calculator_default", "1-_-1.0-_-Calc-_-com.example.gone");
        click(R.id.im_cal);
        idle(300);
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void musicViewsShowTheBroadcastTrackAndPlayState() {
        // An empty artist makes the album line show the unknown string, while both title views
        // show the track name.
        ctx.sendBroadcast(new Intent(AppUtils.UPDATE_SONG_NAME_ACTION)
                .putExtra(AppUtils.TRACK_NAME_KEY, "Song").putExtra(AppUtils.ARTIST_NAME_KEY, ""));
        idle(0);
        assertEquals("Song", ((TextView) view(R.id.tv_name_song)).getText().toString());
        assertEquals("Song", ((TextView) view(R.id.tv_name_song_2)).getText().toString());
        assertEquals(ctx.getString(R.string.unknown), ((TextView) view(R.id.tv_album_song)).getText().toString());

        // Playback state 3 makes both play buttons show pause instead of play.
        ctx.sendBroadcast(new Intent(AppUtils.MUSIC_PLAYBACK_STATE_KEY).putExtra(AppUtils.MUSIC_PLAYBACK_STATE_KEY, 3));
        idle(0);
        assertFalse(showsPlay(R.id.im_play));
        assertFalse(showsPlay(R.id.im_play_2));

        // A long press opens the full player. With an active media package and component stored,
        // tapping play there flips both buttons and broadcasts a media button key aimed at that
        // package.
        view(R.id.ll_music).performLongClick();
        assertEquals(View.VISIBLE, view(R.id.layout_music_play).getVisibility());
        AppUtils.setStringPreference(ctx, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, "com.example.player");
        AppUtils.setStringPreference(ctx, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, "com.example.player.MediaReceiver");
        click(R.id.im_play_2);
        assertTrue(showsPlay(R.id.im_play));
        Intent key = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, key.getAction());
        assertEquals("com.example.player", key.getComponent().getPackageName());
    }
}
