/*
 * Drives the main screen, HomeButtonActivity, under Robolectric by tapping its preference rows and
 * checking what each tap starts, stores or broadcasts. Every test first calls start, which can
 * seed the shadow ActivityManager with a running HomeButtonAccessibility before the activity is
 * built, so the screen sees that service state from setup on. tap then finds a preference's row in
 * the fragment's list and clicks it, and returns the intent that click queued. Paid flags set
 * through StoreBillingService outlive a single test, so tearDown clears both product ids after
 * each one.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.service.HomeButtonAccessibility;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import store.billing.StoreBillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeButtonActivityTest {
    /**
     * Assigned only by start, so it stays null in any test that skips that call.
     */
    private HomeButtonActivity activity;
    /**
     * Found by id after setup, when the fragment and its list view already exist; the cast fails
     * if a different fragment type sits there.
     */
    private PreferenceFragment fragment;

    @After
    public void tearDown() {
        StoreBillingService.setPaidForTest("xnotch_premium", false);
        StoreBillingService.setPaidForTest("xnotch_donate", false);
    }

    private void start(boolean serviceRunning) {
        // When false the shadow ActivityManager reports no running services, so the activity takes
        // its service-off path.
        if (serviceRunning) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), HomeButtonAccessibility.class);
            ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
            // Set before buildActivity so the running-service list is already in place when the
            // activity is set up.
            shadowOf(am).setServices(Collections.singletonList(info));
        }
        activity = Robolectric.buildActivity(HomeButtonActivity.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.home_fragment);
    }

    // Taps the entry in the list the way a user does; returns the screen it starts, if any.
    private Intent tap(String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by identity against the preference object, because its position depends
        // on the layout; a key with no row clicks nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // This pops the most recently started intent, so each tap consumes what it caused; a tap
        // that starts nothing returns null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void entriesStartTheirScreens() {
        start(true);
        // With the service running, the enable bar stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.enable_access).getVisibility());
        Intent settings = tap("settings");
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen runs its banner and interstitial through the ad stand-in; Up closes it.
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        settingsScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settingsScreen.isFinishing());
        // Later taps still go to the main activity, whose queue the separately built settings
        // screen does not touch.
        assertEquals(XNotchSettingsActivity.class.getName(), tap("xnotch").getComponent().getClassName());
        assertEquals(Settings3Activity.class.getName(), tap("touch_settings").getComponent().getClassName());
        assertEquals(Settings2Activity.class.getName(), tap("control_panel_settings").getComponent().getClassName());
        assertEquals(RequestPermissionActivity.class.getName(), tap("permission_settings").getComponent().getClassName());
        assertEquals("market://details?id=" + activity.getPackageName(), tap("review").getDataString());
        // The support entry starts a chooser, so the mail intent is read from its EXTRA_INTENT
        // extra.
        Intent mail = tap("support").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals(Intent.ACTION_VIEW, tap("other_apps_1").getAction());
    }

    @Test
    public void switchStoresHomeButtonAndBroadcasts() {
        start(true);
        // With no stored value the home-button flag reads as enabled.
        assertTrue(AppUtils.isHomeButtonEnabled(activity));
        // One tap flips the switch, stores the new value and sends a settings broadcast.
        tap("home_button");
        assertFalse(AppUtils.isHomeButtonEnabled(activity));
        // The list grows in send order, so the last element is the newest broadcast.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.selsalor.tools.xnotch_xoutof10.actions_settings", sent.get(sent.size() - 1).getAction());
        // A second tap flips it back, which shows the row toggles rather than only setting.
        tap("home_button");
        assertTrue(AppUtils.isHomeButtonEnabled(activity));
    }

    @Test
    public void serviceOffShowsTheWayToTurnItOn() {
        start(false);
        View bar = activity.findViewById(R.id.enable_access);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // With the service off, the gesture settings row is disabled until access is granted.
        assertFalse(fragment.findPreference("settings").isEnabled());
        // This one click starts two screens: the accessibility settings and the explanation over
        // them.
        bar.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The latest comes first: the explanation over the accessibility settings.
        Intent help = shadow.getNextStartedActivity();
        assertEquals(AccessActivityEnable.class.getName(), help.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivity().getAction());
        AccessActivityEnable helpScreen = Robolectric.buildActivity(AccessActivityEnable.class, help).setup().get();
        // The OK text closes the explanation screen.
        helpScreen.findViewById(R.id.textOk).performClick();
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void faqOpensTheHelpPageUnderItsTitle() throws Exception {
        start(true);
        Intent faq = tap("faq");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, faq).setup().get();
        assertEquals("FAQ", page.getSupportActionBar().getTitle());
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/htmls/FAQ.html", shadowOf(webView).getLastLoadedUrl());
        // open throws if the asset is absent, which fails the test; close releases the stream.
        page.getAssets().open("htmls/FAQ.html").close();
    }

    @Test
    public void purchaseSetsItsFlagOnlyWhenTheStoreAnswersPaid() {
        start(true);
        tap("remove_ads");
        tap("donate_more");
        // While the store answers unpaid, neither tap sets a flag and both rows stay.
        assertFalse(AppUtils.isProVersion(activity));
        assertFalse(AppUtils.isDonated(activity));
        assertNotNull(fragment.findPreference("remove_ads"));

        // A paid donation is no premium.
        StoreBillingService.setPaidForTest("xnotch_donate", true);
        // remove_ads checks only the premium product, so a paid donation leaves the pro flag
        // false.
        tap("remove_ads");
        assertFalse(AppUtils.isProVersion(activity));
        tap("donate_more");
        assertTrue(AppUtils.isDonated(activity));
        // A paid donation sets its flag and drops its row from the fragment.
        assertNull(fragment.findPreference("donate_more"));

        StoreBillingService.setPaidForTest("xnotch_premium", true);
        tap("remove_ads");
        assertTrue(AppUtils.isProVersion(activity));
        assertNull(fragment.findPreference("remove_ads"));
        // Premium drops the remove_ads row and appends " (PRO)" to the app name in the title.
        assertEquals(activity.getString(R.string.app_name) + " (PRO)", activity.getSupportActionBar().getTitle());
    }
}
