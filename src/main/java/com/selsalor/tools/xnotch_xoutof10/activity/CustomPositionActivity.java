/*
 * Edits the touch area's position, width, height, offset and margin. Each change is saved as an
 * int preference and announced in a broadcast whose action and extra name are both that preference
 * key. onCreate sets the seek bar ranges, registers every listener and then restores the saved
 * values into the controls. Height and margin changes also recompute and publish a plus value that
 * depends on both settings. A banner ad is requested on create and shown once loaded for non-pro
 * users, and an interstitial loaded on create is shown when the screen is left by back or the
 * toolbar.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.InterstitialAdManager;

public class CustomPositionActivity extends AppCompatActivity {

    AppCompatSeekBar heightSeekBar, widthSeekBar, marginSeekBar, dynamicSeekBar;

    Context context;
    RadioGroup positionGroup;
    AdView adView;
    boolean adLoaded = false;

    private InterstitialAdManager adController;
    private AdRequest adRequest;

    /**
     * Sends an implicit broadcast carrying value as an int extra named after the action itself, so
     * a receiver registered for that action reads the extra under the same string.
     */
    public final void broadcastSetting(String action, int value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, value);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade applies to the finish started by super.onBackPressed, and the interstitial is
        // shown after it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        adController.showAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_position);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        positionGroup = findViewById(R.id.radio1);
        widthSeekBar = findViewById(R.id.touch_setting_seekbar_width);
        heightSeekBar = findViewById(R.id.touch_setting_seekbar_height);
        dynamicSeekBar = findViewById(R.id.touch_setting_seekbar_dynamic);
        marginSeekBar = findViewById(R.id.touch_setting_seekbar_magin);
        // Maximums are set before the saved progress is restored below, because setProgress clamps
        // to the current maximum.
        widthSeekBar.setMax(AppUtils.MAX_TOUCH_WIDTH);
        heightSeekBar.setMax(AppUtils.MAX_TOUCH_HEIGHT);
        dynamicSeekBar.setMax(AppUtils.MAX_TOUCH_OFFSET);
        marginSeekBar.setMax(AppUtils.MAX_TOUCH_MARGIN);

        positionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The four buttons map to positions 0 to 3; the restore at the end picks a button
                // by child index, so the button order in the layout must follow the same
                // numbering.
                switch (checkedId) {
                    case R.id.radio_swipe_center_1: {
                        AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 0);
                        broadcastSetting(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 0);
                        break;
                    }
                    case R.id.radio_swipe_center_2: {
                        AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 1);
                        broadcastSetting(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 1);

                        break;
                    }
                    case R.id.radio_swipe_center_3: {
                        AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 2);
                        broadcastSetting(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 2);

                        break;
                    }
                    case R.id.radio_swipe_center_4: {
                        AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 3);
                        broadcastSetting(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 3);

                        break;
                    }

                }
            }
        });


        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Values are saved and sent only when the finger is released, not while dragging;
                // the preference serves the next start of this screen and the broadcast updates
                // anything listening now.
                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION, seekBar.getProgress());
                broadcastSetting(AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION, seekBar.getProgress());
            }
        });

        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION, seekBar.getProgress());
                broadcastSetting(AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION, seekBar.getProgress());

                // The plus value starts at DEFAULT_SWIPE_DISTANCE_FAR and is doubled only when the
                // new height is at most DEFAULT_TOUCH_OFFSET and the saved margin, defaulting to
                // DEFAULT_SWIPE_DISTANCE, is at most 6; a margin of 7 or more keeps the base
                // value.
                int plusValue = AppUtils.DEFAULT_SWIPE_DISTANCE_FAR;
                int settingMarginValue = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, AppUtils.DEFAULT_SWIPE_DISTANCE);
                if (seekBar.getProgress() <= AppUtils.DEFAULT_TOUCH_OFFSET && settingMarginValue <= 6) {
                    plusValue = plusValue * 2;
                }

                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION, plusValue);
                broadcastSetting(AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION, plusValue);

            }
        });

        // Captured by the listener below, which needs it to stay unchanged after this point.
        int scaleFactor = 10;
        dynamicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();

                int updateValue;

                // Every branch comes to (progress - 50) * 10, so the bar's midpoint means no
                // shift: progress 0 gives -500, 20 gives -300, 50 gives 0 and 80 gives 300.
                if (progress >= 0 && progress < 50) {
                    updateValue = progress == 0 ? -50 * scaleFactor : (progress - 50) * scaleFactor;
                } else if (progress == 50) {
                    updateValue = 0;

                } else {
                    updateValue = progress > 50 ? (progress - 50) * scaleFactor : 0;
                }


                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION, updateValue);
                // The raw progress is kept under its own key only so the bar position can be
                // restored on the next start; the scaled value is what gets broadcast.
                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_REAL_ACTION, seekBar.getProgress());
                broadcastSetting(AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION, updateValue);
            }
        });

        marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, seekBar.getProgress());
                broadcastSetting(AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, seekBar.getProgress());

                // The mirror of the height rule: this margin is paired with the saved height,
                // whose default is DEFAULT_TOUCH_HEIGHT.
                int plusValue = AppUtils.DEFAULT_SWIPE_DISTANCE_FAR;
                // The saved height defaults to DEFAULT_TOUCH_HEIGHT, so an untouched height always
                // passes the height part of the test below.
                int settingHeightValue = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION, AppUtils.DEFAULT_TOUCH_HEIGHT);

                // Doubled only when the new margin is at most 6 and the saved height is at most
                // DEFAULT_TOUCH_HEIGHT; with the height at its default, a margin of 6 doubles the
                // value and a margin of 7 does not.
                if (seekBar.getProgress() <= 6 && settingHeightValue <= AppUtils.DEFAULT_TOUCH_HEIGHT) {
                    plusValue = plusValue * 2;
                }
                AppUtils.setIntPreference(context, AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION, plusValue);
                broadcastSetting(AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION, plusValue);

            }
        });

        // Position 1 is the default, which selects the second child of the group.
        int position = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, 1);
        // Because the listener is already set, check() runs it whenever this changes the checked
        // button, which saves and broadcasts the restored position again.
        positionGroup.check(positionGroup.getChildAt(position).getId());


        int width = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_WIDTH_ACTION, AppUtils.DEFAULT_TOUCH_WIDTH);
        // A setProgress call made from code only reaches the empty onProgressChanged, never
        // onStopTrackingTouch, so restoring the bars writes and broadcasts nothing.
        widthSeekBar.setProgress(width);


        int height = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_HEIGHT_ACTION, AppUtils.DEFAULT_TOUCH_HEIGHT);
        heightSeekBar.setProgress(height);

        // Restored from the raw progress key, not from the scaled offset that was broadcast.
        int dynamic = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_REAL_ACTION, AppUtils.DEFAULT_TOUCH_OFFSET);
        dynamicSeekBar.setProgress(dynamic);

        int margin = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, AppUtils.DEFAULT_SWIPE_DISTANCE);
        marginSeekBar.setProgress(margin);

        adView = findViewById(R.id.adView);

        // Ad setup errors are only logged, so the settings screen still works without the banner.
        try {
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;

                    // The banner is made visible only for non-pro users; a failed load leaves it
                    // as the layout set it.
                    if (!AppUtils.isProVersion(context) && adView != null && adLoaded) {
                        adView.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Loaded here so it can be ready by the time the user leaves through back or the toolbar.
        adController = new InterstitialAdManager(context);
        adController.loadAd();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item, the up arrow included, closes the screen, plays the fade and shows the
        // interstitial.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        adController.showAd();

        return super.onOptionsItemSelected(item);
    }
}
