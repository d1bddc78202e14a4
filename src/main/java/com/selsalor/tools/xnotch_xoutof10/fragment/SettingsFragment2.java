/*
 * Preference screen hosted by Settings2Activity that keeps its widgets in step with int
 * preferences stored through AppUtils. Changes to the colour and list preferences are written to
 * storage, and the colour change also sends an update. Click handlers toggle flags, open a
 * blur-strength dialog or launch other activities. refreshSettings copies stored values back into
 * the widgets on every resume and after a granted permission result, and updateBlurPreferenceState
 * enables the blur and control-background entries based on the background mode. onAttach must run
 * before onCreate, since every handler reads the cast activity field.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPreference;
import com.selsalor.tools.xnotch_xoutof10.ImageDowload.DownloadImage;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseApp;
import com.selsalor.tools.xnotch_xoutof10.activity.ActivityChooseAppAudio;
import com.selsalor.tools.xnotch_xoutof10.activity.RearrangeShortcutActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.Settings2Activity;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import java.util.ArrayList;

public class SettingsFragment2 extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    /**
     * Permissions re-checked after request code 1; this holds only the write-storage permission.
     */
    private static final String[] permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Host set in onAttach; the cast throws ClassCastException if the fragment is attached to any
     * other activity type.
     */
    Settings2Activity activity;
    private ColorPreference colorNightModePreference;
    private PreferenceScreen blurBackgroundPreference;
    private ListPreference animationModePreference;
    private ListPreference backgroundModePreference;
    private PreferenceScreen openAppShortcutPreference;
    private PreferenceScreen rearrangeShortcutPreference;
    private PreferenceScreen musicDefaultPreference;
    private PreferenceScreen controlBackgroundPreference;
    private SwitchPreference showInLockScreenPreference;
    private SwitchPreference preventCameraIssuePreference;
    /**
     * Picks which gesture key onRequestPermissionsResult writes; it starts at 0 and nothing in
     * this class changes it, so the TOUCH2 branch is the one taken.
     */
    private int touchMode = 0;
    /**
     * Rebuilt on each permission result; a non-empty list means at least one required permission
     * is still denied.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Working value of the blur dialog's seek bar, 0..100; it is stored only when OK is pressed.
     */
    int blurRatio = 0;

    /**
     * Each stored mode is an index into a pair of parallel arrays: the value array feeds setValue
     * and the entry array feeds the summary at the same position. For example, background mode 2
     * selects listValuesBackground[2] and listEntriesBackground[2]. Both arrays need at least
     * mode+1 items in the same order, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private void refreshSettings() {

        animationModePreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[AppUtils.getAnimationMode(activity)]);
        animationModePreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[AppUtils.getAnimationMode(activity)]);

        backgroundModePreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesBackground)[AppUtils.getBackgroundMode(activity)]);
        backgroundModePreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesBackground)[AppUtils.getBackgroundMode(activity)]);

        // The switch follows the stored flag rather than the state the preference saved for
        // itself.
        showInLockScreenPreference.setChecked(AppUtils.isShowLock(activity));

        // Must come after setValue so the enable rules see the refreshed background mode.
        updateBlurPreferenceState();
    }

    /**
     * Maps the background mode to the follow-up entries that can be used: 0 enables neither, 1
     * blur only, 2 control background only, 3 both. Any other number leaves both states unchanged.
     * A null or non-numeric value makes parseInt throw; the exception is caught and printed, and
     * the states stay as they were.
     */
    private void updateBlurPreferenceState() {
        try {
            switch (Integer.parseInt(backgroundModePreference.getValue())) {
                case 0:
                    blurBackgroundPreference.setEnabled(false);
                    controlBackgroundPreference.setEnabled(false);
                    break;
                case 1:
                    blurBackgroundPreference.setEnabled(true);
                    controlBackgroundPreference.setEnabled(false);
                    break;
                case 2:
                    blurBackgroundPreference.setEnabled(false);
                    controlBackgroundPreference.setEnabled(true);
                    break;
                case 3:
                    blurBackgroundPreference.setEnabled(true);
                    controlBackgroundPreference.setEnabled(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome of request 5000 is decided by checking again whether system settings can be
        // written, not by resultCode: LOCK_METHOD2 becomes 0 when they can and 1 otherwise.
        if (requestCode == 5000) {
            if (AppUtils.canWriteSystemSettings(getActivity())) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 0);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 1);
            }
        }
    }

    /**
     * Caches the host for the preference handlers. The Context overload below does the same, so
     * the field is set whichever overload the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Settings2Activity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Settings2Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are only loaded when running under the expected package name
        if (!activity.getApplicationContext().getPackageName().equals(HomeButtonFragment.PACKAGE_NAME)) {
            return;
        }
        // Every key looked up below must exist in this XML with the cast type. A missing key gives
        // null, and the next listener call then throws.
        addPreferencesFromResource(R.xml.settings_fragment_2);

        colorNightModePreference = (ColorPreference) findPreference("color_night_mode");
        colorNightModePreference.setOnPreferenceChangeListener(this);
        blurBackgroundPreference = (PreferenceScreen) findPreference("blur_background");
        blurBackgroundPreference.setOnPreferenceClickListener(this);
        animationModePreference = (ListPreference) findPreference("animation_mode");
        // List preferences also get a click listener, but onPreferenceClick has no branch for
        // them, so a click only returns true.
        animationModePreference.setOnPreferenceClickListener(this);
        animationModePreference.setOnPreferenceChangeListener(this);
        backgroundModePreference = (ListPreference) findPreference("background_mode");
        backgroundModePreference.setOnPreferenceClickListener(this);
        backgroundModePreference.setOnPreferenceChangeListener(this);
        openAppShortcutPreference = (PreferenceScreen) findPreference("open_app_shortcut");
        openAppShortcutPreference.setOnPreferenceClickListener(this);
        rearrangeShortcutPreference = (PreferenceScreen) findPreference("rearange_shortcut");
        rearrangeShortcutPreference.setOnPreferenceClickListener(this);
        musicDefaultPreference = (PreferenceScreen) findPreference("music_default");
        musicDefaultPreference.setOnPreferenceClickListener(this);
        controlBackgroundPreference = (PreferenceScreen) findPreference("set_control_background");
        controlBackgroundPreference.setOnPreferenceClickListener(this);
        // Switches use click listeners rather than change listeners; the click handler flips the
        // stored flag itself.
        showInLockScreenPreference = (SwitchPreference) findPreference("show_in_lock_screen");
        showInLockScreenPreference.setOnPreferenceClickListener(this);
        preventCameraIssuePreference = (SwitchPreference) findPreference("prevent_camera_issue");
        preventCameraIssuePreference.setOnPreferenceClickListener(this);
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
        // Returns false when the application context is unavailable, which rejects the change.
        if (getActivity().getApplicationContext() == null) {
            return false;
        }
        // Parsing happens before the preference is checked, so every value handled here must be
        // numeric text. The colour picker supplies an int, and the list values must be digit
        // strings. Anything else throws NumberFormatException.
        int value = Integer.parseInt(newValue.toString());
        if (preference == colorNightModePreference) {
            AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.COLOR_NIGHT", value);
            AppUtils.sendNightModeUpdate(activity);
        } else if (preference == animationModePreference) {
            AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.animation_mode", value);
            // Value and summary are read back from storage rather than taken from newValue, so the
            // widget shows what was actually saved.
            animationModePreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[AppUtils.getAnimationMode(activity)]);
            animationModePreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[AppUtils.getAnimationMode(activity)]);
        } else if (preference == backgroundModePreference) {
            AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.background_mode", value);
            backgroundModePreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesBackground)[AppUtils.getBackgroundMode(activity)]);
            backgroundModePreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesBackground)[AppUtils.getBackgroundMode(activity)]);
            // Re-run here because the new mode changes which follow-up entries are enabled.
            updateBlurPreferenceState();
        }
        // Returning true lets the preference also keep newValue under its own key.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Before attachment there is no host, so the click is reported as unhandled.
        if (activity == null) {
            return false;
        }
        if (preference == blurBackgroundPreference) {
            View changeBlurLayout = LayoutInflater.from(activity).
                    inflate(R.layout.change_blur_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(changeBlurLayout);
            builder.setTitle(getResources().getString(R.string.blur_background));
            final TextView valueView = changeBlurLayout.findViewById(R.id.sizeValue);
            final SeekBar seekBar = changeBlurLayout.findViewById(R.id.seekBar);
            // The dialog starts from the stored ratio. setMax(100) limits what can be chosen, and
            // therefore saved, to 0..100.
            blurRatio = AppUtils.getBlurRatio(activity);
            seekBar.setMax(100);
            seekBar.setProgress(blurRatio);
            valueView.setText(blurRatio + "");

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dragging only updates the field and the label; nothing is stored here.
                    blurRatio = progress;
                    valueView.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Storage is written only on OK. If the dialog is dismissed another way, the saved
            // ratio is unchanged and the field is reset the next time the dialog opens.
            builder.setPositiveButton(getString(R.string.ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.blur_ratio", blurRatio);
                        }
                    });
            builder.show();
        } else if (preference == openAppShortcutPreference) {
            Intent appChooser = new Intent(activity, ActivityChooseApp.class);
            appChooser.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(appChooser);
            // Applies the slide animations to the activity transition that was just started.
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == rearrangeShortcutPreference) {
            Intent appChooser = new Intent(activity, RearrangeShortcutActivity.class);
            startActivity(appChooser);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == musicDefaultPreference) {
            Intent appChooser = new Intent(activity, ActivityChooseAppAudio.class);
            appChooser.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(appChooser);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == controlBackgroundPreference) {
            Intent appChooser = new Intent(activity, DownloadImage.class);
            // setFlags replaces any existing flags instead of adding to them, and this entry uses
            // NEW_TASK where the others use CLEAR_TASK.
            appChooser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(appChooser);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == showInLockScreenPreference) {
            // The toggle reads the stored flag, not the switch's checked state: show_lock flips
            // between 1 and 0, and the same number is broadcast.
            if (AppUtils.isShowLock(activity)) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.show_lock", 0);
                AppUtils.sendLockScreenBroadcast(activity, 0);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.show_lock", 1);
                AppUtils.sendLockScreenBroadcast(activity, 1);
            }
        } else if (preference == preventCameraIssuePreference) {
            // camera_issue flips the same way, from its stored value.
            if (AppUtils.isCameraIssueEnabled(activity)) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.camera_issue", 0);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.camera_issue", 1);
            }
            // The same broadcast is sent in both cases and carries no value.
            AppUtils.sendCameraIssueBroadcast(activity);
        }
        // True marks every click as handled, including the list entries that have no branch.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled. Grant state is read again with checkSelfPermission
        // rather than from grantResults.
        switch (requestCode) {
            case 1:
                missingPermissions.clear();
                for (String permission : SettingsFragment2.permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
                // If any permission is still denied, handling stops here: no gesture key is
                // written and the widgets are not refreshed.
                if (!missingPermissions.isEmpty()) {
                    return;
                }
                // With touchMode 0, this stores 5 under TOUCH2. Modes 1 to 3 would write 5 to
                // LONG_TOUCH2, DOUBLE_TOUCH2 or SWIPE_UP2 instead.
                switch (touchMode) {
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
                    default:
                        break;

                }
                // Re-syncs the list and switch widgets after the stored gesture changes.
                refreshSettings();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so changes made in the launched activities show up when the user
        // comes back.
        refreshSettings();
        // The switch is shown as the opposite of the stored flag: an enabled camera_issue unchecks
        // it, and a disabled one checks it.
        if (AppUtils.isCameraIssueEnabled(activity)) {
            preventCameraIssuePreference.setChecked(false);
        } else {
            preventCameraIssuePreference.setChecked(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // android.R.id.list is the list the preference fragment builds; the null check covers
        // layouts that lack it.
        ListView lv = view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }
}
