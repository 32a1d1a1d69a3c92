/*
 * Handles each alarm broadcast. It reads the id, data and launch-flag extras that
 * AlarmManager.createIntent puts on the intent, then removes the alarm from the store. It either
 * dispatches an "alarm" event to the live extension context or queues the event in the store for
 * AlarmManager.register to replay. When the alarm asks to launch the app, it takes a full wake
 * lock and starts AlarmActivity. The lock is kept in a static field until release is called.
 */
package com.elsarix.extension.application.alarms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.elsarix.core.utils.DebugUtil;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.alarms.store.AlarmStore;
import com.elsarix.extension.application.events.AlarmEvent;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    public static final String EXTRA_ID                     = "alarm_id";
    public static final String EXTRA_DATA                   = "alarm_data";
    public static final String EXTRA_LAUNCH_APPLICATION     = "alarm_launch_applicaiton";


    /**
     * Set by the AlarmManager constructor and cleared by dispose; while it is null, events are
     * queued instead of dispatched.
     */
    public static IExtensionContext extContext = null;



    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.d(TAG, "handleIntent(): action = " + intent.getAction() );
        Logger.d( TAG, "%s", DebugUtil.bundleToString( intent.getExtras() ) );

        try
        {
            // A missing id reads as 0 and missing data as null.
            int id = intent.getIntExtra( EXTRA_ID, 0 );
            String data = intent.getStringExtra( EXTRA_DATA );
            boolean willLaunchApplication = intent.getBooleanExtra( EXTRA_LAUNCH_APPLICATION, false );


            //****
            //**** Remove the alarm
            //****

            AlarmStore store = (AlarmManager.liveStore != null) ? AlarmManager.liveStore : new AlarmStore( context.getApplicationContext() );
            // Uses the live manager's store when there is one; otherwise it uses a new store on
            // the application context.
            store.clearAlarm( id, false );

            if ( extContext != null )
            {
                extContext.dispatchEvent( "alarm", AlarmEvent.formatForEvent( id, data ) );
            }
            else
            {
                store.addForDispatch( "alarm", AlarmEvent.formatForEvent( id, data ) );
            }


            if ( willLaunchApplication )
            {
                launchMainApplication( context );
            }

        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed; one thrown before dispatch means the event is
            // neither delivered nor queued.
            Errors.handleException( e );
        }
    }




    //
    //
    //
    //      WakeLock
    //
    //
    //      Acquired when an alarm launches the main application,
    //      released again in AlarmManager.register().
    //

    private static android.os.PowerManager.WakeLock wakeLock;

    @SuppressLint("Wakelock")
    public static void acquire(Context ctx)
    {
        // Releasing the current lock first means wakeLock refers to at most one held lock.
        if ( wakeLock != null )
        {
            release();
        }
        android.os.PowerManager pm = (android.os.PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release; no timeout is given, so the lock is
        // held until release.
        wakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG );
        wakeLock.acquire();

    }

    public static void release()
    {
        if ( wakeLock != null )
        {
            // Setting the field to null lets hasWakeLock and acquire see that no lock is held.
            wakeLock.release();
            wakeLock = null;
        }
    }


    public static boolean hasWakeLock()
    {
        return ( wakeLock != null );
    }




    //
    //
    //
    //      UTILS
    //
    //

    @SuppressWarnings({"deprecation"})
    private static void launchMainApplication( Context context )
    {
        acquire( context );


        // start activity and wakeup
        Intent intent = new Intent(context, AlarmActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which
        // is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
