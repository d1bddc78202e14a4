/*
 * Checks that the touch-area screen and the XNotch screen store each control's value as an
 * AppUtils int preference and send a broadcast with it. Helper methods end a seek-bar drag the way
 * a finished touch does, read back the stored int with -1 meaning never written, and take the
 * newest broadcast. Some values are seeded before the activity is built, because the screens read
 * them when they are set up.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Touch area screen (CustomPositionActivity) and XNotch screen (XNotchSettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class PositionAndXNotchSettingsTest {

    /**
     * Throws IndexOutOfBoundsException when nothing has been broadcast yet.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * The screens react when a drag ends, so after setProgress the registered listener's
     * onStopTrackingTouch is called directly.
     */
    private static void drag(Activity activity, int id, int progress) {
        SeekBar seekBar = activity.findViewById(id);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static int stored(String key) {
        // -1 as the default tells a value that was never written apart from a real zero.
        return AppUtils.getIntPreference(RuntimeEnvironment.getApplication(), key, -1);
    }

    @Test
    public void touchAreaIsStoredAndBroadcastPerAction() {
        Activity activity = Robolectric.buildActivity(CustomPositionActivity.class).setup().get();
        activity.findViewById(R.id.radio_swipe_center_3).performClick();
        // The third center radio stores 2, and the broadcast carries it under the same key used as
        // the extra name.
        assertEquals(2, stored(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION));
        assertEquals(2, lastBroadcast().getIntExtra(AppUtils.TOUCHABLE_UPDATE_POSITION_ACTION, -1));

        drag(activity, R.id.touch_setting_seekbar_dynamic, 30);
        // Progress 30 on this bar is stored and sent as -200, so the screen converts the position
        // and never keeps it raw.
        assertEquals(-200, stored(AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION));
        assertEquals(-200, lastBroadcast().getIntExtra(AppUtils.TOUCHABLE_UPDATE_DYNAMIC_XY_ACTION, 0));

        // A thin bar close to the edge gets twice the swipe distance.
        drag(activity, R.id.touch_setting_seekbar_height, 30);
        // At height 30 alone the far default distance is stored.
        assertEquals(AppUtils.DEFAULT_SWIPE_DISTANCE_FAR, stored(AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION));
        drag(activity, R.id.touch_setting_seekbar_magin, 5);
        assertEquals(5, stored(AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION));
        // The doubled value arrives in the broadcast sent for the margin change, so moving the
        // margin also recomputes the swipe distance.
        assertEquals(2 * AppUtils.DEFAULT_SWIPE_DISTANCE_FAR, lastBroadcast().getIntExtra(AppUtils.TOUCHABLE_UPDATE_PLUS_ACTION, -1));
    }

    @Test
    public void xnotchSettingsAreStoredAndBroadcast() {
        // Seeded before the build so the width seek bar shows 150 as soon as the screen is set up.
        AppUtils.setIntPreference(RuntimeEnvironment.getApplication(), XNotchConstants.keyHorizontalBonus, 150);
        XNotchSettingsActivity activity = Robolectric.buildActivity(XNotchSettingsActivity.class).setup().get();
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.seekbar_xnotch_width)).getProgress());
        // Clicking the row turns the switch off from its enabled start, so 0 is both stored and
        // sent.
        activity.findViewById(R.id.enable_xnotch).performClick();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sw_enable_xnotch)).isChecked());
        assertEquals(0, stored(XNotchConstants.keyEnableXNotch));
        assertEquals(0, lastBroadcast().getIntExtra(XNotchConstants.keyActionUpdateXNotchAddRemove, -1));

        drag(activity, R.id.seekBar_radius_change, 90);
        assertEquals(90, stored(XNotchConstants.keyRadiusCorner));
        // The radius label follows the stored value in the form "Radius: n".
        assertEquals("Radius: 90", ((TextView) activity.findViewById(R.id.tv_radius)).getText().toString());

        activity.findViewById(R.id.rela_xnoth_color).performClick();
        // The color dialog goes through a fragment transaction, so pending ones must run before
        // the tag lookup can find it.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("color-picker-dialog") instanceof ColorPickerDialog);
        // The picker callback is called directly; only the color is checked, stored as its int,
        // and announced with the update action.
        activity.onColorSelected(11123, Color.RED);
        assertEquals(Color.RED, stored(XNotchConstants.keyColorNotch));
        assertEquals(XNotchConstants.keyActionUpdateXNotch, lastBroadcast().getAction());
    }

    @Test
    public void cornerBoxesStoreZeroWhenChecked() {
        // A stored 1 shows the bottom-right box unchecked, while the unset top-left box shows
        // checked, so checked means 0.
        AppUtils.setIntPreference(RuntimeEnvironment.getApplication(), XNotchConstants.keyRightBottomCorner, 1);
        Activity activity = Robolectric.buildActivity(XNotchSettingsActivity.class).setup().get();
        AppCompatCheckBox topLeft = activity.findViewById(R.id.cb_tl);
        AppCompatCheckBox bottomRight = activity.findViewById(R.id.cb_br);
        assertTrue(topLeft.isChecked());
        assertFalse(bottomRight.isChecked());

        topLeft.performClick();
        // Unchecking a box stores 1 and checking one stores 0, each followed by an update
        // broadcast.
        assertEquals(1, stored(XNotchConstants.keyLeftTopCorner));
        bottomRight.performClick();
        assertEquals(0, stored(XNotchConstants.keyRightBottomCorner));
        assertEquals(XNotchConstants.keyActionUpdateXNotch, lastBroadcast().getAction());
    }
}
