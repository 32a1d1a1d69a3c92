/*
 * Bridges device state to extension events: it filters and classifies orientation sensor readings,
 * listens for idle and power save mode broadcasts, and answers direct queries about those modes.
 * Orientation readings flow through a smoothing filter into one of four labels, and a label change
 * is dispatched as "orientation:changed" after a 400 ms settle period. The idle and power save
 * receivers are registered only while someone has called addEventListener for their event type,
 * and each sends an empty payload. The constructor builds the orientation listener but leaves it
 * disabled until startGeneratingDeviceOrientationEvents is called.
 */
package com.elsarix.extension.application.controller.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.OrientationEventListener;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.application.events.DeviceOrientationEvent;
import com.elsarix.extension.application.utils.Errors;
import com.elsarix.extension.application.utils.Logger;

public class DeviceController
{

    public static final String TAG = DeviceController.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE
    //

    public DeviceController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
        // _extContext must be assigned first, because building the listener reads the activity
        // from it.
        initOrientationListener();
    }


    private IExtensionContext _extContext;


    ////////////////////////////////////////////////////////////////////////////
    // API
    //


    /**
     * Start listening for device orientation events
     */
    public boolean startGeneratingDeviceOrientationEvents()
    {
        Logger.d( TAG, "startGeneratingDeviceOrientationEvents()" );
        // Only enables the listener built in the constructor, so it can be called repeatedly; the
        // result is always true.
        registerOrientationListener();
        return true;
    }


    /**
     * Stop listening for device orientation events
     */
    public boolean stopGeneratingDeviceOrientationEvents()
    {
        Logger.d( TAG, "stopGeneratingDeviceOrientationEvents()" );
        unregisterOrientationListener();
        return true;
    }


    /**
     * Check if we are in idle mode
     */
    public boolean isDeviceIdleMode()
    {
        Logger.d( TAG, "isDeviceIdleMode()" );
        try
        {
            // Idle mode only exists from API level 23 (M), so older devices report false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return false;
            }
            else
            {
                PowerManager pm = (PowerManager) _extContext.getActivity().getSystemService( Context.POWER_SERVICE );
                return pm.isDeviceIdleMode();
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing activity, is passed to the shared handler and the
            // method falls through to false.
            Errors.handleException( e );
        }
        return false;
    }


    ////////////////////////////////////////////////////////////////////////////
    // IDLE MODE

    private BroadcastReceiver _idleModeReceiver = null;


    private void registerIdleModeListener()
    {
        Logger.d( TAG, "registerIdleModeListener()" );
        // The idle mode broadcast only exists from M, so on older devices nothing is registered
        // and the event never fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The null check means repeated addEventListener calls register only one receiver.
            if (_idleModeReceiver == null)
            {
                _idleModeReceiver = new BroadcastReceiver()
                {
                    public void onReceive( Context context, Intent intent )
                    {
                        Logger.d( TAG, "idleModeReceiver::onReceive()" );
                        // The payload is empty; listeners must call isDeviceIdleMode to learn the
                        // new state.
                        _extContext.dispatchEvent( "application:device:idlemode:changed", "" );
                    }
                };
                _extContext.getActivity().registerReceiver( _idleModeReceiver, new IntentFilter( PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED ) );
            }
        }
    }


    private void unregisterIdleModeListener()
    {
        Logger.d( TAG, "unregisterIdleModeListener()" );
        if (_idleModeReceiver != null)
        {
            _extContext.getActivity().unregisterReceiver( _idleModeReceiver );
            // Clearing the field lets a later addEventListener register a fresh receiver.
            _idleModeReceiver = null;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // POWER SAVE MODE

    public boolean isPowerSaveMode()
    {
        Logger.d( TAG, "isPowerSaveMode()" );
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                return false;
            }
            else
            {
                PowerManager pm = (PowerManager) _extContext.getActivity().getSystemService( Context.POWER_SERVICE );
                return pm.isPowerSaveMode();
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return false;
    }


    private BroadcastReceiver _powerSaveModeReceiver = null;


    private void registerPowerSaveModeListener()
    {
        Logger.d( TAG, "registerPowerSaveModeListener()" );
        // The power save broadcast only exists from LOLLIPOP; older devices never get this event,
        // and the null check below prevents double registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (_powerSaveModeReceiver == null)
            {
                _powerSaveModeReceiver = new BroadcastReceiver()
                {
                    public void onReceive( Context context, Intent intent )
                    {
                        Logger.d( TAG, "powerSaveModeReceiver::onReceive()" );
                        _extContext.dispatchEvent( "application:device:powersavemode:changed", "" );
                    }
                };
                _extContext.getActivity().registerReceiver( _powerSaveModeReceiver, new IntentFilter( PowerManager.ACTION_POWER_SAVE_MODE_CHANGED ) );
            }
        }
    }


    private void unregisterPowerSaveModeListener()
    {
        Logger.d( TAG, "unregisterPowerSaveModeListener()" );
        if (_powerSaveModeReceiver != null)
        {
            _extContext.getActivity().unregisterReceiver( _powerSaveModeReceiver );
            _powerSaveModeReceiver = null;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // EVENT LISTENER

    public void addEventListener( String type )
    {
        Logger.d( TAG, "addEventListener( %s )", type );
        // The type strings match the event names the receivers dispatch; any other type is
        // ignored.
        switch (type)
        {
            case "application:device:idlemode:changed":
                registerIdleModeListener();
                break;

            case "application:device:powersavemode:changed":
                registerPowerSaveModeListener();
                break;
        }
    }


    public void removeEventListener( String type )
    {
        Logger.d( TAG, "removeEventListener( %s )", type );

        switch (type)
        {
            case "application:device:idlemode:changed":
                unregisterIdleModeListener();
                break;

            case "application:device:powersavemode:changed":
                unregisterPowerSaveModeListener();
                break;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // ORIENTATION
    //


    public void onConfigurationChanged( Configuration configuration )
    {
        Logger.d( TAG, "onConfigurationChanged: %d", configuration.orientation );
        switch (configuration.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
            {
            }

        }
    }


    /**
     * Weight given to each new reading in the smoothing filter; the previous smoothed value keeps
     * the remaining 0.2.
     */
    private static final    float   EPSILON     = 0.8f;

    /**
     * Smoothed angle in degrees; the wrap adjustment can push it briefly outside 0 to 360, for
     * example to -10.
     */
    private             float   _rotation;

    private             Handler _handler;
    /**
     * Last classified label; null until the first reading arrives.
     */
    private             String  _orientation;

    /**
     * Reads _orientation when it runs, not when it is posted, so it always sends the latest label.
     */
    private Runnable _delayedDispatch = new Runnable()
    {
        public void run()
        {
            _extContext.dispatchEvent( "orientation:changed",
                    DeviceOrientationEvent.formatForEvent( _orientation ) );
        }
    };


    private OrientationEventListener _orientationEventListener;


    private void initOrientationListener()
    {
        // The no-argument Handler posts to the Looper of the thread that constructs this
        // controller.
        _handler = new Handler();
        _orientationEventListener = new OrientationEventListener( _extContext.getActivity(), SensorManager.SENSOR_DELAY_NORMAL )
        {
            @Override
            public void onOrientationChanged( int orientation )
            {
                // A device lying flat has no orientation, and its reading is left out.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

                // Readings jump from 359 to 0 across north, so the old value is shifted by 360 to
                // sit on the same side: with _rotation 350 and a reading of 10, the gap is 340, so
                // _rotation becomes -10.
                if (Math.abs( orientation - _rotation ) > 270)
                {
                    _rotation = _rotation + 360 * ((_rotation > orientation) ? -1 : 1);
                }
                // Continuing the example, 0.8 * 10 + 0.2 * -10 gives 6, which the checks below
                // class as "default".
                _rotation = EPSILON * orientation + (1 - EPSILON) * _rotation;

                // Angles outside every 20 degree band, such as 45, stay "unknown".
                String orientation_event = "unknown";
                if (Math.abs( _rotation ) < TOLERANCE || Math.abs( _rotation ) > (360 - TOLERANCE))
                {
                    orientation_event = "default";
                }
                else if (Math.abs( _rotation - 180 ) < TOLERANCE)
                {
                    orientation_event = "upsideDown";
                }
                else if (Math.abs( _rotation - 90 ) < TOLERANCE)
                {
                    orientation_event = "rotatedRight";
                }
                else if (Math.abs( _rotation - 270 ) < TOLERANCE)
                {
                    orientation_event = "rotatedLeft";
                }

                // Wait whilst we receive a stable orientation
                if (_orientation == null)
                {
                    // The first reading only seeds the label, even when it is "unknown", and
                    // dispatches nothing.
                    _orientation = orientation_event;
                }

                // "unknown" readings never replace a label, so only a move into a different band
                // counts as a change.
                if (!"unknown".equals( orientation_event ) &&
                    !_orientation.equals( orientation_event ))
                {
                    _orientation = orientation_event;

                    _handler.removeCallbacks( _delayedDispatch );
                    // Each change cancels any pending dispatch and restarts the 400 ms wait, so a
                    // burst of changes sends one event carrying the final label.
                    _handler.postDelayed( _delayedDispatch, 400 );
                }
            }
        };
    }


    private void registerOrientationListener()
    {
        _orientationEventListener.enable();
    }


    private void unregisterOrientationListener()
    {
        _orientationEventListener.disable();
    }


    /**
     * Each label matches angles strictly within 20 degrees of its target, for example 70 to 110
     * exclusive for rotatedRight.
     */
    private static final int TOLERANCE = 20; // angle in degrees within which an orientation is matched


}
