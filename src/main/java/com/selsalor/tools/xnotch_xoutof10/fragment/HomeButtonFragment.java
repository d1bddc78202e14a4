/*
 * Builds the app's main preference screen inside a HomeButtonActivity host and turns each tap on
 * it into an action: opening a screen, flipping a toggle, showing a mail chooser, opening a store
 * page or starting a purchase. onCreate inflates the XML and registers the fragment as the click
 * listener of each item it looks up. onPreferenceClick then picks the action by comparing the
 * tapped preference against those fields by identity. onResume syncs the screen with the host: the
 * switch and settings items are enabled only while the home button accessibility service runs, and
 * the remove-ads and donate items are dropped once those purchases are recorded. The fragment
 * relies on the host type for its action bar, billing helper and purchase listener.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.HomeButtonActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.RequestPermissionActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.Settings2Activity;
import com.selsalor.tools.xnotch_xoutof10.activity.Settings3Activity;
import com.selsalor.tools.xnotch_xoutof10.activity.SettingsActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.WebviewActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.XNotchSettingsActivity;
import com.selsalor.tools.xnotch_xoutof10.billing.BillingHelper;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import java.util.ArrayList;

@SuppressWarnings({"deprecation"})
public class HomeButtonFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    // onCreate loads preferences only when the running app's package equals this value.
    public static String PACKAGE_NAME = "com.selsalor.tools.xnotch_xoutof10";
    // Host set in onAttach; the cast there throws ClassCastException for any other host type.
    private HomeButtonActivity activity;
    private PreferenceScreen settingsPref, reviewPref, supportPref, faqPref, touchSettingsPref, otherApps1Pref, otherApps2Pref, otherApps3Pref,
            controlPanelPref, permissionPref, removeAdsPref, donatePref,xnotchPref;
    private SwitchPreference homeButtonPref;
    private PreferenceCategory mainCategory;
    // Permissions re-checked in onRequestPermissionsResult for request code 1.
    private static final String[] STORAGE_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};


    // Makes the switch show the stored home button state, whatever the widget itself last
    // displayed.
    private void refreshHomeButtonSwitch() {
        homeButtonPref.setChecked(AppUtils.isHomeButtonEnabled(activity));
    }

    // Picks which gesture preference onRequestPermissionsResult sets to 5: 0 is touch, 1 long
    // touch, 2 double touch and 3 swipe up; any other value writes nothing.
    private int gestureIndex = 0;
    // Rebuilt from scratch on each permission result, so entries never carry over from an earlier
    // result.
    private ArrayList<String> missingPermissions = new ArrayList<String>();
    private int pendingCount = 0;

    // In pro mode, removes the remove-ads item and appends " (PRO)" to the action bar title. Any
    // exception from the title update, such as a missing support action bar, is ignored, and the
    // removal still stands. Repeated calls from onResume only repeat a removal that returns false
    // once the item is gone.
    public final void updateProTitle() {
        if (AppUtils.isProVersion(activity)) {

            mainCategory.removePreference(removeAdsPref);
            HomeButtonActivity supportActivity = (HomeButtonActivity) getActivity();
            try {
                supportActivity.getDelegate().getSupportActionBar().setTitle(supportActivity.getString(R.string.app_name) + " (PRO)");
            } catch (Exception ex) {

            }
        }
    }

    // Same pattern for the donate item: once a donation is recorded, the item is removed from the
    // main category on each resume.
    public final void hideDonatePreference() {
        if (AppUtils.isDonated(activity)) {

            mainCategory.removePreference(donatePref);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 5000, stores LOCK_METHOD2 as 0 when writing system settings is now
        // allowed and as 1 when it is not. The stored value therefore follows the permission
        // actually held, not the result code.
        if (requestCode == 5000) {
            if (AppUtils.canWriteSystemSettings(getActivity())) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 0);

            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 1);

            }
        }
    }

    // Both attach overloads store the host, so the field is set whichever one the platform version
    // calls.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (HomeButtonActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (HomeButtonActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a package mismatch nothing is inflated, and every preference field stays null.
        if (activity.getApplicationContext().getPackageName().equals(PACKAGE_NAME)) {
            // Each key below must exist in the XML with the type it is cast to; otherwise
            // findPreference returns null or the cast throws.
            addPreferencesFromResource(R.xml.home_button_fragment);

            homeButtonPref = (SwitchPreference) findPreference("home_button");
            homeButtonPref.setOnPreferenceClickListener(this);

            settingsPref = (PreferenceScreen) findPreference("settings");
            settingsPref.setOnPreferenceClickListener(this);

            xnotchPref = (PreferenceScreen) findPreference("xnotch");
            xnotchPref.setOnPreferenceClickListener(this);

            reviewPref = (PreferenceScreen) findPreference("review");
            reviewPref.setOnPreferenceClickListener(this);

            supportPref = (PreferenceScreen) findPreference("support");
            faqPref = (PreferenceScreen) findPreference("faq");
            // Category that updateProTitle and hideDonatePreference remove items from.
            mainCategory = (PreferenceCategory) findPreference("main_screen");

            supportPref.setOnPreferenceClickListener(this);
            faqPref.setOnPreferenceClickListener(this);

            touchSettingsPref = (PreferenceScreen) findPreference("touch_settings");
            touchSettingsPref.setOnPreferenceClickListener(this);

            controlPanelPref = (PreferenceScreen) findPreference("control_panel_settings");
            controlPanelPref.setOnPreferenceClickListener(this);

            permissionPref = (PreferenceScreen) findPreference("permission_settings");
            permissionPref.setOnPreferenceClickListener(this);

            removeAdsPref = (PreferenceScreen) findPreference("remove_ads");
            removeAdsPref.setOnPreferenceClickListener(this);

            donatePref = (PreferenceScreen) findPreference("donate_more");
            donatePref.setOnPreferenceClickListener(this);

            otherApps1Pref = (PreferenceScreen) findPreference("other_apps_1");
            otherApps1Pref.setOnPreferenceClickListener(this);

            otherApps2Pref = (PreferenceScreen) findPreference("other_apps_2");
            otherApps2Pref.setOnPreferenceClickListener(this);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts a change whenever the host's application context is available.
        return this.getActivity().getApplicationContext() != null;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // With no host, nothing is handled and false is returned; otherwise the branches below
        // choose the action by the identity of the tapped preference.
        if (activity != null)

            if (preference == settingsPref) {
                Intent intent1 = new Intent(activity, SettingsActivity.class);
                // Each new screen opens with a slide animation, applied right after startActivity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                this.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else if (preference == xnotchPref) {
                Intent intent1 = new Intent(activity, XNotchSettingsActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                this.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else if (preference == homeButtonPref) {
                // Flips the stored HOME_BUTTON2 flag from its current stored value (1 is on, 0 is
                // off), then sends the settings broadcast so listeners pick up the new value.
                if (AppUtils.isHomeButtonEnabled(activity)) {

                    AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.HOME_BUTTON2", 0);
                    AppUtils.sendSettingsBroadcast(activity);


                } else {
                    AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.HOME_BUTTON2", 1);
                    AppUtils.sendSettingsBroadcast(activity);

                }
            } else if (preference == supportPref) {

                    // Opens a chooser for a mail app, with the app name in the subject and in the
                    // chooser title.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setType("text/plain");
                    email.setData(Uri.parse("mailto:" + "support@mail.example"));
                    email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Report");
                    startActivity(Intent.createChooser(email, getResources().getString(R.string.app_name) + " Report"));

            } else if (preference == touchSettingsPref) {
                Intent intent = new Intent(activity, Settings3Activity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on the back
                // stack instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                this.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else if (preference == faqPref) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                // WebviewActivity reads the page title and the asset file name from these extras.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.faq));
                bundle.putString("file_name", "FAQ.html");
                intent.putExtras(bundle);
                startActivity(intent);
                this.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else if (preference == reviewPref) {

                    Context context = activity;
                    // Opens the store listing for this package; when no app handles the market
                    // scheme, the ActivityNotFoundException is only logged.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    try {
                        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(rateIntent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
            } else if (preference == controlPanelPref) {
                Intent intent = new Intent(activity, Settings2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                this.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else if (preference == permissionPref) {
                Intent intent = new Intent(activity, RequestPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                this.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            } else if (preference == removeAdsPref) {
                // Starts the premium purchase with request code 10001, and the host's
                // purchaseListener receives the outcome. A BillingException leaves the screen
                // unchanged.
                HomeButtonActivity supportActivity = (HomeButtonActivity) getActivity();
                try {
                    supportActivity.iabHelper.launchPurchaseFlow(supportActivity, "xnotch_premium",
                            10001, supportActivity.purchaseListener, "");
                } catch (BillingHelper.BillingException ex) {

                }
            } else if (preference == donatePref) {
                // Same flow for the donation item, with request code 10002.
                HomeButtonActivity supportActivity = (HomeButtonActivity) getActivity();
                try {
                    supportActivity.iabHelper.launchPurchaseFlow(supportActivity, "xnotch_donate",
                            10002, supportActivity.purchaseListener, "");
                } catch (BillingHelper.BillingException ex) {

                }

            } else if (preference == otherApps1Pref) {

                // Links to the other apps open through AppUtils.openUrl.
                AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.tools.controlcenter");

            } else if (preference == otherApps2Pref) {

                AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.tools.navigationbar");

            } else if (preference == otherApps3Pref) {

                AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.tools.roundedcorners");

            }


        // True tells the framework that the click was handled.
        return activity != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, re-checks each storage permission instead of reading grantResults,
        // so a permission granted earlier also counts.
        if (requestCode == 1) {
            missingPermissions.clear();
            for (String p : STORAGE_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(p);
                }
            }

            boolean hasMissing = !missingPermissions.isEmpty();

            // The gesture action is stored as 5 and the switch refreshed only when every
            // permission is granted; otherwise nothing changes.
            if (!hasMissing) {
                switch (gestureIndex) {
                    case 0:
                        AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", 5);

                        break;
                    case 1:
                        AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH2", 5);

                        break;
                    case 2:
                        AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH2", 5);

                        break;
                    case 3:
                        AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP2", 5);

                        break;
                }
                refreshHomeButtonSwitch();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with the service stopped, isRunning is false, so the host receives true from
        // setActiveVisible and the switch and settings items are disabled. The null checks cover a
        // screen that onCreate did not inflate.
        boolean isRunning = AppUtils.isHomeButtonAccessibilityRunning(activity);
        activity.setActiveVisible(!isRunning);
        if (homeButtonPref != null)
            homeButtonPref.setEnabled(isRunning);
        if (settingsPref != null)
            settingsPref.setEnabled(isRunning);

        activity.setActiveVisible(!isRunning);
        // The switch, title and donate item are then re-synced, which picks up purchases or
        // toggles made while the fragment was paused.
        refreshHomeButtonSwitch();

        updateProTitle();

        hideDonatePreference();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // android.R.id.list is the ListView the preference fragment renders into; it may be
        // absent, hence the check.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
        }
    }
}
