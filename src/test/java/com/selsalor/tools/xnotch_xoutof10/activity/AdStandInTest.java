package com.selsalor.tools.xnotch_xoutof10.activity;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.InterstitialAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdStandInTest {

    @Test
    public void settingsScreenRunsWithoutAnAdToShow() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AdView adView = activity.findViewById(R.id.adView);
        assertNotEquals(View.VISIBLE, adView.getVisibility());

        InterstitialAdManager interstitial = new InterstitialAdManager(activity);
        interstitial.loadAd();
        assertFalse(interstitial.showAd());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
