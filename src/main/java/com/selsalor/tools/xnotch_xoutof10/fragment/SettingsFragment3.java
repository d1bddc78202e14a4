/*
 * Preference screen hosted by Settings3Activity for an overlay. Switch clicks flip int flags
 * stored through AppUtils, some followed by broadcasts. The colour preference stores its new int
 * and sends a settings broadcast. A dialog picks a vibration length, and one entry opens
 * CustomPositionActivity. onResume enables most entries only while
 * AppUtils.isHomeButtonAccessibilityRunning reports true, then syncs two switches from storage.
 * The activity field set in onAttach is used by every handler, so attachment must come before
 * onCreate and any callback.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.activity.CustomPositionActivity;
import com.selsalor.tools.xnotch_xoutof10.activity.Settings3Activity;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

import java.util.ArrayList;

public class SettingsFragment3 extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    /**
     * Permissions re-checked after request code 1; this holds only the write-storage permission.
     */
    private static final String[] permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Host set in onAttach; the cast throws ClassCastException under any other activity type.
     */
    Settings3Activity activity;
    private SwitchPreference visiblePreference;
    private SwitchPreference visibleAnimPreference;
    private ColorPreference colorPreference;
    private PreferenceScreen vibratePreference;
    private PreferenceScreen positionPreference;
    private SwitchPreference disablePreference;
    /**
     * Chooses the gesture key written after permissions are granted; nothing here changes it from
     * 0.
     */
    private int touchMode = 0;
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Working value of the vibration dialog in milliseconds; it is stored only when OK is pressed.
     */
    int vibrateDuration = 0;

    /**
     * Syncs only the visible and animation switches; the disable switch keeps the state the
     * preference saved for itself.
     */
    private void refreshSwitches() {
        visiblePreference.setChecked(AppUtils.isOverlayVisible(activity));
        visibleAnimPreference.setChecked(AppUtils.isAnimationEnabled(activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LOCK_METHOD2 is decided by checking system-settings write access again, not by
        // resultCode: 0 when writable, 1 otherwise.
        if (requestCode == 5000) {
            if (AppUtils.canWriteSystemSettings(getActivity())) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 0);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.LOCK_METHOD2", 1);
            }
        }
    }

    /**
     * Caches the host for the handlers; the Context overload does the same, so either platform
     * path sets it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Settings3Activity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Settings3Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences load unconditionally. Each key below must exist with the cast type, or the
        // listener call that follows throws.
        addPreferencesFromResource(R.xml.settings_fragment_3);

        visiblePreference = (SwitchPreference) findPreference("visible");
        visiblePreference.setOnPreferenceClickListener(this);
        visibleAnimPreference = (SwitchPreference) findPreference("visible_anim");
        visibleAnimPreference.setOnPreferenceClickListener(this);

        colorPreference = (ColorPreference) findPreference("color");
        // The colour entry is the only one with a change listener; all the others react to clicks.
        colorPreference.setOnPreferenceChangeListener(this);

        vibratePreference = (PreferenceScreen) findPreference("vibrate2");
        vibratePreference.setOnPreferenceClickListener(this);

        positionPreference = (PreferenceScreen) findPreference("position");
        positionPreference.setOnPreferenceClickListener(this);

        disablePreference = (SwitchPreference) findPreference("disable");
        disablePreference.setOnPreferenceClickListener(this);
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
        // The colour picker supplies an int colour; parsing its text form gives the same int,
        // which is then stored.
        int value = Integer.parseInt(newValue.toString());
        if (preference == colorPreference) {
            AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.COLOR", value);
            AppUtils.sendSettingsBroadcast(activity);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (activity == null) {
            return false;
        }
        if (preference == disablePreference) {
            // DISABLE2 flips between 1 and 0 based on its stored value, and the new state is
            // broadcast as a boolean.
            if (AppUtils.isDisabled(activity)) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.DISABLE2", 0);
                AppUtils.sendDisableBroadcast(activity, false);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.DISABLE2", 1);
                AppUtils.sendDisableBroadcast(activity, true);
            }
        } else if (preference == visiblePreference) {
            // VISIBLE2 flips the same way, and both branches send the same settings broadcast
            // after storing.
            if (AppUtils.isOverlayVisible(activity)) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.VISIBLE2", 0);
                AppUtils.sendSettingsBroadcast(activity);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.VISIBLE2", 1);
                AppUtils.sendSettingsBroadcast(activity);
            }
        } else if (preference == visibleAnimPreference) {
            // ANIM is toggled without any broadcast.
            if (AppUtils.isAnimationEnabled(activity)) {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.ANIM", 0);
            } else {
                AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.ANIM", 1);
            }
        } else if (preference == vibratePreference) {
            View changeVibrateLayout = LayoutInflater.from(activity).
                    inflate(R.layout.change_vibrate_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(changeVibrateLayout);
            builder.setTitle(getResources().getString(R.string.vibrate));
            final TextView valueView = changeVibrateLayout.findViewById(R.id.sizeValue);
            final SeekBar seekBar = changeVibrateLayout.findViewById(R.id.seekBar);
            // The dialog starts from the stored duration. With a maximum of 100, the bar shows a
            // stored value above 100 at its end while the label still shows the stored number.
            vibrateDuration = AppUtils.getVibrateDuration(activity);
            seekBar.setMax(100);
            seekBar.setProgress(vibrateDuration);
            valueView.setText(vibrateDuration + " ms");

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    vibrateDuration = progress;
                    valueView.setText(progress + " ms");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the thumb plays a sample vibration at the chosen length before
                    // anything is saved.
                    AppUtils.vibrate(activity, vibrateDuration);
                }
            });

            builder.setPositiveButton(getString(R.string.ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK writes VIBRATE2; any other dismissal leaves the stored
                            // duration unchanged.
                            AppUtils.setIntPreference(activity, "com.selsalor.tools.xnotch_xoutof10.VIBRATE2", vibrateDuration);
                        }
                    });
            builder.show();
        } else if (preference == positionPreference) {
            Intent positionIntent = new Intent(activity,
                    CustomPositionActivity.class);
            positionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(positionIntent);
            // Applies the slide animations to the transition just started.
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled. grantResults is ignored, and each listed permission is
        // checked again instead.
        switch (requestCode) {
            case 1:
                missingPermissions.clear();
                for (String permission : SettingsFragment3.permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
                // A still-denied permission ends handling with no gesture key written and the
                // switches left unrefreshed.
                if (!missingPermissions.isEmpty()) {
                    return;
                }
                // touchMode 0 stores 5 under TOUCH2; modes 1 to 3 would use the long-touch,
                // double-touch or swipe-up keys.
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
                refreshSwitches();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isServiceRunning = AppUtils.isHomeButtonAccessibilityRunning(activity);
        // Entries are enabled only while the check reports true. The disable switch is not
        // included, so it stays usable either way.
        visiblePreference.setEnabled(isServiceRunning);
        visibleAnimPreference.setEnabled(isServiceRunning);
        vibratePreference.setEnabled(isServiceRunning);
        colorPreference.setEnabled(isServiceRunning);
        positionPreference.setEnabled(isServiceRunning);
        // Switch states are re-read on every resume, so changes made elsewhere appear when the
        // screen returns.
        refreshSwitches();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // android.R.id.list is the list the preference fragment builds; the null check covers
        // layouts without it.
        ListView lv = view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setDivider(null);
        }
    }
}
