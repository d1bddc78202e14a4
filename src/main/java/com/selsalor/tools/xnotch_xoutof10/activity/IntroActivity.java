/*
 * Shows a five-page swipeable introduction, then sends the user on to either the home-button
 * screen or the permission request screen once the last page is passed. onCreate sets up the
 * library's navigation controls before adding the slides. onLastSlidePassed is the single exit and
 * records that the intro has been seen.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.fragment.IntroSlideFragment;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;

public class IntroActivity extends MaterialIntroActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The back button is hidden, so the next button, wired to the library's own next-slide
		// listener, is the only on-screen navigation besides swiping.
		swipeEnabled = true;
		backButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(nextSlideListener);

		// The next button's opacity follows the translation fraction, so it fades with the page
		// movement instead of sliding.
		nextButtonTranslation = new MaterialIntroActivity.ViewTranslation()
		{
			@Override public final void translate(View view, float fraction)
			{
				view.setAlpha(fraction);
			}
		};

		// Each slide takes its background colour, button colour, image and caption, in that order;
		// pages appear in the order they are added.
		IntroSlideFragment slide1 = new IntroSlideFragment();
		slide1.setSlideValues(R.color.first_slide_background, R.color.first_slide_buttons, R.drawable.s1, R.string.tutorial_1);
		addSlide(slide1);

		IntroSlideFragment slide2  = new IntroSlideFragment();
		slide2.setSlideValues(R.color.second_slide_background, R.color.second_slide_buttons, R.drawable.s2, R.string.tutorial_2);
		addSlide(slide2);

		IntroSlideFragment slide3 = new IntroSlideFragment();
		slide3.setSlideValues(R.color.third_slide_background, R.color.third_slide_buttons, R.drawable.s3, R.string.tutorial_3);
		addSlide(slide3);
		
		IntroSlideFragment slide4 = new IntroSlideFragment();
		slide4.setSlideValues(R.color.fourth_slide_background, R.color.fourth_slide_buttons, R.drawable.s4, R.string.tutorial_4);
		addSlide(slide4);
		
		IntroSlideFragment slide5 = new IntroSlideFragment();
		slide5.setSlideValues(R.color.five_slide_background, R.color.five_slide_buttons, R.drawable.s5, R.string.tutorial_5);
		addSlide(slide5);
	}

	@Override
	public final void onLastSlidePassed()
	{
		super.onLastSlidePassed();
		// Both branches store 1 under the tutorial key, which SplashActivity compares with 0 to
		// decide whether to show this intro again, then finish so the intro leaves the back stack.
		if (AppUtils.hasAllPermissions(this))
		{
			Intent mainActivity = new Intent(this, HomeButtonActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainActivity);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			PreferenceHelper.putInt(this, PreferenceHelper.tutorialKey, 1);
			finish();
		}
		else
		{
			Intent requestPermissionActivity =
					new Intent(this, RequestPermissionActivity.class);
			requestPermissionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(requestPermissionActivity);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			PreferenceHelper.putInt(this, PreferenceHelper.tutorialKey, 1);
			finish();
		}
	}
}
