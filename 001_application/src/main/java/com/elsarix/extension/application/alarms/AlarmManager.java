/*
 * Schedules alarms through the platform alarm service and records each one in an AlarmStore, so
 * alarms can be cancelled by id and rescheduled after boot. Every alarm becomes a broadcast
 * PendingIntent to AlarmReceiver whose request code is the alarm id, so scheduling and cancelling
 * must build matching intents. Constructing an instance publishes the extension context to
 * AlarmReceiver and its own store as liveStore. dispose clears both, and from then on fired alarms
 * are queued in the store. register replays that queue as events, releases the receiver's wake
 * lock and lets the window show over the lock screen.
 */
package com.elsarix.extension.application.alarms;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.alarms.store.AlarmDispatch;
import com.elsarix.extension.application.alarms.store.AlarmStore;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

import java.util.ArrayList;

public class AlarmManager extends ActivityStateListener
{
    private static final String TAG = AlarmManager.class.getSimpleName();

    private IExtensionContext   _extContext;
    private android.app.AlarmManager _manager;
    private AlarmStore          _store;
    /**
     * The store of the live manager: the receiver clears a fired alarm through it, so this
     * manager's copy does not write the alarm back.
     */
    static AlarmStore           liveStore = null;


    public AlarmManager( IExtensionContext extContext )
    {
        _extContext = extContext;
        // Lets the receiver dispatch fired alarms directly while this manager is alive.
        AlarmReceiver.extContext = _extContext;

        _manager    = (android.app.AlarmManager)_extContext.getActivity().getApplicationContext().getSystemService(android.content.Context.ALARM_SERVICE);
        _store      = liveStore = new AlarmStore( _extContext.getActivity().getApplicationContext() );
    }


    /**
     * Detaching both static references makes AlarmReceiver use a fresh AlarmStore and queue events
     * with addForDispatch until another manager is constructed.
     */
    public void dispose()
    {
        AlarmReceiver.extContext = null;
        liveStore          = null;
        _extContext        = null;
    }


    //
    //
    //
    //  UTILITY
    //
    //

    public boolean isSupported()
    {
        return true;
    }





    //
    //
    //
    //  API
    //
    //

    private int _fixCount = 0;


    /**
     * Acts only when the activity's intent has the fix extra, and then removes the AIR SurfaceView
     * and adds it back to its parent. After two passes without an exception, the extra is removed
     * and the count is reset, so later resumes skip this block. A pass that throws does not count,
     * so the next resume tries again.
     */
    @Override
    public void onResume()
    {
        if ( _extContext.getActivity().getIntent().getBooleanExtra( AlarmActivity.EXTRA_ALARM_REQUIRES_FIX, false  ) )
        {
            Logger.d(TAG, "FIX");
            try
            {
                SurfaceView airView = (SurfaceView) FREUtils.getAIRWindowSurfaceView(_extContext.getActivity());
                if (airView != null)
                {
                    ViewGroup apv = (ViewGroup) airView.getParent();
                    if (apv != null)
                    {
                        apv.removeView( airView );
                        apv.addView( airView );
                    }
                }
                // The count rises even when the view or its parent is null; only an exception
                // skips it.
                _fixCount ++;
            }
            catch (Exception e)
            {
                Errors.handleException( e );
            }
            if ( _fixCount >= 2 )
            {
                _fixCount = 0;
                _extContext.getActivity().getIntent().removeExtra( AlarmActivity.EXTRA_ALARM_REQUIRES_FIX );
            }
        }
    }



    public boolean register()
    {
        Logger.d(TAG, "register()");

        //****
        //**** dispatch any stored alarms that have triggered
        //****

        ArrayList<AlarmDispatch> events = _store.getDispatch();
        for ( AlarmDispatch dispatch : events )
        {
            // Delivers the events AlarmReceiver queued while no extension context was set.
            _extContext.dispatchEvent( dispatch.code, dispatch.data );
        }
        // The queue is cleared only after the loop, so if a dispatch throws, the queued events are
        // still stored.
        _store.clearDispatch();


        //****
        //**** release the WakeLock if held
        //****

        AlarmReceiver.release();


        // Add flags to window to show it when
        // the device is locked
        Window win = _extContext.getActivity().getWindow();
        // Lets the activity appear over the lock screen, turn the screen on and dismiss the
        // keyguard when an alarm brings it forward.
        win.addFlags(
                LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        LayoutParams.FLAG_TURN_SCREEN_ON |
                        LayoutParams.FLAG_DISMISS_KEYGUARD
        );



        return true;
    }




    public boolean setAlarm( Alarm alarm )
    {
        Logger.d(TAG, "setAlarm( %s )", alarm.toString());

        // Uses the static overload that bootRecovery also calls, passing this manager's service
        // and store.
        setAlarm( _extContext.getActivity().getApplicationContext(), alarm, _manager, _store );

        return true;
    }


