/*
 * Adds four packages to Robolectric's package manager: three launcher activities and one
 * media-button receiver. It then drives four screens with real touch events: the multi-select
 * shortcut picker with search and save, the single default-app picker, the music player picker and
 * the drag-to-reorder screen. Each test seeds "arr_app" or an intent extra, runs the looper with
 * settle, reads rows straight from the RecyclerView's children and checks what was stored in
 * preferences. Screens that change the shortcuts must also have sent an "update" intent to
 * HomeButtonAccessibility.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.service.HomeButtonAccessibility;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app pickers and the shortcut order screen, on a device with a few apps installed. */
@RunWith(RobolectricTestRunner.class)
public class AppPickersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        // The loaders' background work runs at once; their results still wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.example.mail", "com.example.mail.Main", "Mail", false, launcher);
        install("com.example.calc", "com.example.calc.Main", "Calculator", false, launcher);
        install("com.example.camera", "com.example.camera.Main", "Camera", false, launcher);
        // Player has no launcher activity, only a MEDIA_BUTTON receiver, and the music picker
        // lists it alone.
        install("com.example.player", "com.example.player.ButtonReceiver", "Player", true,
                new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    /**
     * Registers the component and its intent filter so that intent queries resolve to it; receiver
     * chooses which kind is added.
     */
    private void install(String pkg, String cls, String label, boolean receiver, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = cls;
        // nonLocalizedLabel is the title the pickers show.
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (receiver) {
            pm.addOrUpdateReceiver(info);
            pm.addIntentFilterForReceiver(new ComponentName(pkg, cls), filter);
        } else {
            pm.addOrUpdateActivity(info);
            pm.addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
        }
    }

    /** Lets frames and animations finish. */
    private static void settle() {
        settle(() -> true);
    }

    /** The same, then waits (real time, at most 10 s) until done holds: the search filter works on a thread of its own. */
    private static void settle(BooleanSupplier done) {
        // Always at least 20 rounds of 50 ms of looper time, then more while done is false, up to
        // 1000 rounds in all.
        for (int i = 0; i < 20 || (i < 1000 && !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The rows the list shows, top to bottom: title, "*" when its switch or radio is on. */
    private static List<String> rows(RecyclerView list, int titleId) {
        // Only rows laid out as children are seen; rows scrolled off screen are missing.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View check = row.findViewById(R.id.switchButton);
            // A row without switchButton never gets a star.
            rows.add(((TextView) row.findViewById(titleId)).getText()
                    + (check != null && ((CompoundButton) check).isChecked() ? "*" : ""));
        }
        return rows;
    }

    private static View row(RecyclerView list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        // The error lists the rows that are shown, so a missing row can be told apart from a
        // filter.
        throw new AssertionError(title + " not shown in " + rows(list, titleId));
    }

    private static void touch(ViewGroup target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event at the current time with meta state 0, recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(RecyclerView list, String title) {
        View row = row(list, R.id.tv_item_app, title);
        // The row's centre in the list's own coordinates, which is what dispatchTouchEvent on the
        // list expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static void assertUpdateSent(Activity activity) {
        // The next service the activity started; if none was started, getComponent fails on null.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(HomeButtonAccessibility.class.getName(), service.getComponent().getClassName());
        assertEquals("update", service.getAction());
    }

    @Test
    public void quickAppsPreselectToggleSearchAndSave() {
        // One stored shortcut, Mail; in these strings fields are joined by "-_-" and each entry
        // ends with "___".
        PreferenceHelper.putString(context, "arr_app", "101-_-Mail-_-com.example.mail___");
        ActivityChooseApp activity = Robolectric.buildActivity(ActivityChooseApp.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        List<String> shown = rows(list, R.id.tv_item_app);
        // Mail starts selected from the stored list; containsAll allows other rows as well.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Mail*", "Calculator", "Camera")));

        tap(list, "Camera");
        assertTrue(rows(list, R.id.tv_item_app).contains("Camera*"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("calc", false);
        // Waits for the background filter until only one row remains.
        settle(() -> rows(list, R.id.tv_item_app).size() == 1);
        assertEquals(Arrays.asList("Calculator"), rows(list, R.id.tv_item_app));
        tap(list, "Calculator");
        // Clearing the query must keep Calculator, which was tapped while the list was filtered,
        // selected along with the others.
        search.setQuery("", false);
        settle(() -> rows(list, R.id.tv_item_app).size() > 1);
        assertTrue(rows(list, R.id.tv_item_app).containsAll(Arrays.asList("Mail*", "Calculator*", "Camera*")));

        // The save button sits inside the action view of menu_settings_sellect.
        toolbar.getMenu().findItem(R.id.menu_settings_sellect).getActionView().findViewById(R.id.btn_save).performClick();
        String saved = PreferenceHelper.getString(context, "arr_app", "");
        // Only each entry's title and package are checked, not its leading number or the order.
        assertTrue(saved, saved.contains("-_-Mail-_-com.example.mail___")
                && saved.contains("-_-Calculator-_-com.example.calc___")
                && saved.contains("-_-Camera-_-com.example.camera___"));
        assertUpdateSent(activity);
    }

    @Test
    public void defaultAppIsStoredUnderTheKeyPassedIn() {
        // The extra names the preference key the choice is stored under.
        Intent intent = new Intent(context, ActivityChooseAppDefault.class).putExtra("choose_app_default", "calculator_default");
        ActivityChooseAppDefault activity = Robolectric.buildActivity(ActivityChooseAppDefault.class, intent).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        // Camera and then Calculator are tapped, and only Calculator stays checked, so the picker
        // keeps a single selection.
        tap(list, "Camera");
        tap(list, "Calculator");

        assertEquals(Arrays.asList("Calculator*"), filterChecked(rows(list, R.id.tv_item_app)));
        // loadSingleItem reads back the package stored under calculator_default.
        assertEquals("com.example.calc", AppUtils.loadSingleItem(context, "-_-", "calculator_default").get(0).packageName);
    }

    @Test
    public void musicPlayerStoresReceiverAndActiveMedia() {
        ActivityChooseAppAudio activity = Robolectric.buildActivity(ActivityChooseAppAudio.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_choose_app);
        // Only the MEDIA_BUTTON receiver is listed, not the launcher apps.
        assertEquals(Arrays.asList("Player"), rows(list, R.id.tv_item_app));
        tap(list, "Player");

        assertEquals(Arrays.asList("Player*"), rows(list, R.id.tv_item_app));
        assertEquals("com.example.player", AppUtils.loadSingleItem(context, "-_-", "arr_app_audio").get(0).packageName);
        // Choosing a player also stores its package and its receiver class under the active media
        // keys.
        assertEquals("com.example.player", AppUtils.getStringPreference(context, AppUtils.ACTIVE_MEDIA_PACKET_ACTION, ""));
        assertEquals("com.example.player.ButtonReceiver", AppUtils.getStringPreference(context, AppUtils.ACTIVE_MEDIA_COMPONENT_ACTION, ""));
    }

    @Test
    public void rearrangeShowsStoredOrderAndStoresTheDrop() {
        // Three entries, in the order Mail, Calculator, Camera.
        PreferenceHelper.putString(context, "arr_app",
                "101-_-Mail-_-com.example.mail___102-_-Calculator-_-com.example.calc___103-_-Camera-_-com.example.camera___");
        RearrangeShortcutActivity activity = Robolectric.buildActivity(RearrangeShortcutActivity.class).setup().get();
        settle();
        DragListView dragList = activity.findViewById(R.id.rearrange_list_view);
        RecyclerView list = dragList.getRecyclerView();
        assertEquals(Arrays.asList("Mail", "Calculator", "Camera"), rows(list, R.id.text));

        // Drag Mail by its handle and drop it on Camera.
        View from = list.getChildAt(0), handle = from.findViewById(R.id.icon_drag);
        // The down lands at the handle's x and the first row's centre, so the drag starts on the
        // handle.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toY = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        touch(dragList, MotionEvent.ACTION_DOWN, x, y);
        // Moves in 10 px steps toward the third row's centre, then makes one move exactly at toY
        // before the up.
        for (float at = y; at < toY; at += 10) {
            touch(dragList, MotionEvent.ACTION_MOVE, x, at);
        }
        touch(dragList, MotionEvent.ACTION_MOVE, x, toY);
        touch(dragList, MotionEvent.ACTION_UP, x, toY);
        settle();

        List<String> order = rows(list, R.id.text);
        // Mail, dropped on the third row, ends up last.
        assertEquals("Mail", order.get(2));
        List<String> stored = new ArrayList<>();
        for (com.selsalor.tools.xnotch_xoutof10.model.AppItem item : AppUtils.loadItems(context, "-_-", "___", "arr_app")) {
            stored.add(item.title);
        }
        // The stored order must match the screen's order after the drop.
        assertEquals(order, stored);
        assertUpdateSent(activity);
    }

    /**
     * Keeps only the rows marked with a star.
     */
    private static List<String> filterChecked(List<String> rows) {
        List<String> checked = new ArrayList<>();
        for (String row : rows) {
            if (row.endsWith("*")) {
                checked.add(row);
            }
        }
        return checked;
    }
}
