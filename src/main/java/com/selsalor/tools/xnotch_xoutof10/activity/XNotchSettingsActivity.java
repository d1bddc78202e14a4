/*
 * Shows and edits the notch overlay settings, each stored as an int preference through AppUtils.
 * onCreate loads the stored values into five checkboxes, a switch and three seek bars, then
 * attaches listeners that write each change back and send a broadcast. Checkbox, seek bar and
 * color changes send the generic update broadcast, while the enable row sends a separate
 * add/remove broadcast carrying 0 or 1. The activity is also the color picker's listener, so a
 * chosen color comes back through onColorSelected.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorShape;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

/**
 * Serves as the listener for all five checkboxes and as the color picker callback, so
 * onCheckedChanged has to tell the boxes apart by view id.
 */
public class XNotchSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, ColorPickerDialogListener {

    /**
     * Set to this activity in onCreate and passed to every preference read and write.
     */
    Context context;
    private AppCompatCheckBox topLeftCheck;
    private AppCompatCheckBox topRightCheck;
    private AppCompatCheckBox bottomLeftCheck;
    private AppCompatCheckBox bottomRightCheck;
    private AppCompatCheckBox showNotchCheck;
    private RelativeLayout colorPanel;
    private RelativeLayout colorLayout;
    SwitchCompat enableSwitch;
    private SeekBar radiusSeekBar;
    private SeekBar widthSeekBar;
    private SeekBar heightSeekBar;
    TextView radiusText;
    TextView widthText;
    TextView heightText;
    private RelativeLayout enableXnotchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All of the setup runs inside one try. An exception is only printed, and every step after
        // the failing one is skipped, including attaching the later listeners.
        try {
            super.onCreate(savedInstanceState);

            context = this;
            setContentView(R.layout.activity_xnotch_settings);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            invalidateOptionsMenu();

            //find view ids
            bottomLeftCheck = (AppCompatCheckBox) findViewById(R.id.cb_bl);
            bottomRightCheck = (AppCompatCheckBox) findViewById(R.id.cb_br);
            showNotchCheck = (AppCompatCheckBox) findViewById(R.id.cb_showxnotch);
            topLeftCheck = (AppCompatCheckBox) findViewById(R.id.cb_tl);
            topRightCheck = (AppCompatCheckBox) findViewById(R.id.cb_tr);

            //check or uncheck boxes based on preferences
            if (AppUtils.getIntPreference(context, XNotchConstants.keyLeftBottomCorner, 0) == 0) {
                bottomLeftCheck.setChecked(true);
            } else {
                bottomLeftCheck.setChecked(false);
            }

            if (AppUtils.getIntPreference(context,XNotchConstants.keyRightBottomCorner, 0) == 0) {
                bottomRightCheck.setChecked(true);
            } else {
                bottomRightCheck.setChecked(false);
            }

            // Unlike the corners, the show flag uses 1 for checked and defaults to 1.
            if (AppUtils.getIntPreference(context, XNotchConstants.keyShowXNotch, 1) == 1) {
                showNotchCheck.setChecked(true);
            } else {
                showNotchCheck.setChecked(false);
            }

            if (AppUtils.getIntPreference(context, XNotchConstants.keyLeftTopCorner, 0) == 0) {
                topLeftCheck.setChecked(true);
            } else {
                topLeftCheck.setChecked(false);
            }

            if (AppUtils.getIntPreference(context, XNotchConstants.keyRightTopCorner,0) == 0) {
                topRightCheck.setChecked(true);
            } else {
                topRightCheck.setChecked(false);
            }

            //set listener
            bottomLeftCheck.setOnCheckedChangeListener(this);
            bottomRightCheck.setOnCheckedChangeListener(this);
            showNotchCheck.setOnCheckedChangeListener(this);
            topLeftCheck.setOnCheckedChangeListener(this);
            topRightCheck.setOnCheckedChangeListener(this);

            radiusText = (TextView) findViewById(R.id.tv_radius);

            // Radius defaults to 60. The label is filled by hand because the seek bar listener is
            // not attached yet and so does not run for this first setProgress.
            int radiusPreference = AppUtils.getIntPreference(context, XNotchConstants.keyRadiusCorner, 60);

            radiusText.setText(getString(R.string.xnoth_radius)+ ": " + radiusPreference);

            radiusSeekBar = (SeekBar) findViewById(R.id.seekBar_radius_change);
            radiusSeekBar.setProgress(radiusPreference);

            int colorPreference = AppUtils.getIntPreference(context, XNotchConstants.keyColorNotch, Color.BLACK);

            colorPanel = (RelativeLayout) findViewById(R.id.colorPanel);
            colorLayout = (RelativeLayout) findViewById(R.id.rela_xnoth_color);

            // SRC_ATOP tints only the existing pixels of the panel's background, so its shape is
            // kept. The color defaults to black.
            colorPanel.getBackground().setColorFilter(colorPreference, PorterDuff.Mode.SRC_ATOP);

            colorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                    builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
                    // The same 11123 is the only dialog id handled in onColorSelected, so the two
                    // values must stay equal or the chosen color is dropped.
                    builder.setDialogId(11123);
                    builder.setColorShape(ColorShape.CIRCLE);
                    // The picker opens on the stored color rather than on the panel's tint; the
                    // two match because onColorSelected always updates both together.
                    builder.setColor(AppUtils.getIntPreference(context, XNotchConstants.keyColorNotch, Color.BLACK));
                    builder.setShowAlphaSlider(true);
                    builder.create().show(getFragmentManager(), "color-picker-dialog");
                }
            });

            // Radius ranges from 0 to 200.
            radiusSeekBar.setMax(200);

            // Dragging only updates the label. The preference is written and the update broadcast
            // sent once, when tracking stops, so a drag from 60 to 120 produces one write of 120.
            radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    radiusText.setText(getString(R.string.xnoth_radius)+ ": " + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyRadiusCorner, seekBar.getProgress());
                    sendSettingsBroadcast();
                }
            });


            enableXnotchLayout = (RelativeLayout) findViewById(R.id.enable_xnotch);
            // Enable defaults to 1 and is shown on the switch. The switch itself gets no listener;
            // taps are handled by its parent row.
            int enablePreference = AppUtils.getIntPreference(context, XNotchConstants.keyEnableXNotch, 1);
            enableSwitch = (SwitchCompat) findViewById(R.id.sw_enable_xnotch);

            if (enablePreference == 1) {
                enableSwitch.setChecked(true);
            } else {
                enableSwitch.setChecked(false);
            }

            enableXnotchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.getIntPreference(context, XNotchConstants.keyEnableXNotch, 1) == 1) {
                        AppUtils.setIntPreference(context, XNotchConstants.keyEnableXNotch, 0);
                        enableSwitch.setChecked(false);
                        sendXnotchEnabledBroadcast(0);
                    } else {
                        AppUtils.setIntPreference(context, XNotchConstants.keyEnableXNotch, 1);
                        enableSwitch.setChecked(true);
                        sendXnotchEnabledBroadcast(1);
                    }
                }
            });

            widthText = (TextView) findViewById(R.id.tv_xnotch_width);

            // Width uses the horizontal key, defaults to 60 and ranges from 0 to 300. Like radius,
            // it is saved and broadcast only when tracking stops.
            int widthPreference = AppUtils.getIntPreference(context, XNotchConstants.keyHorizontalBonus, 60);

            widthText.setText(getString(R.string.xnoth_width)+ ": " + widthPreference);

            widthSeekBar = (SeekBar) findViewById(R.id.seekbar_xnotch_width);
            widthSeekBar.setProgress(widthPreference);
            widthSeekBar.setMax(300);

            widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    widthText.setText(getString(R.string.xnoth_width)+ ": " + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyHorizontalBonus, seekBar.getProgress());
                    sendSettingsBroadcast();
                }
            });


            heightText = (TextView) findViewById(R.id.tv_xnotch_height);
            // Height uses the vertical key, defaults to 0 and ranges from 0 to 200.
            int heightPreference = AppUtils.getIntPreference(context, XNotchConstants.keyVerticalBonus, 0);
            heightText.setText(getString(R.string.xnoth_height)+ ": " + heightPreference);

            heightSeekBar = (SeekBar) findViewById(R.id.seekbar_xnotch_height);
            heightSeekBar.setProgress(heightPreference);
            heightSeekBar.setMax(200);

            heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    heightText.setText(getString(R.string.xnoth_height)+ ": " + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyVerticalBonus, seekBar.getProgress());
                    sendSettingsBroadcast();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen. Any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                // Runs right after finish so that the fade replaces the default exit animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

    }

    @Override
    public final void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 11123:
                // Retints the panel and stores the color, including any alpha set with the slider,
                // before broadcasting, so receivers find the new value already saved.
                colorPanel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                AppUtils.setIntPreference(context, XNotchConstants.keyColorNotch, color);
                sendSettingsBroadcast();
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //check for specific check box ID
        switch (buttonView.getId()) {
            case R.id.cb_tl: {
                if (isChecked) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyLeftTopCorner, 0);
                }
                else {
                    AppUtils.setIntPreference(context, XNotchConstants.keyLeftTopCorner, 1);
                }
                break;
            }
            case R.id.cb_tr: {
                if (isChecked) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyRightTopCorner, 0);
                } else {
                    AppUtils.setIntPreference(context, XNotchConstants.keyRightTopCorner, 1);
                }
                break;
            }
            case R.id.cb_bl: {
                if (isChecked) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyLeftBottomCorner, 0);
                }
                else {
                    AppUtils.setIntPreference(context, XNotchConstants.keyLeftBottomCorner, 1);
                }
                break;
            }
            case R.id.cb_br: {
                if (isChecked) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyRightBottomCorner, 0);
                } else {
                    AppUtils.setIntPreference(context, XNotchConstants.keyRightBottomCorner, 1);
                }
                break;
            }
            case R.id.cb_showxnotch: {
                if (isChecked) {
                    AppUtils.setIntPreference(context, XNotchConstants.keyShowXNotch, 1);
                } else {
                    AppUtils.setIntPreference(context, XNotchConstants.keyShowXNotch, 0);
                }
                break;
            }
        }
        sendSettingsBroadcast();
    }

    /**
     * The update intent carries no extras. The changed values exist only in the preferences, so
     * every caller writes first and broadcasts second.
     */
    public final void sendSettingsBroadcast() {
        Intent intent = new Intent(XNotchConstants.keyActionUpdateXNotch);
        sendBroadcast(intent);
    }

    /**
     * The extra is stored under the same string as the action and holds 1 for enabled or 0 for
     * disabled.
     */
    public final void sendXnotchEnabledBroadcast(int value) {
        Intent intent = new Intent(XNotchConstants.keyActionUpdateXNotchAddRemove);
        intent.putExtra(XNotchConstants.keyActionUpdateXNotchAddRemove, value);
        sendBroadcast(intent);
    }

}
