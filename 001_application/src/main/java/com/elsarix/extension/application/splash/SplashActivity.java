package com.elsarix.extension.application.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by SplashApplication on start-up: starts the application's launch activity and finishes.
 */
public class SplashActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Null when the package declares no launch activity. Then nothing is started and only
		// finish() runs.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
		if (launchIntent != null)
		{
			startActivity( launchIntent );
		}
		// Finishes in both cases, so the splash never stays open behind the launched activity.
		finish();
	}
}
