/*
 * Routes each launch to the next screen and then finishes, so it never stays on the back stack. It
 * opens the intro while the tutorial flag is 0. Otherwise it opens the home-button screen if all
 * permissions are held, or the permission request screen if not.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.PreferenceHelper;

public class SplashActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent;
		if (PreferenceHelper.getInt(this, PreferenceHelper.tutorialKey) == 0)
		{
			intent = new Intent(this, IntroActivity.class);
		}
		else
		{
			if (AppUtils.hasAllPermissions(this))
			{
				intent = new Intent(this, HomeButtonActivity.class);
			}
			else
			{
				intent = new Intent(this, RequestPermissionActivity.class);
			}
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		finish();
	}
}
