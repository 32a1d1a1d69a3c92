/*
 * Handles the boot-completed broadcast. When isAutoStartEnabled is true in the private
 * com.elsarix.Application preferences, it launches the app's .AppEntry activity with an autoStart
 * extra. For every boot broadcast it then passes the intent to AlarmManager.bootRecovery, whether
 * or not auto-start ran. Other broadcasts are ignored.
 */
package com.elsarix.extension.application.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elsarix.extension.application.alarms.AlarmManager;
import com.elsarix.extension.application.utils.Logger;

public class ApplicationStartupReceiver    extends BroadcastReceiver
{
    public static final String TAG = ApplicationStartupReceiver.class.getSimpleName();


    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.d( TAG, "onReceive" );
        // The null check comes first because getAction can return null; any other action skips
        // both the launch and the alarm recovery.
        if (intent.getAction() != null && intent.getAction().equals( "android.intent.action.BOOT_COMPLETED" ))
        {
            SharedPreferences  sharedPreferences = context.getSharedPreferences( "com.elsarix.Application", Context.MODE_PRIVATE );
            // The flag defaults to false, so auto-start only happens once true has been stored
            // under this key.
            boolean            isAutoStartEnabled = sharedPreferences.getBoolean( "isAutoStartEnabled", false );

            Logger.d( TAG, "isAutoStartEnabled = %d", (isAutoStartEnabled ? 1 : 0) );
            if (isAutoStartEnabled)
            {
                // Launch the application's entry activity after boot
                String      componentName = context.getPackageName() + "/.AppEntry";
                Intent      i = new Intent( Intent.ACTION_MAIN );
                // The leading dot makes unflattenFromString prefix the package name, so for
                // package p the string p/.AppEntry names class p.AppEntry.
                i.setComponent( ComponentName.unflattenFromString( componentName ) );
                i.addCategory( Intent.CATEGORY_LAUNCHER );
                // A receiver's context has no activity task, so startActivity from here needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                i.putExtra( "autoStart", true );

                context.startActivity( i );
                Logger.d( TAG, "starting intent: " + componentName );
            }

            AlarmManager.bootRecovery( context, intent );
        }
    }


}