    public boolean cancelAlarm( int id )
    {
        Logger.d(TAG, "cancelAlarm( %d )", id);

        // For an id that is not in the store, returns false without touching the platform service.
        Alarm alarm = _store.getAlarm( id );
        if ( alarm != null )
        {
            return cancelAlarm( alarm );
        }
        return false;
    }


    public boolean cancelAlarm( Alarm alarm )
    {
        Logger.d(TAG, "cancelAlarm( %s )", alarm.toString());

        // Rebuilding the PendingIntent gives the same receiver and request code, so it matches the
        // scheduled one; PendingIntent matching ignores extras.
        PendingIntent operation = createIntent( _extContext.getActivity().getApplicationContext(), alarm );

        _manager.cancel( operation );

        _store.clearAlarm( alarm.id, true );

        return true;
    }


    public boolean cancelAllAlarms()
    {
        Logger.d(TAG, "cancelAllAlarms()");

        ArrayList<Alarm> alarms = _store.getAlarms();
        for ( Alarm alarm : alarms )
        {
            PendingIntent operation = createIntent( _extContext.getActivity().getApplicationContext(), alarm );
            _manager.cancel( operation );
        }

        // Clears the store only after every stored alarm has been cancelled with the platform.
        _store.clearAllAlarms( true );

        return true;
    }




    //
    //
    //
    //  INTERNAL
    //
    //


    private static PendingIntent createIntent( Context context, Alarm alarm )
    {
        Intent intent = new Intent( context, AlarmReceiver.class );
        intent.putExtra( AlarmReceiver.EXTRA_ID, alarm.id );
        intent.putExtra( AlarmReceiver.EXTRA_DATA, alarm.data );
        intent.putExtra( AlarmReceiver.EXTRA_LAUNCH_APPLICATION, alarm.willLaunchApplication );
        // Repeating alarms use flags 0 so the PendingIntent stays valid across firings; one-shot
        // alarms use FLAG_ONE_SHOT.
        return PendingIntent.getBroadcast( context, alarm.id, intent, alarm.interval > 0 ? 0 : PendingIntent.FLAG_ONE_SHOT );
    }


    @SuppressLint("NewApi")
    private static void setAlarm( Context context, Alarm alarm, android.app.AlarmManager manager, AlarmStore store )
    {
        // RTC_WAKEUP treats the timestamp as wall-clock milliseconds and wakes the device when the
        // alarm fires.
        int type = android.app.AlarmManager.RTC_WAKEUP;
        // The alarm is stored before it is scheduled, so bootRecovery, which also comes through
        // here, stores each alarm it restores again.
        store.addAlarm( alarm );
        PendingIntent operation = createIntent( context, alarm );
        // An interval of 60000 with isExact false on KitKat or later goes to setInexactRepeating;
        // with isExact true, or below KitKat, it goes to setRepeating.
        if ( alarm.interval > 0 )
        {
            if ( !alarm.isExact
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                manager.setInexactRepeating( type, alarm.timestamp, alarm.interval, operation );
            }
            else
            {
                manager.setRepeating( type, alarm.timestamp, alarm.interval, operation );
            }
        }
        else
        {
            // For one-shot alarms, exact timing needs KitKat and allowWhileIdle needs M; below
            // KitKat every one-shot alarm ends up in plain set.
            if ( alarm.isExact
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                if ( alarm.allowWhileIdle
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    manager.setExactAndAllowWhileIdle( type, alarm.timestamp, operation );
                }
                else
                {
                    manager.setExact( type, alarm.timestamp, operation );
                }
            }
            else
            {
                if ( alarm.allowWhileIdle
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    manager.setAndAllowWhileIdle( type, alarm.timestamp, operation );
                }
                else
                {
                    manager.set( type, alarm.timestamp, operation );
                }
            }
        }
    }




    //
    //
    //
    //  STATIC
    //
    //


    public static void bootRecovery( Context context, Intent intent )
    {
        // Rebuilds the schedule from the stored alarms using a new store and the system service;
        // timestamps that have already passed are scheduled as they are, because isFuture is not
        // checked.
        Logger.d( TAG, "bootRecovery(): Restoring alarms" );

        AlarmStore store = new AlarmStore( context.getApplicationContext() );
        android.app.AlarmManager manager = (android.app.AlarmManager) context.getApplicationContext().getSystemService(android.content.Context.ALARM_SERVICE);

        ArrayList<Alarm> alarms = store.getAlarms();
        for ( Alarm alarm : alarms )
        {
            setAlarm( context, alarm, manager, store );
        }
    }


}
