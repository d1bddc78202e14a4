/*
 * Backs a settings screen that maps eight gestures, from click to swipe down, to numbered actions,
 * and also drives the lock method, screenshot mute and device admin switches. onCreate inflates
 * the preference XML, makes this fragment the click and change listener of each preference, and
 * preloads an interstitial ad. onPreferenceChange parses the chosen number and allows values 16 to
 * 20 only when AppUtils.isProVersion holds. It asks for storage permission before storing other
 * gesture actions, writes the int through AppUtils, redraws the list from storage and shows the
 * ad. A permission grant finishes a held-back change through pendingPermissionAction and
 * pendingActionValue, and onResume rereads every stored value.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppDefault;
import com.selsalor.tools.xnotch_xoutof10.activity.LockActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.SettingsActivity;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.InterstitialAdManager;

import java.util.ArrayList;

/**
 * Both listener interfaces are implemented here, so one onPreferenceClick and one
 * onPreferenceChange serve every preference and tell them apart by comparing the incoming
 * preference with the fields by reference. The host must be a SettingsActivity, since both
 * onAttach overloads cast to that type.
 */
public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    /**
     * Request code passed to startActivityForResult when LockActivity is started from the device
     * admin dialog.
     */
    static int deviceAdminRequestCode = 9678;
    /**
     * Action number meaning "open a chosen app". Selecting it stores the number and opens
     * ActivityChooseAppDefault, and only for pro users. The refresh methods then replace the list
     * entry text with the open text and the saved app title.
     */
    public static int openAppValue = 16;
    /**
     * Inclusive bounds of the action numbers kept for the pro version. With 17 and 20, choosing
     * 17, 18, 19 or 20 is stored only when AppUtils.isProVersion is true; otherwise a toast
     * appears and nothing changes. The value 16, just below the range, is handled separately as
     * openAppValue.
     */
    public static int rangeMin = 17;
    public static int rangeMax = 20;
    /**
     * Runtime permissions checked before any gesture action outside 16 to 20 is stored; it holds a
     * single entry, write external storage.
     */
    private static final String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private SwitchPreference deviceAdminPref;
    private ListPreference clickPref;
    /**
     * One list per gesture. Each list's shown value and summary are rewritten from the stored int
     * by its own refresh method rather than kept by the preference itself.
     */
    private ListPreference swipeUpPref, swipeUpFarPref, swipeLeftPref, swipeRightPref, swipeDownPref;
    private ListPreference longClickPref;
    private ListPreference doubleClickPref;
    private ListPreference  lockMethodPref;
    private SwitchPreference screenShotMutePref;
    private SettingsActivity settingsActivity;
    /**
     * Created and preloaded in onCreate and shown at the end of every onPreferenceChange call, so
     * onCreate must have run before any change arrives.
     */
    private InterstitialAdManager adsHelper;
    /**
     * Gesture waiting for storage permission, numbered 0 to 7 as listed in
     * onRequestPermissionsResult. It is set just before requestMissingPermissions so the result
     * callback knows which key to write.
     */
    private int pendingPermissionAction=0;
    /** Action chosen in the latest gesture change, stored by onRequestPermissionsResult after a grant. */
    private int pendingActionValue=0;
    /**
     * Scratch list rebuilt by each hasMissingPermissions call and read by
     * requestMissingPermissions, so a request asks only for what was missing at the most recent
     * check.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Intent extra name under which launchChooseApp passes the gesture's app key. That is the same
     * key the matching refresh method reads through AppUtils.loadSingleItem.
     */
    private String chooseAppExtraKey = "choose_app_default";

    /**
     * Starts the app chooser for one gesture without waiting for a result. Callers refresh the
     * summary straight away, which at that moment still shows the previously saved app or the
     * open_app_require text. onResume redraws it once the user comes back from the chooser.
     */
    private void launchChooseApp(String actionKey){
        Intent intent = new Intent(settingsActivity, ActivityChooseAppDefault.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(chooseAppExtraKey, actionKey);
        // Launched with startActivity rather than for a result, so this fragment gets no callback
        // when the choice is made.
        startActivity(intent);
    }

    /**
     * Returns true when at least one entry of storagePermissions is not granted. Clearing first
     * stops an earlier result from lingering: a permission missing on one call and granted since
     * leaves the list empty on the next call, which returns false. The refilled list is a side
     * effect requestMissingPermissions depends on, so this check must run right before that
     * request.
     */
    private boolean hasMissingPermissions() {
        missingPermissions.clear();
        for (String permission: storagePermissions) {
            int res = ContextCompat.checkSelfPermission(settingsActivity, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return !missingPermissions.isEmpty();
    }

    /**
     * Requests the permissions gathered by the latest hasMissingPermissions call under request
     * code 1, the code onRequestPermissionsResult switches on. Runtime requests exist only from
     * API 23 (M). Below that nothing is requested and no result callback follows.
     */
    private void requestMissingPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1);
        }
    }

    /**
     * Redraws the swipe left list from storage. The stored int indexes both listValues and
     * listEntries, so the two arrays must line up entry for entry and the stored value must fall
     * inside them, or the array access throws. This same index pattern is used by every gesture,
     * so all eight lists share one action numbering.
     */
    private void refreshSwipeLeftSummary() {
        int swipeLeftAction = AppUtils.getSwipeLeftAction(settingsActivity);
        swipeLeftPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[swipeLeftAction]);
        swipeLeftPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[swipeLeftAction]);
        // For openAppValue the plain entry text is replaced. With an open text of "Open" and a
        // first saved app titled "Camera", the summary becomes "Open Camera"; with no saved app it
        // becomes the open_app_require text.
        if (swipeLeftAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT_APP");
            // Only the first item returned by loadSingleItem is shown; an empty list means no app
            // has been saved for this gesture yet.
            if (selectedApp.size() > 0) {
                swipeLeftPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                swipeLeftPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as refreshSwipeLeftSummary, for the swipe right action and its SWIPE_RIGHT_APP
     * key.
     */
    private void refreshSwipeRightSummary() {
        int swipeRightAction = AppUtils.getSwipeRightAction(settingsActivity);
        swipeRightPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[swipeRightAction]);
        swipeRightPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[swipeRightAction]);
        if (swipeRightAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT_APP");
            if (selectedApp.size() > 0) {
                swipeRightPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                swipeRightPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as refreshSwipeLeftSummary, for the swipe up far action and its SWIPE_UP_FAR_APP
     * key.
     */
    private void refreshSwipeUpFarSummary() {
        int swipeUpFarAction = AppUtils.getSwipeUpFarAction(settingsActivity);
        swipeUpFarPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[swipeUpFarAction]);
        swipeUpFarPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[swipeUpFarAction]);
        if (swipeUpFarAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR_APP");
            if (selectedApp.size() > 0) {
                swipeUpFarPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                swipeUpFarPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }


    /**
     * Same steps as refreshSwipeLeftSummary, for the swipe up action and its SWIPE_UP_APP key.
     */
    private void refreshSwipeUpSummary() {
        int swipeUpAction = AppUtils.getSwipeUpAction(settingsActivity);
        swipeUpPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[swipeUpAction]);
        swipeUpPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[swipeUpAction]);
        if (swipeUpAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_APP");
            if (selectedApp.size() > 0) {
                swipeUpPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                swipeUpPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as refreshSwipeLeftSummary, for the swipe down action and its SWIPE_DOWN_APP key.
     */
    private void refreshSwipeDownSummary() {
        int swipeDownAction = AppUtils.getSwipeDownAction(settingsActivity);
        swipeDownPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[swipeDownAction]);
        swipeDownPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[swipeDownAction]);
        if (swipeDownAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN_APP");
            if (selectedApp.size() > 0) {
                swipeDownPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                swipeDownPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as refreshSwipeLeftSummary for the click list. The stored value comes from
     * AppUtils.getTouchAction and the chosen app from the TOUCH_APP key.
     */
    private void refreshClickSummary() {
        int clickAction = AppUtils.getTouchAction(settingsActivity);
        clickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[clickAction]);
        clickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[clickAction]);
        if (clickAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.TOUCH_APP");
            if (selectedApp.size() > 0) {
                clickPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                clickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as refreshSwipeLeftSummary for the double click list. It reads
     * AppUtils.getDoubleTouchAction and the DOUBLE_TOUCH_APP key.
     */
    private void refreshDoubleClickSummary() {
        int doubleClickAction = AppUtils.getDoubleTouchAction(settingsActivity);
        doubleClickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[doubleClickAction]);
        doubleClickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[doubleClickAction]);
        //if app
        if (doubleClickAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH_APP");
            if (selectedApp.size() > 0) {
                doubleClickPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                doubleClickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as refreshSwipeLeftSummary for the long click list. It reads
     * AppUtils.getLongTouchAction and the LONG_TOUCH_APP key.
     */
    private void refreshLongClickSummary() {
        int longClickAction = AppUtils.getLongTouchAction(settingsActivity);
        longClickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[longClickAction]);
        longClickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[longClickAction]);
        //if app
        if (longClickAction == openAppValue) {
            ArrayList<AppItem> selectedApp = AppUtils.loadSingleItem(settingsActivity, "-_-", "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH_APP");
            if (selectedApp.size() > 0) {
                longClickPref.setSummary(settingsActivity.getString(R.string.open) + " " + selectedApp.get(0).title);
            } else {
                longClickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Sets the switch to whether AppUtils reports device admin as active, which overrides the flip
     * a tap on the switch makes by itself. It is called on resume, from the dialog's cancel button
     * and whenever that dialog is dismissed.
     */
    public final void refreshDeviceAdminSwitch(){
        if (AppUtils.isAdminActive(settingsActivity)) {
            deviceAdminPref.setChecked(true);
        } else {
            deviceAdminPref.setChecked(false);
        }
    }


    /**
     * Handles the return from the system write-settings screen opened under request code 5000 in
     * onPreferenceChange. The outcome is read again from AppUtils.canWriteSystemSettings rather
     * than from resultCode. With the permission, the lock method is stored as 0, the choice that
     * needed it; without it, the method is stored as 1.
     */
    @Override
    public  void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5000){
            if (AppUtils.canWriteSystemSettings(getActivity())) {
                AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 0);
            }else{
                AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 1);
            }

            if (requestCode == deviceAdminRequestCode) {
                refreshDeviceAdminSwitch();
            }
        }
    }

    /**
     * Both attach overloads store the host in settingsActivity, so the field is set whichever
     * overload the platform calls. The cast throws ClassCastException if the host is not a
     * SettingsActivity.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        settingsActivity = (SettingsActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsActivity = (SettingsActivity) context;
    }


    /**
     * Inflates settings_fragment and wires each preference to this fragment. Each key given to
     * findPreference must exist in that XML with the cast type, or the cast or the listener call
     * after it fails. The two switches get only a click listener, so their checked state persists
     * through the normal preference handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_fragment);

        clickPref = (ListPreference) findPreference("click");
        clickPref.setOnPreferenceClickListener(this);
        clickPref.setOnPreferenceChangeListener(this);

        longClickPref = (ListPreference) findPreference("long_click");
        longClickPref.setOnPreferenceClickListener(this);
        longClickPref.setOnPreferenceChangeListener(this);

        doubleClickPref = (ListPreference) findPreference("double_click");
        doubleClickPref.setOnPreferenceClickListener(this);
        doubleClickPref.setOnPreferenceChangeListener(this);

        swipeUpPref = (ListPreference) findPreference("swipe_up");
        swipeUpPref.setOnPreferenceClickListener(this);
        swipeUpPref.setOnPreferenceChangeListener(this);

        swipeUpFarPref = (ListPreference) findPreference("swipe_up_far");
        swipeUpFarPref.setOnPreferenceClickListener(this);
        swipeUpFarPref.setOnPreferenceChangeListener(this);

        swipeLeftPref = (ListPreference) findPreference("swipe_left");
        swipeLeftPref.setOnPreferenceClickListener(this);
        swipeLeftPref.setOnPreferenceChangeListener(this);

        swipeRightPref = (ListPreference) findPreference("swipe_right");
        swipeRightPref.setOnPreferenceClickListener(this);
        swipeRightPref.setOnPreferenceChangeListener(this);

        swipeDownPref = (ListPreference) findPreference("swipe_down");
        swipeDownPref.setOnPreferenceClickListener(this);
        swipeDownPref.setOnPreferenceChangeListener(this);

        lockMethodPref = (ListPreference) findPreference("lock_method");
        lockMethodPref.setOnPreferenceClickListener(this);
        lockMethodPref.setOnPreferenceChangeListener(this);

        screenShotMutePref = (SwitchPreference) findPreference("screen_shot_mute");
        screenShotMutePref.setOnPreferenceClickListener(this);

        deviceAdminPref = (SwitchPreference) findPreference("start_device_admin");
        deviceAdminPref.setOnPreferenceClickListener(this);
        // The ad helper is built from settingsActivity, which onAttach sets before onCreate runs
        // in the fragment lifecycle. Loading here comes before any showAd call in
        // onPreferenceChange.
        adsHelper = new InterstitialAdManager(settingsActivity);
        adsHelper.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles every list change. newValue is the chosen list value string, parsed as an int, so
     * every entry of listValues and listValuesOff must be numeric or parseInt throws
     * NumberFormatException. Each gesture branch makes the same three-way choice: 17 to 20 need
     * pro, 16 needs pro and opens the chooser, and anything else needs storage permission.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Context context = getActivity().getApplicationContext();
        if (context == null) {
            return false;
        }
        int actionValue = Integer.parseInt(newValue.toString());
        // Recorded before branching for every list, the lock method included, so a later
        // permission grant writes the value most recently picked.
        pendingActionValue = actionValue;

        // Lock method choices other than 0 are stored at once. Choosing 0 needs permission to
        // write system settings. If it is already granted, 0 is stored. If not, the system screen
        // for this package opens under request code 5000, and onActivityResult stores 0 or 1 when
        // it returns.
        if (preference == lockMethodPref) {
            if (actionValue != 0) {
                AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", actionValue);
            } else {
                if (AppUtils.canWriteSystemSettings(context)) {
                    AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", actionValue);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    startActivityForResult(intent, 5000);
                }
            }
            // Redraws from storage, not from newValue, with listValuesOff and listEntriesOff
            // indexed by getLockMethod. For example, picking 0 without write permission keeps the
            // previously stored method on screen while the system screen is open.
            lockMethodPref.setValue(getActivity().getResources().getStringArray(R.array.listValuesOff)[  AppUtils.getLockMethod(context)]);
            lockMethodPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesOff)[  AppUtils.getLockMethod(context)]);
        } else if (preference == clickPref) {
            // Example: actionValue 18 lies within 17..20, so it is stored under TOUCH2 only for
            // pro users. A free user gets the update_pro toast, nothing is stored, and the list
            // keeps its old value because this method returns false.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", actionValue);
                    refreshClickSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The value 16 is also pro only. It stores the action, then opens the chooser with
                // the TOUCH_APP key that refreshClickSummary reads the chosen app from.
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.TOUCH_APP");
                        // Runs before the user has picked anything, so it shows the previous app
                        // or the open_app_require text until onResume redraws.
                        refreshClickSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any other value, for example 3, is stored only when storage permission is
                    // held. Otherwise gesture number 0 is remembered and the request is sent;
                    // after a grant, onRequestPermissionsResult writes pendingActionValue under
                    // TOUCH2. Until then the list shows the old value.
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 0;
                        requestMissingPermissions();
                    } else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", actionValue);
                        refreshClickSummary();
                    }
                }
            }

        } else if (preference == longClickPref) {
            // Long click follows the same three-way choice as the click branch. It stores under
            // LONG_TOUCH2, passes LONG_TOUCH_APP to the chooser, and remembers gesture number 1
            // while permission is pending.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH2", actionValue);
                    refreshLongClickSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH2", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH_APP");
                        refreshLongClickSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 1;
                        requestMissingPermissions();
                    } else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH2", actionValue);
                        refreshLongClickSummary();
                    }
                }
            }
        } else if (preference == doubleClickPref) {
            // Double click follows the same three-way choice. It stores under DOUBLE_TOUCH2,
            // passes DOUBLE_TOUCH_APP to the chooser, and remembers gesture number 2 while
            // permission is pending.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH2", actionValue);
                    refreshDoubleClickSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH2", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH_APP");
                        refreshDoubleClickSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 2;
                        requestMissingPermissions();
                    }else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH2", actionValue);
                        refreshDoubleClickSummary();
                    }
                }
            }
        } else if (preference == swipeUpPref) {
            // Swipe up follows the same three-way choice. It stores under SWIPE_UP2, passes
            // SWIPE_UP_APP to the chooser, and remembers gesture number 3 while permission is
            // pending.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP2", actionValue);
                    refreshSwipeUpSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP2", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_APP");
                        refreshSwipeUpSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 3;
                        requestMissingPermissions();
                    }else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP2", actionValue);
                        refreshSwipeUpSummary();
                    }
                }
            }
        } else if (preference == swipeUpFarPref) {
            // Swipe up far follows the same three-way choice. It stores under SWIPE_UP_FAR2,
            // passes SWIPE_UP_FAR_APP to the chooser, and remembers gesture number 4 while
            // permission is pending.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR2", actionValue);
                    refreshSwipeUpFarSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR2", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR_APP");
                        refreshSwipeUpFarSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 4;
                        requestMissingPermissions();
                    }else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR2", actionValue);
                        refreshSwipeUpFarSummary();
                    }
                }
            }
        } else if (preference == swipeLeftPref) {
            // Swipe left follows the same three-way choice, storing under SWIPE_LEFT with
            // SWIPE_LEFT_APP for the chooser and gesture number 5. onResume disables this list for
            // free users, so through the screen only pro users reach this branch.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT", actionValue);
                    refreshSwipeLeftSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT_APP");
                        refreshSwipeLeftSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 5;
                        requestMissingPermissions();
                    }else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT", actionValue);
                        refreshSwipeLeftSummary();
                    }
                }
            }
        } else if (preference == swipeRightPref) {
            // Swipe right follows the same three-way choice, storing under SWIPE_RIGHT with
            // SWIPE_RIGHT_APP for the chooser and gesture number 6. Like swipe left, it is
            // disabled for free users in onResume.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT", actionValue);
                    refreshSwipeRightSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT_APP");
                        refreshSwipeRightSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 6;
                        requestMissingPermissions();
                    }else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT", actionValue);
                        refreshSwipeRightSummary();
                    }
                }
            }
        } else if (preference == swipeDownPref) {
            // Swipe down follows the same three-way choice. It stores under SWIPE_DOWN, passes
            // SWIPE_DOWN_APP to the chooser, and remembers gesture number 7 while permission is
            // pending.
            if (rangeMin <= actionValue && actionValue <= rangeMax) {
                if (AppUtils.isProVersion(context)) {
                    AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN", actionValue);
                    refreshSwipeDownSummary();
                } else {
                    Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (actionValue == openAppValue) {
                    if (AppUtils.isProVersion(context)) {
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN", actionValue);
                        launchChooseApp("com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN_APP");
                        refreshSwipeDownSummary();
                    } else {
                        Toast.makeText(context, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()){
                        pendingPermissionAction = 7;
                        requestMissingPermissions();
                    }else {
                        AppUtils.setIntPreference(context, "com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN", actionValue);
                        refreshSwipeDownSummary();
                    }
                }
            }
        }
        // The ad is shown after every change handled above, including changes refused for lacking
        // the pro version. Returning false leaves each list showing only what was stored.
        adsHelper.showAd();
        return false;
    }

    /**
     * Runs after the preference's own click handling, so by now a switch has flipped its checked
     * state and a list has opened its dialog. The method returns false only when no activity is
     * attached yet.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (settingsActivity == null) {
            return false;
        }
        // Flips the stored mute int between 0 and 1 based on its current stored value. The switch
        // has flipped itself as well, so the two move together as long as they started in step.
        if (screenShotMutePref == preference) {
            if (AppUtils.isScreenShotMuted(settingsActivity)) {
                AppUtils.setIntPreference(settingsActivity, AppUtils.SCREEN_SHOT_MUTE_KEY, 0);
            } else {
                AppUtils.setIntPreference(settingsActivity, AppUtils.SCREEN_SHOT_MUTE_KEY, 1);
            }
        } else if (preference == deviceAdminPref) {
            // When device admin is already active, a tap removes it directly. Otherwise a dialog
            // explains the request before LockActivity is started.
            if (AppUtils.isAdminActive(settingsActivity)) {
                AppUtils.removeDeviceAdmin(settingsActivity);
            } else {
                final SettingsActivity activity = settingsActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
                builder.setTitle(getString(R.string.request_device_admin_permisson));
                builder.setMessage(getString(R.string.request_device_admin_permisson_content));
                builder.setCancelable(true);
                // Both buttons get null listeners here only so that they exist; onShow then
                // replaces their click handling. With custom View listeners the dialog no longer
                // closes by itself on a button press, which is why each handler calls dismiss.
                builder.setPositiveButton(getString(R.string.go_to_setting), null);

                builder.setNegativeButton(android.R.string.cancel, null);
                final AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialog) {

                        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        // Positive button: closes the dialog, then starts LockActivity for a
                        // result under deviceAdminRequestCode. The dismiss listener redraws the
                        // switch in the meantime.
                        positiveButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                dialog.dismiss();
                                Intent lockIntent = new Intent(activity, LockActivity.class);
                                startActivityForResult(lockIntent, deviceAdminRequestCode);
                            }
                        });

                        negativeButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Cancel redraws the switch to the real admin state, which undoes
                                // the flip from the tap, before closing.
                                refreshDeviceAdminSwitch();
                                dialog.dismiss();

                            }
                        });

                    }
                });

                alertDialog.show();
                // Attached after show, but it still fires on any later dismissal, including a back
                // press allowed by setCancelable(true). The switch therefore matches the admin
                // state however the dialog closes.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshDeviceAdminSwitch();
                    }
                });
            }
        }
        return true;
    }
    /**
     * Receives the outcome of the storage request that requestMissingPermissions sent under code
     * 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Grant state is checked again through hasMissingPermissions instead of
                // grantResults. If anything is still missing, for example after a denial, the
                // change is dropped and the list keeps its earlier value.
                if (hasMissingPermissions()) return;
                // pendingPermissionAction picks the gesture that asked for permission, numbered as
                // in onPreferenceChange: 0 click, 1 long click, 2 double click, 3 swipe up, 4
                // swipe up far, 5 swipe left, 6 swipe right, 7 swipe down. After a grant, that
                // gesture is set to the chosen action and redisplayed from storage.
                switch (pendingPermissionAction){
                    case 0:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.TOUCH2", pendingActionValue);
                        // These cases set value and summary directly instead of calling the
                        // refresh methods. Gesture changes reach this path only from the
                        // permission branch, which excludes 16 to 20, so the open-app summary is
                        // not needed.
                        clickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getTouchAction(settingsActivity)]);
                        clickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getTouchAction(settingsActivity)]);
                        break;
                    case 1:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.LONG_TOUCH2", pendingActionValue);
                        longClickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getLongTouchAction(settingsActivity)]);
                        longClickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getLongTouchAction(settingsActivity)]);
                        break;
                    case 2:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.DOUBLE_TOUCH2", pendingActionValue);
                        doubleClickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getDoubleTouchAction(settingsActivity)]);
                        doubleClickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getDoubleTouchAction(settingsActivity)]);
                        break;
                    case 3:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP2", pendingActionValue);
                        swipeUpPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getSwipeUpAction(settingsActivity)]);
                        swipeUpPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getSwipeUpAction(settingsActivity)]);
                        break;
                    case 4:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_UP_FAR2", pendingActionValue);
                        swipeUpFarPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getSwipeUpFarAction(settingsActivity)]);
                        swipeUpFarPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getSwipeUpFarAction(settingsActivity)]);
                        break;

                    case 5:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_LEFT", pendingActionValue);
                        swipeLeftPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getSwipeLeftAction(settingsActivity)]);
                        swipeLeftPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getSwipeLeftAction(settingsActivity)]);
                        break;
                    case 6:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_RIGHT", pendingActionValue);
                        swipeRightPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getSwipeRightAction(settingsActivity)]);
                        swipeRightPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getSwipeRightAction(settingsActivity)]);
                        break;
                    case 7:
                        AppUtils.setIntPreference(settingsActivity, "com.selsalor.tools.xnotch_xoutof10.SWIPE_DOWN", pendingActionValue);
                        swipeDownPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[  AppUtils.getSwipeDownAction(settingsActivity)]);
                        swipeDownPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[  AppUtils.getSwipeDownAction(settingsActivity)]);
                        break;
                }
                break;
        }
    }
    /**
     * Rereads every gesture and the admin switch each time the screen comes back. Choices made
     * elsewhere, such as an app picked in ActivityChooseAppDefault or admin granted through
     * LockActivity, then appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshClickSummary();
        refreshDoubleClickSummary();
        refreshLongClickSummary();
        refreshSwipeDownSummary();
        refreshSwipeUpSummary();
        refreshSwipeUpFarSummary();
        refreshSwipeLeftSummary();
        refreshSwipeRightSummary();
        refreshDeviceAdminSwitch();
        // Swipe left and right are disabled for free users, and their titles get the pro_feature
        // text appended. For pro users, the click, long click and double click titles are set to
        // their plain strings.
        boolean isPro = AppUtils.isProVersion(settingsActivity);
        swipeRightPref.setEnabled(isPro);
        swipeLeftPref.setEnabled(isPro);
        if (!isPro){
            swipeLeftPref.setTitle(getString(R.string.swipe_left) + " " + getString(R.string.pro_feature));
            swipeRightPref.setTitle(getString(R.string.swipe_right) + " " + getString(R.string.pro_feature));
        }else {
            clickPref.setTitle(getString(R.string.click));
            longClickPref.setTitle(getString(R.string.long_click));
            doubleClickPref.setTitle(getString(R.string.double_click));
        }
    }




    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Adjusts only the list's look once the view exists. The null check keeps this from failing
     * when the layout has no view with the android.R.id.list id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Gets listView
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        //disable border and scroll
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
        }
    }


}
