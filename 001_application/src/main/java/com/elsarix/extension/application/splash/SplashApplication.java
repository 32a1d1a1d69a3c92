/*
 * Starts SplashActivity as soon as the application process is created; FLAG_ACTIVITY_NEW_TASK is
 * needed to launch from a non-Activity context.
 */
package com.elsarix.extension.application.splash;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

public class SplashApplication extends MultiDexApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		Intent myIntent = new Intent( this, SplashActivity.class );
		myIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( myIntent );
	}
}
