/*
 * Shows the third settings layout with a toolbar, a banner and an interstitial ad. onCreate starts
 * both ad loads. The banner becomes visible only through its load listener. Leaving by the back
 * key or the toolbar's up button finishes with a fade and then asks the interstitial helper to
 * show its ad.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.InterstitialAdManager;

public class Settings3Activity extends AppCompatActivity
{

	Context context;
	AdView adView;
	boolean adLoaded = false;
	private InterstitialAdManager adsHelper;
	private AdRequest adRequest;

	@Override
	public void onBackPressed()
	{
		// The fade transition and the interstitial follow the base back handling, matching the up
		// button path below.
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		adsHelper.showAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_3);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;
		adsHelper = new InterstitialAdManager(context);
		adsHelper.loadAd();

		adView = (AdView) findViewById(R.id.adView);
		// A failure while setting the listener or building and sending the request is printed
		// instead of stopping the screen; the banner then stays as laid out.
		try
		{
			adView.setAdListener(new AdListener() {
				@Override
				public final void onAdLoaded()
				{
					super.onAdLoaded();
					adLoaded = true;
					// The banner is made visible only from onAdLoaded(), and never for the pro version.
					if (!AppUtils.isProVersion(context) && adView != null && adLoaded)
					{
						adView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public final void onAdFailedToLoad(int error)
				{
					// Nothing happens on failure beyond the base call.
					super.onAdFailedToLoad(error);
				}
			});
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				adsHelper.showAd();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
