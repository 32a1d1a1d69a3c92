/*
 * Serves as a pass-through activity: each time it starts, it launches the app's own launch intent
 * and finishes. The launch intent carries a flag that is true when the device is locked or no
 * display is on. AlarmManager.onResume reads that flag to re-attach the AIR surface view.
 */
package com.elsarix.extension.application.alarms;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;

import com.elsarix.extension.application.utils.Logger;

public class AlarmActivity extends Activity
{
    public static final String TAG = AlarmActivity.class.getSimpleName();

    /**
     * Boolean extra that AlarmManager.onResume reads to decide whether to remove and re-add the
     * AIR surface view.
     */
    public static final String EXTRA_ALARM_REQUIRES_FIX     = "extra_alarm_fix";


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        Logger.d( TAG, "onCreate()" );
    }



    @Override
    public void onStart()
    {
        super.onStart();

        // just launch the main application and then finish this activity

        Logger.d( TAG, "onStart()" );

        Intent mainAppIntent = getMainAppIntent( this );
        startActivity( mainAppIntent );

        // Finishing right after startActivity means this activity does not stay above the main
        // app.
        finish();
    }


    @Override
    public void onStop()
    {
        super.onStop();

        Logger.d( TAG, "onStop()" );
    }



    public static Intent getMainAppIntent( Context context )
    {
        PackageManager pm = context.getPackageManager();
        Intent mainAppIntent = pm.getLaunchIntentForPackage( context.getPackageName() );
        // REORDER_TO_FRONT brings an already running launch activity to the front instead of
        // stacking a new copy.
        mainAppIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

        // True when the keyguard is up or no display is on; a device that is locked with its
        // screen on still gives true.
        mainAppIntent.putExtra( AlarmActivity.EXTRA_ALARM_REQUIRES_FIX, isLocked( context ) || !isScreenOn( context ) );

        return mainAppIntent;
    }




    private static boolean isLocked( Context context )
    {
        KeyguardManager myKeyManager = (KeyguardManager)context.getSystemService( Activity.KEYGUARD_SERVICE );
        return myKeyManager.inKeyguardRestrictedInputMode();
    }



    private static boolean isScreenOn( Context context )
    {
        // Above KitKat, each display's state is checked through DisplayManager; older releases
        // fall back to the deprecated PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {
            // the screen counts as on if any display is on
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays())
            {
                if (display.getState() == Display.STATE_ON)
                {
                    return true;
                }
            }
            return false;
        }

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }



}
